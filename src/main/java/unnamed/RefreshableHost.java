/*
 * Gives cards a way to act on their list. The list also plays its video ads through the
 * PlaybackController methods.
 */
package unnamed;

/**
 * A news list the cards in it can act on: scroll it, refresh it, drop a disliked ad. It is the
 * playback controller of its ad cards too; a list that plays no video inline keeps the defaults.
 */
public interface RefreshableHost extends PlaybackController {
    boolean isStopped();

    void onDislikeAd(AdView ad);

    void scrollListBy(int distance, long duration);

    boolean isOutsideContentList();

    void updateRefresh();

    void onRefreshFinish();

    @Override
    default void onProgress(int videoId, long position) {
    }

    @Override
    default void onAdChanged(AdView ad) {
    }

    @Override
    default boolean isPlaying() {
        // By default nothing is reported as playing, and progress and ad changes are ignored.
        return false;
    }
}
