/*
 * A plain Serializable holder; every field is a primitive or a String, so it serialises without
 * further work.
 */
package unnamed;

import java.io.Serializable;

/**
 * A reminder card: a message and a button with its colours and action.
 */
public class ReminderItem extends NewsItem implements Serializable {
    public int imageResId;
    public String message;
    public String messageColor;
    public String defaultColor = "#333333";
    public String buttonText;
    public String buttonColor;
    public String buttonIconType;
    public String buttonIconUrl;
    public String actionType;
}
