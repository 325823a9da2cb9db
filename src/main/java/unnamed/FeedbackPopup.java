/*
 * Shows feedback popups beside a list item and a one-time guide image pointing at the feedback
 * control. showReasonPopup lets the user toggle up to six reasons built from content tags and the
 * source. On confirm it dismisses the popup and calls the listener, and when reasons were checked
 * it also sends them through AccountApi.sendDislikeReasons and logs report events.
 * showNoReasonPopup offers only a confirm button. All state is static: checked flags survive
 * between popups for the same anchor key, and rememberGuideAnchor must record an anchor before
 * showGuideIfMatch can show the guide for a matching key.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 带过滤原因的反馈弹窗
 */
public class FeedbackPopup {
    /**
     * onClosed runs from each popup's dismiss listener when the listener is set; onSubmitted runs
     * on confirm, with true only when the reason popup had at least one reason checked.
     */
    public interface FeedbackListener {
        void onClosed();
        void onSubmitted(boolean submitted);
    }

    /**
     * 显示反馈原因的弹窗在anchorView旁边。<br/>
     * 用户点击确定按钮后关闭弹窗：<br/>
     * 未选择原因时，只回调listener；<br/>
     * 选择了原因时，回调listener，提交反馈并上报。
     *
     * @param context         弹窗上下文
     * @param popupParentView 弹窗所在的父view
     * @param anchorView      定位anchor
     * @param anchorKey       定位anchor的key为了过滤，如docid/interestid等
     * @param docId           反馈的docid
     * @param channelId       反馈的interestId
     * @param sourceId        被反馈的官号或自媒体ID
     * @param source          被反馈的官号或自媒体
     * @param tags            被反馈的内容标签
     * @param listener        反馈原因对话框状态监听
     * @return 始终为null
     */
    public static PopupWindow showReasonPopup(final Context context, final View popupParentView, final View anchorView, final String anchorKey, final String docId, final String channelId, final String sourceId, final String source, List<String> tags, final FeedbackListener listener) {
        // Checked flags are kept per anchor key. Reopening for the same key (case-insensitive)
        // restores the earlier choices, while a different or first key clears all six.
        if (TextUtils.isEmpty(currentKey) || !currentKey.equalsIgnoreCase(anchorKey)) {
            for (int i = 0; i < 6; ++i) checkedReasons[i] = false;
            currentKey = anchorKey;
        }

        // reasons is static and rebuilt on every call, and the click handlers read it when tapped,
        // so a newer popup replaces the list an older one would see.
        reasons.clear();
        final float density = ScreenUtil.getDensity();
        int[] anchorPos = new int[2];
        anchorView.getLocationOnScreen(anchorPos);
        // The anchor counts as on top when its top edge lies in the upper half of the screen; with
        // a height of 1920, y 960 is top and y 961 is not.
        final boolean isAnchorOnTop = (anchorPos[1] * 2) <= ScreenUtil.getScreenHeight(); //判断item是否在屏幕上方

        // view操作工厂
        final LayoutInflater inflater = LayoutInflater.from(context);

        final CheckedTextView[] reasonViews = new CheckedTextView[6];

        // 弹窗UI
        final LinearLayout popupView = (LinearLayout) inflater.inflate(R.layout.popupwindow_bad_feedback_common, null, false);
        final ImageView hint_top = (ImageView) popupView.findViewById(R.id.hint_image_top);
        final ImageView hint_bottom = (ImageView) popupView.findViewById(R.id.hint_image_bottom);
        // confirmButton is static, so updateConfirmColor always recolours the button of the most
        // recently built popup.
        confirmButton = (TextView) popupView.findViewById(R.id.btnOK);

        // 主题广播绑定
        final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ThemeUtils.applyTheme(popupView, context.getTheme(), false);
            }
        };

        // 弹窗本尊
        final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null)
                    listener.onClosed();
                BroadcastHelper.unregister(context, themeReceiver);
            }
        });
        BroadcastHelper.register(context, themeReceiver);


        // 原因1到原因6
        reasonViews[0] = (CheckedTextView) popupView.findViewById(R.id.reason1);
        reasonViews[1] = (CheckedTextView) popupView.findViewById(R.id.reason2);
        reasonViews[2] = (CheckedTextView) popupView.findViewById(R.id.reason3);
        reasonViews[3] = (CheckedTextView) popupView.findViewById(R.id.reason4);
        reasonViews[4] = (CheckedTextView) popupView.findViewById(R.id.reason5);
        reasonViews[5] = (CheckedTextView) popupView.findViewById(R.id.reason6);

        final LinearLayout last_Line = (LinearLayout) popupView.findViewById(R.id.last_line);
        final LinearLayout second_Line = (LinearLayout) popupView.findViewById(R.id.second_line);
        final LinearLayout first_Line = (LinearLayout) popupView.findViewById(R.id.first_line);

        // 设置屏蔽理由
        if (tags != null && tags.size() > 0) {
            // At most five tags (indexes 0 to 4) are taken, so together with the optional source
            // line there are at most six reasons, one per view and flag.
            for (int i = 0; i < tags.size() && i <= 4; i++) {
                reasons.add(tags.get(i));
            }
        }
        if (!TextUtils.isEmpty(source)) {
            // The source entry follows the tags, so its slot shifts with the tag count; two tags
            // put it in slot 2.
            reasons.add(context.getString(R.string.forbid_src) + source);
        }

        // 确定按钮，简单来说，就是目前所有的逻辑都从这里开始。
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                //关闭窗口
                window.dismiss();

                //收集发送给服务端的数据
                List<String> filteredReasons = new ArrayList<>();
                int getCount = 0;
                // The loop is bounded by the current list length, so a flag left set for a slot
                // with no reason text is not sent.
                for (int i = 0; i < 6 && i < reasons.size(); i++) {
                    if (checkedReasons[i]) {
                        filteredReasons.add(reasons.get(i));
                        getCount++;
                    }
                }
                String reasonIDs = null;

                if (getCount != 0) {
                    JSONArray reasonArray = new JSONArray();
                    for (String reasonID : filteredReasons) {
                        reasonArray.put(reasonID);
                    }
                    // Produces the JSON text of the chosen reason strings, such as
                    // ["sports","<forbid_src text>name"]; the display texts themselves are sent,
                    // not numeric ids.
                    reasonIDs = reasonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(reasonArray) : reasonArray.toString();
                }
                if (getCount == 0) {
                    //没有选择原因回调
                    listener.onSubmitted(false);
                } else {
                    //选择后的回调(1.执行网络请求；2.记录上报)
                    listener.onSubmitted(true);

                    // Sends doc id, channel id, reason array and source id, then logs the number
                    // of chosen reasons to both report channels.
                    reportFeedback(anchorKey, docId, channelId, reasonIDs, sourceId);

                    ContentValues values = new ContentValues();
                    values.put("reasonCount", String.valueOf(getCount));
                    UserActionReporter.reportValues(3067, values);
                    ReportTracker.reportEventPair(view.getContext(), "newFeedback", "reasonCount", String.valueOf(getCount));
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // 点击原因项时切换其选中状态
        View.OnClickListener reasonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Maps the clicked view's id to its slot 0 to 5 and leaves without toggling for
                // any other id. The view and the static flag are flipped together so they stay in
                // step, and the confirm colour is refreshed.
                int viewIndex = 0;
                int idx = v.getId();
                if (idx == R.id.reason1) {
                    viewIndex = 0;
                } else if ((idx == R.id.reason2)) {
                    viewIndex = 1;
                } else if (idx == R.id.reason3) {
                    viewIndex = 2;
                } else if (idx == R.id.reason4) {
                    viewIndex = 3;
                } else if (idx == R.id.reason5) {
                    viewIndex = 4;
                } else if (idx == R.id.reason6) {
                    viewIndex = 5;
                } else {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                boolean targetSelected = reasonViews[viewIndex].isChecked();
                reasonViews[viewIndex].setChecked(!targetSelected);
                checkedReasons[viewIndex] = !targetSelected;
                updateConfirmColor(context);

                NBSEventTraceEngine.onClickEventExit();
            }
        };

        //如果原因>6个，直接截断
        if(reasons.size()>6)
        {
            reasons = reasons.subList(0,6);
        }

        // Each reason text goes to the view with the same index; views past the list length get
        // neither text nor a click listener here.
        int idx = 0;
        for (String text : reasons) {
            reasonViews[idx].setText(text);
            reasonViews[idx].setOnClickListener(reasonClickListener);
            idx++;
        }

        // Rows hold two reasons each (first 0–1, second 2–3, last 4–5). Unused rows are removed
        // with GONE, and an odd count hides the unpaired partner with INVISIBLE so the single
        // reason keeps its position; three reasons drop the last row and hide view 3.
        switch (idx) {
            case 0: {
                first_Line.setVisibility(View.GONE);
                second_Line.setVisibility(View.GONE);
                last_Line.setVisibility(View.GONE);
                break;
            }
            case 1: {
                reasonViews[1].setVisibility(View.INVISIBLE);
                second_Line.setVisibility(View.GONE);
                last_Line.setVisibility(View.GONE);
                break;
            }
            case 2: {
                second_Line.setVisibility(View.GONE);
                last_Line.setVisibility(View.GONE);
                break;
            }
            case 3: {
                last_Line.setVisibility(View.GONE);
                reasonViews[3].setVisibility(View.INVISIBLE);
                break;
            }
            case 4: {
                last_Line.setVisibility(View.GONE);
                break;
            }
            case 5: {
                reasonViews[5].setVisibility(View.INVISIBLE);
                break;
            }
            default:
                break;
        }

        //设置下是否已经选中过的状态
        for (idx = 0; idx < 6; idx++) {
            reasonViews[idx].setChecked(checkedReasons[idx]);
        }
        updateConfirmColor(context);

        // 设置pop的位置
        float offsetX = ScreenUtil.getScreenWidth() - anchorPos[0];
        if (offsetX > anchorView.getWidth()) {
            offsetX = offsetX - 15 * density;
        }
        offsetX = offsetX - anchorView.getWidth() + 5 * density;
        if (isAnchorOnTop) {
            hint_bottom.setVisibility(View.GONE);
            hint_top.setPadding(0, 0, (int) offsetX, 0);
        } else {
            hint_top.setVisibility(View.GONE);
            hint_bottom.setPadding(0, 0, (int) offsetX, 0);
        }

        // Above a bottom anchor the offset starts at −157dp and adds back 40, 40 and 44dp for each
        // gone row, then subtracts 40dp, so a shorter popup sits closer. With density 2 and one
        // row: −314 + 80 + 80 − 80 = −234 px.
        float offsetY;
        if (isAnchorOnTop) {
            offsetY = 22 * density;
        } else {
            offsetY = -118 * density - 39 * density;
            if (last_Line.getVisibility() == View.GONE)
                offsetY += 40 * density;
            if (second_Line.getVisibility() == View.GONE)
                offsetY += 40 * density;
            if (first_Line.getVisibility() == View.GONE)
                offsetY += 44 * density;
            offsetY -= 40 * density;
        }

        //设置动画
        int returnVal = R.style.fb_popup_zoom_in_out_down_left;
        if (isAnchorOnTop) {
            if (offsetX > 100) {
                returnVal = R.style.fb_popup_zoom_in_out_up_left;
            } else {
                returnVal = R.style.fb_popup_zoom_in_out_up_right;
            }
        } else {
            if (offsetX > 100) {
                returnVal = R.style.fb_popup_zoom_in_out_down_left;
            } else {
                returnVal = R.style.fb_popup_zoom_in_out_down_right;
            }
        }

        window.setAnimationStyle(returnVal);
        // Centred horizontally in the parent's window and placed vertically at the anchor's screen
        // y plus offsetY.
        window.showAtLocation(popupParentView, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, (int) offsetY + anchorPos[1]);

        // 上报
        int curPageID = 0;
        // Page id is read only when the context implements PageEnumIdProvider, otherwise 0 is
        // reported.
        if (context instanceof PageEnumIdProvider) {
            curPageID = ((PageEnumIdProvider) context).getPageEnumid();
        }
        new UserActionReporter.ActionSender(3054)
                .setPage(curPageID)
                .setDocId(anchorKey)
                .setCard(16)
                .send();

        PopupTipManager.getInstance().markFeedbackHintShown(false);
        // Callers get no window handle; the popup closes through confirm or the dismiss paths set
        // above.
        return null;
    }

    /**
     * 没有原因选择的弹窗，只有简单的确定按钮
     */
    public static PopupWindow showNoReasonPopup(final Context context, final View popupParentView, final FeedbackListener listener) {
        final float density = ScreenUtil.getDensity();
        int[] anchorPos = new int[2];
        // This popup is placed relative to the parent view itself rather than a separate anchor.
        popupParentView.getLocationOnScreen(anchorPos);

        // View操作工厂
        LayoutInflater inflater = LayoutInflater.from(context);

        // 弹窗UI
        final LinearLayout popupView = (LinearLayout) inflater.inflate(R.layout.list_feedback_noreason, null, false);
        //确认按钮
        confirmButton = (TextView) popupView.findViewById(R.id.btnOK);

        // 主题广播绑定
        final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ThemeUtils.applyTheme(popupView, context.getTheme(), false);
            }
        };

        // 弹窗本尊
        final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null)
                    listener.onClosed();
                BroadcastHelper.unregister(context, themeReceiver);
            }
        });

        // 位置标定
        float offsetX = anchorPos[0] + 24 + popupParentView.getPaddingLeft() - 100 * density;
        float offsetY = anchorPos[1];
        window.showAtLocation(popupParentView, Gravity.NO_GRAVITY, (int) offsetX, (int) offsetY);

        // The handler is attached after showing and always reports onSubmitted(false), since there
        // is nothing to choose; it also replaces the static confirmButton.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                window.dismiss();
                listener.onSubmitted(false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        return null;
    }

    // 提交反馈信息
    private static void reportFeedback(String anchorKey, String docId, String interestId, String reasonIds, String sourceIds) {
        // Passes null as the third argument; the reasons travel as the JSON array text built in
        // the confirm handler.
        AccountApi.sendDislikeReasons(docId, interestId, null, sourceIds, reasonIds);
    }


    /**
     * Guide state written by rememberGuideAnchor and consumed by showGuideIfMatch, which shifts
     * anchorX and anchorY in place before showing.
     */
    private static int anchorX;
    private static int anchorY;
    static View anchorView;
    static View anchorParent;
    private static String anchorKey;
    private static PopupWindow guidePopup;

    //弹窗内容
    static TextView confirmButton;
    /**
     * Anchor key whose choices are currently held in checkedReasons.
     */
    static String currentKey;
    static int selectedCount = 0;
    /**
     * One flag per reason slot, indexed like reasons and the six reason views.
     */
    static boolean[] checkedReasons = new boolean[6];
    static List<String> reasons = new ArrayList<>();
    /**
     * Time in milliseconds when the guide anchor was recorded; 0 means never, and showGuideIfMatch
     * refuses anchors older than 8000 ms.
     */
    static long showTime = 0;

    /**
     * 记录反馈引导提示的定位信息，仅在引导提示未显示过时记录。
     */
    public static void rememberGuideAnchor(View anchor, View parent, int anchorX, int anchorY, String key) {
        // Does nothing once the hint has been shown or for an empty key or null views. Otherwise
        // it overwrites any earlier anchor, so only the latest remembered item can get the guide.
        if (PopupTipManager.getInstance().isFeedbackHintShown()) {
            return;
        }
        if (TextUtils.isEmpty(key) || anchor == null || parent == null) {
            return;
        }
        anchorView = anchor;
        anchorParent = parent;
        anchorKey = key;
        FeedbackPopup.anchorX = anchorX;
        FeedbackPopup.anchorY = anchorY;
        FeedbackPopup.showTime = System.currentTimeMillis();
    }

    /**
     * Shows the guide image near the remembered anchor when the key matches (case-insensitive)
     * within 8 s of remembering. Every path past the first checks clears the remembered views, so
     * one anchor is used at most once.
     */
    public static void showGuideIfMatch(String key) {
        if (PopupTipManager.getInstance().isFeedbackHintShown()) {
            anchorView = null;
            anchorParent = null;
            guidePopup = null;
            return;
        }

        if (TextUtils.isEmpty(key) || !key.equalsIgnoreCase(anchorKey)) {
            anchorView = null;
            anchorParent = null;
            guidePopup = null;
            return;
        }
        if (anchorView == null || anchorParent == null) return;

        // Remembered at 10000 ms and called at 18500 ms, the gap is 8500 > 8000, so the anchor is
        // dropped.
        if (showTime == 0 || System.currentTimeMillis() - showTime > 8000) {
            anchorView = null;
            anchorParent = null;
            return;
        }

        dismissGuide();

        // Uses the same top-half test as the reason popup, but on the remembered y instead of a
        // measured one.
        boolean isAnchorOnTop = (anchorY * 2) <= ScreenUtil.getScreenHeight(); //被点击的item在屏幕上方或是下方

        ImageView imageView = new ImageView(anchorView.getContext());
        if (isAnchorOnTop) {
            imageView.setImageResource(com.wellatro.ad.R.drawable.toppage_feedback_guide_up);
        } else {
            imageView.setImageResource(com.wellatro.ad.R.drawable.toppage_feedback_guide_down);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setLayoutParams(layoutParams);

        // Sized to the drawable's intrinsic size so width and height are known before showing and
        // can feed the offsets below.
        guidePopup = new PopupWindow(imageView, imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable().getIntrinsicHeight());
        guidePopup.setOutsideTouchable(true);
        guidePopup.setFocusable(true);
        guidePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Bottom case with anchorY 1200, parent height 300 and popup height 90: 1200 − 90 + 100 −
        // 3 = 1207, which is not above 1450, so the guide is shown.
        if (isAnchorOnTop) {
            anchorY += anchorParent.getHeight() * 2 / 3;
        } else {
            anchorY -= guidePopup.getHeight();
            anchorY += anchorParent.getHeight() / 3;
            anchorY -= 3;
            if (anchorY > 1450) {
                anchorView = null;
                anchorParent = null;
                guidePopup = null;
                return;
            }
        }
        // Puts the popup's right edge at five sixths of the parent width from anchorX; with
        // anchorX 0, width 1080 and popup width 120: −120 + 900 = 780.
        anchorX -= guidePopup.getWidth();
        anchorX += anchorParent.getWidth() * 5 / 6;
        // On BadTokenException the state is cleared and the hint is not marked shown, so a later
        // remembered anchor can try again.
        try {
            guidePopup.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, anchorX, anchorY);
        } catch (WindowManager.BadTokenException e) {
            guidePopup = null;
            anchorView = null;
            anchorParent = null;
            return;
        }
        // Auto-dismisses after 4000 ms on a Handler bound to the calling thread's looper;
        // dismissGuide copes with a popup that is already gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissGuide();
            }
        }, 4000);

        // 弹出过之后，以后使用的时候不再弹出。
        PopupTipManager.getInstance().markFeedbackHintShown(true);

        //被使用过，置空
        anchorView = null;
        anchorParent = null;
    }

    /**
     * Dismisses only a showing popup, logs any exception, and clears the reference in every case,
     * so repeated calls do nothing further.
     */
    public static void dismissGuide() {
        if (guidePopup != null && guidePopup.isShowing()) {
            try {
                guidePopup.dismiss();
                guidePopup = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        guidePopup = null;
    }

    /**
     * Blue when any of the six static flags is set, otherwise the grey for the current night or
     * day mode; confirmButton must already be set by one of the show methods.
     */
    private static void updateConfirmColor(Context context) {
        boolean ok = false;
        for (int i = 0; i < 6; ++i) {
            if (checkedReasons[i]) {
                ok = true;
                break;
            }
        }
        if (ok) {
            confirmButton.setTextColor(context.getResources().getColor(R.color.text_blue));
        } else {
            if(ThemeManager.getInstance().isNightMode()){
                confirmButton.setTextColor(context.getResources().getColor(R.color.text_gray));
            }else
                confirmButton.setTextColor(context.getResources().getColor(R.color.text_grey));
        }
    }
}
