/*
 * A BindXiaomiTokenRequest subclass whose only addition is bindPush, which sends the request at
 * once; the callback given here receives the result.
 */
package unnamed;

/**
 * The request that binds this device's push token to the account; the server answers with the
 * push topics to subscribe to (see BindXiaomiTokenRequest).
 */
public class PushBinder extends BindXiaomiTokenRequest {

    public PushBinder(RequestCallback callback) {
        super(callback);
    }

    /** Sends the binding now. */
    public void bindPush() {
        dispatch();
    }
}
