/*
 * Parses a card holding a list of books, and rejects the whole card when too few complete books
 * are found.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookItem extends NewsItem {

  /**
   * One book entry. When fromJson builds it, all four fields are non-empty strings.
   */
  public static class Book implements Serializable {
    Book(String name, String cover, String clickCount, String uuid) {
      this.name = name;
      this.cover = cover;
      this.clickCount = clickCount;
      this.uuid = uuid;
    }

    public String name;
    public String cover;
    public String clickCount;
    public String uuid;
  }

  /**
   * Returns null for a null json, a missing "books" array, or fewer than minBooks valid entries.
   */
  public static BookItem fromJson(JSONObject json)
  {
    if (json == null) return null;
    BookItem book = new BookItem();
    parseInto(book, json);
    JSONArray bookArray = json.optJSONArray("books");
    if (bookArray == null) {
      book.books = null;
    } else {
      int length = bookArray.length();
      List<Book> books = new ArrayList<Book>();
      for (int index = 0; index < length; index++) {
        JSONObject bookJson = bookArray.optJSONObject(index);
        if (bookJson == null) continue;
        String name = bookJson.optString("bookname");
        String cover = bookJson.optString("cover");
        String clickCount = bookJson.optString("clickcount");
        String uuid = bookJson.optString("uuid");
        // A book is kept only when all four keys are non-empty. optString yields "" for a missing
        // key, so any missing key drops the entry.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(cover) && !TextUtils.isEmpty(clickCount) && !TextUtils.isEmpty(uuid)) {
          books.add(new Book(name, cover, clickCount, uuid));
        }
      }
      book.books = books.toArray(new Book[books.size()]);
    }
    // Example: with minBooks at 3, an array of four entries where two lack a cover yields two
    // books, so null is returned.
    return (book.books != null && book.books.length >= minBooks) ? book : null;
  }

  public BookItem() {
    this.type = 111;
  }

  /**
   * A mutable static threshold that every fromJson call reads.
   */
  public static int minBooks = 3;

  public BookItem.Book[] books = null;
}
