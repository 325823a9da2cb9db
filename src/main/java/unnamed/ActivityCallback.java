/*
 * Lets an audio card ask its page to buy a paid audio.
 */
package unnamed;

/**
 * What an audio card asks of the page it is on: to buy a paid audio.
 */
public interface ActivityCallback {
    void toBuy(String docId, String referId, String title);
}
