/*
 * Feeds PushPayload's two parsers, fromJson and fromMap, with hand-written messages and checks
 * which field each value lands in, including the nested params object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric gives the Android platform's org.json classes a working implementation for this JVM
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class PushPayloadTest {

    @Test
    public void aPushMessageGivesItsArticleAndNotificationStyle() throws Exception {
        // Here the fields sit inside a payload wrapper, with the display fields in the nested aps
        // object. The template 5 comes out as pushType, and the sound value shown here turns
        // soundEnabled off.
        JSONObject json = new JSONObject("{\"payload\":{\"rtype\":\"news\",\"rid\":\"doc42\",\"PID\":\"p1\",\"rstype\":\"normal\","
                + "\"aps\":{\"title\":\"Hello\",\"alert\":\"Body\",\"template\":5,\"img_url\":\"http://img.example/1.jpg\",\"sound\":\"no.sound\"}}}");
        PushPayload p = PushPayload.fromJson(json);
        assertEquals("news", p.type);
        assertEquals("doc42", p.docId);
        assertEquals("Hello", p.title);
        assertEquals("Body", p.summary);
        assertEquals(5, p.pushType);
        assertEquals("http://img.example/1.jpg", p.imageUrl);
        assertFalse(p.soundEnabled);
        assertEquals("p1", p.params.pid);
        assertEquals("normal", p.params.resourceType);
    }

    @Test
    public void aPayloadWithoutApsKeepsItsTypeAndDocument() throws Exception {
        // Here the fields sit at the top level, with no payload wrapper and no aps object. The
        // parse still succeeds, and title is simply left null.
        PushPayload p = PushPayload.fromJson(new JSONObject("{\"rtype\":\"ping\",\"rid\":\"r1\"}"));
        assertEquals("ping", p.type);
        assertEquals("r1", p.docId);
        assertEquals(null, p.title);
    }

    @Test
    public void aMapPayloadTakesItsTextFromTheMessage() {
        // The map uses its own key spellings, rType and docid, and carries template as text, so
        // "3" is parsed into pushType 3. The summary comes from fromMap's second argument, not
        // from a map entry.
        Map<String, String> map = new HashMap<String, String>();
        map.put("rType", "news");
        map.put("template", "3");
        map.put("docid", "doc7");
        map.put("title", "T");
        map.put("rstype", "topic");
        PushPayload p = PushPayload.fromMap(map, "the text");
        assertEquals("doc7", p.docId);
        assertEquals("the text", p.summary);
        assertEquals(3, p.pushType);
        assertEquals("topic", p.params.resourceType);
    }
}
