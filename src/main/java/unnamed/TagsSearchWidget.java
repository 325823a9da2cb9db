/*
 * Builds the tag-editing UI: a flow of checkable tag views and a search box with a length counter.
 * bindTags renders the fragment's tags and renders them again whenever the search state reports a
 * query change that leaves the query empty. bindSearchInput turns the Done key into a new tag and
 * passes each edit to the fragment as the current query. It also trims the text to its length
 * limit and publishes a count label through refresh event 8.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.ad.R;
import com.wellatro.news.favorite.utils.TagsFlowLayout;
import com.wellatro.nightmode.widget.YdCheckedTextView;
import com.wellatro.nightmode.widget.YdEditText;

public class TagsSearchWidget extends FeedRefresher {
    int count = 0;

    public static void bindTags(final TagsFlowLayout layout, final TagSearchState state, final TagsSearchWidget widget, final TagsEditFragment fragment) {
        // Renders once now; later renders come only from event 33 with an empty query, which
        // selectTag triggers through setQuery(null).
        renderTags(layout, state, widget, fragment);

        state.addListener(new Listenable.Listener() {
            @Override
            public void onChanged(Listenable listenable, int eventId) {
                // 33: search query changed
                if (eventId == 33) {
                    if (TextUtils.isEmpty(state.getQuery())) {
                        renderTags(layout, state, widget, fragment);
                    }
                }
            }
        });
    }

    private static void renderTags(TagsFlowLayout layout, TagSearchState state, TagsSearchWidget widget, TagsEditFragment fragment) {
        // Old views are removed first, so each render rebuilds the whole layout; a null or empty
        // tag list leaves it empty.
        layout.removeAllViews();
        if (null != fragment.tags) {
            final int otherColor;
            final int otherNightColor;
            final int selectedColor;
            int tagCount = fragment.tags.size();
            if (tagCount == 0) {
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
            // Night mode and the three colors are read once per render and reused by the click
            // handlers, so a theme switch shows only after the next render.
            final boolean nightMode = ThemeManager.getInstance().isNightMode();

            selectedColor = fragment.getResources().getColor(R.color.setting_title_text_button);
            otherColor = fragment.getResources().getColor(R.color.list_item_other_text);
            otherNightColor = fragment.getResources().getColor(R.color.list_item_other_text_nt);

            for (int i = 0; i < tagCount; i++) {
                TagsFlowLayout.FlowLayoutParams params = new TagsFlowLayout.FlowLayoutParams(33, 33);
                final YdCheckedTextView tagView = (YdCheckedTextView) inflater.inflate(com.wellatro.news.R.layout.layout_tag, null);
                TagItem tagItem = fragment.tags.get(i);
                tagView.setText(tagItem.text);
                // The view carries its TagItem under a resource id, so the click handler can find
                // the item it toggles.
                tagView.setTag(com.wellatro.news.R.id.tag_first, tagItem);

                // Names listed in selectedTags mark their items selected; items not listed keep
                // whatever selected flag they already had.
                if (fragment.selectedTags != null) {
                    if (fragment.selectedTags.contains(tagItem.text)) {
                        tagItem.selected = true;
                    }
                }

                tagView.setChecked(tagItem.selected);
                if (!tagItem.selected) {
                    if (nightMode) {
                        tagView.setTextColor(otherNightColor);
                    } else {
                        tagView.setTextColor(otherColor);
                    }
                } else {
                    tagView.setTextColor(selectedColor);
                }

                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        TagItem tagItem = (TagItem) v.getTag(com.wellatro.news.R.id.tag_first);

                        if (tagItem != null) {
                            // Toggling changes the shared TagItem itself, so the choice survives a
                            // re-render of the layout.
                            tagItem.selected = !tagItem.selected;
                            tagView.setChecked(tagItem.selected);
                            if (!tagItem.selected) {
                                if (nightMode) {
                                    tagView.setTextColor(otherNightColor);
                                } else {
                                    tagView.setTextColor(otherColor);
                                }
                            } else {
                                tagView.setTextColor(selectedColor);
                            }
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                layout.addView(tagView, params);
            }
            // selectedTags is emptied after the first render, so later renders go by each item's
            // own selected flag.
            if (fragment.selectedTags != null) {
                fragment.selectedTags.clear();
            }
        }
    }

    public void selectTag(TagItem tagItem, TagSearchState state) {
        tagItem.selected = true;
        // Clearing the query fires event 33 with an empty query, which re-renders the tags with
        // this item checked.
        state.setQuery((String) null);

        if (view instanceof TagsEditFragment) {
            ((TagsEditFragment) view).notifyDataChanged();
        }
    }

    public TagsSearchWidget(TagsContract.Presenter presenter, TagsContract.View2 view) {
        this.presenter = presenter;
        this.view = view;
    }

    private TagsContract.Presenter presenter;
    private TagsContract.View2 view;


    public static void bindSearchInput(final YdEditText input, final TagsSearchWidget widget, final TagsEditFragment fragment) {
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the Done action is handled; an empty trimmed input shows a toast and
                // returns false, leaving the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String query = view.getText().toString().trim();
                    if (TextUtils.isEmpty(query)) {
                        ToastUtils.showToast("您输入的内容为空~", false);
                        return false;
                    }
                    fragment.addTag(query);
                    // Clearing the field after adding the tag runs the watcher below, which
                    // reports a null query.
                    view.getEditableText().clear();
                    return true;
                }
                return false;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            private final int maxLength = 30;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Characters are removed from the end one at a time until TextLengthUtil's measure
                // is at most 30; each delete runs this watcher again for the shorter text.
                while (TextLengthUtil.getLength(s) > maxLength) {
                    s.delete(s.length() - 1, s.length());
                }
                // The count shown is half the measured length against a cap of 15, so a length of
                // 30 gives "15/15".
                widget.setCount(TextLengthUtil.getLength(s) / 2);

                if (TextUtils.isEmpty(s)) {
                    // Empty text reports null, while whitespace-only text is trimmed and reported
                    // as an empty string.
                    fragment.onQueryChanged(null);
                } else {
                    // search query
                    String query = s.toString().trim();
                    fragment.onQueryChanged(query);
                }
            }
        });

        fragment.attachInput(input);
    }

    private void setCount(int count) {
        this.count = count;
        // 8: count label changed
        refreshAt(8);
    }

    /**
     * Example: a count of 7 gives "7/15"; the 15 is fixed and not derived from maxLength.
     */
    public String getCountLabel() {
        return String.valueOf(count) + "/15";
    }
}
