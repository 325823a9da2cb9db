package unnamed;

/**
 * Holds the listener type that CommonBusinessModule keeps for the user's data.
 */
public class Permission {

    public interface DataListener {
        /** The user's data (DataManager) was written to storage. */
        void onDataSaved();
    }
}
