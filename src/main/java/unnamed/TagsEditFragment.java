/*
 * Runs the tag editor screen, whose data flows from presenter to state to adapter. The presenter
 * delivers tags to showTags, and the search state holds the query. A list adapter then shows the
 * tags whose name contains that query. onQueryChanged only updates the state; matches are
 * recomputed when notifyDataChanged runs, because the adapter's notifyDataSetChanged refreshes
 * them first. Picking a match and adding a typed name both go through the widget's selectTag with
 * the same state. setPresenter and setListener must come before onCreateView, where the widget
 * captures the presenter and the state receives the adapter.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellatro.nightmode.widget.YdEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag editor: the user's tags as chips to check, a box to type a new tag (or find one: the
 * matching tags are listed while typing). Arguments "selected" name the tags checked at start.
 */
public class TagsEditFragment extends Fragment implements TagsContract.View2 {

    /** Implemented by the hosting activity. */
    public interface Listener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The working copy of the loaded tags: addTag appends to it, and refreshMatches and
     * prepareTags read it.
     */
    public List<TagItem> tags;
    /**
     * Copied from the arguments, so later edits leave the Bundle's list alone; it stays null when
     * there is no "selected" entry.
     */
    public List<String> selectedTags;
    /** The tags as they stand when the editor is closed; filled by prepareTags. */
    public List<TagItem> tagItems;

    private TagsContract.Presenter presenter;
    private TagSearchState state;
    private TagsSearchWidget widget;
    private YdEditText input;
    /**
     * Backs the adapter directly. refreshMatches edits this list in place, so the adapter must be
     * told afterwards, which its notifyDataSetChanged override does.
     */
    private final List<TagItem> matches = new ArrayList<TagItem>();
    private BaseAdapter matchAdapter;
    /**
     * True from the end of onCreateView until onDestroyView; isAlive also requires the fragment to
     * be added.
     */
    private boolean alive;

    /**
     * Stores the TagSearchState used for the query, selection and tag count. Call it before
     * onCreateView so the state is handed the adapter.
     */
    public void setListener(TagSearchState state) {
        this.state = state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getStringArrayList("selected") != null) {
            selectedTags = new ArrayList<String>(args.getStringArrayList("selected"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentTagsEditBinding binding = FragmentTagsEditBinding.inflate(inflater, container, false);
        widget = new TagsSearchWidget(presenter, this);
        // Each row shows the tag's text field rather than the item's toString.
        matchAdapter = new ArrayAdapter<TagItem>(getContext(), android.R.layout.simple_list_item_1, matches) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).text);
                return view;
            }

            @Override
            public void notifyDataSetChanged() {
                // Recomputing matches before the base notify keeps the list the adapter reads in
                // step with the current query.
                refreshMatches();
                super.notifyDataSetChanged();
            }
        };
        binding.tagList.setAdapter(matchAdapter);
        binding.tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes matches, the list the adapter shows, and the typed text is
                // cleared only after the pick.
                widget.selectTag(matches.get(position), state);
                if (input != null) {
                    input.getEditableText().clear();
                }
            }
        });
        if (state != null) {
            state.setAdapter(matchAdapter);
        }
        binding.setTagsState(state);
        binding.setTagsEditModel(this);
        binding.setPresenter(widget);
        alive = true;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A presenter set after this point never has start called from here.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onDestroyView() {
        alive = false;
        super.onDestroyView();
    }

    @Override
    public void setPresenter(TagsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isAlive() {
        return alive && isAdded();
    }

    @Override
    public void showTags(List<TagItem> tagList) {
        // A null list becomes empty. A copy is kept, so addTag does not change the list the
        // presenter passed in.
        tags = tagList == null ? new ArrayList<TagItem>() : new ArrayList<TagItem>(tagList);
        if (state != null) {
            state.onTagsLoaded(tags);
        }
    }

    /** The tags whose name holds the current query. */
    private void refreshMatches() {
        matches.clear();
        String query = state == null ? null : state.getQuery();
        // With no tags or an empty query there are no matches, so nothing is listed until
        // something is typed.
        if (tags == null || TextUtils.isEmpty(query)) {
            return;
        }
        for (TagItem tag : tags) {
            // This is a case-sensitive substring test: the query "ne" finds "news" but not "News".
            if (tag.text != null && tag.text.contains(query)) {
                matches.add(tag);
            }
        }
    }

    public void notifyDataChanged() {
        if (matchAdapter != null) {
            matchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A typed tag: an existing one of the same name (any case) is checked, else a new one is added
     * checked.
     */
    public void addTag(String name) {
        // name must not be null, because equalsIgnoreCase is called on it. Unlike refreshMatches,
        // matching here ignores case: typing "news" when "News" exists checks "News" and adds
        // nothing.
        if (tags == null) {
            tags = new ArrayList<TagItem>();
        }
        for (TagItem tag : tags) {
            if (name.equalsIgnoreCase(tag.text)) {
                widget.selectTag(tag, state);
                return;
            }
        }
        TagItem tag = new TagItem(name);
        tag.isNew = true;
        tags.add(tag);
        // A new tag joins tags and raises the state's count before it is checked, so state must be
        // set by then.
        state.incrementTagCount();
        widget.selectTag(tag, state);
    }

    public void onQueryChanged(String query) {
        if (state != null) {
            state.setQuery(query);
        }
    }

    public void attachInput(YdEditText input) {
        this.input = input;
    }

    public void prepareTags() {
        // A snapshot copy: later changes to tags do not reach tagItems, and null tags give null.
        tagItems = tags == null ? null : new ArrayList<TagItem>(tags);
    }
}
