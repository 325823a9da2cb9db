/*
 * Uploads one local file as multipart/form-data together with a fixed set of text fields,
 * reporting start, progress, success and error through an UploadListener. Subclasses supply the
 * endpoint, the success test and the result extraction, which the final parseResponse combines
 * when it receives the JSON reply. executeSync runs the whole exchange on the calling thread: it
 * asks the listener for an upload id, streams the fields and the file, and turns any exception
 * into a -2 response. The callback created in the constructor reports an error whenever the
 * response isn't successful or the status isn't OK, while success is reported from parseResponse.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * File Upload Task
 * <p>
 * 实现文件上传过程的任务, 内部实现了文件上传, 需要子类实现其中的抽象方法.
 * 支持上传过程中的状态和进度通知
 */
@NBSInstrumented abstract public class FileUploadTask extends ApiRequest {

    /**
     * onStart must return a non-empty id, which is passed back in every later progress, success
     * and error callback.
     */
    public interface UploadListener {

        String onStart(FileUploadTask request, String filePath);

        void onProgress(String uploadingId, int percentComplete);

        void onSuccess(FileUploadTask request, String uploadingId, String result);

        void onError(FileUploadTask request, String uploadingId, int apiCode, String message);
    }

    protected Map<String, String> formFields;

    /**
     * Field initializers run before a subclass constructor body, so getUploadUrl is called before
     * any subclass field set in its constructor has a value.
     */
    private String uploadUrl = getUploadUrl();
    private String filePath;
    private String fieldName;
    private String uploadId;

    private UploadListener listener;

    protected String uploadResult;

