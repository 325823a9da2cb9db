/*
 * Reports the base URL that BaseRequest currently uses, for display on test screens.
 */
package unnamed;

/**
 * The API server the app talks to, for the test screens.
 */
public class ApiConfig {
    public static String getCurrentApi() {
        return BaseRequest.getApiBaseUrl();
    }
}
