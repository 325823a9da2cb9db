package unnamed;

/**
 * The news of one editors' topic.
 */
public class EditorTopicDataSource extends DataSource {
}
