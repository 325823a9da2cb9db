/*
 * Replays a stored PendingOperation as a request. The constructor takes the operation name and
 * full URL from it; non-empty postParams switch the request to a cacheable POST. writeBody sends
 * those params as the body, and parseResponse only logs the reply.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;

import org.json.JSONObject;

@NBSInstrumented
public class PendingOperationRequest extends ApiRequest {
  private static final String TAG = PendingOperationRequest.class.getSimpleName();
  PendingOperation operation = null;

  public PendingOperationRequest(PendingOperation operation, RequestCallback callback) {
    super(callback);
    this.apiName = "pending-operation";
    this.operation = operation;
    // The operation must be non-null, since its fields are read here.
    this.request = new BaseRequest(operation.operation);
    this.request.setFullUrl(operation.requestUrl);
    if(!TextUtils.isEmpty(this.operation.postParams)) {
      this.postMode = true;
      this.request.setMethod("POST");
      this.request.setCacheable(true);
    }
  }

  public PendingOperation getOperation() {
    return this.operation;
  }

  @Override
  protected void parseResponse(JSONObject response) {
    LogUtils.d2(TAG, "pending op response:\n" + (response instanceof JSONObject?NBSJSONObjectInstrumentation.toString(response):response.toString()));
  }

  @Override
  protected int writeBody(OutputStream stream) throws ExecutionLimitException {
    // Encodes postParams with the platform default charset and writes those bytes as the whole
    // request body.
    return this.writeBytes(stream, this.operation.postParams.getBytes());
  }
}
