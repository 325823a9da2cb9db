/*
 * Parses news-list JSON into card objects and checks the results. NewsItem2.fromJson copies the
 * common fields, drops empty image URLs and rejects a document without docid or a null object;
 * DocumentList keeps only entries that have an operational image and is valid from three such
 * entries. CardItem.CardType maps ad template numbers to card kinds, with an unknown kind for
 * unmapped numbers. doc() builds every test document with the same fields, adding the image only
 * when one is given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * How news list documents become cards: the common fields, the rejects, and the lists that keep
 * only some of their entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsItemParseTest {

    /**
     * Every document lists two image URLs, the second empty, so the parse can be seen dropping the
     * empty one.
     */
    private static JSONObject doc(String docId, String image) throws Exception {
        JSONObject json = new JSONObject();
        json.put("docid", docId);
        json.put("ctype", "news");
        json.put("title", "Title " + docId);
        json.put("comment_count", 4);
        json.put("image_urls", new JSONArray().put("http://img/" + docId + ".png").put(""));
        if (image != null) {
            json.put("operationalImage", image);
        }
        return json;
    }

    @Test
    public void newsKeepsTheCommonFieldsAndDropsEmptyImageUrls() throws Exception {
        NewsItem2 news = NewsItem2.fromJson(doc("d1", null));
        assertEquals("d1", news.docId);
        assertEquals("Title d1", news.title);
        assertEquals(4, news.commentCount);
        assertEquals(1, news.imageUrls.size());
        // imageUrl is the first remaining entry of imageUrls.
        assertEquals("http://img/d1.png", news.imageUrl);
        assertEquals(NewsItem.ItemType.News, news.getItemType());
    }

    @Test
    public void newsWithoutDocIdIsRejected() throws Exception {
        JSONObject json = doc("d1", null);
        json.remove("docid");
        // Without docid fromJson gives null instead of a card, and a null input does the same.
        assertNull(NewsItem2.fromJson(json));
        assertNull(NewsItem2.fromJson(null));
    }

    @Test
    public void documentListNeedsThreeEntriesWithImage() throws Exception {
        JSONObject json = new JSONObject();
        json.put("ctype", "newslist");
        // Of the three entries c has no image, so two are kept and the list is invalid; adding d
        // later gives three kept entries and makes it valid.
        json.put("documents", new JSONArray().put(doc("a", "http://img/a")).put(doc("b", "http://img/b"))
                .put(doc("c", null)));
        DocumentList list = DocumentList.fromJson(json);
        list.parseItems();
        assertEquals(2, list.getCount());
        assertFalse(list.isValid());

        json.getJSONArray("documents").put(doc("d", "http://img/d"));
        // A new list is parsed from the extended JSON rather than reusing the earlier one.
        list = DocumentList.fromJson(json);
        list.parseItems();
        assertEquals(3, list.getCount());
        assertTrue(list.isValid());
        // Index 2 is d because c was dropped: the kept entries are a, b, d in input order, each
        // carrying its operationalImage as image.
        assertEquals("http://img/d", list.getItem(2).image);
    }

    @Test
    public void adTemplatesMapToTheirCardKinds() {
        assertSame(CardItem.CardType.AD_TP_10, CardItem.CardType.fromTemplate(10));
        assertTrue(CardItem.CardType.AD_TP_10.isAdCard());
        // An unmapped template gives CARD_UNKNOWN rather than null, and isValidTemplate rejects
        // the same number.
        assertSame(CardItem.CardType.CARD_UNKNOWN, CardItem.CardType.fromTemplate(12345));
        assertFalse(CardItem.CardType.isValidTemplate(12345));
        assertFalse(CardItem.CardType.NEWS_NO_IMAGE.isAdCard());
    }
}
