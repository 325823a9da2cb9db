/*
 * Wraps a list of bookshelf items and returns that same list reference from getBooks.
 */
package unnamed;

import java.util.List;

public class BookListHolder {

    private List<BookShelfItem> books;

    public BookListHolder(List<BookShelfItem> books) {
        this.books = books;
    }

    public List<BookShelfItem> getBooks() {
        return books;
    }

}
