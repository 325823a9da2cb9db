/*
 * Serializable bean for one stored favorite, converted to and from FavoriteItem by FavoriteMapper;
 * it carries no logic beyond getters and setters.
 */
package unnamed;

import java.io.Serializable;

public class FavoriteEntity implements Serializable {

    /**
     * favoriteId is the key the local source deletes by, and tag links refer to it.
     */
    private String favoriteId;
    private String docId;
    /**
     * timestamp is copied to and from FavoriteItem.timestamp, which the mapper matches against the
     * tag link's user id.
     */
    private long timestamp;
    private String createTime;
    private String updateTime;
    /**
     * type holds FavoriteMapper's code: 0 for NEWS, 1 to 6 for VIDEO, AUDIO, GALLERY, JOKE, BEAUTY
     * and HUACI; the mapper reads any other value as NEWS.
     */
    private int type;
    private String image;
    private String title;
    /**
     * extraInfo is read back only for HUACI items, and status only for GALLERY items.
     */
    private String extraInfo;
    private Integer status;

    /**
     * The no-argument constructor leaves status null and type 0.
     */
    public FavoriteEntity() {
    }

    public FavoriteEntity(String favoriteId, String docId, long timestamp, String createTime, String updateTime, int type, String image, String title, String extraInfo, Integer status) {
        this.favoriteId = favoriteId;
        this.docId = docId;
        this.timestamp = timestamp;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.type = type;
        this.image = image;
        this.title = title;
        this.extraInfo = extraInfo;
        this.status = status;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
