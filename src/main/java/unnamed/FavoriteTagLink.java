/*
 * Serializable row linking one favorite (itemUid) to one tag (tagUid) for a user.
 * LocalFavoriteSource writes one with insertOrReplace when a tag is added to an item.
 */
package unnamed;

import java.io.Serializable;

public class FavoriteTagLink implements Serializable {

    /**
     * userId is set from TagItem.userId, which updateTags fills with the item's timestamp.
     */
    private long userId;
    private String itemUid;
    private String tagUid;

    public FavoriteTagLink() {
    }

    public FavoriteTagLink(long userId, String itemUid, String tagUid) {
        this.userId = userId;
        this.itemUid = itemUid;
        this.tagUid = tagUid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getItemUid() {
        return itemUid;
    }

    public void setItemUid(String itemUid) {
        this.itemUid = itemUid;
    }

    public String getTagUid() {
        return tagUid;
    }

    public void setTagUid(String tagUid) {
        this.tagUid = tagUid;
    }

}
