package unnamed;

import java.util.List;

/**
 * Callback contracts for loading favorites and tags; all results arrive through onLoaded.
 */
public interface FavoriteService {
	interface ItemsCallback
	{
		public void onStarted();
		public void onLoaded(List<FavoriteItem> items);
	}

	interface SaveCallback
	{
		void onLoaded(int offset, List<FavoriteItem> favorites, List<FavoriteItem> favorites2);
	}

	interface TagCallback
	{
		void onLoaded(final int which, List<TagItem> favoriteTags);
	}

	interface Observer
	{
		void onStarted();
		void onLoaded(final List<TagItem> favoriteTags);
	}
}
