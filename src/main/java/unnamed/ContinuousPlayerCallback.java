/*
 * Declares the calls a continuous, multi-item video player takes from its views, on top of
 * PlayerCallback, plus a nested listener through which the player reports item and state changes.
 */
package unnamed;

public interface ContinuousPlayerCallback extends PlayerCallback {

    void releaseViews();

    void toggleAutoPlay();

    void onFavoriteClick();

    void onCancelClick();

    void setAutoPlay(boolean exist);

    void onNextItem(VideoInfo video);

    void playPrevious();

    boolean isAutoPlayEnabled();

    void onPlayStateChanged();

   void onVideoStopped();

   void onVideoPauseAll();

   void onVideoPlay();

   /**
    * Implemented by the player's owner; ContinuousVideoController calls these after updating its
    * playlist panels, and only when a callback is set.
    */
   interface Callback {
       void onPrepared();

       void onItemChanged(VideoInfo video);

       void onItemChangedWithFlag(VideoInfo video,boolean playable);

       void onPlayStateChanged(boolean autoplayEnable,boolean isActive);

       void onPlay();

       void onItemClick(VideoInfo video);

       void onItemFinished(VideoInfo video);

       void onItemSelected(VideoInfo video);

        void onCancel(VideoInfo data);
       void onFavorite(VideoInfo data,boolean isFavorite);
   }

}
