/*
 * Parses a grid card of up to four columns, each with an image, a link and a name.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColumnGrid extends NewsItem implements Serializable {

  public ColumnGrid() {
    this.type = 19;
  }

  /**
   * Without a "columns" array nothing is built and null is returned. parseInto runs only after
   * that check.
   */
  public static ColumnGrid fromJson(JSONObject json) {
    if (json == null) return null;
    ColumnGrid columnGrid = null;
    JSONArray columnArr = json.optJSONArray("columns");
    if (columnArr != null) {
      columnGrid = new ColumnGrid();
      parseInto(columnGrid, json);
      // The fixed array length caps parsing. A six-entry array fills four slots, and a two-entry
      // array leaves slots 2 and 3 null.
      int count = Math.min(columnArr.length(), columnGrid.columns.length);
      for (int i = 0; i < count; i++) {
        // An entry that is not an object becomes a null slot.
        columnGrid.columns[i] = Column.fromJson(columnArr.optJSONObject(i));
      }
    }
    return columnGrid;
  }

  public static class Column implements Serializable {
    public static Column fromJson(JSONObject json) {
      if (json == null) return null;
      Column column = new Column();
      column.imageUrl = json.optString("image");
      column.url = json.optString("url");
      column.name = json.optString("name");
      return column;
    }

    public String imageUrl;
    public String url;
    public String name;
  }

  public Column[] columns = new Column[4];
}
