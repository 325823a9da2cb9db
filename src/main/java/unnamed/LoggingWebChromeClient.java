/*
 * Forwards every page console message to LogUtils at verbose priority with its source and line,
 * then leaves the return value to the base class.
 */
package unnamed;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Chrome client that writes the page's console messages to the log under the given tag.
 */
public class LoggingWebChromeClient extends WebChromeClient {
    private final String tag;

    public LoggingWebChromeClient(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        // Logged as "message (source:line)" and dropped whenever LogUtils' level is above verbose.
        LogUtils.v(tag, message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
        return super.onConsoleMessage(message);
    }

    /**
     * File chooser of the older web views (before 5.0); subclasses answer it.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Answers at once with null, meaning no file was chosen, so the page is not left waiting;
        // a subclass that overrides this must call onReceiveValue itself.
        uploadMsg.onReceiveValue(null);
    }
}
