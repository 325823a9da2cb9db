/*
 * Turns audio cards, or one audio, into a flat play queue with a cursor over it. The cards
 * constructor flattens each card into its related audios, or into one entry built from the card
 * itself, and keeps owners parallel to audioList. getCurrentAudio rebuilds an AudioItem from the
 * entry at current, taking the rest of its fields from the owner card or from single. Navigation
 * only moves current, and updateEntry swaps newer card copies into both lists so later lookups see
 * them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * What AudioPlayerService plays: the audios of one or more audio cards in order, with the current
 * one. A card with related audios gives those; a card without gives its own audio. The first card
 * is the entry card, the one the user started from.
 */
public class PlayList {
    /**
     * Cards in the order given, and index 0 is what getEntryCard returns; it stays empty for a
     * list built from one audio.
     */
    private final List<AudioItem2> cards = new ArrayList<AudioItem2>();
    private final List<AudioItem2.AudioEntry> audioList = new ArrayList<AudioItem2.AudioEntry>();
    /**
     * For each entry of audioList, the card it came from; entries added later belong to the
     * entry card.
     */
    private final List<AudioItem2> owners = new ArrayList<AudioItem2>();
    /**
     * Index into audioList that is never range-checked, so it can sit outside the list, where
     * getCurrentAudio returns null.
     */
    private int current;
    /**
     * Set when the list starts from one audio rather than from cards: entries without a card
     * take its fields.
     */
    private AudioItem single;

    public PlayList(List<? extends AudioItem2> items, int position) {
        // Example: card A without related audios and card B with three give audioList [A', B1, B2,
        // B3] and owners [A, B, B, B], so position 2 selects B2.
        for (AudioItem2 card : items) {
            cards.add(card);
            if (card.relatedAudios == null || card.relatedAudios.isEmpty()) {
                audioList.add(new AudioItem2.AudioEntry(card.title, card.url, 0, card.audioSrc, card.audioId));
                owners.add(card);
            } else {
                for (AudioItem2.AudioEntry entry : card.relatedAudios) {
                    audioList.add(entry);
                    owners.add(card);
                }
            }
        }
        current = position;
    }

    /**
     * A list of one audio, as a card's play button starts it; related audios may follow it.
     */
    public PlayList(AudioItem audio) {
        single = audio;
        audioList.add(new AudioItem2.AudioEntry(audio.title, audio.url, 0, audio.sourceFrom, audio.audioAid));
        // A null owner is what makes getCurrentAudio fall back to single.
        owners.add(null);
        current = 0;
    }

    public AudioItem2 getEntryCard() {
        return cards.isEmpty() ? null : cards.get(0);
    }

    /**
     * The entries in play order; related audios fetched later are appended here.
     */
    public List<AudioItem2.AudioEntry> getAudioList() {
        return audioList;
    }

    /**
     * The audio to play now, or null when the position is outside the list.
     */
    public AudioItem getCurrentAudio() {
        if (current < 0 || current >= audioList.size()) {
            return null;
        }
        AudioItem2.AudioEntry entry = audioList.get(current);
        // Entries appended through getAudioList have no owner slot, so they fall back to the entry
        // card, which is null for a single-audio list.
        AudioItem2 card = current < owners.size() ? owners.get(current) : getEntryCard();
        AudioItem audio;
        if (card != null) {
            audio = new AudioItem(card, null);
        } else if (current == 0) {
            // The first entry is the start audio itself, returned unchanged, so the entry fields
            // below are not applied to it.
            return single;
        } else {
            // Later entries of a single-audio list get a fresh item with single's context fields;
            // title, URL and id come from the entry below.
            audio = new AudioItem();
            audio.docId = single.docId;
            audio.channelId = single.channelId;
            audio.logMeta = single.logMeta;
            audio.impId = single.impId;
            audio.sourceFrom = single.sourceFrom;
            audio.audioType = single.audioType;
            audio.paidColumn = single.paidColumn;
            audio.imageUrl = single.imageUrl;
        }
        audio.title = entry.title;
        audio.url = entry.url;
        // The URL doubles as the audio key.
        audio.audioKey = entry.url;
        audio.audioAid = entry.audioId;
        if (card != null) {
            // a paid album's entry plays only when free or bought; else the service asks to pay
            audio.accessible = entry.free || entry.purchased;
            audio.paidPrice = entry.amount;
            audio.paidChannelId = entry.rid;
            audio.paidColumnId = entry.rid;
        }
        return audio;
    }

    public boolean hasNext() {
        return current + 1 < audioList.size();
    }

    public void moveToNext() {
        // No bounds check is made here: hasNext tells whether the next index exists, and past the
        // end getCurrentAudio returns null.
        current++;
    }

    public boolean hasPrevious() {
        return current > 0;
    }

    public void moveToPrevious() {
        current--;
    }

    /**
     * Puts a newer copy of a card (same docId) in place of the old one.
     */
    public void updateEntry(AudioItem2 card) {
        // A card with a null docId never matches, and a new card whose docId is null replaces
        // nothing. Every match is replaced, not just the first.
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).docId != null && cards.get(i).docId.equals(card.docId)) {
                cards.set(i, card);
            }
        }
        for (int i = 0; i < owners.size(); i++) {
            if (owners.get(i) != null && owners.get(i).docId != null && owners.get(i).docId.equals(card.docId)) {
                owners.set(i, card);
            }
        }
    }
}
