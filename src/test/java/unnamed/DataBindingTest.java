package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    /** A model as the favorites models are: a FeedRefresher that reports field 7 when its title changes. */
    static class Item extends FeedRefresher {
        String title;

        void setTitle(String title) {
            this.title = title;
            refreshAt(7);
        }
    }

    /** Shaped like the generated bindings: one observed slot, one bound text view. */
    static class RowBinding extends DataBinding {
        final TextView titleView;
        Item item;
        long dirty = -1;
        int runs = 0;

        RowBinding(View root) {
            super(null, root, 1);
            Object[] bindings = mapBindings(null, root, 2, null, null);
            titleView = (TextView) bindings[1];
            setRootTag(root);
            invalidateAll();
        }

        void setItem(Item item) {
            updateRegistration(0, item);
            this.item = item;
            dirty |= 1;
            requestRebind();
        }

        @Override
        public void invalidateAll() {
            dirty = 2;
            requestRebind();
        }

        @Override
        public boolean hasPendingBindings() {
            return dirty != 0;
        }

        @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            if (fieldId == 7) {
                dirty |= 1;
                return true;
            }
            return false;
        }

        @Override
        protected void executeBindings() {
            dirty = 0;
            runs++;
            BindingAdapters.setText(titleView, item == null ? null : item.title);
        }
    }

    private static LinearLayout row(Application app) {
        LinearLayout root = new LinearLayout(app);
        root.setTag("layout/item_row_0");
        TextView title = new TextView(app);
        title.setTag("binding_1");
        root.addView(title);
        return root;
    }

    @Test
    public void aModelChangeRebindsOnceOnTheMainThread() {
        Application app = RuntimeEnvironment.getApplication();
        LinearLayout root = row(app);
        RowBinding binding = new RowBinding(root);
        assertSame(root.getChildAt(0), binding.titleView);
        assertSame(binding, DataBinding.getBinding(root));

        Item item = new Item();
        binding.setItem(item);
        item.setTitle("first");
        item.setTitle("second");
        ShadowLooper.idleMainLooper();

        assertEquals("second", binding.titleView.getText().toString());
        assertEquals(1, binding.runs);

        // A replaced model is no longer listened to.
        binding.setItem(new Item());
        ShadowLooper.idleMainLooper();
        item.setTitle("stale");
        ShadowLooper.idleMainLooper();
        assertEquals("", binding.titleView.getText().toString());
    }

    @Test
    public void aViewNotFromABindingLayoutHasNoBinding() {
        TextView plain = new TextView(RuntimeEnvironment.getApplication());
        assertNull(DataBindingUtil.bind(null, plain));
    }
}
