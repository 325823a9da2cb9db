/*
 * A RequestCallback that ignores both cancellations and responses.
 */
package unnamed;

final class EmptyRequestCallback implements RequestCallback {
    
    EmptyRequestCallback() {
    }
    
    @Override
    public void onCancel() {}
    
    @Override
    public void onResponse(RequestResult result) {}
}
