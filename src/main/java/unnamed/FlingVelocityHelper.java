/*
 * Clamps a vertical fling velocity to the device's scaled limits, which are read once from
 * ViewConfiguration on the first call and cached in static fields.
 */
package unnamed;

import android.content.Context;
import android.view.ViewConfiguration;

public class FlingVelocityHelper {
    private static int minFlingVelocity, maxFlingVelocity;
    private static boolean initialized = false;
    public static int clampFlingVelocity(Context context, int velocityY) {
        if (!initialized) {
            ViewConfiguration vc = ViewConfiguration.get(context);
            minFlingVelocity = vc.getScaledMinimumFlingVelocity();
            maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
            initialized = true;
        }

        int absY = Math.abs(velocityY);
        // The sign is kept: with a maximum of 8000, -9000 becomes -8000, and any magnitude under
        // the minimum becomes 0.
        if (absY > maxFlingVelocity) {
            velocityY = velocityY < 0 ? -maxFlingVelocity : maxFlingVelocity;
        } else if (absY < minFlingVelocity) {
            velocityY = 0;
        }
        return velocityY;
    }
}
