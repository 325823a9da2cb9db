/*
 * Serves only as a namespace for DataListener, a callback that reports saved user data and parses
 * channel groups from JSON; it has no state.
 */
package unnamed;

/**
 * Holds the listener type that CommonBusinessModule keeps for the user's data.
 */
public class Permission {

    public interface DataListener {
        /** The user's data (DataManager) was written to storage. */
        void onDataSaved();

        /** Parses the user's channel groups from the "user_channels" JSON of the user info. */
        java.util.LinkedList<ChannelGroup> parseChannelGroups(String json);
    }
}
