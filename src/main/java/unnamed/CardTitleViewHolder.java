/*
 * Holds the views of a card title row and fills them from a TitleItem. The four views are looked
 * up once in the constructor, so each bind only writes the text, icon, divider colour and top
 * divider visibility into cached views.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;

/**
 * ViewHolder for a card title item
 * 卡片类型的标题ViewHolder
 */
public class CardTitleViewHolder extends RecyclerView.ViewHolder {
	public TextView titleView;
	public ImageView iconView;
	public View dividerLine;
	private View topDivider;

	public CardTitleViewHolder(View itemView) {
		super(itemView);

		titleView = (TextView) itemView.findViewById(R.id.title);
		iconView = (ImageView) itemView.findViewById(com.wellatro.ad.R.id.icon);
		dividerLine = itemView.findViewById(R.id.divide_line);
		topDivider = itemView.findViewById(com.wellatro.ad.R.id.topDivider);
	}

	public void bind(TitleItem item) {
		titleView.setText(item.title);
		iconView.setImageResource(item.iconRes);
		// dividerColorRes is a colour resource id, resolved through the divider's own Resources
		// before it is applied.
		dividerLine.setBackgroundColor(dividerLine.getResources().getColor(item.dividerColorRes));
		topDivider.setVisibility(item.showTopDivider ? View.VISIBLE : View.GONE);
	}
}
