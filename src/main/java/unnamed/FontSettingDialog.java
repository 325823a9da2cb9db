/*
 * Builds a full-screen popup anchored at the bottom that offers a night-mode toggle, four font
 * sizes, and links to the dislike and document-feedback screens for the article the host activity
 * was opened with. The constructor inflates the views and registers a theme receiver; show() must
 * then be called to create and display the popup. A font tap stores the new index in the
 * application and in preferences, then broadcasts a change. Each close path unregisters the theme
 * receiver.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.DislikeActivity;
import com.wellatro.news.ui.content.DocFeedbackActivity;

@NBSInstrumented
public class FontSettingDialog implements View.OnClickListener {
    /**
     * Font size index in effect, 0 to 3, matching txtFont0 to txtFont3; it is loaded from the
     * application in initViews and updated by applyFontSize.
     */
    int fontSize = 0;
    /**
     * Index the user last tapped. applyFontSize compares it with fontSize to skip taps on the
     * current size.
     */
    int selectedFontSize = 0;
    private Activity activity;
    private RelativeLayout rootView;
    private PopupWindow popupWindow;
    private PopupWindow.OnDismissListener dismissListener;
    private ImageView nightModeToggleView;
    private TextView fontSmallText;
    private TextView fontMiddleText;
    private TextView fontLargeText;
    private TextView fontSLargeText;
    private RelativeLayout noInterestView;
    private RelativeLayout detailReportView;
    private TextView finishView;

    private String docId;

    private String channelId;
    private int sourceType;
    private BroadcastReceiver nightModeReceiver;

    private NewsItem card;
    private String pushId;

    /**
     * initViews runs here, so the layout is inflated and the receiver registered as soon as the
     * object exists, before show() is called.
     */
    public FontSettingDialog(Activity activity, NewsItem card, String pushId, PopupWindow.OnDismissListener dismissListener) {
        this.activity = activity;
        this.dismissListener = dismissListener;
        this.card = card;
        this.pushId = pushId;
        initViews();
    }


    /**
     * Each call creates a new PopupWindow sized to the whole screen and wires all click listeners.
     * If activity is null the popup is built but never displayed.
     */
    public void show() {
        popupWindow = new PopupWindow(rootView, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight(), false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is needed for outside touches to dismiss the popup; color 0 makes
        // it fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FontSettingDialog.this.popupWindow.dismiss();
                // The receiver is released before the caller's listener runs, so it does not
                // outlive the popup.
                unregisterReceiver();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        // A tap on the root view itself closes the popup through the same steps as a dismiss.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                FontSettingDialog.this.popupWindow.dismiss();
                unregisterReceiver();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        nightModeToggleView.setOnClickListener(this);
        fontSmallText.setOnClickListener(this);
        fontMiddleText.setOnClickListener(this);
        fontLargeText.setOnClickListener(this);
        fontSLargeText.setOnClickListener(this);
        noInterestView.setOnClickListener(this);
        detailReportView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        // Button styles and the night-mode icon are refreshed from current state each time the
        // popup is shown.
        updateFontButtons(fontSize);
        updateNightModeIcon(ThemeManager.getInstance().isNightMode());
        // With the popup as large as the screen, anchoring it at bottom-left with no offset makes
        // it cover the whole window.
        if (activity != null)
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Does nothing before show() has created the popup; otherwise dismissing runs the dismiss
     * listener, which unregisters the receiver and notifies the caller.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


    /**
     * Reads the stored font size, inflates the layout and finds each view, then reads the article
     * identity from the host activity's intent and registers a theme receiver.
     */
    public void initViews() {
        fontSize = HipuApplication.getInstance().getFontSize();
        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.news_font_setting_dlg, null, false);
        nightModeToggleView = (ImageView) rootView.findViewById(R.id.nightModeToggle);
        fontSmallText = (TextView) rootView.findViewById(R.id.txtFont0);
        fontMiddleText = (TextView) rootView.findViewById(R.id.txtFont1);
        fontLargeText = (TextView) rootView.findViewById(R.id.txtFont2);
        fontSLargeText = (TextView) rootView.findViewById(R.id.txtFont3);
        noInterestView = (RelativeLayout) rootView.findViewById(R.id.noInterest);
        detailReportView = (RelativeLayout) rootView.findViewById(R.id.detailReport);
        finishView = (TextView) rootView.findViewById(R.id.finish);
        // On screens narrower than 481 pixels the label text is replaced by the font_name string.
        if (ScreenUtil.getScreenWidth() < 481) {
            TextView fontLabel = (TextView) rootView.findViewById(R.id.fontLabel);
            fontLabel.setText(activity.getString(R.string.font_name));
        }

        Intent intent = activity.getIntent();
        // When the intent asks to close, the activity finishes and setup stops here, leaving
        // docId, channelId, sourceType and the receiver unset.
        if (intent.getBooleanExtra("close", false)) {
            activity.finish();
            return;
        }

        docId = intent.getStringExtra("docid");
        channelId = intent.getStringExtra("channelid");
        sourceType = intent.getIntExtra("source_type", 0);
        // Page code 29 is the same page used by the dislike and feedback reports below.
        UserActionReporter.reportValues3001(29, (ContentValues) null);

        // On a theme change the panel re-applies the activity's theme and restyles the font
        // buttons, since their drawables and colors depend on night mode.
        nightModeReceiver = BroadcastHelper.registerThemeReceiver(activity, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ThemeUtils.applyTheme(rootView, activity.getTheme(), false);
                updateFontButtons(fontSize);
            }
        });

    }

    /**
     * Called from each close path, possibly more than once for one close; the field is cleared
     * afterwards.
     */
    private void unregisterReceiver() {
        BroadcastHelper.unregisterThemeReceiver(activity, nightModeReceiver);
        nightModeReceiver = null;
    }


    @Override
    public void onClick(View v) {
        // Routes each listened view by id; ids not listed do nothing. The trace engine enter and
        // exit calls bracket the handling.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        switch (id) {
            case R.id.nightModeToggle:
                onClickToggle(v);
                break;
            case R.id.txtFont0:
                onClickSmall(v);
                break;
            case R.id.txtFont1:
                onClickMiddle(v);
                break;
            case R.id.txtFont2:
                onClickLarge(v);
                break;
            case R.id.txtFont3:
                onClickSLarge(v);
                break;
            case R.id.noInterest:
                noInterestReport(v);
                break;
            case R.id.detailReport:
                detailReport(v);
                break;
            case R.id.finish:
                // The finish button closes the panel through onCancel rather than dismiss().
                onCancel();
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Each size tap stores its index and goes through applyFontSize, which ignores a tap on the
     * size already in effect.
     */
    public void onClickSmall(View v) {
        selectedFontSize = 0;
        applyFontSize(selectedFontSize);
    }

    public void onClickMiddle(View v) {
        selectedFontSize = 1;
        applyFontSize(selectedFontSize);
    }

    public void onClickLarge(View v) {
        selectedFontSize = 2;
        applyFontSize(selectedFontSize);
    }

    public void onClickSLarge(View v) {
        selectedFontSize = 3;
        applyFontSize(selectedFontSize);
    }

    /**
     * Returns with no effect when the tap matches the size in effect. Otherwise it restyles the
     * buttons, stores the size in the application and in PrefsStore under font_size, updates
     * fontSize and broadcasts the change. Example: fontSize 1 and a tap on large sets
     * selectedFontSize to 2, highlights index 2 and makes fontSize 2; a second tap on large then
     * returns at once.
     */
    private void applyFontSize(int size) {
        if (selectedFontSize == fontSize) {
            return;
        }
        updateFontButtons(selectedFontSize);
        HipuApplication.getInstance().setFontSize(size);
        PrefsStore.saveInt("font_size", size);
        // Must follow the save so that later taps on this same size are ignored.
        fontSize = selectedFontSize;
        // call system-wide listeners
        Intent intent = new Intent();
        intent.setAction("com.hipu.wellatro.news_activity.font_size_changed");
        // Receivers registered for this action in the app are notified that the font size changed.
        activity.sendBroadcast(intent);
    }

    /**
     * Highlights exactly the button whose index matches, 0 to 3; any other value leaves all four
     * unhighlighted. The parameter shadows the field of the same name.
     */
    private void updateFontButtons(int selectedFontSize) {
        updateFontButtonStyle(fontSmallText, selectedFontSize == 0);
        updateFontButtonStyle(fontMiddleText, selectedFontSize == 1);
        updateFontButtonStyle(fontLargeText, selectedFontSize == 2);
        updateFontButtonStyle(fontSLargeText, selectedFontSize == 3);
    }

    /**
     * Chooses the background by position: txtFont0 and txtFont3 have their own left and right
     * drawables, and the two inner buttons share the middle one. Selected buttons use the _h
     * drawables in both themes, with text color depending on night mode; unselected buttons use
     * the night or day drawables with the matching title color.
     */
    private void updateFontButtonStyle(TextView v, boolean selected) {
        Resources res = rootView.getResources();
        int id = v.getId();
        boolean nt = ThemeManager.getInstance().isNightMode();
        if (selected) {
            if (id == R.id.txtFont0) {
                v.setBackgroundResource(R.drawable.article_more_font_left_h);
            } else if (id == R.id.txtFont3) {
                v.setBackgroundResource(R.drawable.article_more_font_right_h);
            } else {
                v.setBackgroundResource(R.drawable.article_more_font_middle_h);
            }
            if (nt) {
                v.setTextColor(res.getColor(com.wellatro.ad.R.color.title_black_nt));
            } else {
                v.setTextColor(res.getColor(R.color.panel_bg));
            }
        } else {
            if (nt) {
                if (id == R.id.txtFont0) {
                    v.setBackgroundResource(R.drawable.article_more_font_left_nt);
                } else if (id == R.id.txtFont3) {
                    v.setBackgroundResource(R.drawable.article_more_font_right_nt);
                } else {
                    v.setBackgroundResource(R.drawable.article_more_font_middle_nt);
                }
                v.setTextColor(res.getColor(com.wellatro.ad.R.color.title_black_nt));
            } else {
                if (id == R.id.txtFont0) {
                    v.setBackgroundResource(R.drawable.article_more_font_left);
                } else if (id == R.id.txtFont3) {
                    v.setBackgroundResource(R.drawable.article_more_font_right);
                } else {
                    v.setBackgroundResource(R.drawable.article_more_font_middle);
                }
                v.setTextColor(res.getColor(com.wellatro.ad.R.color.title_black));
            }
        }

    }

    /**
     * The icon is updated only when toggleNightMode returns true.
     */
    public void onClickToggle(View v) {
        if (ThemeUtils.toggleNightMode()) {
            updateNightModeIcon(ThemeManager.getInstance().isNightMode());
        }
    }

    private void updateNightModeIcon(boolean isNightMode) {
        // Looks the toggle up by id again; it is the same view held in nightModeToggleView.
        ImageView v = (ImageView) rootView.findViewById(R.id.nightModeToggle);
        if (isNightMode) {
            v.setImageResource(R.drawable.sync_on);
        } else {
            v.setImageResource(R.drawable.sync_off);
        }
    }


    /**
     * Dismisses only if the popup is showing, and unregisters the receiver in every case; a
     * showing popup's dismiss listener also unregisters and notifies the caller.
     */
    public void onCancel() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        unregisterReceiver();
    }

    /**
     * Opens the dislike screen for this article with request code 202, passing the ids and source
     * type read in initViews, the push id and the serialized card, then reports event 3054 on page
     * 29.
     */
    public void noInterestReport(View view) {
        Intent intent = new Intent(activity, DislikeActivity.class);
        intent.putExtra("docid", docId);
        intent.putExtra("channelid", channelId);
        intent.putExtra("source_type", sourceType);
        intent.putExtra("pushId", pushId);
        intent.putExtra("feedback_at_bottom", true);
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        intent.putExtras(args);
        activity.startActivityForResult(intent, 202);
        new UserActionReporter.ActionSender(3054).setPage(29)
                .setDocId(docId).send();
        ReportTracker.onEvent(view.getContext(), "clickDislikeInDoc");
    }

    /**
     * Follows the same steps as noInterestReport but opens the feedback screen, omits source type
     * and push id, reports event 3065, and logs the same tracker event name.
     */
    public void detailReport(View v){
        Intent intent;
        intent= new Intent(activity, DocFeedbackActivity.class);
        intent.putExtra("docid",docId);
        intent.putExtra("channelid",channelId);
        intent.putExtra("feedback_at_bottom", true);
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        intent.putExtras(args);
        activity.startActivityForResult(intent, 202);
        new UserActionReporter.ActionSender(3065)
                .setPage(29).setDocId(docId)
                .send();
        ReportTracker.onEvent(v.getContext(), "clickDislikeInDoc");
    }

}
