/*
 * Shows a four-column grid of categories parsed from a JSON array string passed as a fragment
 * argument, lets the user toggle them, and on the next-step button hands the chosen list to the
 * host activity. onCreate reads the argument. onCreateView then inflates the layout, runs
 * adjustToolbarPadding to look up and configure the grid, header and button, and only afterwards
 * builds the adapter over that grid. The adapter, recycler view, button, root view and host come
 * from SelectableListFragment and are shared with it.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Choose Wellatro Hao categories
 */
@NBSInstrumented
public class CategoryChooseFragment extends SelectableListFragment<Category, CategoryViewHolder>
        implements BackInterceptor {
    /**
     * Raw JSON array string from the "json" argument; it stays null when no arguments were set,
     * and only the adapter parses it.
     */
    private String jsonData;

    /**
     * Stores the string under the same "json" key that onCreate reads back, so it comes back with
     * the fragment's arguments when the system re-creates the fragment.
     */
    public static CategoryChooseFragment newInstance(String param) {
        Bundle args = new Bundle();
        args.putString("json", param);
        CategoryChooseFragment fragment = new CategoryChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            jsonData = bundle.getString("json");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers as the current fragment every time it resumes, but only with hosts that
        // implement FragmentSelectionListener.
        if (getActivity() instanceof FragmentSelectionListener) {
            ((FragmentSelectionListener) getActivity()).setSelectedFragment(this);
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_choose, container, false);
        adjustToolbarPadding();
        // Built after adjustToolbarPadding so recyclerView is already assigned; the adapter's
        // constructor also disables the action button.
        adapter = new CategoryAdapter(this, recyclerView, jsonData);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    protected void adjustToolbarPadding() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.category_grid);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new CategorySpacingDecoration());
        recyclerView.setTag("enable");
        actionButton = (TextView) rootView.findViewById(R.id.next_step);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                List<Category> selectedCategories = adapter.selectedItems;
                // An empty selection shows a toast and returns early; the exit trace call is
                // repeated so enter and exit stay paired on this path too.
                if (selectedCategories == null || selectedCategories.size() < 1) {
                    ToastUtils.showToastRes(R.string.select_at_least_one_category, false);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                String categoryJson = buildCategoryJson(selectedCategories);
                reportSelectedCategory(categoryJson);
                // Button and list are disabled before the host is told, so further taps cannot
                // change or resend the selection.
                disableAction();
                markListDisabled();
                hostActivity.onFinishChooseCategory(selectedCategories);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        View headerView = rootView.findViewById(R.id.header);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        // Uses the shorter screen side so the header keeps its portrait width in landscape, and
        // keeps a 1080:207 ratio; a 720 px side gives a height of 138 px.
        params.width = Math.min(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        params.height = (int) (params.width / 1080.0F * 207.0F);
        headerView.setLayoutParams(params);
    }

    private void reportSelectedCategory(String categoryJson) {
        new UserActionReporter.ActionSender(801)
                .setPage(84)
                .setWord(categoryJson)
                .send();
        ReportTracker.onEvent(getContext(), "seletedYidianhaoCategory");
    }

    private String buildCategoryJson(List<Category> categoryList) {
        if (categoryList == null || categoryList.size() == 0) {
            return "";
        }
        JSONArray names = new JSONArray();
        for (Category category : categoryList) {
            // Null entries and entries with an empty id are skipped, and the name of each
            // remaining category is what goes into the array.
            if (category != null && !TextUtils.isEmpty(category.getId())) {
                names.put(category.getName());
            }
        }
        return names instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(names)
                : names.toString();
    }

    /**
     * Item decoration that calculates the horizontal spacing from the screen size and the
     * item dimensions saved in resources; the row spacing is read from its own dimension.
     */
    public static class CategorySpacingDecoration extends RecyclerView.ItemDecoration {
        private int columnSpacing;
        private int rowSpacing;
        public CategorySpacingDecoration() {
            Resources res = HipuApplication.getInstanceApplication().getResources();
            // Free width left after four items and both side paddings, divided by four; with a
            // 1080 px side, 200 px items and 40 px padding it is (1080 - 800 - 80) / 4 = 50.
            columnSpacing = (int)((Math.min(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight())
                    - 4 * res.getDimension(R.dimen.wellatro_hao_category_width)
                    - 2 * res.getDimension(R.dimen.news_list_padding_left)) / 4);
            rowSpacing = (int) res.getDimension(R.dimen.wellatro_hao_category_vertical_space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // One-based position, so pos % 4 == 0 marks the fourth column, which also gets a right
            // inset; a view with no adapter position gives -1 + 1 = 0 and is treated the same way.
            int pos = parent.getChildAdapterPosition(view) + 1;
            if (pos % 4 == 0) {
                outRect.right = columnSpacing / 2;
            }
            outRect.bottom = rowSpacing;
            // Every cell gets half the spacing on its left plus the row gap below; with the
            // example above that is 25 px.
            outRect.left = columnSpacing / 2;
        }
    }

    @NBSInstrumented
    public static class CategoryAdapter extends SelectableAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        public CategoryAdapter(CategoryChooseFragment fragment, RecyclerView recyclerView,
                               String jsonArrayStr) {
            super(fragment, recyclerView, jsonArrayStr);
            this.owner.disableAction();
        }

        @Override
        protected void setLayoutKey(String jsonArrayStr) {
            // Both lists are replaced on each call and nothing is preselected, unlike the package
            // adapter.
            selectedItems = new ArrayList<>();
            items = new ArrayList<>();
            try {
                JSONArray jsonArray = NBSJSONArrayInstrumentation.init(jsonArrayStr);
                int length;
                if (jsonArray.length() != 0) {
                    length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        Category category = Category.fromJson(jsonArray.getJSONObject(i));
                        items.add(category);
                    }
                }
            } catch (JSONException e) {
                // A JSONException stops parsing but keeps the categories added before it.
                e.printStackTrace();
            }
        }

        public CategoryViewHolder createHolder(ViewGroup parent, int layoutKey) {
            // Not attached to parent here; the RecyclerView attaches the view itself. layoutKey is
            // not read, so every cell uses the same layout.
            View view = inflater.inflate(R.layout.item_wellatro_hao_category, parent, false);
            return new CategoryViewHolder(view, selectionListener);
        }
    }
}
