/*
 * Fetches a captcha from user/get-captcha with caller-supplied parameters and keeps the image,
 * status and code from the reply, though only the image has a getter.
 */
package unnamed;

import org.json.JSONObject;

/**
 * get captcha
 */
public class CaptchaRequest extends ApiRequest {

    private String captchaImage = null;
    private String captchaStatus = null;
    private int captchaCode = 0;

    public CaptchaRequest(RequestCallback requestCallback) {
        super(requestCallback);
        request = new BaseRequest("user/get-captcha");
        apiName = "get-captcha";
    }

    public void addParam(String key, String value) {
        request.putParam(key, value);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        try {
            // optString and optInt give "" and 0 for missing keys, so a reply without "image"
            // leaves captchaImage empty, not null.
            captchaImage = json.optString("image");
            captchaStatus = json.optString("status");
            captchaCode = json.optInt("code");
        } catch (Exception e) {
        }
    }

    public String getCaptchaImage() {
        return captchaImage;
    }

}
