/*
 * Car price card (type 64) that holds up to three models as five parallel lists, one index per
 * model: name, url, trans, guide price and price. fromJson returns null when no model is kept.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarQuotedPriceItem extends NewsItem implements Serializable {

    public ArrayList<String> names = new ArrayList<String>();
    public ArrayList<String> urls = new ArrayList<String>();
    public ArrayList<String> trans = new ArrayList<String>();
    public ArrayList<String> guidePrices = new ArrayList<String>();
    public ArrayList<String> prices = new ArrayList<String>();

    public CarQuotedPriceItem() {
        type = 64;
    }

    public static CarQuotedPriceItem fromJson(JSONObject json) {
        CarQuotedPriceItem item = new CarQuotedPriceItem();

        parseCommon(item, json);

        JSONArray jsonArray = json.optJSONArray("models");
        if (jsonArray != null) {
            // Only the first three slots are read; a null or rejected slot still uses one of them.
            int size = Math.min(jsonArray.length(), 3);
            for (int i = 0; i < size; ++i) {
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                if (jsonObject1 != null)
                    addModel(item, jsonObject1);
            }
        }

        return (item.names.size() < 1) ? null : item;
    }

    private static void addModel(CarQuotedPriceItem item, JSONObject jsonObject1) {
        String name = jsonObject1.optString("name");
        String url = jsonObject1.optString("url");
        String tran = jsonObject1.optString("trans");
        String guidePrice = jsonObject1.optString("guide_price");
        String price = jsonObject1.optString("price");
        // A model needs a name and url; its other three values are added even when empty, so every
        // list keeps the same length and index i always refers to one model.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
            item.names.add(name);
            item.urls.add(url);
            item.trans.add(tran);
            item.guidePrices.add(guidePrice);
            item.prices.add(price);
        }
    }


}
