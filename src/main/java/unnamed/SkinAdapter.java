/*
 * Shows the available skins in a RecyclerView picker, marks the currently stored skin as selected
 * and switches skins on tap. Each bind reads FeedPreloader.getCurrentSkin, so after a switch
 * notifyDataSetChanged rebinds every row and moves the check mark. A tap on a different skin
 * stores its id, rebinds the list, posts a ColorEvent for listeners and shows a toast. Every tap,
 * including one on the selected skin, is reported with the skin id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SkinAdapter extends ArrayRecyclerAdapter {
    /**
     * Holds the caller's list as passed; rows index it by position and getItemCount reads its
     * size.
     */
    List<ThemeColor> skins;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds every holder this adapter receives.
        bindHolder((SkinViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SkinAdapter(Context context, int layoutResId, List items) {
        super(context, layoutResId);
        skins = items;
    }

    public SkinViewHolder createHolder(ViewGroup parent, int viewtype) {
        View v = inflater.inflate(layoutResId, parent, false);
        return new SkinViewHolder(v);
    }

    public void bindHolder(final SkinViewHolder holder, final int position) {
        final ThemeColor theme = skins.get(position);
        // Read on every bind rather than cached, so each row reflects the stored preference at the
        // time it is bound.
        ThemeColor currentSkin = FeedPreloader.getCurrentSkin();
        holder.nameView.setText(theme.getDisplayName());
        holder.skinImage.setImageUrl(theme.getPreviewUrl(), 0, true);

        if (theme.getSkinId().equalsIgnoreCase(currentSkin.getSkinId())) {
            holder.checkImage.setImageResource(R.drawable.checked);
        } else {
            holder.checkImage.setImageResource(R.drawable.check);
        }
        // Captures the skin that was current at bind time; a switch triggers notifyDataSetChanged,
        // which rebinds the rows and captures the new skin.
        final ThemeColor current = currentSkin;
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // A tap on the first row while the special-skin flag is on clears the
                // allow-special-skin setting, whichever skin that row holds.
                if ((GlobalPreference.getInstance().isSpecialSkinEnable()) && (position == 0)) {
                    GlobalPreference.getInstance().setAllowSetSpecialSkinSkin(false);
                }

                // Compared with the bind-time skin, a tap on the checked row changes nothing but
                // still falls through to the reporting below.
                if (theme.getSkinId().equalsIgnoreCase(current.getSkinId())) {
                    LogUtils.d2("SkinLoaderAdapter2", "click already selected position");
                } else {
                    GlobalPreference.getInstance().setSkinTypeId(theme.getSkinId());
                    // Runs after the id is stored, so every rebind reads the new skin through
                    // getCurrentSkin and moves the check mark.
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new ColorEvent(theme));
                    ToastUtils.showToast(context.getString(R.string.change_skin_success), true);
                }

                String skinId = theme.getSkinId();
                ContentValues values = new ContentValues();
                values.put("skinid", skinId);
                new UserActionReporter.ActionSender(3140).setExtras(values).send();
                ReportTracker.reportEvent(context, "ManualChangedSkinId", skinId);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return skins.size();
    }

    public static class SkinViewHolder extends RecyclerViewHolder {
        public TextView nameView = null;
        public ImageView checkImage = null;
        public YdNetworkImageView skinImage = null;
        public View checkLayout = null;

        public SkinViewHolder(View view) {
            super(view);
            nameView = (TextView) findView(R.id.skin_name);
            checkImage = (ImageView) findView(R.id.skin_check_image);
            skinImage = (YdNetworkImageView) findView(R.id.skin_image);
            checkLayout = findView(R.id.check_layout);

            skinImage.setDisposeImageOnDetach(false);
        }
    }
}
