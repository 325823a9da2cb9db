package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.widget.YdTextSwitchView;

/**
 * View holder for the row with three index slots. Each numbered name, value, rate, ratio and
 * layout group belongs to the slot with that number. The update text, entrance, divider and news
 * switcher appear once.
 */
class StockIndexHolder extends RecyclerView.ViewHolder {
    TextView indexName1;
    TextView indexName2;
    TextView indexName3;
    TextView indexValue1;
    TextView indexValue2;
    TextView indexValue3;
    TextView indexRate1;
    TextView indexRate2;
    TextView indexRate3;
    TextView indexRatio1;
    TextView indexRatio2;
    TextView indexRatio3;
    LinearLayout index1;
    LinearLayout index2;
    LinearLayout index3;
    TextView updateDesc;
    TextView optionalStockEntrance;
    View entranceDivider;
    LinearLayout stockNews;
    YdTextSwitchView stockNewsSwitcher;

    /**
     * Every view is looked up once here. The layout must contain each id: findViewById gives null
     * for a missing id, and a view of another type fails the cast.
     */
    StockIndexHolder(View itemView) {
        super(itemView);
        indexName1 = (TextView) itemView.findViewById(R.id.index_name1);
        indexName2 = (TextView) itemView.findViewById(R.id.index_name2);
        indexName3 = (TextView) itemView.findViewById(R.id.index_name3);
        indexValue1 = (TextView) itemView.findViewById(R.id.index_value1);
        indexValue2 = (TextView) itemView.findViewById(R.id.index_value2);
        indexValue3 = (TextView) itemView.findViewById(R.id.index_value3);
        indexRate1 = (TextView) itemView.findViewById(R.id.index_rate1);
        indexRate2 = (TextView) itemView.findViewById(R.id.index_rate2);
        indexRate3 = (TextView) itemView.findViewById(R.id.index_rate3);
        indexRatio1 = (TextView) itemView.findViewById(R.id.index_ratio1);
        indexRatio2 = (TextView) itemView.findViewById(R.id.index_ratio2);
        indexRatio3 = (TextView) itemView.findViewById(R.id.index_ratio3);
        index1 = (LinearLayout) itemView.findViewById(R.id.index1);
        index2 = (LinearLayout) itemView.findViewById(R.id.index2);
        index3 = (LinearLayout) itemView.findViewById(R.id.index3);
        updateDesc = (TextView) itemView.findViewById(R.id.updateDesc);
        optionalStockEntrance = (TextView) itemView.findViewById(R.id.optional_stock_entrance);
        // Kept as a plain View, so the layout may use any view type for the divider.
        entranceDivider = itemView.findViewById(R.id.entrance_divider);
        stockNews = (LinearLayout) itemView.findViewById(R.id.stock_news);
        stockNewsSwitcher = (YdTextSwitchView) itemView.findViewById(R.id.stock_news_switcher);
    }
}
