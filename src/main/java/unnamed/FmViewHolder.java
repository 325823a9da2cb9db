/*
 * Looks up an FM row's child views once by id and keeps them in public fields for
 * FmCoverListAdapter to fill. The constructor also fixes the row's default visibility: the
 * purchase date and purchase record are shown, the price field and star group are hidden, and
 * separatorTop is left for the adapter to set per position.
 */
package unnamed;

import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdTextView;
import com.wellatro.nightmode.widget.YdView;

public class FmViewHolder extends ArrayListViewHolder {

	public YdNetworkImageView cover;
	public YdTextView title;
	public YdTextView brief;
	public YdTextView purchaseDate;
	public YdTextView price;
    public YdTextView purchaseRecord;
	public YdLinearLayout starGroup;
	public YdView separatorTop;



	public FmViewHolder(View view) {
		super(view);
		cover = (YdNetworkImageView) findView(R.id.fm_img_cover);
		title = (YdTextView) findView(R.id.fm_title);
		brief = (YdTextView) findView(R.id.fm_brief_info);
		purchaseDate = (YdTextView) findView(R.id.fm_purchase_date);
		// These visibilities are set once per holder and are not changed by the adapter, so
		// recycled rows keep them.
		purchaseDate.setVisibility(View.VISIBLE);
		price = (YdTextView) findView(R.id.fm_price);
		price.setVisibility(View.GONE);
        purchaseRecord = (YdTextView) findView(R.id.fm_price_purchase_record);
        purchaseRecord.setVisibility(View.VISIBLE);
		starGroup = (YdLinearLayout) findView(R.id.fm_star_group);
		starGroup.setVisibility(View.GONE);
		separatorTop = (YdView) findView(R.id.fm_sep_line_top);

	}

}
