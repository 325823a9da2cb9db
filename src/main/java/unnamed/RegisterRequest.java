/*
 * Registers an account through user/register, reusing AccountRequest and adding the hashed device
 * id as a parameter.
 */
package unnamed;

/**
 * register request
 */
public class RegisterRequest extends AccountRequest {
    @SuppressWarnings("unused")
    private static final String TAG = RegisterRequest.class.getSimpleName();

    public RegisterRequest(RequestCallback requestCallback) {
        super(requestCallback);

        request.setPath("user/register");
        request.putParam("deviceId", DeviceIdentity.getHashedImei());
        apiName = "register";
    }
}
