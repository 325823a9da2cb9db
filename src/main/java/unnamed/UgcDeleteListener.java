/*
 * Reports whether a delete succeeded, with the document id on success.
 */
package unnamed;

public interface UgcDeleteListener {
    void onSuccess(String docId);
    void onFail();
}
