/*
 * Feeds hand-built JSON documents to DocumentParser.parse and checks which class comes back and
 * what it holds. The helper doc builds the smallest document: a ctype, a title and, only when one
 * is given, a docid. The tests then add the fields that change the outcome: a we-media object, a
 * nested documents array, or related audios with a start index. A null return is treated as the
 * parser's answer for documents it refuses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A news list document becomes the card class its ctype names; lists get their entries parsed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentParserTest {

    private static JSONObject doc(String docId, String ctype) throws Exception {
        JSONObject json = new JSONObject();
        // With a null id the key is left out entirely, which is what the unknown-ctype case
        // depends on; the title still reads "Title null".
        if (docId != null) {
            json.put("docid", docId);
        }
        json.put("ctype", ctype);
        json.put("title", "Title " + docId);
        return json;
    }

    @Test
    public void ctypePicksTheCardClass() throws Exception {
        assertEquals(ImageInfo.class, DocumentParser.parse(doc("n1", "news")).getClass());
        assertEquals(VideoItem.class, DocumentParser.parse(doc("v1", "video")).getClass());
        assertEquals(GalleryItem.class, DocumentParser.parse(doc("g1", "picture_gallery")).getClass());
        // the joke cards draw a JokeCard
        assertEquals(JokeCard.class, DocumentParser.parse(doc("j1", "joke")).getClass());

        // Same ctype as a plain news card: the presence of wemedia_info alone changes the class to
        // WeMediaNewsItem.
        JSONObject weMedia = doc("n2", "news");
        weMedia.put("wemedia_info", new JSONObject().put("name", "A writer"));
        assertEquals(WeMediaNewsItem.class, DocumentParser.parse(weMedia).getClass());
    }

    @Test
    public void unknownCtypeIsNewsOnlyWithDocId() throws Exception {
        // An unknown ctype still parses to the plain news class when a docid exists, but to null
        // without one; a null document also gives null instead of throwing.
        assertEquals(ImageInfo.class, DocumentParser.parse(doc("x1", "something_new")).getClass());
        assertNull(DocumentParser.parse(doc(null, "something_new")));
        assertNull(DocumentParser.parse(null));
    }

    @Test
    public void listsParseTheirEntries() throws Exception {
        JSONObject list = doc("l1", "gallerylist");
        list.put("documents", new JSONArray()
                .put(doc("g1", "picture_gallery"))
                .put(doc("n1", "news"))
                .put(doc("g2", "picture_gallery")));
        // Three entries go in and the count is 2: the news entry in the middle is not counted
        // among the galleries.
        PictureGalleryList galleries = (PictureGalleryList) DocumentParser.parse(list);
        assertEquals(2, galleries.getCount());
        assertTrue(galleries.items.get(0).accepted);
    }

    @Test
    public void anAudioStartsItsRelatedAudiosAtItsIndex() throws Exception {
        // the second part has no url and is left out; the card plays from the third
        JSONObject audio = doc("a1", "audio");
        // Part 2 has no audio_url and is not read, leaving Part 1 and Part 3. Index 2 then leaves
        // only Part 3, renumbered to position 0.
        audio.put("related_audios", new JSONArray()
                .put(new JSONObject().put("title", "Part 1").put("audio_url", "http://h/1.mp3"))
                .put(new JSONObject().put("title", "Part 2"))
                .put(new JSONObject().put("title", "Part 3").put("audio_url", "http://h/3.mp3")));
        // The index is read against the parts as written, not the parts kept: index 2 lands on
        // Part 3 even though only two parts survived.
        audio.put("audio_index", 2);
        AudioItem2 item = (AudioItem2) DocumentParser.parse(audio);
        assertEquals(1, item.relatedAudios.size());
        assertEquals("Part 3", item.relatedAudios.get(0).title);
        assertEquals(0, item.relatedAudios.get(0).position);

        // an index past the parts read, or below the first, parses too
        audio.put("audio_index", 4);
        // Index 4 is past every part, so the list is empty rather than an exception being thrown.
        assertEquals(0, ((AudioItem2) DocumentParser.parse(audio)).relatedAudios.size());
        audio.put("audio_index", -1);
        // Index -1 keeps both parts that were read.
        assertEquals(2, ((AudioItem2) DocumentParser.parse(audio)).relatedAudios.size());
    }

    @Test
    public void anAudioStartedAtItsIndexIsSerializable() throws Exception {
        JSONObject audio = doc("a1", "audio");
        audio.put("related_audios", new JSONArray()
                .put(new JSONObject().put("title", "Part 1").put("audio_url", "http://h/1.mp3"))
                .put(new JSONObject().put("title", "Part 2").put("audio_url", "http://h/2.mp3")));
        audio.put("audio_index", 1);
        // writeObject throws NotSerializableException if anything reachable from the item is not
        // serializable, so the test passes by not throwing.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(DocumentParser.parse(audio));
    }
}
