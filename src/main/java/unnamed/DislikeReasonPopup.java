/*
 * Shows a popup listing up to six reasons for disliking an ad, placed above or below an anchor
 * view, and hands the chosen reasons to a callback as a JSON array string. State lives in static
 * fields: the checked flags survive between showings for the same ad id and are reset when the id
 * changes, while the OK button and reason texts belong to the popup shown last. Clicking a reason
 * view toggles its flag and calls updateOkButtonColor, which colors OK by whether anything is
 * checked. A theme receiver is registered while the popup is shown and unregistered when it is
 * dismissed.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.wellatro.ad.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DislikeReasonPopup {

    /**
     * Matches the six reason views in the layout, and bounds the flags, the texts and the scan
     * done on OK.
     */
    private static final int REASON_MAX_COUNT = 6;

    /**
     * Set on each showing and read by updateOkButtonColor, so only the newest popup's button is
     * recolored.
     */
    static TextView okButton = null;
    static int reasonCount = 0;
    /**
     * Indexed like the reason views, and kept across showings for the same ad id.
     */
    static boolean[] reasonChecked = new boolean[REASON_MAX_COUNT];
    /**
     * Rebuilt on each showing; the OK handler reads it at click time.
     */
    static List<String> reasonTexts = new ArrayList<>();
    static long lastShownTime = 0;
    static String currentAdId = null;

    public interface DislikeCallback {
        void onSubmit(String selectedReasons);

        void onDismiss();

        void onSelectionChanged(boolean hasSelection);
    }

    /**
     * callback is called on OK without a null check, so a null callback works only for dismissal.
     */
    public static PopupWindow showDislikePopup(final Context context,
                                               View viewRoot,
                                               View viewAnchor,
                                               String id,
                                               String keyword1,
                                               String keyword2,
                                               String keyword2_site,
                                               String sourceName,
                                               List<String> reasons,
                                               final DislikeCallback callback) {

        // The comparison ignores case. An empty stored id or a different id clears every flag,
        // while the same id keeps the earlier choices.
        if (TextUtils.isEmpty(currentAdId) || !currentAdId.equalsIgnoreCase(id)) {
            for (int i = 0; i < reasonChecked.length; i++) {
                reasonChecked[i] = false;
            }
            currentAdId = id;
        }

        reasonTexts.clear();

        float density = DensityUtil.getDensity();
        int[] anchorViewCoordinate = new int[2];
        viewAnchor.getLocationOnScreen(anchorViewCoordinate);
        // True when the anchor's top is below the middle of the screen, and the popup then opens
        // above the anchor. Example: a screen 1920 high and an anchor at 1200 give 2400 > 1920, so
        // the popup goes above.
        boolean showInTopHalf = anchorViewCoordinate[1] * 2 > DensityUtil.getScreenHeight();
        boolean showOnBottomOfAnchor = !showInTopHalf;

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout root;
        float popupAnimationY;
        CheckedTextView[] reasonViews = new CheckedTextView[6];
        LinearLayout lastLine;
        LinearLayout secondLine;
        LinearLayout firstLine;
        ImageView hintImageTop;
        ImageView hintImageBottom;
        BroadcastReceiver themeReceiver;
        root = (LinearLayout) inflater.inflate(R.layout.ad_popupwindow_bad_feedback_common, null, false);
        hintImageTop = (ImageView) root.findViewById(R.id.hint_image_top);
        hintImageBottom = (ImageView) root.findViewById(R.id.hint_image_bottom);
        okButton = (TextView) root.findViewById(R.id.btnOK);

        // Reapplies the theme to the popup content when the broadcast arrives.
        themeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ThemeUtils.applyTheme(root, context.getTheme(), false);
            }
        };

        // Full width and content height. The transparent
        // background set below lets outside touches dismiss the window.
        final PopupWindow window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Any dismissal, including the one done by OK, notifies the callback and unregisters the
        // theme receiver.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismiss();
                }
                BroadcastHelper.unregister(context, themeReceiver);
            }
        });
        BroadcastHelper.register(context, themeReceiver);

        reasonViews[0] = (CheckedTextView) root.findViewById(R.id.reason1);
        reasonViews[1] = (CheckedTextView) root.findViewById(R.id.reason2);
        reasonViews[2] = (CheckedTextView) root.findViewById(R.id.reason3);
        reasonViews[3] = (CheckedTextView) root.findViewById(R.id.reason4);
        reasonViews[4] = (CheckedTextView) root.findViewById(R.id.reason5);
        reasonViews[5] = (CheckedTextView) root.findViewById(R.id.reason6);

        lastLine = (LinearLayout) root.findViewById(R.id.last_line);
        secondLine = (LinearLayout) root.findViewById(R.id.second_line);
        firstLine = (LinearLayout) root.findViewById(R.id.first_line);

        // The order fixes each reason's index: an optional block-source entry, three default
        // reasons, then at most two caller reasons (indices 0 and 1 of reasons).
        if (!TextUtils.isEmpty(sourceName)) {
            reasonTexts.add(context.getString(R.string.ad_forbid_src) + sourceName);
        }
        reasonTexts.add(context.getString(R.string.dislike_ad_new_default_1));
        reasonTexts.add(context.getString(R.string.dislike_ad_new_default_2));
        reasonTexts.add(context.getString(R.string.dislike_ad_new_default_3));

        if (reasons != null && reasons.size() > 0) {
            for (int i = 0; i < reasons.size() && i <= 1; i++) {
                String reason = reasons.get(i);
                reasonTexts.add(reason);
            }
        }

        // Dismisses first, then gathers the checked reasons from the static flags, which dismissal
        // leaves intact. Only indices below both 6 and the text count are read, so flags left set
        // by an earlier showing with more reasons are skipped.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                window.dismiss();

                List<String> selectedReasons = new ArrayList<>();
                int selectedCount = 0;
                for (int i = 0; i < REASON_MAX_COUNT && i < reasonTexts.size(); i++) {

                    if (reasonChecked[i]) {
                        selectedReasons.add(reasonTexts.get(i));
                        selectedCount++;
                    }
                }

                String selectedJson;
                // With no selection, the literal empty array is sent.
                if (selectedCount != 0) {
                    JSONArray arr = new JSONArray();
                    for (String item : selectedReasons) {
                        arr.put(item);
                    }
                    selectedJson = NBSJSONArrayInstrumentation.toString(arr);
                } else {
                    selectedJson = "[]";
                }

                // On this path onSelectionChanged runs before onSubmit, with false when nothing
                // was checked.
                if (selectedCount == 0) {
                    callback.onSelectionChanged(false);
                    callback.onSubmit(selectedJson);
                } else {
                    callback.onSelectionChanged(true);
                    callback.onSubmit(selectedJson);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Maps the clicked view's id to its index; an unknown id ends the handler without changes.
        View.OnClickListener reasonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                int index;
                boolean newChecked;

                int viewId = v.getId();
                if (viewId == R.id.reason1) {
                    index = 0;
                } else if (viewId == R.id.reason2) {
                    index = 1;
                } else if (viewId == R.id.reason3) {
                    index = 2;
                } else if (viewId == R.id.reason4) {
                    index = 3;
                } else if (viewId == R.id.reason5) {
                    index = 4;
                } else if (viewId == R.id.reason6) {
                    index = 5;
                } else {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // The toggle starts from the view's own checked state, and the flag follows it.
                newChecked = !reasonViews[index].isChecked();
                reasonViews[index].setChecked(newChecked);
                reasonChecked[index] = newChecked;

                updateOkButtonColor(context);
                NBSEventTraceEngine.onClickEventExit();
            }
        };

        // Caps the list at six so the loop below never indexes past reasonViews.
        if (reasonTexts.size() > REASON_MAX_COUNT) {
            reasonTexts = reasonTexts.subList(0, REASON_MAX_COUNT);
        }

        int count = 0;
        for (String text : reasonTexts) {
            reasonViews[count].setText(text);
            reasonViews[count].setOnClickListener(reasonClickListener);
            count++;
        }

        // Hide the rows and cells left without a reason
        switch (count) {
            // The reasons fill rows of two: the first line holds indices 0 and 1, the second 2 and
            // 3, the last 4 and 5. A row with only one reason keeps its empty cell INVISIBLE, so
            // that cell still takes its space; rows with no reason are GONE.
            case 0:
                firstLine.setVisibility(View.GONE);
                secondLine.setVisibility(View.GONE);
                lastLine.setVisibility(View.GONE);
                break;

            case 1:
                reasonViews[1].setVisibility(View.INVISIBLE);
                secondLine.setVisibility(View.GONE);
                lastLine.setVisibility(View.GONE);
                break;

            case 2:
                secondLine.setVisibility(View.GONE);
                lastLine.setVisibility(View.GONE);
                break;

            case 3:
                lastLine.setVisibility(View.GONE);
                reasonViews[3].setVisibility(View.INVISIBLE);
                break;

            case 4:
                lastLine.setVisibility(View.GONE);
                break;

            case 5:
                reasonViews[5].setVisibility(View.INVISIBLE);
                break;

        }

        // Restores the flags kept from an earlier showing of the same ad.
        for (int i = 0; i < 6; i++) {
            reasonViews[i].setChecked(reasonChecked[i]);
        }

        updateOkButtonColor(context);

        // Right padding that lines the hint arrow up with the anchor: screen width minus anchor x
        // minus 46 dp, plus 11 dp when the first line is hidden. Example: density 3, width 1080
        // and anchor x 900 give 1080 - 900 - 138 = 42 px.
        float hintLeft = DensityUtil.getScreenWidth() - anchorViewCoordinate[0]
                - 15 * density - 20 * density - 11 * density;
        if (firstLine.getVisibility() == View.GONE) {
            hintLeft += 11 * density;
        }

        if (showOnBottomOfAnchor) {
            hintImageBottom.setVisibility(View.GONE);
            hintImageTop.setPadding(0, 0, (int) hintLeft, 0);
        } else {
            hintImageTop.setVisibility(View.GONE);
            hintImageBottom.setPadding(0, 0, (int) hintLeft, 0);
        }

        // Vertical offset from the anchor's top. Below the anchor it is 22 dp. Above it, the
        // offset starts at minus 157 dp for the full popup, adds 40 dp for each hidden second or
        // last line and 44 dp for a hidden first line, then subtracts 40 dp. Example: density 3
        // with only the last line hidden gives -471 + 120 - 120 = -471 px.
        if (showOnBottomOfAnchor) {
            popupAnimationY = 22 * density;
        } else {
            float realDialogHeight = 0;
            realDialogHeight -= 118 * density;
            realDialogHeight -= 39 * density;

            if (lastLine.getVisibility() == View.GONE) {
                realDialogHeight += 40 * density;
            }

            if (secondLine.getVisibility() == View.GONE) {
                realDialogHeight += 40 * density;
            }

            if (firstLine.getVisibility() == View.GONE) {
                realDialogHeight += 44 * density;
            }

            popupAnimationY = realDialogHeight - 40 * density;
        }


        int animationStyle;

        // The threshold is compared in pixels, not dp: a padding over 100 px picks the left
        // variant of the zoom animation.
        if (showOnBottomOfAnchor) {
            if (hintLeft > 100) {
                animationStyle = R.style.ad_fb_popup_zoom_in_out_up_left;
            } else {
                animationStyle = R.style.ad_fb_popup_zoom_in_out_up_right;
            }
        } else {
            if (hintLeft > 100) {
                animationStyle = R.style.ad_fb_popup_zoom_in_out_down_left;
            } else {
                animationStyle = R.style.ad_fb_popup_zoom_in_out_down_right;
            }
        }

        window.setAnimationStyle(animationStyle);
        // Centered horizontally; y is the anchor's screen y plus the computed offset.
        window.showAtLocation(viewRoot,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                0,
                (int) popupAnimationY + anchorViewCoordinate[1]);

        // Falls back to 0 when the context does not supply a page id.
        int pageId = 0;
        if (context instanceof PageEnumIdProvider) {
            pageId = ((PageEnumIdProvider) context).getPageEnumid();
        }
        ActionLogger.reportActionEntityType(
                3054,
                pageId,
                16);


        PopupTipManager.getInstance().markFeedbackHintShown(false);

        // The method returns the shown window so callers can dismiss or inspect it.
        return window;
    }

    /**
     * Blue when any of the six flags is set, otherwise a night or day gray. It uses the static
     * okButton, so it must run after showDislikePopup has assigned one.
     */
    private static void updateOkButtonColor(Context context) {
        boolean hasChecked = false;
        for (int i = 0; i < REASON_MAX_COUNT; i++) {
            if (reasonChecked[i]) {
                hasChecked = true;
                break;
            }
        }

        if (hasChecked) {
            okButton.setTextColor(context.getResources().getColor(R.color.text_blue));
        } else if (NightModeManager.getInstance().isNightMode()) {
            okButton.setTextColor(context.getResources().getColor(R.color.text_gray));
        } else {
            okButton.setTextColor(context.getResources().getColor(R.color.text_grey));
        }
    }
}
