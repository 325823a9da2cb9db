/*
 * Looks up the name, code, price and change views of one stock row, plus its delete button and
 * content layout, once per row view, so an adapter can bind quotes without searching again.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatro.news.R;

public class StockItemHolder extends RecyclerView.ViewHolder{
    public TextView nameView;
    public TextView codeView;
    public TextView priceView;
    public TextView changeView;
    public ImageView deleteButton;
    public RelativeLayout contentLayout;

    public StockItemHolder(View view) {
        super(view);

        nameView = (TextView)view.findViewById(R.id.stock_name);
        codeView = (TextView)view.findViewById(R.id.stock_code);
        // changeView maps to the stock_rate id, while the sort header's change column uses
        // stock_ratio.
        changeView = (TextView)view.findViewById(R.id.stock_rate);
        priceView = (TextView)view.findViewById(R.id.stock_value);
        deleteButton = (ImageView)view.findViewById(R.id.delete_button);
        // The cast requires the stock_info view to be a RelativeLayout in the row layout.
        contentLayout = (RelativeLayout)view.findViewById(R.id.stock_info);

    }
}
