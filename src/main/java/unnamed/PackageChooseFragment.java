/*
 * Shows a vertical list of packages parsed from a JSON array argument, with every package selected
 * at the start, and keeps a count hint in step with the selection through onSelectionChanged. The
 * next-step button checks that the selection is non-empty, disables itself and the list, passes
 * the packages to the host and reports them. While its view exists an application-wide flag is
 * set. showTutorialDialog puts a mask view behind the window content before opening a two-button
 * dialog whose buttons hand control to the host. onDestroyView clears the flag and dismisses any
 * dialog still open.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.yidianhao.tutorial.WellaTroHaoTutorialFinishDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Choose Wellatro Hao packages
 */
@NBSInstrumented
public class PackageChooseFragment extends SelectableListFragment<ChannelInfo2, WeMediaViewHolder>
    implements BackInterceptor {

    /**
     * Found in adjustToolbarPadding; updateCountHint needs it set first.
     */
    private TextView countHintView;
    /**
     * The one tutorial dialog this fragment may have open; null when none is shown.
     */
    private WellaTroHaoTutorialFinishDialog tutorialDialog;

    /**
     * Stores the JSON under the "package" key that onCreate reads into packageName.
     */
    public static PackageChooseFragment newInstance(String param) {
        Bundle args = new Bundle();
        args.putString("package", param);
        PackageChooseFragment fragment = new PackageChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            packageName = bundle.getString("package");
        }
    }

    /**
     * Holds the JSON array string from the "package" argument for the adapter; null when no
     * arguments were set.
     */
    private String packageName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_yidianhao_package_new, container, false);
        adjustToolbarPadding();
        adapter = new PackageAdapter(this, recyclerView, packageName);
        recyclerView.setAdapter(adapter);
        // The adapter has already marked every parsed package selected, so the first hint shows
        // the full count.
        updateCountHint(adapter.selectedItems.size());

        // Set here and cleared in onDestroyView, so it is true only while this view exists.
        HipuApplication.getInstance().isInYidianhaoChannel = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        HipuApplication.getInstance().isInYidianhaoChannel = false;
        // Dismisses a dialog left open so it does not outlive the view.
        if (tutorialDialog != null) {
            tutorialDialog.dismiss();
            tutorialDialog = null;
        }
        super.onDestroyView();
    }

    private void updateCountHint(int selectedSize) {
        // Span style for the number: the emphasis text size and orange color on the normal
        // typeface.
        TextAppearanceSpan textSpan = new TextAppearanceSpan("default",
                Typeface.NORMAL,
                getResources().getDimensionPixelSize(R.dimen.wellatro_hao_package_choose_panel_title_emphs),
                ColorStateList.valueOf(getResources().getColor(R.color.yidianhao_package_choose_orange)),
                null);
        countHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.wellatro_hao_package_choose_panel_title));
        // The span covers index 2 up to 2 plus the number's digit count, so the formatted hint
        // must put the number at index 2; with 12 selected it covers indices 2 to 4.
        SpannableStringBuilder builder = new SpannableStringBuilder(
                String.format(getString(R.string.selected_count_hint), selectedSize));
        builder.setSpan(textSpan, 2, String.valueOf(selectedSize).length() + 2,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        countHintView.setText(builder);
    }

    private void reportSelectedPackages() {
        new UserActionReporter.ActionSender(801)
                .setPage(85)
                .setCard(706)
                .setChannelFromId(buildPackageJson(adapter.selectedItems))
                .send();
        ReportTracker.onEvent(getContext(), "clickYidianhaoSmallPackage");
    }

    private String buildPackageJson(List<ChannelInfo2> packageList) {
        // Null or empty input gives an empty string; otherwise the result is an array of packageId
        // values in selection order.
        String jsonArrayStr = "";
        JSONArray jsonArray = new JSONArray();
        if (packageList != null && packageList.size() >= 1) {
            for (int i = 0; i < packageList.size(); i++) {
                jsonArray.put(packageList.get(i).packageId);
            }
            // jsonArray is never null, so the instrumented toString branch is taken.
            jsonArrayStr = jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArray)
                    : jsonArray.toString();
        }

        return jsonArrayStr;
    }

    @Override
    protected void adjustToolbarPadding() {
        countHintView = (TextView) rootView.findViewById(R.id.count_hint);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.category_grid);
        // Vertical single-column list, unlike the four-column category grid.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setTag("enable");
        actionButton = (TextView) rootView.findViewById(R.id.next_step);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                List<ChannelInfo2> selectedPackages = adapter.selectedItems;
                // An empty selection shows a toast and returns; the exit trace call keeps enter
                // and exit paired.
                if (selectedPackages == null || selectedPackages.size() < 1) {
                    ToastUtils.showToastRes(R.string.select_at_least_one_wellatro_hao, false);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Disabled before the host is called so a second tap cannot resubmit; the report
                // that follows reads adapter.selectedItems again.
                disableAction();
                markListDisabled();
                hostActivity.onFinishChooseWellatroHao(selectedPackages);
                reportSelectedPackages();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentSelectionListener) {
            ((FragmentSelectionListener) getActivity()).setSelectedFragment(this);
        }
    }

    @Override
    public boolean isEnabled() {
        // Each call asks the host to reset the category choice before returning true.
        hostActivity.onResetCategory();
        return true;
    }

    private void showMaskView() {
        // Colored by the theme and added at index 0 of the decor view, so it sits behind the views
        // already there.
        View maskView = new View(getContext());
        Resources resources = getResources();
        int bgColor = ThemeManager.getInstance().isNightMode() ?
                resources.getColor(R.color.yidianhao_package_choose_mask_bg_nt) :
                resources.getColor(R.color.yidianhao_package_choose_mask_bg);
        maskView.setBackgroundColor(bgColor);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                Math.min(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()),
                Math.max(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()));
        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        decorView.addView(maskView, 0);
    }

    public void showTutorialDialog() {
        // Skipped when the fragment is detached or the activity is finishing; any previous dialog
        // is dismissed first so at most one is open.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (tutorialDialog != null) {
                tutorialDialog.dismiss();
                tutorialDialog = null;
            }
            // Each call adds another mask view before the dialog appears.
            showMaskView();
            tutorialDialog = new WellaTroHaoTutorialFinishDialog(getContext(),
                    new WellaTroHaoTutorialFinishDialog.ButtonClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            // Left button: hands control to the host first, then sends the report
                            // with a fixed action id and the tracker event.
                            hostActivity.launchHomePage();
                            new UserActionReporter.ActionSender(801)
                                    .setPage(85)
                                    .setActionId("\u5230\u63a8\u8350\u9996\u9875\u770b\u770b")
                                    .send();
                            ReportTracker.onEvent(getContext(), "goToMainPageFromYDH");
                        }

                        @Override
                        public void onRightButtonClick() {
                            // Right button follows the same order with its own host call, action
                            // id and event name.
                            hostActivity.launchWellatroHao();
                            new UserActionReporter.ActionSender(801)
                                    .setPage(85)
                                    .setActionId("\u770b\u770b\u6211\u7684\u5173\u6ce8")
                                    .send();
                            ReportTracker.onEvent(getContext(), "checkMyWellatroHao");
                        }
                    });

            tutorialDialog.show();
            // Set after show; touching outside the dialog then no longer cancels it.
            tutorialDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onSelectionChanged() {
        // Called as the selection changes so the hint follows the current count.
        updateCountHint(adapter.selectedItems.size());
    }

    @NBSInstrumented
    public static class PackageAdapter extends SelectableAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        public PackageAdapter(PackageChooseFragment fragment, RecyclerView recyclerView,
                              String jsonArrayStr) {
            // Unlike CategoryAdapter, this constructor does not disable the action button.
            super(fragment, recyclerView, jsonArrayStr);
        }

        @Override
        protected void setLayoutKey(String jsonArrayStr) {
            // Both lists are rebuilt, and each parsed package goes into both, so the list starts
            // fully selected; a JSONException keeps the packages parsed before it.
            selectedItems = new ArrayList<>();
            items = new ArrayList<>();
            try {
                JSONArray jsonArray = NBSJSONArrayInstrumentation.init(jsonArrayStr);
                int length;
                if (jsonArray.length() != 0) {
                    length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        ChannelInfo2 packageInfo =
                                ChannelInfo2.fromJson(jsonArray.getJSONObject(i));
                        items.add(packageInfo);
                        selectedItems.add(packageInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public WeMediaViewHolder createHolder(ViewGroup parent, int layoutKey) {
            // Every row uses the same layout; layoutKey is not read.
            View view = inflater.inflate(R.layout.item_wellatro_hao_package, parent, false);
            return new WeMediaViewHolder(view, selectionListener);
        }
    }
}
