/*
 * Sends a new nickname to user/set-nickname, URL-encoding it first, and ignores the reply body.
 */
package unnamed;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * set nickname request
 */
public class SetNicknameRequest extends ApiRequest {
    public SetNicknameRequest(RequestCallback requestCallback) {
        super(requestCallback);
        request = new BaseRequest("user/set-nickname");
        apiName = "set-nickname";
    }

    /**
     * set nickname
     * @param nickName the nick name
     */
    public void setNickname(String nickName) {
        // Single-argument encode uses the platform default charset, e.g. a space becomes "+".
        String encodedNickName = URLEncoder.encode(nickName);
        request.putParam("nickname", encodedNickName);
    }

    @Override
    protected void parseResponse(JSONObject json) {
    }
}
