/*
 * Static setters that bindings call with a view and a value. setText compares the new text with
 * what is shown first, so equal text does not reset the view.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The setters bindings call for bound text and images; they skip a value that is already shown.
 */
public class BindingAdapters {

    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        // The same object, or null over already empty text, changes nothing.
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        // Spanned text is always set, since its spans can differ even when the characters match.
        // Plain text equal to what is shown, such as "Hi" over "Hi", is skipped.
        if (text != null && !(text instanceof android.text.Spanned)
                && text.toString().equals(oldText.toString())) {
            return;
        }
        view.setText(text);
    }

    public static void setDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /**
     * A text view shows the drawable on its left, keeping its other compound drawables.
     */
    public static void setDrawable(TextView view, Drawable drawable) {
        Drawable[] drawables = view.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right and bottom, so indexes 1 to 3 keep the
        // top, right and bottom drawables and only the left is replaced.
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
    }

    public static void setOnClick(View view, View.OnClickListener listener, boolean clickable) {
        view.setOnClickListener(listener);
        // setOnClickListener makes the view clickable, so setClickable runs after it and a false
        // flag still leaves the view unclickable.
        view.setClickable(clickable);
    }
}
