package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;

public class SortHeaderHolder extends RecyclerView.ViewHolder {
    public TextView valueLabel;
    public TextView ratioLabel;
    public ImageView valueSortIcon;
    public ImageView ratioSortIcon;

    public SortHeaderHolder(View view) {
        super(view);
        // Reuses the stock_value id that StockItemHolder uses for the price text.
        valueLabel = (TextView) view.findViewById(R.id.stock_value);
        ratioLabel = (TextView) view.findViewById(R.id.stock_ratio);
        valueSortIcon = (ImageView) view.findViewById(R.id.stock_value_sort);
        ratioSortIcon = (ImageView) view.findViewById(R.id.stock_ratio_sort);
    }
}
