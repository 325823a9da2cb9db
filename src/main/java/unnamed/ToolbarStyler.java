/*
 * Converts the two sizes from sp to pixels with the layout's display metrics and pushes them into
 * the layout's private text helper by reflection; any failure is logged and skipped.
 */
package unnamed;

import android.support.design.widget.CollapsingToolbarLayout;
import android.util.TypedValue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Title text sizes of a CollapsingToolbarLayout, which has no setter for them: they are set on its
 * text helper by reflection. Where the helper is not found, the layout keeps its own sizes.
 */
public class ToolbarStyler {

    public static void setTitleTextSizes(CollapsingToolbarLayout layout, float collapsedSp, float expandedSp) {
        if (layout == null) {
            return;
        }
        // applyDimension multiplies by the scaled density, so 16 sp at a scaled density of 2 gives
        // 32 px, and this pixel value is what gets passed to the helper.
        float collapsed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, collapsedSp,
                layout.getResources().getDisplayMetrics());
        float expanded = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, expandedSp,
                layout.getResources().getDisplayMetrics());
        try {
            Field field = CollapsingToolbarLayout.class.getDeclaredField("collapsingTextHelper");
            field.setAccessible(true);
            Object helper = field.get(layout);
            // Both methods are looked up before either is invoked, so a missing method leaves both
            // sizes untouched; a null helper also ends up in the catch.
            Method setCollapsed = helper.getClass().getDeclaredMethod("setCollapsedTextSize", float.class);
            Method setExpanded = helper.getClass().getDeclaredMethod("setExpandedTextSize", float.class);
            setCollapsed.setAccessible(true);
            setExpanded.setAccessible(true);
            setCollapsed.invoke(helper, collapsed);
            setExpanded.invoke(helper, expanded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
