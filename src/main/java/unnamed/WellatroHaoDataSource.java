package unnamed;

/**
 * The news of the media accounts the user follows.
 */
public class WellatroHaoDataSource extends DataSource {
}
