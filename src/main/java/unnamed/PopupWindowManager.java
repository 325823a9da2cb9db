/*
 * Tracks at most one PopupWindow through a static weak reference: show dismisses the previous one
 * before tracking the new one, while null only forgets it without dismissing.
 */
package unnamed;

import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

//用于管理PopupWindow,新的PopupWindow显示前会dismiss旧的
public class PopupWindowManager {
    static  WeakReference<PopupWindow> popupRef = null;
    public static void show(PopupWindow newPopup) {
        if (newPopup == null) {
            popupRef = null;
        } else {
            dismissPopup();
            popupRef = new WeakReference<PopupWindow>(newPopup);
        }
    }

    public static void dismissPopup() {
        if (popupRef != null) {
            PopupWindow tmpPopup = popupRef.get();
            if (tmpPopup != null) {
                tmpPopup.dismiss();
            }
            popupRef = null;
        }
    }

    /**
     * True while a popup is tracked and not yet collected, even if it was dismissed elsewhere.
     */
    public static boolean isShowing() {
        return popupRef != null && popupRef.get() != null;
    }
}
