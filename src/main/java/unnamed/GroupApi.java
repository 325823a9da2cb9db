/*
 * Adapts AccountApi's callback to this class's own interface, keeping no state. onSuccess maps to
 * onResponse with the same result and json, and onError maps to onFailure with the same code.
 */
package unnamed;

import java.util.List;

import org.json.JSONObject;

/**
 * Sends edited channel groups (name, channels) to the server, through AccountApi.updateGroups.
 */
public class GroupApi {

    public interface DnsCallback {
        void onFailure(int statusCode);

        /** method is 0 when the server took the change; json is its answer. */
        void onResponse(int method, JSONObject json);
    }

    public static void modifyGroups(List<ChannelGroup> groups, final DnsCallback callback) {
        AccountApi.updateGroups(groups, new AccountApi.DnsCallback() {
            @Override
            public void onSuccess(int result, JSONObject json) {
                // callback is not null-checked, so callers must pass one.
                callback.onResponse(result, json);
            }

            @Override
            public void onError(int error) {
                callback.onFailure(error);
            }
        });
    }
}
