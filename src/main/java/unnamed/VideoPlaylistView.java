/*
 * Lists what a playlist panel must handle: item events (check, remove, select, click, cancel),
 * favourite state, control visibility and the lists to display. The presenter drives it through
 * these calls.
 */
package unnamed;

import java.util.List;

/**
 * A sub-panel that shows the related and favourite videos of a continuous player and reports what
 * the user does with them.
 */
public interface VideoPlaylistView {

    void onItemChecked(VideoInfo video, boolean checked);

    void onItemRemoved(VideoInfo video);

    void onItemSelected(VideoInfo video);

    void onItemClicked(VideoInfo video);

    void onDataChanged();

    void onCancel(VideoInfo video, boolean autoPlay, boolean onReset);

    void setFavorite();

    void setUnFavorite();

    void showControlsInstant();

    void showControlsAnimated();

    void initialize();

    void showItems(List<VideoInfo> videoList);

    void hideItems();

    /**
     * Takes both lists in one call, together with the play, orientation and autoplay state, so the
     * panel can lay out both sections at once.
     */
    void showFavoriteList(boolean playing, boolean landscape, boolean autoPlay,
                          List<VideoInfo> videoListOne, List<VideoInfo> videoListTwo);

    void setButtonsState(boolean hasNext, boolean favorite, boolean autoPlay, boolean nightMode);

    /**
     * The events below need no answer from a panel that does not show them.
     */
    default void onItemPlayed(VideoInfo video) {
    }

    default void onLoadFinished() {
    }

    default void switchVideo() {
    }

    /**
     * The default of false means a panel counts as unlocked unless it overrides this.
     */
    default boolean isLocked() {
        return false;
    }
}
