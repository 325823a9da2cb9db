/*
 * Declares four nested callback types; the outer interface has no methods of its own.
 */
package unnamed;

import java.util.List;

/**
 * Callback contracts for loading favorites and tags.
 */
public interface FavoriteService {
	interface ItemsCallback
	{
		public void onSuccess(List<FavoriteItem> items);
		public void onFailure();
	}

	interface SaveCallback
	{
		/**
		 * One status code arrives together with both item lists in a single call.
		 */
		void onResult(int status, List<FavoriteItem> items, List<FavoriteItem> failedItems);
	}

	interface TagCallback
	{
		void onResult(int status, List<TagItem> tags);
	}

	interface Observer
	{
		void onLoaded(List<TagItem> favoriteTags);
		void onError();
	}
}
