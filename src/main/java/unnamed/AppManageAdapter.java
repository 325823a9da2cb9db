/*
 * Backs the app-management grid: each row is a TypedItem, either a NORMAL app tile or the single
 * ADDITION tile, which the fragment always appends last. onBindViewHolder dispatches on the item
 * type, and the current status (normal or edit) decides which icons show and which click listeners
 * are attached. A tile's count field works as a red-dot flag: zero hides the dot, any other value
 * shows it. Deleting asks for confirmation, sends a DeleteGroupRequest and removes the row only on
 * success. setStatus and addItem are the fragment's ways to change the grid.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.app.AddAppActivity;
import com.wellatro.news.ui.app.AppPreviewActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;

public class AppManageAdapter extends ArrayRecyclerAdapter<TypedItem, AppViewHolder> {
    private int pageId;
    private AppManageFragment.Status status = AppManageFragment.Status.STATUS_NORMAL;

    public AppManageAdapter(Context context, int layoutResId, int pageId) {
        super(context, layoutResId);
        this.pageId = pageId;
        // Stable ids come from getItemId, which returns each TypedItem's hashCode.
        setHasStableIds(true);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutResId, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // Items of any other type bind nothing, so the recycled view keeps whatever the previous
        // binding left on it.
        final TypedItem item = items.get(position);
        switch (item.type) {
            case ADDITION:
                bindAddItem(holder, item);
                break;
            case NORMAL:
                bindAppItem(holder, item, position);
                break;
            default:
                break;
        }
    }

    private void bindAddItem(AppViewHolder holder, final TypedItem item) {
        // The add tile is hidden in edit mode, so only deletable app tiles are visible while
        // editing.
        holder.getItemView().setVisibility(status == AppManageFragment.Status.STATUS_NORMAL
                ? View.VISIBLE : View.GONE);
        holder.nameView.setText(context.getResources().getString(R.string.app_recommend_add_to_homepage));
        // Icon views are recycled between the add tile and app tiles, so each binding resets the
        // scale type, background and listeners it depends on.
        holder.iconView.setDisposeImageOnDetach(false);
        holder.iconView.setImageResource(R.drawable.app_manage_add);
        holder.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ThemeManager themeManager = ThemeManager.getInstance();
        if (themeManager.isNightMode()) {
            holder.iconView.setBackgroundColor(context.getResources().getColor(R.color.app_recommend_image_bg_nt));
        } else {
            holder.iconView.setBackgroundColor(context.getResources().getColor(R.color.app_recommend_image_bg));
        }
        holder.deleteIcon.setVisibility(View.GONE);
        holder.dotIcon.setVisibility(item.count == 0 ? View.INVISIBLE : View.VISIBLE);
        if (status == AppManageFragment.Status.STATUS_NORMAL) {
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Clearing count and rebinding through indexOf(item), not the bound position,
                    // hides the dot on whichever row holds the item now.
                    item.count = 0;
                    notifyItemChanged(indexOf(item));
                    RedPointManager.getInstance().resetState();
                    launchAddApp();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            holder.iconView.setOnClickListener(null);
        }
        holder.nameView.setCompoundDrawables(null, null, null, null);
    }

    private void bindAppItem(AppViewHolder holder, final TypedItem item, int position) {
        holder.getItemView().setVisibility(View.VISIBLE);
        holder.nameView.setText(item.item.name);
        holder.iconView.setDisposeImageOnDetach(false);
        // App tiles show the dot on the name's left drawable, not through dotIcon, which stays
        // hidden here.
        holder.iconView.setImageUrl(item.item.imageUrl, 0, true);

        holder.dotIcon.setVisibility(View.INVISIBLE);
        holder.deleteIcon.setVisibility(status == AppManageFragment.Status.STATUS_EDIT
                ? View.VISIBLE : View.GONE);
        // The delete listener is set in every state, but the icon is only visible in edit mode.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                confirmDelete(item);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Outside normal mode the icon listener is cleared, so tapping a tile while editing does
        // not open a preview.
        if (status == AppManageFragment.Status.STATUS_NORMAL) {
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    item.count = 0;
                    notifyItemChanged(indexOf(item));
                    RedPointManager.getInstance().markResponded(item.item);
                    openPreview(item);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            holder.iconView.setOnClickListener(null);
        }
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(item.count == 0 ? null : context.getResources().getDrawable(R.drawable.red_dot_big),
                null, null, null);
    }

    @Override
    public long getItemId(int position) {
        TypedItem item = getItem(position);
        // The id depends on TypedItem.hashCode, so it stays stable only while that hash does not
        // change for a given item.
        return item.hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void launchAddApp() {
        UserActionReporter.reportActionIdType801(pageId, "add");
        AddAppActivity.launchActivity(context);
    }

    private void openPreview(TypedItem item) {
        // A tile without a ChannelGroup opens nothing.
        if (item.item != null) {
            AppPreviewActivity.launchActivity(context, pageId, 0, item.item.groupId, item.item.fromId);
        }
    }

    private void confirmDelete(final TypedItem item) {
        Resources resources = context.getResources();
        // The position is captured when the dialog opens; the row is looked up again when the
        // delete succeeds.
        final int position = indexOf(item);
        SimpleDialog.SimpleDialogBuilder builder = new SimpleDialog.SimpleDialogBuilder()
                .setMessage(resources.getString(R.string.alert_app_delete_pre)
                        + item.item.name
                        + resources.getString(R.string.alert_app_delete_post))
                .setLeftText(resources.getString(R.string.alert_app_delete_delete))
                .setRightText(resources.getString(R.string.alert_app_delete_cancel))
                .setListener(new SimpleDialog.SimpleDialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        removeItem(position, item);
                        // The last argument tells the two outcomes apart: 1 for confirmed delete,
                        // 2 for cancel.
                        UserActionReporter.reportGroupPage(1103, pageId, item.item.groupId, item.item.fromId, 1);
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        UserActionReporter.reportGroupPage(1103, pageId, item.item.groupId, item.item.fromId, 2);
                        dialog.dismiss();
                    }
                });
        builder.build(context).show();
    }

    private void removeItem(final int position, final TypedItem item) {
        DeleteGroupRequest request = new DeleteGroupRequest(item.item, new DeleteGroupRequest.DeleteCallback() {
            @Override
            public void onSuccess() {
                // The list may have changed while the request ran; if the item is already gone,
                // indexOf gives a negative value and nothing is removed.
                int current = indexOf(item);
                if (current >= 0) {
                    removeAt(current);
                }
            }

            @Override
            public void onFailure() {
                // On failure the row stays and a toast is shown.
                ToastUtils.show(700);
            }
        });
        request.setGroupIds(new String[]{item.item.groupId});
        request.dispatch();
    }

    public void addItem(TypedItem item) {
        // Inserting just before the last row keeps the add tile at the end. With three apps plus
        // the add tile, the count is 4, so the new item goes to index 3 and the add tile moves to
        // 4. This relies on the add tile being present.
        insertAt(getItemCount() - 1, item);
    }

    public void setStatus(AppManageFragment.Status status) {
        this.status = status;
        // A full refresh is needed because every row's visibility and listeners depend on status.
        notifyDataSetChanged();
    }
}
