/*
 * Holds picture gallery documents. fromJson keeps the raw "documents" array, and parseItem turns
 * one entry at a time into a GalleryItem.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureGalleryList extends CountedNewsItem<GalleryItem> implements Serializable {

  public static PictureGalleryList fromJson(JSONObject json) {
    if (json == null) return null;
    final PictureGalleryList pictureGalleryList = new PictureGalleryList();
    parseInto(pictureGalleryList, json);
    pictureGalleryList.items = new ArrayList<GalleryItem>();
    pictureGalleryList.itemsJson = json.optJSONArray("documents");
    return pictureGalleryList;
  }

  public PictureGalleryList() {
    this.type = 57;
  }

  @Override
  public void parseItem(NewsItem insertInto, int index) {
    try {
      GalleryItem item = GalleryItem.fromJson(itemsJson.getJSONObject(index));
      if (item != null && "picture_gallery".equals(item.docType)) {
        item.accepted = true;
        items.add(item);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean hasItems() { return size() > 0; }
}
