/*
 * Turns user actions on the favorites list into presenter calls. In edit mode a tap flips an
 * item's selection; otherwise it opens the item. A long press offers tag editing or single
 * deletion, and the batch actions work on whatever items the view reports as selected. Deletions
 * go through a confirmation dialog and then presenter.deleteItems. Several paths cast the view to
 * FavoritesListFragment to reach its context or activity, so they need that view type; only
 * openSearch checks the type first.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.favorite.perspectives.searchFavorites.SearchFavoritesActivity;
import com.wellatro.news.ui.guide.LightLoginActivity;
import com.wellatro.news.ui.widgets.dialog.LocationSwitchSimpleDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表的动作处理
 */
public class FavoriteActions extends FeedRefresher {
    private FavoritesContract.FavoritesPresenter presenter;
    private FavoritesContract.FavoritesView view;

    public boolean isEditMode() {
        return this.presenter.isEditMode();
    }

    public FavoriteActions(FavoritesContract.FavoritesPresenter callback, FavoritesContract.FavoritesView view) {
        this.presenter = callback;
        this.view = view;
    }

    /**
     * 点击收藏：编辑模式下切换选中状态，否则打开收藏
     *
     * @param item
     */
    public void onItemClick(final FavoriteItem item) {
        // Edit mode is read from the presenter on each tap. Toggling fires change id 5 so
        // listeners see the new selection.
        if (this.presenter.isEditMode()) {
            item.setSelected(!item.isSelected());
            this.refreshAt(5);
        } else {
            NavigationHelper.openItem(item, ((FavoritesListFragment) this.view).getActivity());
        }
    }

