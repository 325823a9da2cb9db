// Stand-in for the app's fork of org.askerov.dynamicgrid (DynamicGridAdapterInterface): what DynamicGridView asks
// of its adapter to move items.
package org.askerov.dynamicgrid;

import android.view.View;

public interface DynamicGridAdapterInterface {

    /** Moves the item at originalPosition to newPosition. */
    void reorderItems(int originalPosition, int newPosition);

    int getColumnCount();

    boolean canReorder(int position);

    /** True for a cell the app has locked in place (setItemLocked). */
    boolean isItemLocked(View view);
}
