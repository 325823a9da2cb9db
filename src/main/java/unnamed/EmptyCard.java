/*
 * A placeholder card of type 99. Its fromJson ignores its input, even null.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public class EmptyCard extends NewsItem implements Serializable {
  public static EmptyCard fromJson(JSONObject json) {
    return new EmptyCard();
  }

  public EmptyCard() {
    this.type = 99;
  }
}
