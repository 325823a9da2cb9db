/*
 * Uploads a log as the body of a POST request to postLogApi. writeBody sends either the in-memory
 * content string or the file named by filePath. A file ending in .zip is streamed unchanged; any
 * other file is gzip-compressed into memory first. setFilePath selects file mode by clearing
 * saveOffline and marks the request cacheable. writeBody returns whatever detectBodyType reports
 * for the first bytes.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class OfflineLogUploader extends ApiRequest {
	private static final String LOG_TAG = OfflineLogUploader.class
			.getSimpleName();
	String content;
	boolean saveOffline;
	public String filePath = null;

	public OfflineLogUploader(RequestCallback callback) {
		super(callback);

		request = new RlServerConfig();
		postMode = true;

		request.setMethod("POST");
		apiName = "postLogApi";
	}

	public void setFilePath(String filePath) {
		request.setCacheable(true);
		this.filePath = filePath;
		saveOffline = false;
	}



	@Override
	protected void parseResponse(JSONObject response) {
	}

	@Override
	protected int writeBody(OutputStream out) throws ExecutionLimitException {
		int bytesWrite = 0;
		try {
			// In content mode the string is converted to bytes twice, once for detectBodyType and
			// once for writing, and is sent uncompressed.
			if (saveOffline) {
				bytesWrite = detectBodyType(content.getBytes());

				out.write(content.getBytes());
			} else {
				File file = new File(filePath);
				// A missing file writes nothing and returns 0.
				if (file.exists()) {

					byte[] buffer = new byte[4096];
					BufferedInputStream bis = new BufferedInputStream(
							new FileInputStream(file));
					if (filePath.endsWith(".zip")) {
						int n = bis.read(buffer);
						// detectBodyType sees only this first 4096-byte buffer, not the whole
						// file. The loop stops when read returns -1 at end of file.
						bytesWrite = detectBodyType(buffer);
						while (n > 0) {
							out.write(buffer, 0, n);
							out.flush();
							n = bis.read(buffer);
						}
						bis.close();
					} else {
						// The whole compressed file is built in memory before anything is written,
						// so memory use grows with the file size.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						GZIPOutputStream gzos = new GZIPOutputStream(baos);

						int n = bis.read(buffer);
						bytesWrite = detectBodyType(buffer);
						while (n > 0) {
							gzos.write(buffer, 0, n);
							n = bis.read(buffer);
						}
						bis.close();
						// Closing the gzip stream before toByteArray writes its trailer into baos.
						// Reading baos earlier would give an incomplete archive.
						gzos.close();
						out.write(baos.toByteArray());
						out.flush();
					}
				}
			}
		} catch (IOException e) {
			// On an I/O failure the value already set is still returned, and the offline fallback
			// runs only in content mode.
			e.printStackTrace();
			if (saveOffline)
				saveToOfflineFile();
		}
		return bytesWrite;
	}

	/**
	 * Only writes a verbose log line; nothing is stored.
	 */
	private void saveToOfflineFile() {
		LogUtils.v(LOG_TAG, "save to offline file when send failed");
	}

}
