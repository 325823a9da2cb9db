/*
 * Holds one package row: bindItem fills the name, avatar, badge and a two-part description, then
 * records the position and sets the check icon. A click asks the shared SelectionListener for the
 * opposite of the stored selection state. It passes both the position saved by bindItem and the
 * live adapter position.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.nightmode.widget.YdTextView;

public class WeMediaViewHolder extends BaseItemHolder<ChannelInfo2> {
    private YdRoundedImageView avatarView;
    private YdNetworkImageView verifiedIconView;
    private YdTextView nameView;
    private TextView descView;
    private ImageView checkedView;
    /**
     * Mirror of the last state given to setSelected, read by the click handler to request the
     * opposite.
     */
    private boolean selected;
    private int position;

    private SelectableListFragment.SelectableAdapter.SelectionListener listener;

    public WeMediaViewHolder(View v, SelectableListFragment.SelectableAdapter.SelectionListener listener) {
        super(v);
        avatarView = (YdRoundedImageView) v.findViewById(R.id.wemedia_image);
        verifiedIconView = (YdNetworkImageView) v.findViewById(R.id.wemedia_v_icon);
        nameView = (YdTextView) v.findViewById(R.id.wemedia_name);
        descView = (YdTextView) v.findViewById(R.id.wemedia_desc);
        checkedView = (ImageView) v.findViewById(R.id.wemedia_checked);
        this.listener = listener;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // getAdapterPosition can differ from the bound position after the list changes, or
                // be NO_POSITION.
                WeMediaViewHolder.this.listener.onItemSelected(!selected, position, getAdapterPosition());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void bindItem(ChannelInfo2 dataItem, boolean selected, int adapterPosition) {
        nameView.setText(dataItem.name);
        // An empty avatarUrl clears the current image, so a recycled row does not keep another
        // item's avatar.
        if (!TextUtils.isEmpty(dataItem.avatarUrl)) {
            avatarView.setImageUrl(dataItem.avatarUrl, 8, true, true);
        } else {
            avatarView.setImageUrl(null, 8, true, true);
        }
        // Badge image is chosen from badgeType by BadgeDrawables.
        verifiedIconView.setImageResource(BadgeDrawables.getBigRoundBadgeRes(dataItem.badgeType));
        // Set the descriptions text
        String content = dataItem.category + "  |  " + dataItem.extraInfo;
        // The description reads "category  |  extraInfo", and only the category part is colored,
        // from index 0 to its length; a category of "Tech" colors indices 0 to 4. category must be
        // non-null, since its length is read.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(itemView.getResources().
                getColor(R.color.yidianhao_package_item_category_name));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
        stringBuilder.setSpan(colorSpan, 0, dataItem.category.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        descView.setText(stringBuilder);

        // Stored so the click handler can report the position this row was last bound to.
        this.position = adapterPosition;
        setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // Selection is shown only through the check icon's background; the rest of the row keeps
        // the same look.
        if (this.selected) {
            checkedView.setBackgroundResource(R.drawable.focus_icon_h);
        } else {
            checkedView.setBackgroundResource(R.drawable.un_focus_icon);
        }
    }
}
