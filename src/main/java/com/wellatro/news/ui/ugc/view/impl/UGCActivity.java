/*
 * Presents the user's published items as a list that can switch into an edit mode for selecting
 * and deleting them. It acts as the UgcListView for a UgcListPresenter, which the activity calls
 * to load, toggle edit mode, delete and load more. The presenter calls back into the show and on
 * methods to update the empty view, the right button text, the bottom delete bar and the items'
 * editing and checked flags. cardList holds the item list taken from the presenter's model, and
 * this class changes those items' flags and removes deleted ones from it directly.
 */
package com.wellatro.news.ui.ugc.view.impl;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;
import com.wellatro.nightmode.widget.YdLinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.JokeItem;
import unnamed.UgcItem;
import unnamed.UgcListContract;
import unnamed.UgcListPresenter;
import unnamed.UgcListView;
import unnamed.JokeCardAdapter;
import unnamed.ToastUtils;
import unnamed.ThemeManager;

public class UGCActivity extends HipuBaseAppCompatActivity implements UgcListView {
    JokeCardAdapter adapter;
    /**
     * Read from the model once in onCreate; the edit toggles and onUGCDeleteSuccess change its
     * items and then call notifyDataSetChanged.
     */
    List<UgcItem> cardList;
    RecyclerView recyclerView;
    LinearLayout emptyView;
    private UgcListContract presenter;
    private YdLinearLayout bottomButton;
    private ImageView deleteIcon;
    private TextView deleteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugc);
        presenter = new UgcListPresenter(this);
        presenter.init();
        adapter = new JokeCardAdapter(presenter.getModel(), this);
        cardList = presenter.getModel().getJokeCards();
        // recyclerView is assigned in initView, so initView must already have run by this point or
        // this line would fail.
        recyclerView.setAdapter(adapter);
        presenter.startLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every row on return so item changes made while paused are shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.ugc_recycle_view);
        bottomButton = (YdLinearLayout) findViewById(R.id.bottom_button);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation opens only when at least one item is both in editing mode and
                // checked; otherwise the tap is ignored.
                if (getLocalListState()) {
                    new SimpleDialog.SimpleDialogBuilder().setMessage(getResources().getString(R.string.is_need_delete)).setLeftText(getResources().getString(R.string
                            .payfee_exit_dlg_ok)).setRightText(getResources().getString(R.string.payfee_exit_dlg_cancel)).setListener(new SimpleDialog.SimpleDialogListener() {
                        @Override
                        public void onLeftClick(Dialog dialog) {
                            presenter.deleteSelected();
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).build(UGCActivity.this).show();
                }
            }

        });
        deleteIcon = (ImageView) findViewById(R.id.delete_icon_bottom);
        deleteText = (TextView) findViewById(R.id.delete_text_bottom);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager mLayoutManager = UGCActivity.this.recyclerView.getLayoutManager();
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = 0;
                if (mLayoutManager instanceof LinearLayoutManager) {
                    pastVisiblesItems = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                }
                // For example, with 5 rows visible starting at position 16 of 20, totalDelta is
                // 21, above 18, and 16 is above 2, so one more page is requested if the presenter
                // allows it.
                int totalDelta = visibleItemCount + pastVisiblesItems;
                // load more when the list is scrolled close to its end
                if ((totalDelta > totalItemCount - 2) && pastVisiblesItems > 2
                        && visibleItemCount < 30 && presenter.canLoadMore()) {
                    presenter.getModel().loadMore();
                }
            }
        });
        emptyView = (LinearLayout) findViewById(R.id.ugc_empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setTitleText(getString(R.string.ugc_published));
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError() {
        ToastUtils.showToast(getString(R.string.network_connected_fail), false);
    }

    @Override
    public void showNono() {
        // Clears the right button text when there is nothing to manage and swaps the list for the
        // empty view.
        setRightButtonText("");
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Enters edit mode: the right button offers cancel, the delete bar appears, and every item
     * becomes editable and unchecked so no old selection carries over.
     */
    @Override
    public void showCancel() {
        makeColor();
        setRightButtonText(getString(R.string.cancel_manager));
        bottomButton.setVisibility(View.VISIBLE);
        for (JokeItem card : cardList) {
            card.setEditing(true);
            card.setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    public void makeColor() {
        if (ThemeManager.getInstance().isNightMode()) {
            setRightButtonTextColor(Color.parseColor("#129aee"));
        } else {
            setRightButtonTextColor(Color.parseColor("#129aee"));
        }
    }

    /**
     * Leaves edit mode: restores the manage label, hides the delete bar, and clears editing and
     * checked on every item.
     */
    @Override
    public void showEdit() {
        setRightButtonText(getString(R.string.ugc_manager));
        makeColor();
        bottomButton.setVisibility(View.GONE);
        for (JokeItem card : cardList) {
            card.setEditing(false);
            card.setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showUGCList(List<UgcItem> ugcList) {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        // The manage button text is shown only when there is at least one item; an empty list
        // leaves it blank.
        if (ugcList.size() > 0) {
            setRightButtonText(getString(R.string.manager_ugc));
            makeColor();
        } else {
            setRightButtonText("");
        }
    }

    @Override
    public boolean getLocalListState() {
        // A null or empty list means there is nothing to delete.
        if ((cardList == null) || (cardList.size() == 0)) {
            return false;
        }
        for (JokeItem card : cardList) {
            if (card.isEditing() && card.isChecked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showButtomCanDelete() {
        // Highlighted icon and blue text mark the delete bar as usable; showButtomCannotDelete
        // turns them back to the grey, inactive look.
        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.joke_delete_h));
        deleteText.setTextColor(Color.parseColor("#129aee"));
    }

    @Override
    public void showButtomCannotDelete() {
        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.joke_delete));
        deleteText.setTextColor(Color.parseColor("#999999"));
    }

    @Override
    public List<UgcItem> getJokeCardList() {
        return cardList;
    }

    @Override
    public void onUGCDeleteSuccess() {
        // Checked items are gathered first and removed afterwards, since removing during the
        // for-each loop would break the iteration.
        List<JokeItem> removeList = new ArrayList<JokeItem>();
        if (cardList != null && cardList.size() > 0) {
            for (JokeItem card : cardList) {
                if (card.isChecked()) {
                    removeList.add(card);
                }
            }
            cardList.removeAll(removeList);
            adapter.notifyDataSetChanged();
            ToastUtils.showToast(getString(R.string.delete_success), false);
            // Switches back out of edit mode once the deletion is done.
            presenter.toggleEditMode();
            // When the last item was deleted, the empty view replaces the list and the right
            // button text is cleared, as in showNono.
            if (cardList.size() == 0) {
                setRightButtonText("");
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onUGCDeleteFail() {
        ToastUtils.showToast(getString(R.string.delete_fail), false);
    }

    @Override
    public void onBack(View v) {
        finish();
    }

    @Override
    public void onRightButtonClick(View v) {
        // The same button enters and leaves edit mode; the presenter decides which and calls
        // showCancel or showEdit accordingly.
        presenter.toggleEditMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

}
