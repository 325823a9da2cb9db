/*
 * Lists the pictures attached to a joke post, each with a delete icon, plus an add-picture tile.
 * Tapping delete asks the server to remove that picture and, on success, drops it from the list
 * and tells JokePublishActivity. Tapping the add tile opens the system image picker, whose result
 * goes to that activity. notifyDataSetChanged is overridden to insert or remove the add tile
 * before rebinding; items, context and removeAt come from ArrayListAdapter.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.ui.publishjoke.JokePublishActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示已上传和尚未上传的附图的adapter
 */
public class JokePublishAdapter extends ArrayListAdapter<PublishItem, ImageItemHolder> {
    /**
     * Page id sent with the AddPicture action report.
     */
    private int pageId;

    public JokePublishAdapter(Context context, int layoutId, int pageId) {
        super(context, layoutId);
        this.pageId = pageId;
    }

    @Override
    protected ImageItemHolder createViewHolder(View v, int itemViewType) {
        return new ImageItemHolder(v);
    }

    @Override
    protected void bindViewHolder(final ImageItemHolder holder, int position) {
        // final, so the click listeners created below keep the item bound at this position.
        final PublishItem item = items.get(position);
        switch (item.type) {
            case NORMAL:
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.pictureView.setImageUrl(item.text, 0, true);
                // Cleared because holders are reused, and one last bound as the add tile would
                // still carry the picker listener.
                holder.pictureView.setOnClickListener(null);
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        deleteItem(item);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                break;
            case ADDITION:
                // The delete icon is hidden, so a listener left from an earlier NORMAL bind cannot
                // be tapped.
                holder.deleteView.setVisibility(View.GONE);
                holder.pictureView.setImageResource(R.drawable.ugc_addphoto);
                holder.pictureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        pickImage();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                break;
            default:
                Logger.error("未指定type");
                break;
        }
    }

    private void deleteItem(final PublishItem item) {
        final List<String> picks = new ArrayList<>();
        // The request takes a list, here holding this one picture's text value.
        picks.add(item.text);
        new DeleteImageRequest(picks, new RequestCallback() {
            @Override
            public void onResponse(RequestResult response2) {
                final DeleteImageRequest request = (DeleteImageRequest) response2;
                if (request.getResult().isSuccess()) {
                    AppToast.showToastRes(R.string.joke_publish_delete_success, true);
                    // Looked up again after the response because the list may have changed
                    // meanwhile; indexOf uses PublishItem.equals, so an item already gone gives -1
                    // and nothing is removed.
                    int index = items.indexOf(item);
                    if (index >= 0) {
                        removeAt(index);
                    }
                    if (context instanceof JokePublishActivity) {
                        ((JokePublishActivity) context).handleDeleteSuccess(item);
                    }
                } else {
                    AppToast.showToastRes(R.string.joke_publish_delete_failed, false);
                }
            }

            // A cancelled request leaves the list as it is and shows no message.
            @Override
            public void onCancel() {

            }
        }).execute();
    }

    @Override
    public void notifyDataSetChanged() {
        boolean image = false;
        // Set when an ADDITION tile is already in the list.
        for (PublishItem item : items) {
            if (item.type == PublishItem.ItemType.ADDITION) {
                image = true;
            }
        }
        //保证添加一项
        if (!image && items.size() == 0 || (items.size() < 1 && (items.get(items.size() - 1)).type == PublishItem.ItemType.NORMAL)) {
            PublishItem at = new PublishItem();
            at.type = PublishItem.ItemType.ADDITION;
            items.add(at);
        }
        //保证仅有一项
        if (items.size() > 1 && items.get(items.size() - 1).type == PublishItem.ItemType.ADDITION) {
            items.remove(items.size() - 1);
        }
        super.notifyDataSetChanged();
    }

    private void pickImage() {
        // Without storage read permission only a toast is shown; no permission request is made
        // here.
        if (!PermissionUtils.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
            AppToast.showToastRes(R.string.user_need_turn_on_storage_permission, false);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The picker is started and the action logged only when the context is
            // JokePublishActivity, which receives the result.
            if (this.context instanceof JokePublishActivity) {
                // 选图请求码
                ((JokePublishActivity) this.context).startActivityForResult(intent, JokePublishActivity.REQUEST_CODE_SELECT_PICTURE);
                Entity entity = new Entity();
                entity.actionId = "AddPicture";
                ActionLogger.reportEntityPage(pageId, 0, entity);
            }
        }
    }
}
