/*
 * Uploads a feedback screenshot as multipart/form-data by overriding executeSync with its own
 * HttpURLConnection; no BaseRequest is created. The constructor builds the query string and the
 * clientInfo form field, executeSync writes the text fields then the image bytes and hands a 200
 * reply to handleStream, and parseResponse turns the JSON into an ApiResponse and a
 * FeedbackMessage. Failures caught in executeSync or rejected by parseResponse leave a -1 error
 * response.
 */
package unnamed;

import android.os.Build;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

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

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class UploadFeedbackImageRequest extends ApiRequest {
    private static final String TAG = UploadFeedbackImageRequest.class.getSimpleName();

    private String imagePath;
    /**
     * The query string is appended to this once, by prepareRequest from the constructor.
     */
    private String uploadUrl = "https://upload.news.example/Website/feedback/upload-screenshot";

    /**
     * Each entry becomes a text/plain part written before the image; prepareRequest puts in at
     * most clientInfo.
     */
    private Map<String, String> formFields;
    private String clientInfoJson;
    private FeedbackMessage feedback;

    public UploadFeedbackImageRequest(String imagePath, String clientInfoJson, RequestCallback listener) {
        super(listener);
        apiName = "uploadFeedbackImage";
        this.imagePath = imagePath;
        this.clientInfoJson = clientInfoJson;

        prepareRequest();
    }

    /**
     * A network type of 1 is reported as wifi and any other value as 2g, while platform is always
     * 1. clientInfoJson must be a JSON object holding a clientInfo object; otherwise the
     * JSONException is printed, formFields stays empty and only the image part is sent.
     */
    private void prepareRequest() {
        int hiptypePageView = 1;
        String hiptypeNetType = "2g";
        if (NetworkUtils.getType() == 1) {
            hiptypeNetType = "wifi";
        }
        uploadUrl += "?appid=design&platform=" + String.valueOf(hiptypePageView) + "&version=020124" + "&cv=" + AppChannelUtil.getAppVersion() +
                "&net=" + hiptypeNetType;

        this.formFields = new HashMap<String, String>();
        JSONObject jsonObject = null;
        try {
            JSONObject rawData = NBSJSONObjectInstrumentation.init(this.clientInfoJson);
            jsonObject = rawData.getJSONObject("clientInfo");
            formFields.put("clientInfo", NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void executeSync() throws ExecutionLimitException, NetworkException {
        LogUtils.v(TAG, "execute");

        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;

        int lastRespCode = -1;
        FileInputStream fileInputStream = null;
        PrintWriter writer = null;

        try {
            if (!NetworkUtils.isConnected()) {
                throw new ExecutionLimitException(3);
            }
            URL url = new URL(uploadUrl);
            urlConnection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            // Connecting may take up to 6 seconds and each read up to 20 seconds before a timeout
            // exception reaches the catch.
            urlConnection.setConnectTimeout(6000);
            urlConnection.setReadTimeout(20000);

            // This is a system-wide property, so on those old releases keep-alive is turned off
            // for every connection in the process, not only this upload.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive", "false");
            }

            // The cookie from GlobalDataCache is attached only when one is present.
            String cookie = GlobalDataCache.getInstance().getCookie();
            if (cookie != null) {
                urlConnection.setRequestProperty("Cookie", cookie);
            }

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            final String CRLF = "\r\n";
            // The boundary is the current time in hex, for example 255 ms gives ff; every part
            // starts with two dashes plus it, and the body ends with it followed by two dashes.
            final String boundary = Long.toHexString(System.currentTimeMillis());
            final String charset = "UTF-8";

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            File binaryFile = new File(imagePath);

            OutputStream out = urlConnection.getOutputStream();
            // PrintWriter does not flush on append, so each header block is flushed by hand;
            // otherwise buffered text could reach out after the raw file bytes written straight to
            // out.
            writer = new PrintWriter(new OutputStreamWriter(out, charset), true);

            //put client info first
            for (String key : formFields.keySet()) {
                writer.append("--" + boundary).append(CRLF);
                writer.append("Content-Disposition: form-data; name=\"" + key + "\"").append(CRLF);
                writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                writer.append(CRLF);
                writer.append(formFields.get(key)).append(CRLF).flush();
            }

            // Send binary file.
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"pic\"; filename=\"" + binaryFile.getName() + "\"").append(CRLF);
            // The part type is guessed from the file name's extension.
            writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(binaryFile.getName())).append(CRLF);
            writer.append("Content-Transfer-Encoding: binary").append(CRLF);
            writer.append(CRLF).flush();
            fileInputStream = new FileInputStream(binaryFile);
            byte[] bs = new byte[8192];
            int size;
            // Bytes are copied in 8192-byte blocks straight to out, not through the writer.
            while ((size = fileInputStream.read(bs)) > 0) {
                out.write(bs, 0, size);
            }
            out.flush();
            // The CRLF after the bytes ends the file part before the closing boundary.
            writer.append(CRLF).flush();

            // End of multipart/form-data.
            writer.append("--" + boundary + "--").append(CRLF).flush();

            // getResponseCode completes the request and reads the status; anything but 200 is
            // thrown as a plain Exception so the catch stores the error response.
            lastRespCode = urlConnection.getResponseCode();
            if (lastRespCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream());
                // handleStream receives the buffered body only for a 200 reply.
                handleStream(in);
            } else {
                throw new Exception("http error");
            }

        } catch (Exception e) {
            setErrorResult();
            e.printStackTrace();
        } finally {
            // Closing writer also closes out; the connection is disconnected before the input
            // stream is closed.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                writer.close();
            }

            if (urlConnection != null)
                urlConnection.disconnect();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // A null json, or later a status other than success, replaces the response with the -1
        // error.
        if (json == null) {
            setErrorResult();
            return;
        }

        // optInt returns 0 when code is absent, so a success reply without code gets code 0;
        // profile_url goes into the message position of the ApiResponse.
        int code = json.optInt("code");
        String profileUrl = json.optString("profile_url");
        String status = json.optString("status");
        if (profileUrl == null || status == null || !status.equals("success")) {
            setErrorResult();
            return;
        }

        response = new ApiResponse(code, profileUrl, null, 0);

        try {
            // The feedback object is optional: without it the JSONException is printed, the
            // success response stays in place and getFeedback returns null.
            JSONObject feedbackObj = json.getJSONObject("feedback");
            if (feedbackObj != null) {
                feedback = FeedbackMessage.parse(feedbackObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public FeedbackMessage getFeedback() {
        return feedback;
    }

    /**
     * Code -1 with no message, no JSON and a length of 0 marks the failure for callers reading the
     * response.
     */
    private void setErrorResult() {
        response = new ApiResponse(-1, null, null, 0);
    }

}
