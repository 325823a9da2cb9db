/*
 * Handles input on the search screen. Tab buttons switch the view's tab and log a content type,
 * result taps open the favorite, tag buttons run a tag search on the fragment, and the text box
 * forwards a trimmed keyword. bindTags redraws the tag buttons whenever SearchState fires change
 * id 27. onItemClick casts the view to SearchFavoritesFragment to reach an activity.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.favorite.utils.TagsFlowLayout;
import com.wellatro.news.ui.widgets.edittext.CusEditText;
import com.wellatro.nightmode.widget.YdCheckedTextView;

public class TagSearchHandler extends FeedRefresher {

    SearchContract.SearchPresenter presenter;
    SearchContract.SearchView view;

    public TagSearchHandler(SearchContract.SearchPresenter presenter, SearchContract.SearchView view) {
        this.presenter = presenter;
        this.view = view;
    }

    private void switchTab(int num) {
        // 切换子页面
        view.setTab(num);
    }

    /**
     * Tab indices 0 to 4 go to news, video, audio, gallery and joke, in that order, and each is
     * followed by its own report.
     */
    public void showNews() {
        switchTab(0);
        ActionLogger.reportCtype2203("news");
    }

    public void showVideo() {
        switchTab(1);
        ActionLogger.reportCtype2203("video");
    }

    public void showAudio() {
        switchTab(2);
        ActionLogger.reportCtype2203("audio");
    }

    public void showGallery() {
        switchTab(3);
        ActionLogger.reportCtype2203("picture_gallery");
    }

    public void showJoke() {
        switchTab(4);
        ActionLogger.reportCtype2203("joke");
    }

    public void onItemClick(FavoriteItem item) {
        NavigationHelper.openItem(item, ((SearchFavoritesFragment) view).getActivity());
    }

    public static void bindTags(final TagsFlowLayout layout,
                                final SearchState state,
                                final TagSearchHandler handler,
                                final SearchFavoritesFragment fragment) {
        // Tags are rendered once right away, so the layout is filled before any change arrives.
        renderTags(layout, state, handler, fragment);
        state.addListener(new Listenable.Listener() {
            @Override
            public void onChanged(Listenable listenable, int type) {
                // Only id 27, fired by SearchState.clearKeyword, causes a redraw; other ids, such
                // as 28 from setTags, are ignored here.
                switch (type) {
                    case 27:
                        renderTags(layout, state, handler, fragment);
                        break;
                }
            }
        });
    }

    private static void renderTags(final TagsFlowLayout layout,
                                   final SearchState state,
                                   final TagSearchHandler handler,
                                   final SearchFavoritesFragment fragment) {
        // All old buttons are removed first, so a redraw never duplicates tags; with null or empty
        // tags the layout stays empty.
        layout.removeAllViews();
        if (fragment.tags != null && fragment.tags.size() != 0) {
            LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
            for (int i = 0; i < fragment.tags.size(); i++) {
                TagsFlowLayout.FlowLayoutParams layoutParams = new TagsFlowLayout.FlowLayoutParams(33, 33);
                YdCheckedTextView tagButton = (YdCheckedTextView) inflater.inflate(R.layout.layout_tag, null);
                TagItem tagItem = fragment.tags.get(i);
                tagButton.setText(tagItem.text);
                // The TagItem is stored on the button so the click handler can read back the
                // tapped tag's text and uid.
                tagButton.setTag(R.id.tag_first, tagItem);
                tagButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        TagItem infoTagItem = (TagItem) v.getTag(R.id.tag_first);
                        fragment.searchByTag(infoTagItem.text, infoTagItem.uid);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                layout.addView(tagButton, layoutParams);
            }
        }
    }

    public static void bindSearchInput(final CusEditText input, final TagSearchHandler handler, final SearchFavoritesFragment fragment) {
        TextWatcher textWatcher = new TextWatcher() {
            private final int maxLength = 50;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Characters are removed from the end one at a time until TextLengthUtil's measure
                // is 50 or less. Editing the Editable here calls the watcher again, and that
                // nested call sees the shortened text.
                while (TextLengthUtil.getLength(editable) > maxLength) {
                    editable.delete(editable.length() - 1, editable.length());
                }

                // Empty text reports null rather than "". Other text is trimmed first, so "  rain
                // " becomes "rain"; text made only of spaces passes this check and reaches the
                // fragment as an empty string.
                if (TextUtils.isEmpty(editable)) {
                    fragment.onKeywordChanged(null);
                } else {
                    String keyword = editable.toString().trim();
                    fragment.onKeywordChanged(keyword);
                }
            }
        };
        input.addTextChangedListener(textWatcher);
    }

}
