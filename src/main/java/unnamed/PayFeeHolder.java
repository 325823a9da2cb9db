/*
 * Row view holder for one fee amount, showing it with at most two decimals and no trailing zeros.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatro.news.R;

import java.text.DecimalFormat;

public class PayFeeHolder extends ArrayListViewHolder {
    public RelativeLayout layout;
    public TextView yuanView;
    public TextView numberView;

    public PayFeeHolder(View v) {
        super(v);
        layout = (RelativeLayout) findView(R.id.ll_item_payfee_layout);
        numberView = (TextView) findView(R.id.txt_item_payfee_num);
        yuanView = (TextView) findView(R.id.txt_item_payfee_yuan);
    }

    /**
     * Formats to two decimals, then trims: 5.0 gives 5.00, then 5. and finally 5, and 12.3 gives
     * 12.30 then 12.3. For 0.5 the pattern yields .50, whose dot sits at index 0, so trimming is
     * skipped and a 0 is prefixed, showing 0.50.
     */
    public void setAmount(double amount) {
        DecimalFormat format = new DecimalFormat("#.00");
        String result = format.format(amount);
        if(result.indexOf(".") > 0) {
            result = result.replaceAll("0+?$", "");
            result =  result.replaceAll("[.]$", "");
        }
        if(result.startsWith(".")) {
            result = "0" + result;
        }
        numberView.setText(result);
    }
}
