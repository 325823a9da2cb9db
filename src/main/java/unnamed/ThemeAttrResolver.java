/*
 * Finds, in a view's XML attributes, which theme attribute a given platform attribute points to,
 * and applies values read from a Theme to the view behind a ThemeAware. The resolve methods return
 * the attribute id written after the '?' of a theme reference, or -1 when there is none. The apply
 * methods resolve one attribute against the theme through a one-element TypedArray, set the result
 * on the view and recycle the array. All but applyText leave the view alone when themable is null
 * or of the wrong type.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.nightmode.widget.YdProgressBar;

public class ThemeAttrResolver {

  /**
   * Walks the attributes in order and returns at the first hit. A hit is either a style attribute
   * whose styled value for attr is a theme reference, or an attribute whose resource id equals
   * attr and whose raw value is a theme reference. Plain values such as colors or @ references
   * never match, so the result stays -1, as it does for null attrs or an empty set.
   */
  public static int resolveAttr(Context context, AttributeSet attrs, int attr) {
    int value = -1;
    if (attrs != null) {
      int size = attrs.getAttributeCount();
      for (int i = 0; i < size; i++) {
        if ("style".equals(attrs.getAttributeName(i))) {
          // Going through the styled attributes also picks up a value for attr that comes from the
          // style, which the raw value of the style attribute itself does not show.
          TypedArray array =
              context.getApplicationContext().obtainStyledAttributes(attrs, new int[] { attr });
          // An index count of 1 means attr received a value; the array is recycled on both the
          // return path and the fall-through path.
          if (array.getIndexCount() == 1) {
            String unsureResource = array.getString(0);
            if (isThemeReference(unsureResource)) {
              value = parseAttrId(unsureResource);
              array.recycle();
              return value;
            }
          }
          array.recycle();
        } else {
          String unsureResource = attrs.getAttributeValue(i);
          if (attrs.getAttributeNameResource(i) == attr && isThemeReference(unsureResource)) {
            value = parseAttrId(unsureResource);
            return value;
          }
        }
      }
    } else {
      return value;
    }
    return value;
  }

  /**
   * Reads the characters after '?' as a decimal id, e.g. "?123" gives 123; anything that is not an
   * integer there throws NumberFormatException.
   */
  private static int parseAttrId(String resource) {
    return Integer.valueOf(resource.substring(1));
  }

  private static boolean isThemeReference(String resource) {
    return !TextUtils.isEmpty(resource) && resource.startsWith("?");
  }

  /**
   * Each resolve method below fixes attr to one platform attribute and returns resolveAttr's
   * result, either a theme attribute id or -1.
   */
  public static int resolveBackground(Context context, AttributeSet attrs) {
    return resolveAttr(context, attrs, android.R.attr.background);
  }

  public static int resolveSrc(Context context, AttributeSet attrs) {
    return resolveAttr(context, attrs, android.R.attr.src);
  }

  public static int resolveTextAppearance(Context context, AttributeSet attrs) {
    return resolveAttr(context, attrs, android.R.attr.textAppearance);
  }

  public static int resolveDivider(Context context, AttributeSet attrs) {
    return resolveAttr(context, attrs, android.R.attr.divider);
  }

  public static int resolveTextColor(Context context, AttributeSet attrs) {
    return resolveAttr(context, attrs, android.R.attr.textColor);
  }

  public static int resolveDrawableLeft(Context context, AttributeSet attrs) {
    return resolveAttr(context, attrs, android.R.attr.drawableLeft);
  }

  public static int resolveDrawableRight(Context context, AttributeSet attrs) {
    return resolveAttr(context, attrs, android.R.attr.drawableRight);
  }

  public static int resolveProgressDrawable(Context context, AttributeSet attrs) {
    return resolveAttr(context, attrs, android.R.attr.progressDrawable);
  }

  public static int resolveText(Context context, AttributeSet attrs) {
    return resolveAttr(context, attrs, android.R.attr.text);
  }

  public static int resolveTextColorHint(Context context, AttributeSet attrs) {
    return resolveAttr(context, attrs, android.R.attr.textColorHint);
  }

  /**
   * getView() must return a TextView here; a null text from the theme leaves the current text in
   * place.
   */
  public static void applyText(ThemeAware themable, Resources.Theme theme, int attr) {
    TypedArray array = theme.obtainStyledAttributes(new int[] {attr});
    CharSequence text = array.getText(0);
    if (text != null) {
      TextView textView = (TextView) themable.getView();
      textView.setText(text);
    }
    array.recycle();
  }

  public static void applyBackground(ThemeAware themable, Resources.Theme theme, int attr) {
    TypedArray array = theme.obtainStyledAttributes(new int[] {attr});
    Drawable background = array.getDrawable(0);
    // A null drawable from the theme is still set, which clears the background.
    if (themable != null) {
      //noinspection deprecation
      themable.getView().setBackgroundDrawable(background);
    }
    array.recycle();
  }

  public static void applyProgressDrawable(ThemeAware themable, Resources.Theme theme, int attr) {
    TypedArray array = theme.obtainStyledAttributes(new int[] {attr});
    Drawable progressDrawable = array.getDrawable(0);
    // The type test is on themable itself, so the drawable is applied only when the ThemeAware
    // object is a YdProgressBar, and its getView() is then cast; the ImageView and TextView
    // methods below test themable the same way.
    if(themable != null && themable instanceof YdProgressBar) {
      ((YdProgressBar)themable.getView()).setProgressDrawable(progressDrawable);
    }
    array.recycle();
  }

  public static void applyImageDrawable(ThemeAware themable, Resources.Theme theme, int attr) {
    TypedArray array = theme.obtainStyledAttributes(new int[] {attr});
    Drawable imageDrawable = array.getDrawable(0);
    if(themable != null && themable instanceof ImageView) {
      ((ImageView)themable.getView()).setImageDrawable(imageDrawable);
    }
    array.recycle();
  }

  public static void applyTextAppearance(ThemeAware themable, Resources.Theme theme, int attr) {
    TypedArray array = theme.obtainStyledAttributes(new int[] {attr});
    // An unset attribute gives resource id 0, and that 0 is still passed to setTextAppearance.
    int textAppearance = array.getResourceId(0, 0);
    if(themable != null && themable instanceof TextView) {
      ((TextView)themable.getView()).setTextAppearance(themable.getView().getContext(), textAppearance);
    }
    array.recycle();
  }

  public static void applyTextColor(ThemeAware themable, Resources.Theme theme, int attr) {
    TypedArray array = theme.obtainStyledAttributes(new int[] {attr});
    // An unset color defaults to 0, which is fully transparent; applyHintTextColor uses the same
    // default.
    int textColor = array.getColor(0, 0);
    if (themable != null && themable instanceof TextView) {
      ((TextView) themable.getView()).setTextColor(textColor);
    }
    array.recycle();
  }

  public static void applyHintTextColor(ThemeAware themable, Resources.Theme theme, int attr) {
    TypedArray array = theme.obtainStyledAttributes(new int[] {attr});
    int hintColor = array.getColor(0, 0);
    if(themable != null && themable instanceof TextView) {
      ((TextView)themable.getView()).setHintTextColor(hintColor);
    }
    array.recycle();
  }

  /**
   * Replaces the left and right compound drawables from the theme. The current drawable is kept
   * where the attr is -1, as resolveAttr returns when nothing was found, or where isAttrStable
   * reports the flag passed for that side.
   */
  public static void applyCompoundDrawables(ThemeAware themable, Resources.Theme theme,
      int attrLeft,
      int attrRight) {

    if (themable != null && themable instanceof TextView) {
      TextView textView = ((TextView)themable.getView());
      // getCompoundDrawables orders left, top, right, bottom, so index 0 is left and index 2 is
      // right.
      Drawable[] compoundDrawables = textView.getCompoundDrawables();
      Drawable drawableLeft = compoundDrawables[0];
      Drawable drawableRight = compoundDrawables[2];

      if(attrLeft != -1 && !themable.isAttrStable(128L)) {
        TypedArray array = theme.obtainStyledAttributes(new int[] {attrLeft});
        drawableLeft = array.getDrawable(0);
        if (drawableLeft != null) {
          // setCompoundDrawables draws with each drawable's own bounds, so they are set to the
          // minimum size; without this a freshly loaded drawable would have empty bounds.
          drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        }
        array.recycle();
      }

      if(attrRight != -1 && !themable.isAttrStable(256L)) {
        TypedArray array = theme.obtainStyledAttributes(new int[] {attrRight});
        drawableRight = array.getDrawable(0);
        if (drawableRight != null) {
          drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
              drawableRight.getMinimumHeight());
        }
        array.recycle();
      }

      // Top and bottom are passed as null, so any existing top or bottom drawable is removed.
      textView.setCompoundDrawables(drawableLeft, null, drawableRight, null);
    }
  }
}
