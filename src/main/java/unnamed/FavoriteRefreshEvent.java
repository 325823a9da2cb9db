package unnamed;

/**
 * Posted when the favourites changed, so that favourite lists reload.
 */
public class FavoriteRefreshEvent {
}
