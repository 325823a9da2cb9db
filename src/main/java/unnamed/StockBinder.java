/*
 * Turns stock type and market strings into fixed codes and market icons, and fills stock row
 * views. Input is matched case-insensitively through toUpperCase. Unknown or null input gives -1
 * for codes and null for icons. The two bind methods set name, code, change and rate text, adding
 * a "+" to unsigned values and a "%" to the rate. They then style the row as up or down: one by
 * background and arrow, the other by text colours.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

public class StockBinder {
    public static int getTypeCode(String type) {
        // Stays -1 for null or any type outside the four cases.
        int typeCode = -1;

        if (type != null) {
            switch (type.toUpperCase()) {
                case "STOCK":
                    typeCode = 536870912;
                    break;
                case "INDEX":
                    typeCode = 268435456;
                    break;
                case "ZG":
                    typeCode = 1073741824;
                    break;
                case "FUND":
                    typeCode = 805306368;
                    break;
            }

        }

        return typeCode;
    }

    public static int getMarketCode(String market) {
        // SH, SZ, HK and US map to 1 to 4; anything else gives -1.
        int marketCode = -1;

        if (market != null) {
            switch (market.toUpperCase()) {
                case "SH":
                    marketCode = 1;
                    break;
                case "SZ":
                    marketCode = 2;
                    break;
                case "HK":
                    marketCode = 3;
                    break;
                case "US":
                    marketCode = 4;
                    break;
            }

        }

        return marketCode;
    }

    public static Drawable getMarketIcon(String market) {
        // Null or an unknown market returns null, so callers must handle a missing icon.
        Drawable drawable = null;

        if (market != null) {
            Resources resources = HipuApplication.getInstanceApplication().getResources();
            switch (market.toUpperCase()) {
                case "SH":
                    drawable = resources.getDrawable(R.drawable.optional_sh);
                    break;
                case "SZ":
                    drawable = resources.getDrawable(R.drawable.optional_sz);
                    break;
                case "HK":
                    drawable = resources.getDrawable(R.drawable.optional_hk);
                    break;
                case "US":
                    drawable = resources.getDrawable(R.drawable.optional_us);
                    break;
            }

        }

        return drawable;
    }

    /**
     * A null item leaves every view untouched. A value with no leading sign counts as a rise and
     * gets "+". A value starting with "-" or "+", or a null value, is shown as given; one starting
     * with "+" counts as a rise too.
     */
    public static void bindStockWithBackground(TextView name, TextView code, TextView change, TextView rate, LinearLayout market, NewsItem3 stockItem) {
        if (stockItem != null) {
            Resources resources;
            resources = HipuApplication.getInstanceApplication().getResources();
            name.setText(stockItem.name);
            code.setText(stockItem.code);
            if (stockItem.change != null && !stockItem.change.startsWith("-") && !stockItem.change.startsWith("+")) {
                change.setText(String.format("+%s", stockItem.change));
            } else {
                change.setText(String.format("%s", stockItem.change));
            }
            // Set plainly here, then replaced below with the formatted, percent-suffixed text.
            rate.setText(stockItem.rate);
            // Up or down styling follows rate only, not change. An unsigned or "+" rate gets the up
            // colour and arrow.
            if (stockItem.rate != null && !stockItem.rate.startsWith("-")) {
                // "%%" prints a literal percent sign: rate "2.5" and "+2.5" show "+2.5%".
                rate.setText(String.format(stockItem.rate.startsWith("+") ? "%s%%" : "+%s%%", stockItem.rate));
                market.setBackgroundColor(resources.getColor(R.color.optional_stock_up));
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.optional_up, 0);
            } else {
                rate.setText(String.format("%s%%", stockItem.rate));
                market.setBackgroundColor(resources.getColor(R.color.optional_stock_down));
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.optional_down, 0);
            }
        }
    }

    public static void bindStockWithTextColor(TextView name, TextView code, TextView change, TextView rate, NewsItem3 stockItem) {
        if (stockItem != null) {
            Resources resources;
            resources = HipuApplication.getInstanceApplication().getResources();
            int colorUp = resources.getColor(R.color.optional_stock_up);
            int colorDown = resources.getColor(R.color.optional_stock_down);
            name.setText(stockItem.name);
            code.setText(stockItem.code);
            // Unlike the background variant, the sign of change sets the colour of change and
            // code. An unsigned "1.2" shows "+1.2" in the up colour. A null change takes the down
            // colours.
            if (stockItem.change != null && !stockItem.change.startsWith("-")) {
                change.setText(String.format(stockItem.change.startsWith("+") ? "%s" : "+%s", stockItem.change));
                change.setTextColor(colorUp);
                code.setTextColor(colorUp);
            } else {
                change.setText(String.format("%s", stockItem.change));
                change.setTextColor(colorDown);
                code.setTextColor(colorDown);
            }
            rate.setText(stockItem.rate);
            // The sign of rate sets the colour of rate and name. For example, "-0.8" shows "-0.8%"
            // in the down colour.
            if (stockItem.rate != null && !stockItem.rate.startsWith("-")) {
                rate.setText(String.format(stockItem.rate.startsWith("+") ? "%s%%" : "+%s%%", stockItem.rate));
                rate.setTextColor(colorUp);
                name.setTextColor(colorUp);
            } else {
                rate.setText(String.format("%s%%", stockItem.rate));
                rate.setTextColor(colorDown);
                name.setTextColor(colorDown);
            }
        }
    }

}
