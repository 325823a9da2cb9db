package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatro.news.R;

/**
 * Views of one stock row. Each id must exist in the inflated layout with the cast type; a missing
 * id leaves the field null.
 */
public class StockItemHolder extends RecyclerView.ViewHolder{
    public TextView nameView;
    public TextView codeView;
    public TextView valueView;
    public TextView rateView;
    public ImageView deleteButton;
    public RelativeLayout infoLayout;

    public StockItemHolder(View view) {
        super(view);

        nameView = (TextView)view.findViewById(R.id.stock_name);
        codeView = (TextView)view.findViewById(R.id.stock_code);
        rateView = (TextView)view.findViewById(R.id.stock_rate);
        valueView = (TextView)view.findViewById(R.id.stock_value);
        deleteButton = (ImageView)view.findViewById(R.id.delete_button);
        infoLayout = (RelativeLayout)view.findViewById(R.id.stock_info);

    }
}
