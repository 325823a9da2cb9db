/*
 * Shows the favorites of one content category or of one user tag, chosen from the launching
 * intent, and sets the title and the right-hand button to match. onCreate reuses or adds the list
 * fragment, then builds a FavoritePresenter over a FavoriteManager with local and remote sources.
 * It hands the fragment an ActionStatusHolder that forwards the fragment's events to that
 * presenter. The fragment calls back through the Listener methods: showCount rewrites the title
 * with a total, and onTagRemoved returns the removed tag id to the caller and finishes.
 */
package com.wellatro.news.favorite.perspectives.favoritesByGroup;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.dialog.LocationSwitchSimpleDialog;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.TagItem;
import unnamed.FavoriteManager;
import unnamed.LocalFavoriteSource;
import unnamed.RemoteFavoriteSource;
import unnamed.FavoritesByGroupFragment;
import unnamed.FavoritePresenter;
import unnamed.ActionStatusHolder;
import unnamed.NavigationHelper;

public class FavoritesByGroupActivity extends HipuBaseAppCompatActivity implements
        FavoritesByGroupFragment.Listener {

    public static final String CATEGORY = "category";
    public static final String TAG_ID = "tag_i";
    public static final String TAG_TITLE = "tag_t";

    public static final int REQUEST_FOR_TAG = 1;

    /**
     * Result extra key under which onTagRemoved hands the removed tag id back to the calling
     * activity.
     */
    public static final String REMOVED_TAG_ID = "removed";

    /**
     * Stays 0 in tag mode; in category mode it is read from the intent and passed to the fragment.
     */
    private int category = 0;
    /**
     * Non-empty only in tag mode; onCreate and onRightButtonClick use it to tell the two modes
     * apart.
     */
    private String tagTitle = null;
    private String tagId = null;
    private String title = null;

    private FavoritePresenter presenter;
    private ActionStatusHolder fragmentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_by_group);

        pageTag = this.getClass().getSimpleName();
        pageEnumId = 10;


        Intent intentData = getIntent();
        tagId = intentData.getStringExtra(TAG_ID);

        // A missing or empty tag id selects category mode. Categories 1 to 4 each get their own
        // fixed title, and any other value, including the default 0, falls to the default title.
        // No delete button is shown in this mode.
        if (TextUtils.isEmpty(tagId)) {
            category = intentData.getIntExtra(CATEGORY, 0);
            switch (category) {
                case 1:
                    title = "视频";
                    break;
                case 2:
                    title = "音频";
                    break;
                case 3:
                    title = "图集";
                    break;
                case 4:
                    title = "段子";
                    break;
                default:
                    title = "文章";
                    break;
            }
            setRightButtonText(null);
        } else {
            tagTitle = intentData.getStringExtra(TAG_TITLE);
            title = tagTitle;
            setRightButtonText("删除");
        }

        // Titles longer than 8 characters are cut; for example, a 10-character tag title shows its
        // first 8 characters followed by an ellipsis.
        if (title.length() > 8) {
            setTitleText(title.substring(0, 8) + "...");
        } else {
            setTitleText(title);
        }

        // After recreation the fragment manager has already restored the fragment, so it is reused
        // rather than a second one being added to the same container.
        FavoritesByGroupFragment fragment = (FavoritesByGroupFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        if (fragment == null) {
            if (TextUtils.isEmpty(tagTitle)) {
                fragment = FavoritesByGroupFragment.newInstance(category);
            } else {
                fragment = FavoritesByGroupFragment.newInstance(tagTitle);
            }
            NavigationHelper.addFragment(
                    getSupportFragmentManager(), fragment, R.id.contentFrame);
        }

        // Create the presenter
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        // The presenter and listener are built on every onCreate, so a restored fragment is also
        // given a fresh listener.
        presenter = new FavoritePresenter(
                FavoriteManager.getInstance(
                        new LocalFavoriteSource(userInfo.userId),
                        new RemoteFavoriteSource()), fragment
        );
        fragmentListener = new ActionStatusHolder(getApplicationContext(),presenter);
        // Inject fragments with correspondent listeners (to add a mutual reference)
        fragment.setListener(fragmentListener);
    }

    @Override
    public void onRightButtonClick(View view) {
        super.onRightButtonClick(view);
        // Only tag mode shows the delete button, so in category mode a click does nothing beyond
        // the base handling.
        if (TextUtils.isEmpty(tagTitle)){
            return ;
        } else {
            HipuApplication.getInstanceApplication().getResources();
            LocationSwitchSimpleDialog dialog = new LocationSwitchSimpleDialog.LocationSwitchBuilder().setMessages("确认删除此标签？", "删除标签后收藏内容仍将保留").setLeftText("取消").setRightText("确认").setListener(new LocationSwitchSimpleDialog.ButtonListener() {
                @Override
                public void onLeftClick(final Dialog dlg) {

                }

                @Override
                public void onRightClick(final Dialog dlg) {
                    // The presenter receives a TagItem built from the shown title and the tag id
                    // taken from the intent; the left (cancel) button only lets the dialog go.
                    TagItem tagItem = new TagItem(title);
                    tagItem.uid = tagId;
                    presenter.addTag(tagItem);
                }
            }).build(FavoritesByGroupActivity.this);
            dialog.show();
        }


    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exit slides out to the right, with no enter animation for the screen below.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void showCount(int i) {
        // With a zero count the title is only cut to 8 characters, without the ellipsis. Otherwise
        // the count is appended; for example, a 10-character title and 5 items give its first 8
        // characters, an ellipsis and (共5条).
        if (i == 0) {
            if (title.length() > 8) {
                setTitleText(title.substring(0, 8));
            } else {
                setTitleText(title);
            }
        } else{
            if (title.length() > 8) {
                setTitleText(title.substring(0, 8) + "...(共" + String.valueOf(i) + "条)");
            } else {
                setTitleText(title + "(共" + String.valueOf(i) + "条)");
            }
        }
    }

    @Override
    public void onTagRemoved(String tagId) {
        // RESULT_OK with the id lets the caller drop the tag, and finish closes this screen since
        // the tag it shows is gone.
        Intent data = new Intent();
        data.putExtra(REMOVED_TAG_ID, tagId);
        setResult(RESULT_OK, data);
        finish();
    }
}
