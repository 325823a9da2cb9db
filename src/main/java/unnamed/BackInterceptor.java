/*
 * Contract with a single query that reports whether the implementer is currently enabled.
 */
package unnamed;

public interface BackInterceptor {
    boolean isEnabled();
}
