/*
 * Sends a GET to a full URL and keeps the whole body as text, with literal backslash-u escapes
 * turned into characters. readResponse decodes the stream as UTF-8 in 2048-character chunks, then
 * unescapes the result and stores it for getText. parseResponse does nothing; the text is the only
 * result.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NewsTask extends ApiRequest {
    private String text;

    public NewsTask(String url, RequestCallback requestCallback) {
        super(requestCallback);
        // An empty path plus setFullUrl means the given URL is used as a whole.
        this.request = new BaseRequest("");
        this.request.setFullUrl(url);
        this.request.setMethod("GET");
    }

    @Override
    protected void parseResponse(JSONObject jsObj) {

    }

    @Override
    protected void readResponse(InputStream inputStream) throws ApiStatusException {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            char[] cs = new char[2048];
            int rc;
            do {
                rc = reader.read(cs);
                if (rc > 0) {
                    stringBuilder.append(cs, 0, rc);
                }
            } while (rc > -1);

            // On a read error the exception is printed and the text read so far is still unescaped
            // and stored.
            inputStream.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        text = unescapeUnicode(stringBuilder.toString());
    }

    // Replaces literal backslash-u escape sequences (four hex digits) with the characters they stand for.
    private String unescapeUnicode(String input) {

        Matcher matcher = Pattern.compile("(\\\\u(\\p{XDigit}{4}))").matcher(input);
        while (matcher.find()) {
            char ch;
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            // Replaces every copy of this escape at once. Later matches of the same escape find
            // nothing left to replace.
            input = input.replace(matcher.group(1), ch + "");
        }

        return input;
    }

    public String getText(){
        return text;
    }

}
