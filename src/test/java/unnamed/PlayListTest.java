/*
 * Checks the order in which PlayList walks audios: from a card with related audios it starts at
 * the given index and steps through them, from a single item it plays related entries appended
 * later, and from cards without related audios it uses the cards themselves. card() builds an
 * AudioItem2 with a title, a URL and the requested number of related entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * The order AudioPlayerService plays in: a card's related audios one after another, then what the
 * related fetch appends.
 */
public class PlayListTest {

    static AudioItem2 card(String docId, int related) {
        AudioItem2 card = new AudioItem2();
        card.docId = docId;
        card.title = "card " + docId;
        card.url = "http://127.0.0.1:9/" + docId + ".mp3";
        for (int i = 0; i < related; i++) {
            // Each related entry gets the title "part i", the card's URL with "?i" appended and an
            // id of docId plus i, so part 1 of d1 has id "d11".
            card.relatedAudios.add(new AudioItem2.AudioEntry("part " + i, card.url + "?" + i, i, "fm", docId + i));
        }
        return card;
    }

    @Test
    public void aCardPlaysItsAudiosInOrderFromThePosition() {
        // Position 1 selects the second related audio, part 1, and the returned audio keeps the
        // card's docId.
        PlayList list = new PlayList(Collections.singletonList(card("d1", 3)), 1);
        AudioItem audio = list.getCurrentAudio();
        assertEquals("part 1", audio.title);
        assertEquals("d1", audio.docId);
        assertTrue(list.hasNext());
        list.moveToNext();
        assertEquals("part 2", list.getCurrentAudio().title);
        assertFalse(list.hasNext());
        list.moveToPrevious();
        // Two steps back from part 2 reach part 0, the first entry, where hasPrevious turns false.
        list.moveToPrevious();
        assertEquals("part 0", list.getCurrentAudio().title);
        assertFalse(list.hasPrevious());
    }

    @Test
    public void relatedAudiosAppendedLaterArePlayedAfterTheList() {
        AudioItem single = new AudioItem(card("d2", 0), null);
        PlayList list = new PlayList(single);
        assertEquals(single, list.getCurrentAudio());
        assertFalse(list.hasNext());

        // The entry is added to the list getAudioList returns, and moveToNext then reaches it, so
        // that list is the one PlayList walks.
        list.getAudioList().add(new AudioItem2.AudioEntry("more", "http://127.0.0.1:9/more.mp3", 1, "fm", "m1"));
        list.moveToNext();
        AudioItem next = list.getCurrentAudio();
        assertEquals("more", next.title);
        assertEquals("d2", next.docId);
    }

    @Test
    public void cardsWithoutRelatedAudiosPlayTheirOwnAndAPositionOutsideGivesNothing() {
        // Position 1 here picks card b, while getEntryCard still returns the first card, a.
        PlayList list = new PlayList(Arrays.asList(card("a", 0), card("b", 0)), 1);
        assertEquals("card b", list.getCurrentAudio().title);
        assertEquals("a", list.getEntryCard().docId);
        list.moveToNext();
        // Moving past the last card gives null rather than wrapping around or throwing.
        assertNull(list.getCurrentAudio());
    }
}
