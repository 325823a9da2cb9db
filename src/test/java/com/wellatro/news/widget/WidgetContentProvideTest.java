/*
 * Registers WidgetContentProvide under its authority in Robolectric before each test and uses it
 * only through the content resolver. Rows carry a docId, a title and a dateLong that orders them.
 * A delete with no selection trims the store rather than emptying it.
 */
package com.wellatro.news.widget;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetContentProvideTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The provider is registered under this authority so that the resolver routes CONTENT_URI
        // to it.
        Robolectric.setupContentProvider(WidgetContentProvide.class, "com.wellatro.design");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void insert(String docId, long dateLong) {
        ContentValues values = new ContentValues();
        values.put("docId", docId);
        values.put("title", "Title " + docId);
        values.put("dateLong", dateLong);
        resolver.insert(WidgetContentProvide.CONTENT_URI, values);
    }

    @Test
    public void storedNewsIsFoundByDocId() {
        insert("d1", 1000L);
        // Only the title column is projected, so it is column 0.
        Cursor c = resolver.query(WidgetContentProvide.CONTENT_URI, new String[]{"title"}, "docId = ?", new String[]{"d1"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Title d1", c.getString(0));
        c.close();
    }

    @Test
    public void clearingKeepsOnlyTheThirtyNewest() {
        for (int i = 0; i < 35; i++) {
            // dateLong rises with i, so d0 is the oldest and d34 the newest: of the 35 rows, five
            // must go.
            insert("d" + i, 1000L + i);
        }
        // A delete with no selection keeps the newest thirty, as the count below shows, rather
        // than clearing every row.
        resolver.delete(WidgetContentProvide.CONTENT_URI, null, null);

        // Ascending order puts the oldest surviving row first.
        Cursor c = resolver.query(WidgetContentProvide.CONTENT_URI, new String[]{"docId"}, null, null, "dateLong asc");
        assertEquals(30, c.getCount());
        c.moveToFirst();
        // d0..d4 were the oldest five
        assertEquals("d5", c.getString(0));
        c.close();
    }
}
