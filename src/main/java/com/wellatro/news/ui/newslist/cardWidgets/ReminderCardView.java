/*
 * Shows a reminder card built from a ReminderItem: an optional background image, a message, and a
 * button whose label, colours and background image come from the item. A tap on the button either
 * opens the login screen or, for location-permission cards, opens this app's system settings page
 * when fine location is not granted. Every constructor inflates the layout, but views are looked
 * up and filled only when setItemData receives a ReminderItem, which calls bindViews before
 * bindData. onClick depends on that having happened, because handleAction reads itemData. An
 * optional RemindButtonClickListener is told about each button tap after the built-in action runs.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.guide.NormalLoginActivity;

import unnamed.LoginPosition;
import unnamed.NewsItem;
import unnamed.ReminderItem;
import unnamed.ScreenUtil;
import unnamed.ThemeManager;
import unnamed.UserActionReporter;

@NBSInstrumented
public class ReminderCardView extends RelativeLayout implements View.OnClickListener {
    /**
     * Read once from ThemeManager at construction; nothing shown here updates it afterwards.
     */
    protected boolean nightMode = false;
    public boolean enabled = false;
    private ReminderItem itemData;
    private YdNetworkImageView backgroundImage;
    private YdNetworkImageView buttonBgImage;
    private FrameLayout buttonLayout;
    private TextView messageText;
    private TextView buttonText;
    /**
     * True when the item's actionType equals "location_permission", ignoring case. Recomputed on
     * each accepted setItemData and read by handleAction.
     */
    private boolean locationPermission = false;
    /**
     * Null means no external callback; set through setOnRemindButtonClickListener.
     */
    private RemindButtonClickListener clickListener = null;

    public ReminderCardView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ReminderCardView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initView(context);
    }

    public ReminderCardView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Inflating with this as the root attaches the layout's views as children, so findViewById on
     * this card finds them later.
     */
    private void initView(Context context) {
        nightMode = ThemeManager.getInstance().isNightMode();
        LayoutInflater.from(context).inflate(R.layout.card_reminder_login_card, this);
    }

    /**
     * A null item or one that is not a ReminderItem is ignored, leaving the previous item and
     * bound views untouched. Each accepted call repeats the view lookups and rebinds everything.
     */
    public void setItemData(NewsItem itemData) {
        if (null != itemData && itemData instanceof ReminderItem) {
            this.itemData = (ReminderItem) itemData;
            locationPermission = "location_permission".equalsIgnoreCase(this.itemData.actionType);
            bindViews();
            bindData();
        }
    }

    private void bindViews() {
        backgroundImage = (YdNetworkImageView) findViewById(R.id.remind_background);
        buttonBgImage = (YdNetworkImageView) findViewById(R.id.remind_button_bg);
        buttonLayout = (FrameLayout) findViewById(R.id.remind_button);
        // The button layout is the only view wired to this listener, so it is the only click
        // onClick handles.
        buttonLayout.setOnClickListener(this);
        messageText = (TextView) findViewById(R.id.remind_txt);
        buttonText = (TextView) findViewById(R.id.remind_button_txt);
    }

    private void bindData() {
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) messageText.getLayoutParams();
        // Params already set by the layout are reused and only their margins change. A
        // wrap_content, vertically centred set is created only when the message has none.
        if (null == lp) {
            lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // Location-permission cards get an 85dp left and 97dp right margin; every other card gets
        // 47dp on the left and none on the right. Both are converted to pixels through
        // ScreenUtil.dpToPx.
        if ("location_permission".equalsIgnoreCase(itemData.actionType)) {
            lp.leftMargin = ScreenUtil.dpToPx(85);
            lp.rightMargin = ScreenUtil.dpToPx(97);
        } else {
            lp.leftMargin = ScreenUtil.dpToPx(47);
            lp.rightMargin = 0;
        }
        messageText.setLayoutParams(lp);

        // A resource id takes priority over a URL. Example: imageResId 0 with an empty imageUrl
        // hides the view; a non-zero id shows that resource even when a URL is also set.
        if (TextUtils.isEmpty(itemData.imageUrl) && 0 == itemData.imageResId) {
            backgroundImage.setVisibility(View.GONE);
        } else if (0 != itemData.imageResId) {
            backgroundImage.setVisibility(View.VISIBLE);
            backgroundImage.setImageResource(itemData.imageResId);
        } else {
            backgroundImage.setVisibility(View.VISIBLE);
            backgroundImage.setImageUrl(itemData.imageUrl, 0, true);
        }

        if (TextUtils.isEmpty(itemData.message)) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(itemData.message);
            // An empty messageColor leaves the current text colour in place. Color.parseColor
            // throws IllegalArgumentException on a string it cannot read, which sends control into
            // the catch.
            if (!TextUtils.isEmpty(itemData.messageColor)) {
                try {
                    messageText.setTextColor(Color.parseColor(itemData.messageColor));
                } catch (Exception e) {
                    buttonText.setTextColor(Color.parseColor(itemData.defaultColor));
                }
            }
        }

        if (TextUtils.isEmpty(itemData.buttonText)) {
            buttonText.setVisibility(View.GONE);
        } else {
            buttonText.setVisibility(View.VISIBLE);
            buttonText.setText(itemData.buttonText);
            // When buttonColor cannot be parsed, defaultColor must be parseable, because the
            // fallback parse inside the catch is not itself guarded.
            if (!TextUtils.isEmpty(itemData.buttonColor)) {
                try {
                    buttonText.setTextColor(Color.parseColor(itemData.buttonColor));
                } catch (Exception e) {
                    buttonText.setTextColor(Color.parseColor(itemData.defaultColor));
                }
            }
        }

        // The remote icon is used only when buttonIconType is "icon" ignoring case and
        // buttonIconUrl is non-empty; any other combination falls back to the bundled button
        // drawable.
        if ("icon".equalsIgnoreCase(itemData.buttonIconType) &&
                !TextUtils.isEmpty(itemData.buttonIconUrl)) {
            buttonBgImage.setImageUrl(itemData.buttonIconUrl, 4, false);
        } else {
            buttonBgImage.setImageResource(R.drawable.reminder_button_bg);
        }
    }

    /**
     * The built-in action runs before the listener is called, so the listener fires after any
     * login or settings screen has already been requested.
     */
    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.remind_button:
                handleAction();
                if (null != clickListener) {
                    clickListener.onRemindButtonClick();
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * "login" is checked first. An actionType that is neither login nor location permission does
     * nothing here, and the listener still runs. For location, nothing happens if permission is
     * already granted.
     */
    private void handleAction() {
        if ("login".equalsIgnoreCase(itemData.actionType)) {
            UserActionReporter.reportActionEntityType(803, 0, 68);
            NormalLoginActivity.launch(getContext(), LoginPosition.LOGIN_CARD_HOME, false);
        } else if (locationPermission) {
            int permissionCheck = ContextCompat.checkSelfPermission(
                    getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (PackageManager.PERMISSION_GRANTED != permissionCheck) {
                // Opens the system details page for this package. FLAG_ACTIVITY_NEW_TASK is needed
                // because getContext() need not be an Activity. NO_HISTORY and
                // EXCLUDE_FROM_RECENTS keep the settings page out of the back stack and the
                // recents list.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setOnRemindButtonClickListener(RemindButtonClickListener listener) {
        this.clickListener = listener;
    }

    public interface RemindButtonClickListener {
        void onRemindButtonClick();
    }
}
