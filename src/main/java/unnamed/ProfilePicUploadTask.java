/*
 * Uploads a profile picture under form field "pic" through FileUploadTask, accepting a reply only
 * when its status is "success" and a profile_url is present, and passes that URL to the listener.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Profile Pic Upload Task
 */
public class ProfilePicUploadTask extends FileUploadTask {

    private static final String TAG = ProfilePicUploadTask.class.getSimpleName();

    public ProfilePicUploadTask(String uploadFilePath, UploadListener uploadListener) {
        super(uploadFilePath, "pic", uploadListener);
        // Set after the superclass constructor, so initFormFields and getUploadUrl have already
        // run by then.
        apiName = "update-info";
    }

    @Override
    protected String parseResult(JSONObject json) {
        return json.optString("profile_url");
    }

    @Override
    protected String getUploadUrl() {
        // Returns a constant, so it needs no field of this class, which is still unset when the
        // superclass field initializer calls it.
        return "https://a1.upload.example/Website/user/upload-profile";
    }

    @Override
    protected boolean checkSuccess(JSONObject json) {
        boolean result = false;
        if (null != json) {
            String resultStatus = json.optString("status");
            String profileUri = json.optString("profile_url");
            // E.g. {"status":"success"} without profile_url gives false, as does any status other
            // than "success".
            if (!TextUtils.isEmpty(profileUri) && !TextUtils.isEmpty(resultStatus)
                    && resultStatus.equals("success")) {
                result = true;
            }
        }
        return result;
    }
}
