/*
 * Holds a patch's version and download URL, which TinkerUtil reads before downloading.
 */
package unnamed;

public class TinkerInfo {

    public String version;
    public String url;

}
