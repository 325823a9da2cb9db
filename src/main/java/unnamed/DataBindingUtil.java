/*
 * Turns an inflated layout into its binding object. inflate builds the view tree and passes the
 * root to bind, which reads the root's layout/NAME_N tag, looks NAME up in BINDINGS and creates
 * that class by reflection. A root that already carries a binding gets that binding back instead
 * of a new one. The default component is only stored and returned here; inflate and bind do not
 * read it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Inflates a binding's layout and makes the binding for it. The layout is known by its root tag
 * "layout/NAME_0"; BINDINGS names the binding class of each layout NAME.
 */
public class DataBindingUtil {
    private static final Map<String, String> BINDINGS = new HashMap<>();

    static {
        BINDINGS.put("fragment_context_menu_favorite", "unnamed.ContextMenuFavoriteBinding");
        BINDINGS.put("item_favorite_tag", "unnamed.FavoriteTagBinding");
        BINDINGS.put("layout_favorites_by_group_huaci", "unnamed.FavoritesByGroupBinding");
        BINDINGS.put("layout_favorites_by_group_normal_news", "unnamed.FavoritesByGroupNormalNewsBinding");
        BINDINGS.put("fragment_favorites_list", "unnamed.FavoritesListBinding");
        BINDINGS.put("layout_favorites_list_huaci", "unnamed.FavoritesListHuaciBinding");
        BINDINGS.put("layout_favorites_list_normal_news", "unnamed.FavoritesListNormalNewsBinding");
        BINDINGS.put("fragment_favorites_by_group", "unnamed.FragmentFavoritesByGroupBinding");
        BINDINGS.put("fragment_search_favorites", "unnamed.FragmentSearchFavoritesBinding");
        BINDINGS.put("fragment_tags_edit", "unnamed.FragmentTagsEditBinding");
        BINDINGS.put("layout_s_f_list_normal_news", "unnamed.NormalNewsItemBinding");
        BINDINGS.put("layout_s_f_list_huaci", "unnamed.SFListHuaciBinding");
    }

    private static BindingComponent defaultComponent = null;

    public static BindingComponent getDefaultComponent() {
        return defaultComponent;
    }

    public static void setDefaultComponent(BindingComponent component) {
        defaultComponent = component;
    }

    public static DataBinding inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        // Inflates without attaching, so the parent only supplies layout params; the root is added
        // to the parent after the binding exists.
        View root = inflater.inflate(layoutId, parent, false);
        DataBinding binding = bind(bindingComponent, root);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return binding;
    }

    /**
     * Makes the binding for a root inflated from a binding layout; null for any other view.
     */
    public static DataBinding bind(DataBindingComponent bindingComponent, View root) {
        // Reuses the binding the root was tagged with through setRootTag, so binding the same root
        // twice yields one object.
        DataBinding existing = DataBinding.getBinding(root);
        if (existing != null) {
            return existing;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith("layout/")) {
            return null;
        }
        String name = (String) tag;
        // Strips the prefix and the _N suffix: layout/item_favorite_tag_0 becomes
        // item_favorite_tag, the key of BINDINGS.
        name = name.substring("layout/".length(), name.lastIndexOf('_'));
        String className = BINDINGS.get(name);
        if (className == null) {
            return null;
        }
        try {
            // Takes the first public constructor with two parameters whose second is View, and
            // passes it the component and the root. A class without such a constructor yields
            // null.
            for (Constructor<?> constructor : Class.forName(className).getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == 2 && types[1] == View.class) {
                    return (DataBinding) constructor.newInstance(bindingComponent, root);
                }
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures, including a missing class or a constructor that throws, surface
            // as an unchecked exception instead of null.
            throw new RuntimeException("cannot make the binding for " + tag, e);
        }
        return null;
    }
}
