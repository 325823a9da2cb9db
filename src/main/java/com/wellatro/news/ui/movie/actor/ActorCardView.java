/*
 * Shows a horizontal strip of actor photos and names in a RecyclerView. setData keeps a reference
 * to the list and creates the adapter on its first call; later calls only tell the existing
 * adapter to refresh. Tapping a card turns the bound actor into a channel built from its id and
 * name, then opens it as a booked channel if it is followed or as a content list if it is not.
 */
package com.wellatro.news.ui.movie.actor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;

import java.util.List;

import unnamed.ActorItem;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.CommonBusinessModule;
import unnamed.GlobalDataCache;

public class ActorCardView extends RecyclerView {

    RecyclerView.LayoutManager layoutManager;
    /**
     * Held by reference and read by the adapter on every bind and count. Changes a caller makes to
     * the list appear only after setData or another notify.
     */
    private List<ActorItem> actors;

    private ActorAdapter adapter;

    public ActorCardView(Context context) {
        this(context, null);
    }

    public ActorCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActorCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Laid out horizontally and not reversed, so index 0 is the first card on screen.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    /**
     * A null list is allowed; getItemCount then reports zero cards.
     */
    public void setData(List<ActorItem> actors) {
        this.actors = actors;
        refreshAdapter();
    }

    /**
     * The first call creates and attaches the adapter. Later calls reuse it and only notify,
     * because the adapter reads the actors field directly.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new ActorAdapter();
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @NBSInstrumented
    public static class ActorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set on every bind and read by onClick, which takes its id and name from it.
         */
        public ActorItem actor;
        YdNetworkImageView photoView;
        TextView nameView;

        public ActorViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.actor_name);
            photoView = (YdNetworkImageView) itemView.findViewById(R.id.actor_photo);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view,this);
            ChannelInfo2 fakeChannel = new ChannelInfo2();
            // fromId copies the actor id. An id starting with "m", such as "m123", also marks the
            // channel type as "media".
            fakeChannel.channelId = actor.actorId;
            fakeChannel.fromId = fakeChannel.channelId;
            if (!TextUtils.isEmpty(fakeChannel.fromId) && fakeChannel.fromId.startsWith("m")) {
                fakeChannel.type = "media";
            }
            fakeChannel.name = actor.name;
            // For a followed channel, the user's saved channel with the same name under the
            // current channel id supplies the real channelId, when one is found. The context cast
            // requires the view to sit in an Activity, otherwise it throws ClassCastException.
            if (ChannelManager.getInstance().isChannelFollowed(fakeChannel)) {
                ChannelInfo2 channel = GlobalDataCache.getInstance().getUserData().findChannel(fakeChannel.name,
                        ChannelManager.getInstance().getCurrentChannelId());
                if (channel != null) {
                    fakeChannel.channelId = channel.channelId;
                }
                BookedChannelContentActivity.launch((Activity) view.getContext(), fakeChannel, 1);
            } else {
                ContentListActivity.launch((Activity) view.getContext(), fakeChannel, 1, true);
            }
            ContentValues cv = new ContentValues();
            cv.put("channelId", fakeChannel.channelId);
            cv.put("channelFromId", fakeChannel.fromId);
            cv.put("channelName", fakeChannel.name);
            cv.put("groupId", CommonBusinessModule.getInstance().deviceToken);
            cv.put("groupFromId", CommonBusinessModule.getInstance().pushToken);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    class ActorAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindActor((ActorViewHolder) holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createActorViewHolder(parent, viewType);
        }

        public ActorViewHolder createActorViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_actor_infor, parent, false);
            return new ActorViewHolder(view);
        }

        /**
         * A null actor clears holder.actor but leaves the photo and name from the holder's
         * previous bind on screen.
         */
        public void bindActor(final ActorViewHolder holder, int index) {
            ActorItem actor = actors.get(index);
            holder.actor = actor;
            if (actor != null) {
                holder.photoView.setImageUrl(actor.imageUrl,
                        4,
                        true);
                holder.nameView.setText(actor.name);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the strip stays blank before setData is called.
            return actors == null ? 0 : actors.size();
        }
    }
}
