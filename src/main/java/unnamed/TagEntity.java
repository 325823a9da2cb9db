/*
 * Serializable tag row: uid is the key removeTagFromFavorites deletes by, userId scopes loadTags,
 * and tagName is the display text.
 */
package unnamed;

import java.io.Serializable;

public class TagEntity implements Serializable {

    private String uid;
    /**
     * deleteTagsByUserId removes every row with a given userId.
     */
    private long userId;
    /**
     * extraData receives TagItem.createTs in FavoriteMapper.toTagEntity and is not read back into
     * TagItem.
     */
    private String extraData;
    private String tagName;

    public TagEntity() {
    }

    public TagEntity(String uid, long userId, String extraData, String tagName) {
        this.uid = uid;
        this.userId = userId;
        this.extraData = extraData;
        this.tagName = tagName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

}
