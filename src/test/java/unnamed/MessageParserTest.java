/*
 * Checks that MessageParser.parseMessage picks the item class from the JSON "type" field, maps the
 * JSON keys onto that item's fields, and returns null instead of throwing for an unmapped type, a
 * missing type or text that is not JSON.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The message center's rows are stored as JSON and typed again by MessageParser: 1 a comment,
 * 2 a like, 7 a mention; other types and broken JSON give no row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageParserTest {

    @Test
    public void typesPickTheItem() {
        // The keys differ from the field names: "comment" becomes content, "quote" quotedContent
        // and "plus_v" badgeType, so this row checks the mapping as well as the type.
        BaseItem comment = MessageParser.parseMessage("{\"msgid\":\"m3\",\"type\":1,\"comment_id\":\"c3\","
                + "\"docid\":\"d1\",\"comment\":\"Agreed\",\"quote\":\"Nice piece\",\"nickname\":\"Ann\",\"plus_v\":2}");
        assertTrue(comment instanceof CommentItem);
        CommentItem c = (CommentItem) comment;
        assertEquals("m3", c.msgId);
        assertEquals("c3", c.commentId);
        assertEquals("Agreed", c.content);
        assertEquals("Nice piece", c.quotedContent);
        assertEquals(2, c.badgeType);

        // Minimal rows are enough for types 2 and 7 because only the type picks the class; the
        // mention row also maps "image" to imageUrl.
        assertTrue(MessageParser.parseMessage("{\"type\":2,\"comment_id\":\"c4\"}") instanceof LikeItem);
        BaseItem mention = MessageParser.parseMessage("{\"type\":7,\"image\":\"http://img/1.png\"}");
        assertTrue(mention instanceof MentionItem);
        assertEquals("http://img/1.png", ((MentionItem) mention).imageUrl);
    }

    @Test
    public void unknownTypeOrBrokenJsonGivesNoItem() {
        assertNull(MessageParser.parseMessage("{\"type\":0}"));
        // A row without "type" is handled like an unknown type and also gives null.
        assertNull(MessageParser.parseMessage("{\"comment\":\"no type\"}"));
        assertNull(MessageParser.parseMessage("not json"));
    }
}