    /**
     * 长按操作
     *
     * @param button
     * @param item
     * @param perspective
     */
    public static void bindLongClick(LinearLayout button, final FavoriteItem item, final FavoriteActions perspective) {
        // Returning true consumes the long press, so no normal click follows it.
        button.setLongClickable(true);
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showItemMenu(item, perspective);
                return true;
            }
        });
    }

    private static void showItemMenu(final FavoriteItem item, final FavoriteActions perspective) {
        // The menu appears only outside edit mode; during editing a long press is consumed and
        // does nothing else.
        if (!perspective.presenter.isEditMode()) {

            if (HipuApplication.sFavoriteChanged) {
            }

            final CharSequence[] items = {"编辑标签", "删除收藏"};

            final Context context = ((FavoritesListFragment) perspective.view).getContext();

            AlertDialog dlg = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    switch (position) {
                        case 0:
                            // 标签操作，编辑单个收藏
                            for (FavoriteItem favoriteItem : perspective.view.getItems()) {
                                favoriteItem.setSelected(false);
                            }
                            item.setSelected(true);
                            List<String> tags = item.tags;

                            // Only the item's own tags are passed on; in FavoritesPresenterImpl,
                            // addTags forwards them to the view's showTags.
                            perspective.presenter.addTags(tags);
                            break;
                        case 1:
                            // 删除收藏
                            showConfirmDialog(context, new LocationSwitchSimpleDialog.ButtonListener() {
                                @Override
                                public void onLeftClick(Dialog dialog) {
                                }

                                @Override
                                public void onRightClick(Dialog dialog) {
                                    // The single item is wrapped in a new list because deleteItems
                                    // takes a list, the same call that batch deletion uses.
                                    List<FavoriteItem> oldItems = new ArrayList<>();
                                    oldItems.add(item);
                                    perspective.presenter.deleteItems(oldItems);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }).create();
            // The list is styled after create, once the dialog has built it, and before show, so
            // the first frame already has the gray dividers and no fading edge.
            ListView listView = dlg.getListView();
            listView.setDivider(new ColorDrawable(Color.GRAY));
            listView.setDividerHeight(2);
            listView.setFadingEdgeLength(0);
            listView.setFooterDividersEnabled(false);
            listView.setOverscrollFooter(new ColorDrawable(0));
            dlg.show();
        }
    }

    public void openSelected(FavoriteEditActions perspective) {
        if (view != null) {
            FavoriteItem selectedItem = null;
            // The count stops at 2 because the only cases that matter are none, exactly one, or
            // more than one.
            int count = 0;
            for (FavoriteItem item : view.getItems()) {
                if (item.isSelected()) {
                    count++;
                    if (count == 1) {
                        selectedItem = item;

                    } else if (count == 2) {
                        break;
                    }
                }
            }

            if (selectedItem == null) {
                AppToast.showToast("请先选择收藏", false);
                return;
            }
            List<String> tags = null;
            // With two or more selected, tags stays null. For example, with items A and B
            // selected, count is 2, selectedItem is A, and addTags receives null.
            if (count == 1) {
                tags = selectedItem.tags;
            }
            presenter.addTags(tags);
        }
    }

    /**
     * 跳转到搜索页面
     */
    public void openSearch() {
        // When the view is not a FavoritesListFragment, nothing is launched and nothing is
        // reported.
        if (view instanceof FavoritesListFragment) {
            Intent i = new Intent(((FavoritesListFragment) view).getContext(), SearchFavoritesActivity.class);
            ((FavoritesListFragment) view).startActivity(i);
            ActionLogger.reportActionPage(1401, 10);
        }
    }

    /**
     * gePressionter supplies only the context for the confirmation dialog; the items come from the
     * view field.
     */
    public void deleteSelected(FavoritesListFragment gePressionter, FavoriteEditActions perspective) {
        if (view != null) {
            List<FavoriteItem> items = view.getItems();
            // selected is built before the dialog opens and is captured by the listener, so
            // selection changes made while the dialog is open do not alter what gets deleted.
            final ArrayList<FavoriteItem> selected = new ArrayList<FavoriteItem>();
            for (FavoriteItem item : items) {
                if (item.isSelected()) selected.add(item);
            }
            if (selected.size() == 0) {
                AppToast.showToast("请先选择收藏", false);
            } else {
                showConfirmDialog(gePressionter.getContext(), new LocationSwitchSimpleDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        presenter.deleteItems(selected);

                        // The report joins the doc ids with ';'. For docIds a, b, c the loop
                        // appends b and then c to a, giving "a;b;c". selected.get(0) always exists
                        // here because this branch runs only when selected is non-empty.
                        ContentValues contentValues = new ContentValues();
                        String docIds = selected.get(0).docId;
                        for (int i = 0; i < selected.size() - 1; i++) {
                            docIds += ";" + selected.get(i + 1).docId;
                        }
                        contentValues.put("doc_id", docIds);
                        ActionLogger.reportDocAction(22, 10, (NewsItem) null, (String) null, contentValues);
                    }
                });
            }
        }
    }

    public boolean hasSelection() {
        // Stops at the first selected item; an empty list gives false.
        for (FavoriteItem item : view.getItems()) {
            if (item.isSelected()) return true;
        }
        return false;
    }

    /**
     * Both delete paths use this dialog, and callers act only in onRightClick, the confirm button.
     */
    private static void showConfirmDialog(Context context, LocationSwitchSimpleDialog.ButtonListener listener) {
        LocationSwitchSimpleDialog.LocationSwitchBuilder builder = new LocationSwitchSimpleDialog.LocationSwitchBuilder();
        LocationSwitchSimpleDialog dialog = builder
                .setMessages("确认取消收藏？", "取消收藏后的内容将无法恢复")
                .setLeftText("取消")
                .setRightText("确认")
                .setListener(listener)
                .build(context);
        dialog.show();
    }

    public void clearAll(final FavoriteEditActions perspective) {
        UserInfo channel = GlobalDataCache.getInstance().getAccount();
        // The action report is sent on every call, before the login check, even when the user is
        // already logged in.
        new ActionLogger.ActionLogBuilder(803)
                .setPage(10)
                .send();

        // When the login screen reports back, the list is reloaded, the global favorites-changed
        // flag is set and a non-null perspective refreshes its login state. A cancel changes
        // nothing.
        IntentCallback callback = new IntentCallback() {
            @Override
            public void onIntentReceived(Intent i) {
                presenter.reload();
                HipuApplication.sFavoriteChanged = true;
                if (perspective != null) {
                    perspective.refreshCanOpenLogin();
                }
            }

            @Override
            public void onCancel() {

            }
        };

        FragmentActivity activity = ((FavoritesListFragment) view).getActivity();
        // The login screen opens only when the account reports not logged in; otherwise nothing is
        // launched.
        if (!channel.isLoggedIn()) {
            LightLoginActivity.launchActivityWithListener(activity, callback, -1, LoginPosition.LOGIN_CARD_FAVOURITE);
        }
    }
}
