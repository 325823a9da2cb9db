/*
 * Shows a dislike-reason popup for one ad card, dims the activity behind it, and relays the user's
 * choices to optional listeners. The constructor snapshots the card into DislikeData once. show
 * adds an overlay view to the activity's decor view and opens the popup through
 * DislikeReasonPopup, which reports back through dislikeCallback. Closing the popup removes both
 * the popup and the overlay. Selection changes show a toast and forward needClosePage, and a
 * submitted reason goes to the ReasonListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wellatro.ad.R;

import java.util.ArrayList;
import java.util.List;

public class AdDislikeHelper {

    private Context context;
    private DislikeData dislikeData;
    private PopupWindow popupWindow = null;
    private View divider;

    private DismissListener dismissListener = null;
    private ReasonListener reasonListener = null;

    /**
     * The popup calls these methods. Listeners that were never set are skipped.
     */
    private DislikeReasonPopup.DislikeCallback dislikeCallback = new DislikeReasonPopup.DislikeCallback() {
        @Override
        public void onDismiss() {
            // The local popup and the mask are cleared before the global popup manager is told to
            // dismiss.
            dismiss();
            PopupWindowManager.dismissPopup();
        }

        @Override
        public void onSelectionChanged(boolean needClosePage) {
            ToastUtils.showToastRes(R.string.ad_feedback_dislike_tip, true);

            if (dismissListener != null) {
                dismissListener.onDismiss(needClosePage);
            }
        }

        @Override
        public void onSubmit(String reason) {
            if (reasonListener != null) {
                reasonListener.onReason(reason);
            }
        }
    };

    public AdDislikeHelper(Context context, AdView card) {
        this.context = context;


        dislikeData = new DislikeData(card);
    }

    public void show(View anchorView, View maskView) {
        // With no mask view, nothing is shown and no overlay is added.
        if (maskView == null) {
            return;
        }

        // A second show while the popup is visible does nothing, so it cannot stack popups or
        // overlays.
        if (popupWindow == null || !popupWindow.isShowing()) {
            addMask();

            popupWindow = DislikeReasonPopup.showDislikePopup(context,
                    anchorView,
                    maskView,
                    dislikeData.adTitle,
                    dislikeData.actionUrl,
                    dislikeData.sourceName,
                    dislikeData.imageUrl,
                    dislikeData.sourceId,
                    dislikeData.reasons,
                    dislikeCallback);

            // The popup is also handed to PopupWindowManager, which the dismiss callback later
            // clears.
            PopupWindowManager.show(popupWindow);
        }
    }

    private void addMask() {
        // With a non-Activity context there is no decor view to dim, but the popup still opens.
        if (!(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity)context;
        // Any old overlay is removed first, so repeated calls leave at most one overlay attached.
        removeMask();
        divider = new View(activity);
        // The overlay is filled with a semi-transparent black ARGB color.
        divider.setBackgroundColor(0x5b000000);

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

        decor.addView(divider);
    }

    private void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Setting the field to null lets the next show create a new popup.
            popupWindow = null;
        }

        removeMask();
    }

    private void removeMask() {
        if (!(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity)context;
        // The overlay is removed only if one was added. A second call does nothing.
        if (divider != null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.removeView(divider);
            divider = null;
        }
    }

    /**
     * The setter returns this, so it can be chained with setReasonListener.
     */
    public AdDislikeHelper setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }
    
    public AdDislikeHelper setReasonListener(ReasonListener listener) {
        this.reasonListener = listener;
        return this;
    }

    /**
     * Only sourceId and reasons are filled from the card. The title, action URL, source name and
     * image URL fields stay null and are passed to the popup as null.
     */
    class DislikeData {
        String adTitle = null;
        String actionUrl = null;
        String sourceName = null;
        String imageUrl = null;
        String sourceId = null;
        private List<String> reasons = null;

        DislikeData(AdView card) {
            // A null card leaves every field, reasons included, null.
            if (card == null) {
                return;
            }

            sourceId = card.source;

            int defaultSize = 50;
            // The card's reasons are copied into a new list, so a null or empty source gives an
            // empty list, not null. The capacity of 50 is only a starting size; the list grows
            // past it.
            List<String> reasons = new ArrayList<>(defaultSize);
            if (card.dislikeReasons != null && card.dislikeReasons.size() != 0) {

                for (int i = 0; i < card.dislikeReasons.size(); ++i) {

                    reasons.add(card.dislikeReasons.get(i));

                }
            }
            this.reasons = reasons;
        }
    }


    public interface DismissListener {
        void onDismiss(boolean needClosePage);
    }

    public interface ReasonListener {
        void onReason(String reason);
    }
}
