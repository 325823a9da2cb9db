/*
 * Reports an outcome: onSuccess with a value, or onFailure with none.
 */
package unnamed;

public interface ResultCallback<T> {
    void onSuccess(T t);
    void onFailure();
}
