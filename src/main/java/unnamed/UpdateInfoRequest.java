/*
 * Reuses AccountRequest but points it at the user/update-info path.
 */
package unnamed;

/**
 * update user information request
 */
public class UpdateInfoRequest extends AccountRequest {
    private static final String TAG = UpdateInfoRequest.class.getSimpleName();

    public UpdateInfoRequest(RequestCallback requestCallback) {
        super(requestCallback);
        request.setPath("user/update-info");
        apiName = "update-info";
    }
}
