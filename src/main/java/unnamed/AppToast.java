/*
 * Alternate names over ToastUtils: show and showMessage both show a string resource, showText
 * shows a literal string, and each passes the success flag through.
 */
package unnamed;

/**
 * The app's toasts (see ToastUtils) under the names some callers use.
 */
public class AppToast extends ToastUtils {

    public static void show(int strId, boolean success) {
        showToastRes(strId, success);
    }

    public static void showMessage(int strId, boolean success) {
        showToastRes(strId, success);
    }

    public static void showText(String text, boolean success) {
        showToast(text, success);
    }
}
