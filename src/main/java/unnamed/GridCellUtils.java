/*
 * Computes sizes from the screen width and density at call time, with nothing cached.
 * adjustItemSize sets the cell's width and height. adjustItemMargin then gives each side half the
 * 8dp gap.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the cells of a full-width grid: square cells, columns across the screen with an even gap.
 */
public class GridCellUtils {
    private static final int GAP_DP = 8;

    private static int gap() {
        // The cast truncates: 8dp at density 1.5 gives 12, and at density 2.75 it gives 22.
        return (int) (GAP_DP * ScreenUtil.getDensity());
    }

    /** Makes the cell square, (screen width - gaps) / columns wide. */
    public static void adjustItemSize(View itemView, int columns) {
        // Example at density 2 on a 1080-pixel screen with 3 columns: the gap is 16, so (1080 -
        // 16*4) / 3 = 338 pixels per cell. Integer division drops the remainder.
        int size = (ScreenUtil.getScreenWidth() - gap() * (columns + 1)) / columns;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // A view not yet in a layout gets new margin params, so adjustItemMargin can set margins
        // on it afterwards.
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(size, size);
        }
        params.width = size;
        params.height = size;
        itemView.setLayoutParams(params);
    }

    /** Half a gap on each side of the cell, so neighbouring cells are a whole gap apart. */
    public static void adjustItemMargin(View itemView, int columns) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Params that don't take margins are left untouched.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            int half = gap() / 2;
            ((ViewGroup.MarginLayoutParams) params).setMargins(half, half, half, half);
            itemView.setLayoutParams(params);
        }
    }
}
