/*
 * Adds a toast built from a context and a string resource to ToastUtils, and forwards the
 * text-and-success form to ToastUtils.showToast.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts: the app's own (see ToastUtils) or a plain one for a given context.
 */
public class ToastUtil extends ToastUtils {

    public static void show(String text, boolean success) {
        showToast(text, success);
    }

    public static void show(Context context, int strId) {
        Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
    }
}
