/*
 * Asks an HTTP DNS service for the server of one fixed domain. The domain is sent DES-encrypted
 * and hex-encoded in the query, and the hex reply is decrypted. The first comma-separated field of
 * the decrypted text becomes the server in a JSON result, next to the fixed domain, and getJson
 * hands that result to the DnsResultSource caller. Static fields are shared by all instances;
 * executeSync and parseResponse both clear the pending flag.
 */
package unnamed;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsRequest extends ApiRequest implements AccountApi.DnsResultSource {
    private final String baseUrl = "http://119.29.29.29/d?id=YOUR_ID&ttl=1&dn=";
    JSONObject result = null;

    static long lastRequestTime = 0;
    /**
     * Shared by every instance; this class only ever sets it to false.
     */
    static boolean requestPending = false;
    static long expireTime = -1;

    public HttpDnsRequest(RequestCallback r) {
        super(r);
        request = new BaseRequest(null);
        this.cookieEnabled = false;
        apiName = "httpDns";
        // The full URL is built once here, so every instance queries the same domain.
        buildQueryUrl();
    }

    // The queried domain is sent DES-encrypted and hex-encoded
    private void buildQueryUrl() {
        String url = "http://119.29.29.29/d?id=YOUR_ID&ttl=1&dn=";
        String domain =  encrypt("api.newsapp.example");
        url += domain;
        request.setFullUrl(url);
    }

    @Override
    public void executeSync() throws ExecutionLimitException, NetworkException {
        try {
            super.executeSync();
        } catch (Exception e) {
        } finally {
            // The finally block clears the shared pending flag whether the call succeeds or
            // throws.
            requestPending = false;
        }
    }

    @Override
    protected void parseResponse(JSONObject data) {}

    @Override
    protected int parseResponse(String resp) throws ExecutionLimitException {
        requestPending = false;
        // Returns -1 for an empty or undecryptable reply, and result is not replaced in that case.
        if (TextUtils.isEmpty(resp)) return -1;
        String decrypted = decrypt(resp);
        if (TextUtils.isEmpty(decrypted)) return -1;

        // Only the first comma-separated field is kept: decrypted text "a,b" gives server "a".
        String[] split = decrypted.split(",");
        result = new JSONObject();
        try {
            // The result carries result, domain and server keys, which the manager reads as server
            // and domain.
            result.put("result", 0);
            result.put("domain", "api.newsapp.example");
            result.put("server", split[0]);
            return 0;
        } catch (JSONException e) {
            result = null;
            return 0;
        }
    }

    private String decrypt(String src){
        byte[] raw = null;
        String s = null;
        try {
            SecretKeySpec key = new SecretKeySpec("YOUR_KEY".getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The reply is hex text that is turned into bytes before decryption. Any failure
            // leaves raw null, and the method returns null.
            raw = cipher.doFinal(HexUtils.hexToBytes(src));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (raw != null) {
            s = new String(raw);
        }
        return s;
    }

    private String encrypt(String src){
        byte[] encrypted = null;
        String s = null;
        try {
            SecretKeySpec key = new SecretKeySpec("YOUR_KEY".getBytes("utf-8"), "DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Encrypts the UTF-8 bytes and then hex-encodes them. Any failure returns null.
            encrypted = cipher.doFinal(src.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (encrypted != null) {
            s = HexUtils.bytesToHex(encrypted);
        }
        return s;
    }

    @Override
    public JSONObject getJson() {
        return result;
    }
}
