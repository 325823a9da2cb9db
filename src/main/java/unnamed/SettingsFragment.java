/*
 * Builds the settings list. onCreateView fills the font-size and image-mode labels, wires the
 * night and push switches, and registers this fragment as the click listener of every row. onClick
 * then either opens a chooser dialog, clears the cache, or picks an activity class to start at the
 * end. Choices made in the chooser come back through onItemClick, which saves the value and
 * refreshes its label. The chooser field links the two methods, so onItemClick relies on choose
 * having run first.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.guide.NormalLoginActivity;
import com.wellatro.news.ui.settings.AboutActivity;
import com.wellatro.news.ui.settings.AppRecommendationActivity;
import com.wellatro.news.ui.settings.FeedbackActivity;
import com.wellatro.news.ui.settings.PurchaseRecordActivity;
import com.wellatro.news.ui.settings.PushNewsListActivity;
import com.wellatro.news.ui.settings.ReadingHistoryActivity;
import com.wellatro.news.ui.settings.RecommendToFriendActivity;
import com.wellatro.news.ui.settings.ResetCityActivity;
import com.wellatro.news.ui.settings.SwitchButton;
import com.wellatro.news.ui.widgets.dialog.PushCloseTipDialog;
import com.wellatro.news.ui.widgets.listview.FontSizeSelectListView;
import com.wellatro.news.ui.widgets.listview.ImageLoadSelectListView;

/**
 * The settings list SettingsActivity hosts: font size, image mode (chosen in FontSizeSelectListView,
 * ImageLoadSelectListView) and night mode are stored at once (font_size, loading_image, the night
 * mode preference), the push switch too, but turning push off asks in PushCloseTipDialog first; the other rows open their screens. "sourcename" in the arguments names the screen that opened the settings.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Label resources indexed by font size level 0 to 3. showFontSize falls back to index 1 when
     * the stored level is out of range.
     */
    private static final int[] FONT_NAMES = {R.string.font_small, R.string.font_middle, R.string.font_large, R.string.font_xlarge};
    /** By HipuApplication.mLoadingImage, as ImageLoadSelectListView lists them. */
    private static final int[] IMAGE_MODES = {R.string.load_image_always, R.string.load_image_smart, R.string.load_no_image, R.string.load_image_wifi};
    private TextView fontSizeText;
    private TextView imageModeText;
    /**
     * The open chooser dialog, replaced each time choose runs.
     */
    private Dialog chooser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.settings_fragment, container, false);
        fontSizeText = (TextView) root.findViewById(R.id.txt_font_size);
        showFontSize();
        imageModeText = (TextView) root.findViewById(R.id.txt_load_image);
        showImageMode();

        SwitchButton nightSwitch = (SwitchButton) root.findViewById(R.id.switch_night_mode);
        // The switch starts from the current theme, not from a stored value.
        nightSwitch.setChecked(ThemeManager.getInstance().isNightMode());
        nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // switchTheme toggles, so comparing first keeps a call that already matches the
                // current theme from flipping it back.
                if (isChecked != ThemeManager.getInstance().isNightMode()) {
                    ThemeManager.getInstance().switchTheme();
                }
            }
        });

        final SwitchButton pushSwitch = (SwitchButton) root.findViewById(R.id.switch_push);
        pushSwitch.setChecked(UserPreference.getInstance().isEnablePush());
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores calls that match the stored value, so putting the switch back from
                // onCancel, if that reports here, opens no second dialog.
                if (isChecked == UserPreference.getInstance().isEnablePush()) {
                    return;
                }
                if (isChecked) {
                    setPush(true);
                    return;
                }
                // turning push off asks first: OK turns it off, cancel and close keep it on
                new PushCloseTipDialog.PushCloseTipBuilder().setListener(new PushCloseTipDialog.PushCloseTipListener() {
                    @Override
                    public void onConfirm(Dialog dlg) {
                        dlg.dismiss();
                        setPush(false);
                        // Only this confirmed turn-off records setPushClose besides the flag.
                        UserPreference.getInstance().setPushClose();
                    }

                    @Override
                    public void onCancel(Dialog dlg) {
                        dlg.dismiss();
                        // Puts the switch back on, since the user's toggle had already moved it
                        // off before the dialog asked.
                        pushSwitch.setChecked(true);
                    }

                    @Override
                    public void onClose(Dialog dlg) {
                        onCancel(dlg);
                    }
                }).build(getActivity(), null).show();
            }
        });

        // Each id must exist in settings_fragment; otherwise findViewById returns null and
        // setOnClickListener throws here.
        int[] rows = {R.id.set_font_size, R.id.set_load_image, R.id.set_clear_cache, R.id.set_reset_city, R.id.set_reading_history,
                R.id.set_push_news, R.id.set_purchase_record, R.id.set_feedback, R.id.set_recommend,
                R.id.set_app_recommendation, R.id.set_about};
        for (int id : rows) {
            root.findViewById(id).setOnClickListener(this);
        }
        return root;
    }

    /** As the home's push prompt turns push on: the flag, its preference and the push services. */
    private static void setPush(boolean enable) {
        // Updates the in-memory flag and the stored preference together so they agree, then
        // resumes or pauses the push services to match.
        HipuApplication.getInstance().mbEnablePush = enable;
        UserPreference.getInstance().setEnablePush(enable);
        if (enable) {
            HipuApplication.getInstance().resumePushService();
        } else {
            HipuApplication.getInstance().pausePushService();
        }
    }

    private void showFontSize() {
        int level = FontScaleUtil.getFontSizeLevel();
        // Out-of-range levels show the second label; for example, level 7 or -1 shows font_middle.
        fontSizeText.setText(FONT_NAMES[level >= 0 && level < FONT_NAMES.length ? level : 1]);
    }

    private void showImageMode() {
        int mode = HipuApplication.getInstance().mLoadingImage;
        // Same fallback here: a mode outside 0 to 3 shows load_image_smart.
        imageModeText.setText(IMAGE_MODES[mode >= 0 && mode < IMAGE_MODES.length ? mode : 1]);
    }

    /**
     * FontSizeSelectListView or ImageLoadSelectListView in a dialog: four values (a row's position
     * is its value) and a cancel row.
     */
    private void choose(ListView list) {
        // Creates a new dialog on every call, so chooser always holds the latest one, which
        // onItemClick dismisses.
        chooser = new Dialog(getActivity());
        list.setOnItemClickListener(this);
        chooser.setContentView(list);
        chooser.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row closes the dialog, including the cancel row at position 4. That row then matches
        // neither branch, because 4 is not below the array length 4.
        chooser.dismiss();
        if (parent instanceof FontSizeSelectListView && position < FONT_NAMES.length) {
            setFontSize(position);
        } else if (parent instanceof ImageLoadSelectListView && position < IMAGE_MODES.length) {
            // kept as the no-Wi-Fi prompt keeps it
            HipuApplication.getInstance().mLoadingImage = position;
            // The in-memory mode and the stored loading_image value are set together, then the
            // label is refreshed.
            PrefsStore.putInt("loading_image", position);
            showImageMode();
        }
    }

    /** Stores the size as FontSettingDialog does. */
    private void setFontSize(int size) {
        // Applies the new level to the application, the font scale helper and the stored font_size
        // value. It then broadcasts the font-size action so its receivers learn of the change, and
        // refreshes the label last.
        HipuApplication.getInstance().setFontSize(size);
        FontScaleUtil.setFontSizeLevel(size);
        PrefsStore.saveInt("font_size", size);
        Intent intent = new Intent();
        intent.setAction("com.hipu.wellatro.news_activity.font_size_changed");
        getActivity().sendBroadcast(intent);
        showFontSize();
    }

    private void clearCache() {
        // Both cache stores get 0 as their limit, and the toast follows once both calls return.
        ImageCacheDb.deleteOlderThan(0);
        ImageCache.clearExpired(0);
        ToastUtils.showToastRes(R.string.cache_cleared, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Set only by the branches that just open a screen; the single startActivity at the end
        // handles all of them. The other branches act on their own and leave it null.
        Class<?> target = null;
        if (id == R.id.set_font_size) {
            choose(new FontSizeSelectListView(getActivity()));
        } else if (id == R.id.set_load_image) {
            choose(new ImageLoadSelectListView(getActivity()));
        } else if (id == R.id.set_clear_cache) {
            clearCache();
        } else if (id == R.id.set_reset_city) {
            // the city of the user's local channel; without one, launch opens nothing
            ChannelInfo2 local = findLocalChannel();
            ResetCityActivity.launch(getActivity(), local == null ? null : local.channelId,
                    local == null ? null : local.name);
        } else if (id == R.id.set_reading_history) {
            target = ReadingHistoryActivity.class;
        } else if (id == R.id.set_push_news) {
            target = PushNewsListActivity.class;
        } else if (id == R.id.set_purchase_record) {
            if (GlobalDataCache.getInstance().getAccount().isGuest()) {
                // as on the profile page: guests log in first, the record opens after the login
                NormalLoginActivity.launchActivityWithListener(getContext(), new IntentCallback() {
                    @Override
                    public void onIntentReceived(Intent intent) {
                        // Opens the record when the login hands back its result.
                        startActivity(new Intent(getActivity(), PurchaseRecordActivity.class));
                    }

                    // A cancelled login leaves the settings screen as it was.
                    @Override
                    public void onCancel() {
                    }
                }, -1, LoginPosition.PURCHASE_RECORD);
            } else {
                target = PurchaseRecordActivity.class;
            }
        } else if (id == R.id.set_feedback) {
            target = FeedbackActivity.class;
        } else if (id == R.id.set_recommend) {
            target = RecommendToFriendActivity.class;
        } else if (id == R.id.set_app_recommendation) {
            target = AppRecommendationActivity.class;
        } else if (id == R.id.set_about) {
            target = AboutActivity.class;
        }
        if (target != null) {
            startActivity(new Intent(getActivity(), target));
        }
    }

    /**
     * The Weibo sign-in's own result (request code 32973). This list starts no Weibo sign-in
     * (binding lives in BindSocialActivity), so there is nothing to pass on.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
    }

    /** The user's local (city) channel in the device's group, or null. */
    private static ChannelInfo2 findLocalChannel() {
        // Channels of the device's group, looked up by deviceToken. The first channel whose type
        // is local wins, and a null list counts as none.
        List<ChannelInfo2> channels = ChannelManager.getInstance()
                .getAllChannels(CommonBusinessModule.getInstance().deviceToken);
        if (channels != null) {
            for (ChannelInfo2 channel : channels) {
                // The literal comes first, so a channel with a null type is skipped instead of
                // failing.
                if ("local".equals(channel.type)) {
                    return channel;
                }
            }
        }
        return null;
    }
}
