/*
 * Caches the price and change column headers of a list header row and their sort icons, so an
 * adapter can update labels and icons when the sort order changes.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;

public class SortHeaderHolder extends RecyclerView.ViewHolder {
    public TextView priceHeader;
    public TextView changeHeader;
    public ImageView priceSortIcon;
    public ImageView changeSortIcon;

    public SortHeaderHolder(View view) {
        super(view);
        // Same stock_value id that StockItemHolder uses for a row's price view.
        priceHeader = (TextView) view.findViewById(R.id.stock_value);
        changeHeader = (TextView) view.findViewById(R.id.stock_ratio);
        priceSortIcon = (ImageView) view.findViewById(R.id.stock_value_sort);
        changeSortIcon = (ImageView) view.findViewById(R.id.stock_ratio_sort);
    }
}
