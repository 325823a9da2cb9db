package unnamed;

/**
 * Store of int and long values that is changed only through an Editor.
 */
public interface KeyValueStore {

    /**
     * Retrieve an {@code int} value.
     *
     * @param key Preference key.
     * @param defaultValue Default value returned if not set.
     * @return Preference value.
     */
    int getInt(String key, int defaultValue);

    /**
     * Retrieve a {@code long} value.
     *
     * @param key Preference key.
     * @param defaultValue Default value returned if not set.
     * @return Preference value.
     */
    long getLong(String key, long defaultValue);

    /**
     * Create a new Editor through which modifications can be made.
     *
     * @return Preferences Editor.
     */
    Editor edit();

    /**
     * Callback invoked when a value was changed.
     */
    interface OnChangeListener {

        /**
         * Called when a value was changed.
         *
         * @param store {@link KeyValueStore} that changed
         * @param key Key of the changed value
         */
        void onChanged(KeyValueStore store, String key);
    }


    /**
     * Interface used for modifying values in a {@link KeyValueStore}. Changes are written back
     * when {@link #commit} is called.
     */
    public interface Editor {

        /**
         * Set an {@code int} value.
         *
         * @param key The name of the preference to modify.
         * @param value The new value for the preference.
         * @return Returns a reference to the same Editor object, so you can chain
         */
        Editor putInt(String key, int value);

        /**
         * Set a {@code long} value.
         *
         * @param key The name of the preference to modify.
         * @param value The new value for the preference.
         * @return Returns a reference to the same Editor object, so you can chain
         */
        Editor putLong(String key, long value);

        /**
         * Write the changes back to the {@link KeyValueStore}.
         *
         * @return Returns true if the new values were successfully written.
         */
        boolean commit();

        /**
         * Remove all values.
         *
         * @return Returns a reference to the same Editor object, so you can chain
         */
        Editor clear();
    }
}
