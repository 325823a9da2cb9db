/*
 * Tag picker for favorites: it receives the tag names currently chosen and shows them in
 * TagsEditFragment. On the done button it compares the fragment's tags against that list and
 * returns what was added and removed. TagsPresenter, built over a FavoriteManager, drives the
 * fragment, and TagSearchState forwards the fragment's events to it. Back returns RESULT_CANCELED;
 * done returns RESULT_OK with parallel name and id lists.
 */
package com.wellatro.news.favorite.perspectives.tagsEdit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.TagItem;
import unnamed.FavoriteManager;
import unnamed.LocalFavoriteSource;
import unnamed.RemoteFavoriteSource;
import unnamed.TagsEditFragment;
import unnamed.TagsPresenter;
import unnamed.TagSearchState;
import unnamed.NavigationHelper;
import unnamed.ToastUtils;

public class TagsEditActivity extends HipuBaseAppCompatActivity implements TagsEditFragment.Listener {

    /**
     * Intent keys: the first carries the caller's current tag names in, and the others carry the
     * added and removed names and ids back as parallel lists.
     */
    public static final String CURRENT_SELECTED_TAG_LSIT = "current_tag_list";
    public static final String ADD_TAGS_LIST = "add_tags_list";
    public static final String ADD_TAGS_ID_LIST = "add_tags_id_list";
    public static final String RM_TAGS_LIST = "rm_tags_list";
    public static final String RM_TAGS_ID_LIST = "rm_tags_id_list";

    public static final int REQUEST_FOR_TAG = 1;

    /**
     * Null when the intent has no extras; the names here are compared with the fragment's tags
     * ignoring case.
     */
    private ArrayList<String> selectedTags;
    private TagsPresenter tagsPresenter;
    private TagsEditFragment tagsFragment;
    private TagSearchState tagsEventHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tags_edit);

        pageTag = this.getClass().getSimpleName();
        pageEnumId = 80;

        setTitleText("编辑标签");
        setRightButtonText("完成");

        if (getIntent().getExtras() != null) {
            selectedTags = getIntent().getExtras().getStringArrayList(CURRENT_SELECTED_TAG_LSIT);
        }

        tagsFragment = (TagsEditFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);

        if (tagsFragment == null) {
            tagsFragment = new TagsEditFragment();
            NavigationHelper.addFragment(getSupportFragmentManager(), tagsFragment, R.id.contentFrame);

            // The selection is passed as arguments, as a copy of the list, only to a newly created
            // fragment; a restored fragment keeps the arguments it already has.
            if (selectedTags != null && selectedTags.size() != 0) {
                Bundle arguments = new Bundle();
                arguments.putStringArrayList("selected", new ArrayList<String>(this.selectedTags));
                tagsFragment.setArguments(arguments);
            }
        }

        // Create the presenter with model and fragment as injection parameters
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        tagsPresenter = new TagsPresenter(
                FavoriteManager.getInstance(new LocalFavoriteSource(userInfo.userId), RemoteFavoriteSource.getInstance()), tagsFragment
        );
        tagsEventHandler = new TagSearchState(
                getApplicationContext(), tagsPresenter);
        tagsFragment.setListener(tagsEventHandler);

    }

    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onRightButtonClick(View view) {
        super.onRightButtonClick(view);
        // The fragment's tagItems field is read right after prepareTags; an empty or missing list
        // shows a toast and keeps the screen open.
        tagsFragment.prepareTags();
        List<TagItem> sortedTags = tagsFragment.tagItems;
        if (sortedTags == null || sortedTags.size() == 0) {
            ToastUtils.showToast("看起来你没有任何标签", false);
            // No changes
            return;
        }

        ArrayList<String> newTags = new ArrayList<>();
        ArrayList<String> newTagIds = new ArrayList<>();
        ArrayList<String> rmTags = new ArrayList<>();
        ArrayList<String> rmIds = new ArrayList<>();

        // Each selected tag not among the original names counts as an addition, and each
        // unselected tag that was among them counts as a removal. For example, with originals Food
        // and Travel, Food selected, Travel unselected and a new tag Music selected, the additions
        // are Music with id null and the removals are Travel with its uid.
        for (TagItem tag : sortedTags) {
            if (tag.selected) {

                boolean exists = false;
                if (selectedTags != null && selectedTags.size() != 0) {
                    for (String selectedTag : selectedTags) {
                        if (tag.text.equalsIgnoreCase(selectedTag)) {
                            exists = true;
                            break;
                        }
                    }
                }

                if (!exists) {
                    newTags.add(tag.text);
                    // A new tag has no uid, so null is added to keep newTagIds at the same index
                    // as newTags.
                    if (tag.isNew){
                        newTagIds.add(null);
                    }else{
                        newTagIds.add(tag.uid);
                    }
                }
            } else /*not selected */ {
                if (selectedTags != null && selectedTags.size() != 0) {
                    // The loop variable reuses the field's name, so inside this loop selectedTags
                    // is a single name.
                    for (String selectedTags : selectedTags) {
                        if (tag.text.equalsIgnoreCase(selectedTags)) {
                            rmTags.add(tag.text);
                            rmIds.add(tag.uid);
                            break;
                        }
                    }
                }
            }
        }

        // Nothing is returned only when there are no additions and no original tags. With original
        // tags and no change, the result still goes back with empty addition lists.
        if (newTags.size() == 0 && (selectedTags == null || selectedTags.size() == 0)) {
            // No changes
            ToastUtils.showToast("看起来你没有选中任何标签", false);
            return;
        }

        Intent data = new Intent();
        data.putStringArrayListExtra(ADD_TAGS_LIST, newTags);
        data.putStringArrayListExtra(ADD_TAGS_ID_LIST, newTagIds);

        // The removal extras are put only when something was removed, so a caller reading them can
        // get null.
        if (rmIds.size() != 0) {
            data.putStringArrayListExtra(RM_TAGS_LIST, rmTags);
            data.putStringArrayListExtra(RM_TAGS_ID_LIST, rmIds);
        }

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The cancel result is set before super.onBackPressed finishes the activity, so the caller
        // sees RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
