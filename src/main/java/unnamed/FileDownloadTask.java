/*
 * Downloads a URL as raw bytes by setting readAsBinary, which makes the base task pass the
 * response stream to readBinary instead of parsing JSON. Because of that, onSuccess is never
 * reached and stays empty. The bytes go either to the file at savePath or, with useMemoryBuffer,
 * into the image cache database.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class FileDownloadTask extends HttpTextTask {
    String url2 = null;
    String savePath = null;
    boolean useMemoryBuffer = false;

    public FileDownloadTask() {
        super();
        readAsBinary = true;
    }

    public boolean start(String url, String savePath, boolean useMemoryBuffer) {
        this.url2 = url;
        this.savePath = savePath;
        this.useMemoryBuffer = useMemoryBuffer;

        // The result is false when the connection fails or when readBinary throws.
        return request(url);
    }

    @Override
    protected void onSuccess(JSONObject json) {

    }

    @Override
    protected boolean readBinary(InputStream originalInputStream) throws Exception {

        if (!this.useMemoryBuffer) {
            File file = new File(savePath);

            if (!file.exists())
                file.createNewFile();
            // An existing file is overwritten, because FileOutputStream truncates it on open.
            FileOutputStream fos = new FileOutputStream(file);
            int bytes;
            byte[] buffer = new byte[0x1000];
            while ((bytes = originalInputStream.read(buffer)) > -1)
                fos.write(buffer, 0, bytes);
            originalInputStream.close();
            fos.flush();
            fos.close();
        } else {
            ByteArrayBuffer baf = new ByteArrayBuffer(30 * 1024);
            int read = 0;
            byte[] buffer = new byte[0x1000];
            try {
                while (true) {
                    read = originalInputStream.read(buffer);

                    if (read > -1) {
                        baf.append(buffer, 0, read);
                    } else {
                        break;
                    }
                }
                originalInputStream.close();
            } catch (IOException e) {
                originalInputStream.close();
                throw e;
            }

            // savePath must start with the image directory plus one separator. For example,
            // directory "/img" and path "/img/a.jpg" give the key "a.jpg".
            ImageCacheDb.saveImage(savePath.substring(ImageCache.getImageDir().length() + 1),
                    baf.toByteArray());

        }

        return true;
    }
}
