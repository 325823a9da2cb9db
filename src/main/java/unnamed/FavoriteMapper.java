/*
 * Converts between stored favorites and tags and their in-memory models. Both favorite directions
 * share one integer type code (0 NEWS, 1 VIDEO, 2 AUDIO, 3 GALLERY, 4 JOKE, 5 BEAUTY, 6 HUACI).
 * Reading a favorite also runs a database query to attach its tag names.
 */
package unnamed;

import com.wellatro.news.favorite.data.dao.FavoriteTagDao;

import java.util.ArrayList;
import java.util.List;

import unnamed.FavoriteItem.ItemType;

/**
 * Translates between objects defined in favorites module and their entity representation.
 */
public class FavoriteMapper {

    /**
     * Builds a TextFavoriteItem for code 6 so the HUACI branch below can store extraInfo; every
     * other code gets a plain FavoriteItem. Example: type 3 yields a GALLERY item with status
     * copied and tags loaded, and type 9 yields NEWS.
     */
    public static FavoriteItem toFavoriteItem(FavoriteEntity entity) {
        FavoriteItem item;

        int type = entity.getType();
        if (type == 6) { // HUACI
            item = new TextFavoriteItem();
        } else {
            item = new FavoriteItem();
        }

        item.favoriteId = entity.getFavoriteId();
        item.docId = entity.getDocId();
        item.timestamp = entity.getTimestamp();

        item.createTime = entity.getCreateTime();
        item.updateTime = entity.getUpdateTime();
        item.image = entity.getImage();
        item.title = entity.getTitle();

        ItemType itemType = ItemType.NEWS;

        switch (type) {
            case 1:
                itemType = ItemType.VIDEO;
                break;
            case 2:
                itemType = ItemType.AUDIO;
                break;
            case 3:
                itemType = ItemType.GALLERY;
                break;
            case 4:
                itemType = ItemType.JOKE;
                break;
            case 5:
                itemType = ItemType.BEAUTY;
                break;
            case 6:
                itemType = ItemType.HUACI;
                break;
            default:
                itemType = ItemType.NEWS;
                break;
        }

        item.itemType = itemType;

        if (item.itemType == ItemType.HUACI) {
            ((TextFavoriteItem) item).extraInfo = entity.getExtraInfo();
        }

        if (item.itemType == ItemType.GALLERY) {
            item.status = entity.getStatus();
        }

        // find item's tags: join the item-tag links on the tag id, filtered by item and user
        QueryBuilder<TagEntity> query = FavoriteDbProvider.getTagDao().queryBuilder();

        // Selects tag rows that have a link row whose favoriteId equals this item's and whose
        // userId equals item.timestamp.
        query.join(FavoriteTagLink.class, FavoriteTagDao.Properties.tagId).where(
                FavoriteTagDao.Properties.favoriteId.eq(item.favoriteId),
                FavoriteTagDao.Properties.userId.eq(item.timestamp));

        List<TagEntity> tags = query.list();
        // tags is always a fresh list, empty when nothing matches, so callers can use it without a
        // null check.
        item.tags = new ArrayList<String>();
        if (tags != null && tags.size() > 0) {
            for (TagEntity tagEntity : tags) {
                item.tags.add(tagEntity.getTagName());
            }
        }

        return item;
    }

    /**
     * Starts from a fully populated entity, then overwrites the common fields. extraInfo is
     * replaced only for a TextFavoriteItem and status only for GALLERY; otherwise the
     * constructor's values stay. The type code is the inverse of toFavoriteItem's, with NEWS as 0.
     */
    public static FavoriteEntity toFavoriteEntity(FavoriteItem item) {
        FavoriteEntity entity = new FavoriteEntity("id_mock", "docid_mock", 1L, "whenCreate", "WhenUPdate", 2, "displayImage_mo", "display_title_mock", "extra_info_mock", 0);
        entity.setFavoriteId(item.favoriteId);
        entity.setDocId(item.docId);
        entity.setTimestamp(item.timestamp);

        entity.setCreateTime(item.createTime);
        entity.setUpdateTime(item.updateTime);
        entity.setImage(item.image);
        // The title is taken from getTitle.
        entity.setTitle(item.getTitle());

        if (item instanceof TextFavoriteItem) {
            entity.setExtraInfo(((TextFavoriteItem) item).extraInfo);
        }

        int type = 0;
        switch (item.itemType) {
            case VIDEO:
                type = 1;
                break;
            case AUDIO:
                type = 2;
                break;
            case GALLERY:
                type = 3;
                entity.setStatus(item.status);
                break;
            case JOKE:
                type = 4;
                break;
            case BEAUTY:
                type = 5;
                break;
            case HUACI:
                type = 6;
                break;
            default:
                break;
        }

        entity.setType(type);

        return entity;
    }

    /**
     * Puts the tag name into both the constructor and text, and carries over uid.
     */
    public static TagItem toTagModel(TagEntity tag) {
        TagItem model = new TagItem(tag.getTagName());
        model.uid = tag.getUid();
        model.text = tag.getTagName();
        return model;
    }

    /**
     * Copies createTs into extraData; toTagModel reads neither extraData nor userId back.
     */
    public static TagEntity toTagEntity(TagItem tag) {
        TagEntity entity = new TagEntity();
        entity.setUid(tag.uid);
        entity.setTagName(tag.text);
        entity.setUserId(tag.userId);
        entity.setExtraData(tag.createTs);
        return entity;
    }

}