    public FileUploadTask(String filename, String formName, final UploadListener uploadListener) {
        // The callback is fixed and cannot be supplied by callers; it casts the result to
        // FileUploadTask, so it relies on this request being the RequestResult it receives.
        super(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                FileUploadTask fileUpResult = (FileUploadTask) result;
                // Error path, reached for instance after the catch in executeSync has stored the
                // -2 response.
                if (!(fileUpResult.getResponse().isSuccess() && fileUpResult.getStatus().isOk())) {
                    fileUpResult.notifyError();
                }
            }

            @Override
            public void onCancel() {
            }
        });

        filePath = filename;
        fieldName = formName;
        listener = uploadListener;

        initFormFields();
    }

    /**
     * Called from the constructor, so overrides run before subclass fields are assigned; network
     * type 1 gives "wifi" and every other type gives "2g".
     */
    protected void initFormFields() {
        formFields = new HashMap<String, String>();
        formFields.put("appid", "design");
        formFields.put("platform", String.valueOf(1));
        formFields.put("version", "020124");
        int net = NetworkUtils.getType();
        if (net == 1)
            formFields.put("net", "wifi");
        else
            formFields.put("net", "2g");
    }

    @Override
    public void executeSync() throws ExecutionLimitException, NetworkException {
        LogUtils.d(FileUploadTask.class.getSimpleName(), "execute");

        FileInputStream inputStream = null;
        HttpURLConnection conn = null;
        PrintWriter writer = null;
        BufferedInputStream bufferedInputStream = null;

        // Reset so that a rerun without a listener does not report the id of an earlier upload.
        uploadId = null;
        if (listener != null) {
            uploadId = listener.onStart(this, filePath);
            Logger.checkArgument(!TextUtils.isEmpty(uploadId), "You Must Define a valid Upload id");
        }

        try {
            // This ExecutionLimitException is thrown inside the try, so the catch below turns it
            // into the -2 response rather than letting it leave the method.
            if (!NetworkUtils.isConnected())
                throw new ExecutionLimitException(3);

            URL url = new URL(ServerSetting.serverUrl(uploadUrl));
            conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            // Six seconds to connect and twenty seconds for each read.
            conn.setConnectTimeout(6 * 1000);
            conn.setReadTimeout(20 * 1000);
            String cookie = GlobalDataCache.getInstance().getCookie();
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The boundary is the current time in hex, e.g. 1700000000000 ms gives "18bcfe56800".
            String boundary = Long.toHexString(System.currentTimeMillis());

            // 生成HTTP请求体，并提交文件上传
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            File uploadFile = new File(filePath);

            OutputStream out = conn.getOutputStream();
            // Text parts go through this autoflushing writer while file bytes go straight to out,
            // so each header block is flushed before raw bytes follow; otherwise buffered text
            // could land after the binary data.
            writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"), true);

            // Send normal form fields
            for (String key : formFields.keySet()) {
                writer.append("--" + boundary).append("\r\n");
                writer.append("Content-Disposition: form-data; name=\"" + key + "\"")
                        .append("\r\n");
                writer.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
                writer.append("\r\n");
                writer.append(formFields.get(key)).append("\r\n").flush();
            }

            // Send file
            writer.append("--" + boundary).append("\r\n");
            String fileName = uploadFile.getName();
            writer.append(
                    "Content-Disposition: form-data; name=\"" + fieldName
                            + "\"; filename=\""
                            + fileName + "\"").append("\r\n");
            writer.append(
                    "Content-Type: " + URLConnection.guessContentTypeFromName(fileName))
                    .append(
                            "\r\n");
            writer.append("Content-Transfer-Encoding: binary").append("\r\n");
            writer.append("\r\n").flush();

            inputStream = new FileInputStream(uploadFile);
            // The file is copied in 8 KB chunks.
            byte[] data = new byte[8 * 1024];
            int l = 0;
            long totalSize = uploadFile.length();
            long uploadOffset = 0;
            int percentComplete = 0;
            while ((l = inputStream.read(data)) > 0) {
                out.write(data, 0, l);
                if (listener != null) {
                    uploadOffset += l;
                    // E.g. for a 20000-byte file the chunks give 100*8192/20000 = 40, then 81,
                    // then 100; the listener is called only when the percentage changes and the
                    // value is clamped to 0..100, so 0% itself is never reported. An empty file
                    // ends the loop at once, so the division by a zero length is never reached.
                    int currentPercent = (int) (100 * uploadOffset / totalSize);
                    if (currentPercent != percentComplete) {
                        percentComplete = ((currentPercent <= 0) ? 0 : (currentPercent <= 100) ? currentPercent : 100);
                        listener.onProgress(uploadId, percentComplete);
                    }
                }
            }

            out.flush();
            // A CRLF closes the file part, then the final boundary with its trailing "--" ends the
            // multipart body.
            writer.append("\r\n").flush();
            writer.append("--" + boundary + "--").append("\r\n").flush();

            // Any status other than 200 is thrown here and becomes the -2 response; the reply body
            // is then not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("http error");
            }

            bufferedInputStream = new BufferedInputStream(conn.getInputStream());
            handleStream(bufferedInputStream);
        } catch (Exception e) {
            e.printStackTrace();
            // Marks the failure so that notifyError, via the constructor callback, reports code -2
            // with an empty message.
            response = new ApiResponse(-2, "", null, 0);
        } finally {
            // Closing the writer also closes out, the connection's output stream it wraps.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (writer != null) {
                writer.close();
            }

            if (conn != null) {
                conn.disconnect();
            }

            if (null != bufferedInputStream) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports the stored response's code and message, or -2 and "" when no response exists; does
     * nothing without a listener.
     */
    protected void notifyError() {
        if (listener != null) {
            int errorCode = (response == null) ? -2 : response.getCode();
            String errorMsg = (response == null) ? "" : response.getMessage();
            listener.onError(this, uploadId, errorCode, errorMsg);
        }
    }

    /**
     * Final, so subclasses customise through checkSuccess and parseResult; the response is built
     * from "code" and "reason" whatever the outcome, and when checkSuccess is false nothing is
     * reported from here.
     */
    @Override
    protected final void parseResponse(JSONObject json) {
        String reason = json.optString("reason");
        int code = json.optInt("code");

        response = new ApiResponse(code, reason, null, 0);
        boolean bSuccess = checkSuccess(json);
        if (bSuccess) {
            uploadResult = parseResult(json);
            if (listener != null) {
                listener.onSuccess(this, uploadId, uploadResult);
            }
        }
    }

    protected abstract String parseResult(JSONObject json);

    protected abstract boolean checkSuccess(JSONObject json);

    protected abstract String getUploadUrl();
}
