/*
 * Gson model of an order, holding its state, its order number and its total cost as an int.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class Order {
    @SerializedName("state")
    public String state;
    @SerializedName("order_no")
    public String orderNo;
    @SerializedName("total_cost")
    public int totalCost;
}
