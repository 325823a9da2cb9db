/*
 * Reads and changes the user's novel bookshelf through one POST endpoint, choosing add, delete or
 * query by the Operation given at construction. The caller fills the uuid list with setUuids or
 * setBooks. writeBody adds the operation's opcode and sends the JSON parameters. parseResponse
 * keeps the local uuid store in step: a query replaces it, an add records the new uuids and posts
 * the added books on the event bus, and a delete removes the books handed to setBooks.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class BookshelfRequest extends ApiRequest {
    private String uuids;
    /**
     * JSON body sent by writeBody; it holds "uuids" and, once writeBody runs, "opcode".
     */
    JSONObject params = new JSONObject();
    private int count;
    private Operation operation;

    /**
     * For ADD and QUERY this list fills from the response; for DELETE it is the list given to
     * setBooks, so parseResponse can remove those entries locally.
     */
    private List<BookShelfItem> books;

    public BookshelfRequest(Operation operation, RequestCallback callback) {
        super(callback);
        request = new BaseRequest("novel/shelf");
        request.setMethod("POST");
        request.setCacheable(true);

        apiName = "novel-shelf";
        needsAuth = true;

        this.operation = operation;
        books = new ArrayList<>();
    }

    public void setUuids(String uuids) {
        try {
            params.put("uuids", uuids);
            this.uuids = uuids;
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
    }

    public void setBooks(List<BookShelfItem> booksList) {
        if (operation == Operation.ADD || operation == Operation.DELETE) {
            try {
                if (booksList != null && booksList.size() > 0) {
                    // Only DELETE keeps the caller's list, because its reply carries just a count
                    // and the local removal needs the books themselves.
                    if (operation == Operation.DELETE) {
                        this.books = booksList;
                    }

                    StringBuilder sb = new StringBuilder();
                    for (BookShelfItem book : booksList) {
                        // Add-button placeholders, unchecked items and items without a uuid are
                        // left out; for example, checked books a and b plus an unchecked c give
                        // "a,b".
                        if (!book.isAddButton && book.isChecked && !TextUtils.isEmpty(book.uuid)) {
                            sb.append(book.uuid).append(",");
                        }
                    }

                    String allUuids = sb.toString();
                    // The trailing comma is removed; if no book qualified, the string is empty and
                    // still replaces any earlier uuids.
                    if (allUuids.endsWith(",")) {
                        allUuids = allUuids.substring(0, allUuids.length() - 1);
                    }
                    params.put("uuids", allUuids);
                    uuids = allUuids;
                }
            } catch (JSONException e) {
                Logger.error(e.getMessage());
            }
        } else {
            LogUtils.w(apiName, "BookList is not necessary!");
        }
    }

    @Override
    protected int writeBody(OutputStream output) throws ExecutionLimitException {
        try {
            switch (operation) {
                case ADD:
                    params.put("opcode", "0");
                    break;

                case DELETE:
                    params.put("opcode", "1");
                    break;

                case QUERY:
                    params.put("opcode", "2");
                    break;

            }
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        // The body is encoded with the platform default charset.
        return writeBytes(output, params.toString().getBytes());
    }

    @Override
    protected void parseResponse(JSONObject json) {
        switch (operation) {
            case ADD:
            case QUERY:
                JSONArray jsonArray = json.optJSONArray("result");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            BookShelfItem item = new Gson().fromJson(jsonObject.toString(), BookShelfItem.class);
                            if (operation == Operation.ADD) {
                                // save new created uuids to local
                                BookShelfUuids.addUuid(item.uuid);
                            }
                            books.add(item);
                        } catch (JSONException e) {
                            Logger.error(e.getMessage());
                        }
                    }

                    // A query replaces the whole local set with the fetched shelf once all items
                    // are parsed, while an add announces the new books instead.
                    if (operation == Operation.QUERY) {
                        BookShelfUuids.saveUuids(books);
                    } else {
                        // broadcast the added books
                        EventBus.getDefault().post(new BookListHolder(books));
                    }
                }
                break;

            case DELETE:
                // The number reported by the server, or 0 if the key is absent.
                count = json.optInt("count");

                // remove deleted uuids from local
                BookShelfUuids.removeUuids(books);
        }
    }

    public String getUuids() {
        return uuids;
    }

    public int getCount() {
        return count;
    }

    public List<BookShelfItem> getBooks() {
        return books;
    }

    public enum Operation {
        ADD,
        DELETE,
        QUERY
    }
}
