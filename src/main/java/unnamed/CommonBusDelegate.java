package unnamed;

/**
 * The app's side of the common business module; AppConfig keeps it. No calls go through it yet.
 */
public class CommonBusDelegate {
}
