/*
 * Each constant carries the string that PayOrderRequest sends as its action parameter.
 */
package unnamed;

public enum OrderAction {
    QUERY_ORDER_STATUS("query_order_status"),
    QUERY_ALL_ORDER("query_user_order"),
    CREATE_ORDER("create_order"),
    PAY_QUERY("pay_order");

    String actionName;

    OrderAction(String name) {
        actionName = name;
    }
}
