/*
 * Decides whether a JavaScript bridge call may run, based on the page the host web view shows and
 * a per-method rule from the update listener, and records calls so scripts can read them back.
 * enforceAccess finds the calling bridge method on the current thread's stack and passes its name
 * to checkAccess. A denied call ends in an IllegalStateException. pushCall and _getCallStack share
 * one static stack across all instances: pushCall adds timestamped method names and _getCallStack
 * drains them.
 */
package unnamed;

import android.util.Pair;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public abstract class SecureJsBridge {
    /**
     * Static, so every bridge instance pushes to and drains the same stack.
     */
    static Stack<Pair<Long, String>> callStack = new Stack<>();
    protected NewsWebContainer host;
    private boolean securityEnabled = true;

    /**
     * Access is granted in this order: any page loaded over the file protocol, then a host the
     * listener trusts, then the listener's per-method rule for any method except "deeplink". With
     * no host the result is false. For example, "deeplink" called from an untrusted http page is
     * denied without asking the listener. Each denial is logged, and also shown as a toast when
     * the test server is in use.
     */
    protected boolean checkAccess(String methodName) {
        if (!securityEnabled) {
            LogUtils.v("Security", "Security check disabled");
            return true;
        }

        boolean access = false;
        if (host != null) {
            final WebAppListener listener = WebAppManager.getInstance().getUpdateListener();
            if (host.webView.getURL() != null && "file".equals(host.webView.getURL().getProtocol())) {
                access = true;
            } else if (listener.isTrusted(host)) {
                access = true;
            } else if (isNotDeeplink(methodName)) {
                access = listener.isMethodAllowed(host, methodName);
            }
        }
        if (!access) {
            StringBuilder errorMessage = new StringBuilder();
            if (host != null) {
                errorMessage.append("host:").append(host.webView.getHost()).append(", ");
            }
            errorMessage.append("Cannot access method:").append(methodName);
            LogUtils.e2("Security", errorMessage.toString());
            if (AppConfig.getInstance().isUsingTestServer() && host != null) {
                Toast.makeText(host.webView.getContext(), errorMessage.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        return access;
    }

    /**
     * Must run inside a bridge method, because the name is read from the stack. If no frame of
     * JsBridge or NewsJsInterface is found, the empty name is checked instead.
     */
    protected void enforceAccess() {
        String methodName = currentMethodName();
        if (!checkAccess(methodName)) {
            throw new IllegalStateException("没有调用权限");
        }
    }

    public abstract void execute();

    public void setSecurityEnabled(boolean securityEnabled) {
        this.securityEnabled = securityEnabled;
    }

    public boolean isPrivileged() {
        return false;
    }

    @JavascriptInterface
    public String _getCallStack() {
        JSONArray jsonArray = new JSONArray();
        while (!callStack.empty()) {
            Pair<Long, String> entry = callStack.pop();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("time", entry.first);
                jsonObject.put("method", entry.second);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArray) : jsonArray.toString();
    }

    protected void pushCall(String methodName) {
        callStack.push(new Pair<>(System.currentTimeMillis(), methodName));
    }

    /**
     * Takes the innermost frame whose class is JsBridge or NewsJsInterface, which is the bridge
     * method that led to this check.
     */
    private String currentMethodName() {
        String methodName = "";
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            if (JsBridge.class.getName().equals(stackTraceElement.getClassName()) || NewsJsInterface.class.getName().equals(stackTraceElement.getClassName())) {
                methodName = stackTraceElement.getMethodName();
                break;
            }
        }
        return methodName;
    }

    private boolean isNotDeeplink(String methodName) {
        return !"deeplink".equals(methodName);
    }
}
