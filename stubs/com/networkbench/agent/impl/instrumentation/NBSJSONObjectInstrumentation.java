// Stand-in for the Tingyun (networkbench) APM agent's NBSJSONObjectInstrumentation: hands on to org.json.JSONObject.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toString(JSONObject obj) {
        return obj.toString();
    }
}
