/*
 * Single-callback interface; the boolean gives the mode just entered.
 */
package unnamed;

/**
 * Told when the list a data source feeds switches in or out of editor mode.
 */
public interface DataSourceListener {
    void onEditorModeChanged(boolean isEditorModeNow);
}
