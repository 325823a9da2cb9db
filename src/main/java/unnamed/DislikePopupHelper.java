/*
 * Shows the dislike feedback popup for one article over a translucent scrim. The constructor
 * copies the article's fields into a PopupInfo. show() adds the scrim to the activity's decor view
 * and asks FeedbackPopup for either the no-reason popup or the reason popup, passing the shared
 * callback. Closing through the callback dismisses the popup and removes the scrim, while
 * submitting shows a toast and reports the result to the listener set with setDismissListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wellatro.news.R;

import java.util.List;

/**
 * dislike行为, 需要弹出交互界面
 */
public class DislikePopupHelper {
    private Context context;
    private PopupWindow popupWindow = null;
    private View scrim; // 遮罩
    private OnFeedbackListener dismissListener = null;
    private ActionListener actionListener = null;
    private PopupInfo info;
    /**
     * Receives popup events: onClosed tears down both popup and scrim, while onSubmitted only
     * shows the tip toast and notifies the listener, leaving dismissal to onClosed.
     */
    private FeedbackPopup.FeedbackListener callback = new FeedbackPopup.FeedbackListener() {
        @Override
        public void onClosed() {
            dismissPopup();
        }

        @Override
        public void onSubmitted(boolean success) {
            ToastUtils.showToastRes(R.string.feedback_dislike_tip, true);
            if (dismissListener != null) {
                // 最终点击dislike
                dismissListener.onFeedback(success);
            }
        }

    };

    class PopupInfo {
        // Held in the order showReasonPopup takes them: anchorKey, docId, channelId, sourceId, source.
        public PopupInfo(ArticleItem2 aInfo) {
            // A null article leaves every field null, so show() then takes the no-reason popup.
            if(aInfo != null){
                title = aInfo.docId;
                sourceName = aInfo.docId;
                categoryName = aInfo.channelId;
                publisher = aInfo.publisher;
                // summary holds the article's sourceName, and show() tests it to choose between
                // the two popups.
                summary = aInfo.sourceName;
                reasons = aInfo.dislikeReasons;
            }
        }

        String title = null;
        String sourceName = null;
        String categoryName = null;
        String publisher = null;
        String summary = null;
        private List<String> reasons = null;
    }

    public DislikePopupHelper(Context context, ArticleItem2 aInfo) {
        this.context = context;
        info = new PopupInfo(aInfo);
    }

    public void show(View anchorView, View contentView) {
        // Ignored while a popup is still showing, so repeated taps open only one popup.
        if (contentView == null || (popupWindow != null && popupWindow.isShowing())) {
            return;
        }
        showScrim( );
        // With no reasons and no source the simpler popup is used.
        if ((info.reasons == null || info.reasons.size() == 0) && TextUtils.isEmpty(info.summary)) {
            popupWindow = FeedbackPopup.showNoReasonPopup( context ,contentView,callback);
        } else {
            popupWindow = FeedbackPopup.showReasonPopup(context, anchorView, contentView, info.title,
                    info.sourceName, info.categoryName,
                    info.publisher, info.summary,
                    info.reasons, callback);
        }
    }

    private void showScrim( ) {
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            // Any earlier scrim is removed first so at most one is attached; with a non-Activity
            // context no scrim is shown at all.
            removeScrim( );
            scrim = new View(activity);
            scrim.setBackgroundColor(0x5B000000);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(scrim);
        }
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Cleared so that a later show() is not blocked by its showing check.
            popupWindow = null;
        }
        removeScrim( );
    }

    private void removeScrim( ) {
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            // Does nothing when no scrim is attached, so it can run on every dismiss.
            if(scrim != null) {
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                decorView.removeView(scrim);
                scrim = null;
            }
        }
    }

    /**
     * Returns this so it can be chained straight after the constructor.
     */
    public DislikePopupHelper setDismissListener(OnFeedbackListener l) {
        dismissListener = l;
        return this;
    }

    public interface OnFeedbackListener {
        void onFeedback(boolean dislike);
    }

    public interface ActionListener {

    }
}
