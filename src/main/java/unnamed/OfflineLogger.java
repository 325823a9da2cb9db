/*
 * Queues encoded user-action records, writes them as framed entries into timestamped files under
 * the internal directory, and uploads finished files one at a time. enqueue creates the singleton
 * lazily, and its constructor starts one background thread. That thread is the only caller of
 * writeRecord, so it alone touches the stream, the byte count and the length buffer. When a file
 * passes the size limit, or a flush is forced, the writer rotates to a new file and asks for an
 * upload. The upload callback deletes the file on success and then chains to the next one.
 */
package unnamed;

import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.wellatro.news.report.protoc.UserAction;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class OfflineLogger {
	private static final String logDir = ImageCache.getInternalDir();
	private static final String logTag = OfflineLogger.class.getSimpleName();
	public static boolean debugPrint = false;
	public static boolean rawDump = false;
	// logs the opening, rotation and sending of log files
	public static boolean logTransport = false;
	/**
	 * Only counts debug printouts, and grows with each record printed while debugPrint is on.
	 */
	public static int logSequence = 0;

	private static volatile OfflineLogger instance = null;
	/**
	 * 300 seconds, which is 300000 ms. It is both the poll timeout and the age after which a write
	 * forces a rotation.
	 */
	private static final long flushIntervalMs = TimeUnit.SECONDS.toMillis(300);
	static final byte[] frameEndMarker = new byte[] { 0x1f, 0x1f, 0x1f, 0x1f };

	static {
		ReportLogEnvironment.init();
	}

	/**
	 * Log file currently being written; it is skipped when picking a file to send.
	 */
	private File currentLogFile = null;
	/**
	 * Makes sure only one upload runs at a time. It is set in sendPendingLogFile and cleared when
	 * the upload finishes or is cancelled.
	 */
	private volatile boolean sending = false;
	private RequestCallback sendCallback = new RequestCallback() {

		@Override
		public void onResponse(RequestResult result) {
			OfflineLogUploader realResult = (OfflineLogUploader) result;
			boolean httpSuccess = realResult.getRequestStatus().isSuccess() && realResult.getResponseStatus().isSuccess();
			onSendFinished(realResult.filePath, httpSuccess);
		}

		@Override
		public void onCancel() {
			sending = false;
		}

	};

	/**
	 * Counts the bytes written to the current file, including 8 bytes of framing per record. It is
	 * reset whenever a new file is opened.
	 */
	private long bytesSinceFlush = 0;
	private BufferedOutputStream outputStream = null;
	// protobuf-encoded actions waiting to be written
	private BlockingQueue<byte[]> pendingRecords = new LinkedBlockingQueue<byte[]>();
	private long lastFlushTime = 0;

	private OfflineLogger() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					byte[] rec = null;
					try {
						// Waits up to the flush interval for a record. A timeout or an interrupt
						// leaves rec null, and the loop just waits again, so a rotation happens
						// only when a record arrives.
						rec = pendingRecords.poll(flushIntervalMs, TimeUnit.MILLISECONDS);

					} catch (InterruptedException e) {
					}
					if (rec != null) {
						// A record that arrives more than 300 s after the last rotation forces a
						// new one.
						boolean force = (System.currentTimeMillis() - lastFlushTime) > flushIntervalMs;
						writeRecord(rec, force);
					}
				}

			}
		}).start();
	}

	public static void enqueue(byte[] rec) {
		if (rec == null)
			return;
		if (instance == null) {
			synchronized (OfflineLogger.class) {
				if (instance == null) {
					instance = new OfflineLogger();
				}
			}
		}
		// The record is queued before the optional debug print, so a record that cannot be decoded
		// is still written.
		instance.pendingRecords.add(rec);
		if (debugPrint) {
			UserAction tmp = new UserAction();
			try {
				MessageNano.mergeFrom(tmp, rec);
				if (debugPrint) {
					StringBuilder sb = new StringBuilder();
					sb.append("[").append(logSequence++).append("]").append("---------->>\n");
					if (rawDump) {
						sb.append(tmp.toString());
					} else {
						sb.append(ActionFormatter.format(tmp));
					}
					LogUtils.v("YdLogOffline", sb.toString());

				}
			} catch (Exception ex) {

			}
		}
	}

	public static void flushNow() {
		// An empty array goes through the same queue, so it reaches the writer in order behind
		// earlier records. writeRecord treats it as a forced flush.
		byte[] rec = new byte[0];
		enqueue(rec);
	}

	private void openNewLogFile() {
		// Closes any open stream first, then creates the new file and opens it for appending. If
		// either step fails, outputStream stays null, and the next writeRecord tries to open a
		// file again.
		LogUtils.v(logTag, "dateDir =" + logDir);
		long time = System.currentTimeMillis();
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				LogUtils.v(logTag, "close log file failed");
			} finally {
				outputStream = null;
			}
		}
		currentLogFile = null;
		bytesSinceFlush = 0;
		// pick the first timestamped name that is not taken yet
		do {
			String name = logDir + "/report.log-" + time;
			currentLogFile = new File(name);
			if (currentLogFile.exists()) {
				// Adding 1 ms to the time keeps two files opened in the same millisecond from
				// sharing a name.
				time += 1;
				continue;
			}
			break;
		} while (true);

		boolean created = false;
		try {
			created = currentLogFile.createNewFile();
			LogUtils.v(logTag,
					"Create log file: " + currentLogFile + (created ? "[Created]" : "[Exist]"));
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.v(logTag, "create log file failed");
			currentLogFile = null;
		}

		if (currentLogFile != null) {
			try {
				outputStream = new BufferedOutputStream(new FileOutputStream(currentLogFile, true));
			} catch (IOException e) {
				e.printStackTrace();
				LogUtils.v(logTag, "create log output stream failed");
				outputStream = null;
			}
		}

	}

	public static boolean hasPendingLogs() {
		// True only if the oldest file other than the one being written has content. With no log
		// files at all, findPendingLogFile returns "", and a File for "" has length 0.
		boolean ret = false;
		if (instance != null) {
			String path = instance.findPendingLogFile();
			if (path != null) {
				try {
					File file = new File(path);
					ret = file.length() > 0;
				} catch (Exception ex) {

				}
			}
		}
		return ret;
	}

	/**
	 * A reused length buffer. This is safe only because writeRecord runs on the single writer
	 * thread.
	 */
	byte[] lengthPrefix = new byte[4];

	private void writeRecord(byte[] rec, boolean forceFlush) {
		// A null or empty record writes nothing and forces a rotation.
		if (rec == null || rec.length <= 0) {
			forceFlush = true;
		} else {
			if (outputStream == null) {
				openNewLogFile();
			}
			if (outputStream == null) {
				LogUtils.v(logTag, "output stream is null, write log failed");
				return;
			}
			int recordLength = rec.length;
			// Records longer than 8192 bytes or shorter than 2 bytes are dropped without being
			// counted.
			if (recordLength > (1 << 13))
				return;
			if (recordLength < 2)
				return;
			try {
				// frame: 4-byte big-endian length, payload, end marker
				lengthPrefix[0] = (byte) (recordLength >> (8 * 3));
				lengthPrefix[1] = (byte) (recordLength >> (8 * 2));
				lengthPrefix[2] = (byte) (recordLength >> (8 * 1));
				lengthPrefix[3] = (byte) (recordLength >> (8 * 0));
				outputStream.write(lengthPrefix);
				outputStream.write(rec);
				outputStream.write(frameEndMarker);
				outputStream.flush();
			} catch (IOException e) {
				LogUtils.v(logTag, "write log to file failed");
				return;
			}
		}
		// The 8 extra bytes are the 4-byte prefix plus the 4-byte end marker.
		bytesSinceFlush += (rec == null ? 0 : rec.length + 8);
		// 20 << 10 is 20480 bytes. Past that size, the file is closed and handed over for upload.
		if (forceFlush || bytesSinceFlush > (20 << 10)) {
			rotateLogFile();
		}
	}

	private void rotateLogFile() {
		// The current file is kept only when it is open and nothing has been written to it yet.
		// Otherwise a new file replaces it, so the finished file becomes eligible for upload.
		if (outputStream != null && bytesSinceFlush <= 0) {
		} else {
			openNewLogFile();
		}
		lastFlushTime = System.currentTimeMillis();
		sendPendingLogFile();
	}

	private String findPendingLogFile() {
		String fileNamePrefix = "report.log";
		String hitlogFilePath = "";
		File logfier = new File(logDir);
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(fileNamePrefix);
			}
		};
		String[] logNames = logfier.list(filter);
		if (logNames == null || logNames.length == 0)
			return hitlogFilePath;
		// Sorting the names puts the file with the lowest timestamp text first, and that is the
		// one uploaded.
		Arrays.sort(logNames);
		LogUtils.v(logTag, "Number of log files: " + logNames.length);
		String skipLogFile = null;
		if (currentLogFile != null) {
			skipLogFile = currentLogFile.getName();
		}
		for (String fileName : logNames) {
			if (TextUtils.isEmpty(fileName)) {
				continue;
			}
			if (fileName.equals(skipLogFile)) {// skip current file
				continue;
			}
			hitlogFilePath = logDir + "/" + fileName;
			File hitlogFile = new File(hitlogFilePath);
			// ".zip" files and empty files are deleted as they are met, and the scan moves on.
			if (hitlogFilePath.endsWith(".zip") || hitlogFile.length() < 1) {
				hitlogFile.delete();
				continue;
			} else {
				return hitlogFilePath;
			}
		}
		// Returns null when every file was skipped or deleted. Note that it returns "" when the
		// directory lists no files at all.
		return null;
	}

	private void sendPendingLogFile() {
		// like every other report, held back only while canRun() (the restricted mode) holds
		if (CommonBusinessModule.getInstance().canRun()) {
			return;
		}
		// The check and the set happen together under the lock, so two callers cannot both start
		// an upload.
		synchronized (this) {
			if (sending) {
				return;
			}
			sending = true;
		}
		String pendingLog = findPendingLogFile();
		if (pendingLog != null) {
			OfflineLogUploader uploader = new OfflineLogUploader(sendCallback);
			uploader.setFilePath(pendingLog);
			uploader.dispatch();
			LogUtils.v(logTag, "Will send log file:" + pendingLog);
		}
		// If no file was found, the flag is cleared so a later call can try again. Otherwise it
		// stays set until onSendFinished or onCancel runs.
		sending = (pendingLog != null);
	}

	/*
	 * Called in listener which response for sending current log file over
	 */
	private void onSendFinished(String logFilePath, boolean success) {
		// A failed upload keeps the file for a later attempt. Only a success chains to the next
		// pending file.
		if (success) {
			LogUtils.v(logTag, "Did send log file: " + logFilePath);
			File logFile = new File(logFilePath);
			if (logFile.exists()) {
				logFile.delete();
			}
		} else {
			LogUtils.v(logTag, "Failed to send log file: " + logFilePath);
		}
		sending = false;
		if (success) {
			// Try to submit any remained finished log file.
			sendPendingLogFile();
		}
	}
}
