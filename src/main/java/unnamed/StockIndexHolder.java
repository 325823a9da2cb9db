/*
 * Holds the views of a stock index card: three index slots and a header with title and entrance
 * views. Each slot has name, price, change and ratio texts inside its own container. The card also
 * has a news row with a text switcher. All views are looked up once in the constructor, so binding
 * code can reuse the fields.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.widget.YdTextSwitchView;

class StockIndexHolder extends RecyclerView.ViewHolder {
    TextView nameView1;
    TextView nameView2;
    TextView nameView3;
    TextView priceView1;
    TextView priceView2;
    TextView priceView3;
    TextView changeView1;
    TextView changeView2;
    TextView changeView3;
    TextView ratioView1;
    TextView ratioView2;
    TextView ratioView3;
    LinearLayout indexLayout1;
    LinearLayout indexLayout2;
    LinearLayout indexLayout3;
    TextView titleView;
    TextView moreView;
    View refreshView;
    LinearLayout newsLayout;
    YdTextSwitchView newsTitleView;

    StockIndexHolder(View itemView) {
        super(itemView);
        nameView1 = (TextView) itemView.findViewById(R.id.index_name1);
        nameView2 = (TextView) itemView.findViewById(R.id.index_name2);
        nameView3 = (TextView) itemView.findViewById(R.id.index_name3);
        priceView1 = (TextView) itemView.findViewById(R.id.index_value1);
        priceView2 = (TextView) itemView.findViewById(R.id.index_value2);
        priceView3 = (TextView) itemView.findViewById(R.id.index_value3);
        // The change fields are bound to the index_rate views and the ratio fields to the
        // index_ratio views.
        changeView1 = (TextView) itemView.findViewById(R.id.index_rate1);
        changeView2 = (TextView) itemView.findViewById(R.id.index_rate2);
        changeView3 = (TextView) itemView.findViewById(R.id.index_rate3);
        ratioView1 = (TextView) itemView.findViewById(R.id.index_ratio1);
        ratioView2 = (TextView) itemView.findViewById(R.id.index_ratio2);
        ratioView3 = (TextView) itemView.findViewById(R.id.index_ratio3);
        indexLayout1 = (LinearLayout) itemView.findViewById(R.id.index1);
        indexLayout2 = (LinearLayout) itemView.findViewById(R.id.index2);
        indexLayout3 = (LinearLayout) itemView.findViewById(R.id.index3);
        titleView = (TextView) itemView.findViewById(R.id.updateDesc);
        moreView = (TextView) itemView.findViewById(R.id.optional_stock_entrance);
        // refreshView is bound to the entrance_divider view, as a plain View.
        refreshView = itemView.findViewById(R.id.entrance_divider);
        newsLayout = (LinearLayout) itemView.findViewById(R.id.stock_news);
        newsTitleView = (YdTextSwitchView) itemView.findViewById(R.id.stock_news_switcher);
    }
}
