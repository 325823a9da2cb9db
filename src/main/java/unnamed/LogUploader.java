/*
 * Uploads one log file as a multipart form POST together with fixed text fields, and reports
 * whether the server accepted it. upload writes the multipart body by hand. Text parts go through
 * a PrintWriter and the file bytes go straight to the connection's output stream, so the writer is
 * flushed before each switch between the two. It returns true only for HTTP 200 with a JSON code
 * of 0. A missing file, any other status or code, or an exception gives false, and each path
 * closes the streams and disconnects.
 */
package unnamed;

import android.os.Build;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class LogUploader {
    private static final String TAG = LogUploader.class.getSimpleName();
    private String uploadUrl = "https://a1.log-upload.example/Website/debug/upload-sys-log";
    private String filePath;
    /**
     * Text parts sent before the file, one part per entry, in HashMap iteration order.
     */
    private Map<String, String> formParams;

    public LogUploader(String newFilePath) {
        this.filePath = newFilePath;
        initFormParams();
    }

    private void initFormParams() {
        this.formParams = new HashMap();
        this.formParams.put("appid", "your-app-id");
        this.formParams.put("platform", String.valueOf(1));
        this.formParams.put("version", "020124");
    }

    public boolean upload() {
        LogUtils.v(TAG, "execute");
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        PrintWriter printWriter = null;
        try {
            URL url = new URL(ServerSetting.serverUrl(this.uploadUrl));
            conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(20000);
            // On SDK levels below Froyo, HTTP keep-alive is turned off for the whole process
            // through a system property.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            }
            String cookie = GlobalDataCache.getInstance().getCookie();
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The boundary is the current time in hex; the same value must appear in the header
            // and in every part delimiter below.
            String requestBoundary = Long.toHexString(System.currentTimeMillis());
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + requestBoundary);
            File file = new File(this.filePath);
            // If the file does not exist, nothing is written and control falls through to return
            // false.
            if (file.exists()) {
                OutputStream outputStream = conn.getOutputStream();
                printWriter = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
                for (String key : this.formParams.keySet()) {
                    printWriter.append("--" + requestBoundary).append("\r\n");
                    printWriter.append("Content-Disposition: form-data; name=\"" + key + "\"").append("\r\n");
                    printWriter.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
                    printWriter.append("\r\n");
                    // Each text part is flushed so its bytes reach the stream in order ahead of
                    // later raw writes.
                    printWriter.append(this.formParams.get(key)).append("\r\n").flush();
                }
                printWriter.append("--" + requestBoundary).append("\r\n");
                printWriter.append("Content-Disposition: form-data; name=\"" + "file" + "\"; filename=\"" + file.getName() + "\"").append("\r\n");
                printWriter.append("Content-Type: " + URLConnection.guessContentTypeFromName(file.getName())).append("\r\n");
                printWriter.append("Content-Transfer-Encoding: binary").append("\r\n");
                // This flush matters because the file bytes bypass the writer's buffer; unflushed
                // headers would otherwise land after the data.
                printWriter.append("\r\n").flush();
                FileInputStream fis = new FileInputStream(file);
                inputStream = new BufferedInputStream(fis);
                byte[] buffer = new byte[8192];
                while (true) {
                    int len = inputStream.read(buffer);
                    // read returns -1 at end of file; a 0 also ends the loop.
                    if (len <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                printWriter.append("\r\n").flush();
                // The closing delimiter carries a trailing -- to end the multipart body.
                printWriter.append("--" + requestBoundary + "--").append("\r\n").flush();
                // getResponseCode completes the request; only a 200 response body is read.
                if (conn.getResponseCode() == 200) {
                    String result = readStream(conn.getInputStream());
                    LogUtils.d2(TAG, "response = " + result);
                    // A missing or non-integer code makes getInt throw, which the Exception catch
                    // turns into false.
                    if (NBSJSONObjectInstrumentation.init(result).getInt("code") == 0) {
                        boolean uploaded = true;
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (printWriter != null) {
                            printWriter.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                        return uploaded;
                    }
                }
            }
            boolean uploaded = false;
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (printWriter != null) {
                printWriter.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
            return uploaded;
        } catch (Exception e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (printWriter != null) {
                printWriter.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
            return false;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (printWriter != null) {
                printWriter.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
            throw th;
        }
    }

    /**
     * Joins lines without their line breaks, decoding with the platform default charset; a read
     * error returns whatever was read up to that point.
     */
    private String readStream(InputStream inputStream) {
        BufferedReader response = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        try {
            while (true) {
                String line = response.readLine();
                if (line == null) {
                    break;
                }
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
