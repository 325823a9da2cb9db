/*
 * Uploads an image file under the upfile form field and returns the image address the server gives
 * back. A response counts as success only when it has a non-empty url and a status equal to
 * success, and parseResult then yields that url.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class ImageUploader extends FileUploadTask {
    public ImageUploader(String uri, FileUploadTask.UploadListener listener) {
        super(uri, "upfile", listener);
        this.apiName = "upload";
    }

    @Override
    protected String getUploadUrl() {
        return "https://mp.media-upload.example/upload?action=uploadimage";
    }

    @Override
    protected String parseResult(JSONObject json) {
        return json.optString("url");
    }

    @Override
    protected boolean checkSuccess(JSONObject json) {
        if (json == null) {
            return false;
        }
        String status = json.optString("status");
        if (TextUtils.isEmpty(json.optString("url")) || TextUtils.isEmpty(status) || !status.equals("success")) {
            return false;
        }
        return true;
    }
}
