/*
 * Supplies the widget list's rows from a cursor over the widget content provider. The framework
 * calls onDataSetChanged to run the query again, then getCount and getViewAt for each row, and
 * onDestroy closes the cursor. Rows are read by column index in the order of the projection.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.wellatro.news.R;
import com.wellatro.news.widget.WidgetContentProvide;

/**
 * Rows of the home-screen widget's list: the stored news, newest first, one title and date each.
 * Each row's fill-in intent carries its docid for the provider's "open.doc" template.
 */
public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    /**
     * The cursor is replaced on every onDataSetChanged; it is null before the first query and
     * after onDestroy.
     */
    private Cursor cursor;

    public WidgetViewsFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // The old cursor is closed before the new query, so each refresh holds at most one open
        // cursor.
        if (cursor != null) {
            cursor.close();
        }
        // Sorting by dateLong and then _id, both descending, puts the newest item first and breaks
        // ties in favour of the later row.
        cursor = context.getContentResolver().query(WidgetContentProvide.CONTENT_URI,
                new String[]{"docId", "title", "date"}, null, null, "dateLong desc, _id desc");
    }

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        // A missing cursor or an out-of-range position yields an empty row instead of an
        // exception.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return row;
        }
        // Indexes 1 and 2 are title and date, and index 0 below is docId, matching the projection
        // order in onDataSetChanged.
        row.setTextViewText(R.id.widget_item_title, cursor.getString(1));
        row.setTextViewText(R.id.widget_item_date, cursor.getString(2));
        Intent fillIn = new Intent();
        fillIn.putExtra("docid", cursor.getString(0));
        // The fill-in intent is merged into the collection's pending intent template, so a tap
        // carries this row's docid.
        row.setOnClickFillInIntent(R.id.widget_item, fillIn);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host use its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, which is why hasStableIds reports false: after a new query the same
        // position can hold a different item.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
