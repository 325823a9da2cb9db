/*
 * A request with a null callback and no endpoint of its own whose reply is ignored; its protected
 * constructor limits creation to subclasses and this package.
 */
package unnamed;

import org.json.JSONObject;

/**
 * dummy place holder request
 */
public class PlaceholderRequest extends ApiRequest {
    protected PlaceholderRequest() {
        super(null);
    }

    @Override
    protected void parseResponse(JSONObject json) {

    }
}
