/*
 * Holds two public flags on a DataSource: editorTopicEnabled starts true and edited starts false.
 */
package unnamed;

/**
 * A channel list that may show the editors' hot topic card; edited is set once the user changed it.
 */
public class EditorDataSource extends DataSource {
    public boolean editorTopicEnabled = true;
    public boolean edited;
}
