/*
 * Base class of the view bindings: it keeps the root view, one observed object per local field
 * slot, and a flag that folds change notices into a single rebind posted to the main thread.
 * Subclasses call mapBindings once to find their views, call updateRegistration when a bound
 * object is set, and implement onFieldChange to mark what is dirty and executeBindings to push
 * values into the views. A change travels from the observed object's listener through
 * onFieldChange to requestRebind, then through rebindTask to executePendingBindings, which runs
 * executeBindings only when hasPendingBindings reports something dirty.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.news.R;

/**
 * Base of the layout bindings. A binding finds its views by their tags ("layout/NAME_0" on the
 * root, "binding_N" below it) or by id through viewsWithIds, observes the objects it shows
 * (slot by slot) and re-runs executeBindings on the main thread after a change.
 */
public abstract class DataBinding extends FeedRefresher {
    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Layouts included in a binding's layout; the bindings here include none.
     */
    public static class IncludedLayouts {
    }

    private final DataBindingComponent bindingComponent;
    private final View root;
    /**
     * These are parallel arrays indexed by local field id and sized by localFieldCount.
     * slotListeners[i] is the listener attached to observed[i], kept so it can be removed when the
     * slot is given another object.
     */
    private final Listenable[] observed;
    private final Listenable.Listener[] slotListeners;
    private boolean pendingRebind = false;

    /**
     * The flag is cleared before the bindings run, so a change raised while executeBindings runs
     * schedules a new pass instead of being lost.
     */
    private final Runnable rebindTask = new Runnable() {
        @Override
        public void run() {
            synchronized (DataBinding.this) {
                pendingRebind = false;
            }
            executePendingBindings();
        }
    };

    protected DataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.bindingComponent = bindingComponent;
        this.root = root;
        this.observed = new Listenable[localFieldCount];
        this.slotListeners = new Listenable.Listener[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    public DataBindingComponent getBindingComponent() {
        return bindingComponent;
    }

    protected void setRootTag(View view) {
        view.setTag(R.id.dataBinding, this);
    }

    public static DataBinding getBinding(View view) {
        Object tag = view == null ? null : view.getTag(R.id.dataBinding);
        return tag instanceof DataBinding ? (DataBinding) tag : null;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /**
     * Runs the bindings now if anything is dirty.
     */
    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /**
     * Schedules one executePendingBindings on the main thread; calls before it runs share it.
     */
    protected void requestRebind() {
        // The flag is read and set under the lock, so concurrent changes post only one task; the
        // post itself happens outside the lock.
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        MAIN.post(rebindTask);
    }

    public void notifyPropertyChanged(int fieldId) {
        refreshAt(fieldId);
    }

    /**
     * Observes the object in the given slot instead of the previous one; true when it changed.
     */
    protected boolean updateRegistration(final int localFieldId, Object observable) {
        // An object that is not Listenable is treated like null: the slot is emptied and nothing
        // is observed.
        Listenable next = observable instanceof Listenable ? (Listenable) observable : null;
        Listenable previous = observed[localFieldId];
        if (previous == next) {
            return false;
        }
        if (previous != null) {
            previous.removeListener(slotListeners[localFieldId]);
        }
        observed[localFieldId] = next;
        slotListeners[localFieldId] = null;
        if (next != null) {
            Listenable.Listener listener = new Listenable.Listener() {
                @Override
                public void onChanged(Listenable listenable, int type) {
                    // The slot check drops a notice that arrives from an object after the slot has
                    // moved on to a different one.
                    if (observed[localFieldId] == listenable && onFieldChange(localFieldId, listenable, type)) {
                        requestRebind();
                    }
                }
            };
            slotListeners[localFieldId] = listener;
            next.addListener(listener);
        }
        return true;
    }

    /**
     * Resolves the drawable against the theme of the view's own context.
     */
    protected static Drawable getDrawableFromResource(View view, int resourceId) {
        return view.getContext().getResources().getDrawable(resourceId, view.getContext().getTheme());
    }

    /**
     * Finds the bound views under root: index N for the view tagged "binding_N", 0 for the root
     * tagged "layout/..." and the index viewsWithIds gives for an id.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapView(root, bindings, viewsWithIds, true);
        return bindings;
    }

    protected static Object[] mapChildViews(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        return mapBindings(bindingComponent, root, numBindings, includes, viewsWithIds);
    }

    private static void mapView(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tagObject = view.getTag();
        String tag = tagObject instanceof String ? (String) tagObject : null;
        int index = -1;
        // The root tag has the form layout/NAME_N, and the digits after the last underscore give
        // its index, e.g. layout/item_favorite_tag_0 gives 0. A suffix that is not a number falls
        // back to 0.
        if (isRoot && tag != null && tag.startsWith("layout")) {
            int underscore = tag.lastIndexOf('_');
            index = underscore > 0 ? parseIndex(tag.substring(underscore + 1)) : -1;
            if (index < 0) {
                index = 0;
            }
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)) {
            // A binding_N tag whose N is not a number gives -1, and that view is not stored.
            index = parseIndex(tag.substring(BINDING_TAG_PREFIX.length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            // A view is matched by id only when it carries neither kind of tag; an id missing from
            // viewsWithIds gives -1.
            index = viewsWithIds.get(view.getId(), -1);
        }
        // Indexes outside the array are ignored, and the first view found for an index wins. The
        // walk is depth-first in child order, so an ancestor is taken before its descendants, and
        // children are visited even when their parent was stored.
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapView(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    /**
     * Gives -1 for text that is not a decimal int, which mapView treats as no index.
     */
    private static int parseIndex(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
