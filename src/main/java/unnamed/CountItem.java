/*
 * A card type carrying a single integer count, which is zero until set.
 */
package unnamed;

import java.io.Serializable;

public class CountItem extends NewsItem implements Serializable {
  public CountItem() {
    this.type = 22;
  }

  public int count = 0;
}
