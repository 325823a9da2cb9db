/*
 * Serializable share payload holding a title, a URL and, in place of the bitmap, the string
 * ShareHelper.saveBitmapToSdCard returns for it.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageShareItem implements Serializable {
  public String title;
  public String thumbData;
  public String url;

  public ImageShareItem(String title, Bitmap bitmap, String url) {
    this.title = title;
    thumbData = ShareHelper.saveBitmapToSdCard(bitmap);
    this.url = url;
  }
}
