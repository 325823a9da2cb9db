/*
 * Keeps favorites and tags in the local database for one user and mirrors them in an in-memory
 * cache. Loads replace the cache from the database. Saves, deletes and tag changes write to the
 * database first and then patch the matching cached items. The stale flag starts true, is cleared
 * by each database load and is set again when setUserId switches users, which also empties the
 * cache.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.news.favorite.data.dao.FavoriteDao;
import com.wellatro.news.favorite.data.dao.FavoriteTagDao;
import com.wellatro.news.favorite.data.dao.TagDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalFavoriteSource implements FavoriteService {

    private long userId;
    private boolean stale = true;

    /**
     * The list is changed in place, never reassigned, and the load callbacks receive this same
     * list object.
     */
    private volatile List<FavoriteItem> cachedItems = new ArrayList<>();

    public LocalFavoriteSource(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return this.userId;
    }

    public boolean isStale() {
        return stale;
    }

    /**
     * The same id does nothing and keeps the cache; a new id clears the cache and marks it stale.
     */
    public void setUserId(long newUserId) {
        if (newUserId != this.userId) {
            this.userId = newUserId;
            this.stale = true;
            cachedItems.clear();
        }
    }

    /**
     * Reads memory only: an empty cache reports onFailure even if the database has rows.
     */
    public void loadCachedFavorites(ItemsCallback callback) {
        if (cachedItems.size() > 0) {
            callback.onSuccess(cachedItems);
        } else {
            callback.onFailure();
        }
    }

    public synchronized void loadFavoritesFromDb(ItemsCallback callback) {
        // Rows are filtered by the current userId and ordered oldest first by createTs; each row
        // also costs a tag query inside the mapper.
        List<FavoriteEntity> entities = FavoriteDbProvider.getFavoriteDao().queryBuilder().where(FavoriteDao.Properties.userId.eq(this.userId)).orderAsc(FavoriteDao.Properties.createTs).list();

        cachedItems.clear();
        if (entities != null && entities.size() != 0) {
            for (FavoriteEntity entity : entities) {
                FavoriteItem item = FavoriteMapper.toFavoriteItem(entity);
                cachedItems.add(item);
            }
        }
        // stale is cleared even when no rows came back, and in that case the callback gets
        // onFailure.
        this.stale = false;
        if (cachedItems.size() > 0) {
            callback.onSuccess(cachedItems);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Returns only this user's tags; an empty result goes to onError rather than onLoaded.
     */
    public synchronized void loadTags(Observer callback) {
        List<TagItem> tags = new ArrayList<>();
        List<TagEntity> entities = FavoriteDbProvider.getTagDao().queryBuilder().where(TagDao.Properties.userId.eq(userId)).list();
        if (entities.size() > 0) {
            List<TagItem> tagModels = new ArrayList<>();
            for (TagEntity tagEntity : entities) {
                tagModels.add(FavoriteMapper.toTagModel(tagEntity));
            }
            callback.onLoaded(tagModels);
        } else {
            callback.onError();
        }
    }

    /**
     * Entities are written in one transaction, then the given items are appended to the cache; the
     * callback receives code 1.
     */
    public synchronized void saveFavorites(List<FavoriteItem> items, final SaveCallback callback) {
        FavoriteDao dao = FavoriteDbProvider.getFavoriteDao();
        List<FavoriteEntity> entities = new ArrayList<>();
        for (FavoriteItem item : items) {
            final FavoriteEntity entity = FavoriteMapper.toFavoriteEntity(item);
            if (entity != null) {
                entities.add(entity);
            }
        }

        try {
            dao.insertOrReplaceInTx(entities);
        } catch (NullPointerException e) {
        }
        cachedItems.addAll(items);

        callback.onResult(1, null, null);
    }

    /**
     * Order matters: new tags are inserted first so links can refer to their uid, then links are
     * added, with the item's timestamp as the user id, and removed. Example: adding A (isNew) and
     * B and removing C inserts A, links A and B, and unlinks C; the callback gets code 0.
     */
    public void updateTags(FavoriteItem item, List<TagItem> addedTags, List<TagItem> removedTags, TagCallback callback) {
        // 1. save tags to db (only new tags)
        for (TagItem tag : addedTags) {
            if (tag.isNew) {
                saveTag(tag);
            }
        }

        // 2. then update item-tag links
        for (TagItem tag : addedTags) {
            tag.userId = item.timestamp;
            addTagToItem(item.favoriteId, tag);
        }
        for (TagItem tag : removedTags) {
            removeTagFromItem(item.favoriteId, tag, null);
        }

        if (callback != null) {
            callback.onResult(0, null);
        }
    }

    /**
     * Each item loses its favorite row and all its tag links. The cache then drops entries whose
     * favoriteId equals any deleted id, and TextUtils.equals lets two null ids match.
     */
    public synchronized void deleteFavorites(List<FavoriteItem> items, SaveCallback callback) {
        final FavoriteDao dao = FavoriteDbProvider.getFavoriteDao();

        for (FavoriteItem item : items) {
            dao.deleteByKey(item.favoriteId);
            deleteTagLinks(item.favoriteId);
        }

        // remove cached
        Iterator<FavoriteItem> iter = cachedItems.iterator();
        while (iter.hasNext()) {
            FavoriteItem next = iter.next();
            boolean found = false;
            for (FavoriteItem toRemove : items) {
                if (TextUtils.equals(next.favoriteId, toRemove.favoriteId)) {
                    found = true;
                    break;
                }
            }

            if (found) {
                iter.remove();
            }
        }

        callback.onResult(0, items, null);
    }

    public void removeTagFromFavorites(final List<FavoriteItem> items, TagItem tag, final TagCallback callback) {
        // Deletes the tag row itself by uid before unlinking it from the listed items.
        FavoriteDbProvider.getTagDao().deleteByKey(tag.uid);

        if (items != null && items.size() != 0) {
            for (FavoriteItem item : items) {
                removeTagFromItem(item.favoriteId, tag, null); // remove link from db
                // Each item's tags must be non-null here; only the first case-insensitive match is
                // removed.
                for (int i = 0; i < item.tags.size(); i++) { // remove tag form cache
                    String tagName = item.tags.get(i);
                    if (tagName.equalsIgnoreCase(tag.text)) {
                        item.tags.remove(i);
                        break;
                    }
                }
            }
        }

        if (callback != null) {
            callback.onResult(0, null);
        }
    }

    public void saveTag(TagItem tag) {
        // Skips null tags and tags with an empty uid or text; insert is used rather than
        // insertOrReplace.
        if (tag != null && !TextUtils.isEmpty(tag.uid) && !TextUtils.isEmpty(tag.text)) {
            TagDao dao = FavoriteDbProvider.getTagDao();
            TagEntity tagEntity = FavoriteMapper.toTagEntity(tag);
            dao.insert(tagEntity);
        }
    }

    /**
     * Deletes the one link for this favorite and tag, then removes the exact tag text from the
     * first cached item whose id matches ignoring case.
     */
    private void removeTagFromItem(String favoriteId, TagItem tag, TagCallback callback) {
        FavoriteDbProvider.getFavoriteTagDao().queryBuilder().where(FavoriteTagDao.Properties.favoriteId.eq(favoriteId), FavoriteTagDao.Properties.tagId.eq(tag.uid)).buildDelete().executeDeleteWithoutDetachingEntities();

        // remove tag from runtime object
        for (FavoriteItem item : cachedItems) {
            if (item.favoriteId.equalsIgnoreCase(favoriteId)) {
                if (item.tags != null && item.tags.contains(tag.text)) {
                    item.tags.remove(tag.text);
                }
                break;
            }
        }

        if (callback != null) {
            callback.onResult(0, null);
        }
    }

    /**
     * The link is always written. The cache is touched only when the tag has text, which is added
     * at the front unless already present. Cached items need a non-null favoriteId for the
     * comparison.
     */
    public void addTagToItem(String favoriteId, TagItem tag) {
        FavoriteTagDao dao = FavoriteDbProvider.getFavoriteTagDao();
        FavoriteTagLink link = new FavoriteTagLink();
        link.setItemUid(favoriteId);
        link.setTagUid(tag.uid);
        link.setUserId(tag.userId);
        dao.insertOrReplace(link);

        // add tag to runtime object
        if (!TextUtils.isEmpty(tag.text)) {
            for (FavoriteItem item : cachedItems) {
                if (item.favoriteId.equalsIgnoreCase(favoriteId)) {
                    if (item.tags == null) {
                        item.tags = new ArrayList<>();
                    }

                    if (item.tags.contains(tag.text) == false) {
                        item.tags.add(0, tag.text);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Removes every tag link for the favorite; deleteFavorites calls it for each deleted item.
     */
    private void deleteTagLinks(String favoriteId) {
        FavoriteDbProvider.getFavoriteTagDao().queryBuilder().where(FavoriteTagDao.Properties.favoriteId.eq(favoriteId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes the user's tag rows only; link rows are left in place.
     */
    public void deleteTagsByUserId(long userId) {
        FavoriteDbProvider.getTagDao().queryBuilder().where(TagDao.Properties.userId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
