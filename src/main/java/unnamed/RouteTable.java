/*
 * Turns the route object into rules and finds the local path for a url. The first matching rule
 * wins, so rules are tried in the order the object's keys were iterated.
 */
package unnamed;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * One rule of the web app's "route" table: page urls matching the pattern (a regular expression
 * over the whole url) are served from the local path, which may use the pattern's groups ($1...).
 */
public class RouteTable {
    public final Pattern pattern;
    public final String path;

    public RouteTable(Pattern pattern, String path) {
        this.pattern = pattern;
        this.path = path;
    }

    /** The rules of a route object ({pattern: path, ...}); rules that don't parse are skipped. */
    public static List<RouteTable> parseRules(JSONObject route) {
        if (route == null) {
            return Collections.emptyList();
        }
        List<RouteTable> rules = new ArrayList<RouteTable>();
        for (Iterator<String> it = route.keys(); it.hasNext(); ) {
            String key = it.next();
            String path = route.optString(key);
            // A key whose value is empty gives no rule; optString also yields a non-string value
            // in its text form.
            if (path.length() == 0) {
                continue;
            }
            try {
                // A key that is not a valid regular expression is dropped, and the other rules are
                // still read.
                rules.add(new RouteTable(Pattern.compile(key), path));
            } catch (PatternSyntaxException e) {
            }
        }
        return rules;
    }

    /** The local path of the first rule matching the url, or null when none does. */
    public static String resolvePath(String url, List<RouteTable> rules) {
        if (url == null || rules == null) {
            return null;
        }
        for (RouteTable rule : rules) {
            java.util.regex.Matcher m = rule.pattern.matcher(url);
            if (m.matches()) {
                return m.replaceFirst(rule.path);
            }
        }
        return null;
    }
}
