package unnamed;

/**
 * Posted when the user has logged in from an audio page.
 */
public class AudioLoginEvent {
}
