/*
 * Each call advances the view by deltaMs, the milliseconds given for this step.
 */
package unnamed;

import com.wellatro.news.ui.pinch2zoom.GestureImageView;

/**
 * One step of an animation run on a GestureImageView; false once the animation is over.
 */
public interface GestureAnimation {

    boolean update(GestureImageView view, long deltaMs);
}
