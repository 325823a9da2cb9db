/*
 * Posts a protobuf-nano quote request to a fixed summary endpoint and keeps the parsed QuoteResult
 * for the caller. The constructor fixes the URL and POST mode. writeBody then serialises
 * requestBody into the request stream, and readResponse parses the whole reply into response2,
 * which getQuoteResult returns afterwards. parseResponse does nothing, so the result comes only
 * from readResponse.
 */
package unnamed;

import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

public class QuoteTask extends ApiRequest {
    QuoteModels.QuoteRequest requestBody;
    QuoteModels.QuoteResult response2;
    public QuoteTask(QuoteModels.QuoteRequest requestBody, RequestCallback callback) {
        super(callback);
        this.requestBody = requestBody;
        request = new BaseRequest("");
        request.setFullUrl("http://sjhq.itougu.jrj.com.cn/hq/summary");
        request.setMethod("POST");
        postMode = true;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {

    }

    @Override
    protected int writeBody(OutputStream outputStream) throws ExecutionLimitException {
        try {
            // A null body writes nothing, so the POST is sent empty; a write error is printed and
            // swallowed, not rethrown.
            if (requestBody != null) {
                outputStream.write(MessageNano.toByteArray(requestBody));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    protected void readResponse(InputStream inputStream) throws ApiStatusException {
        try {
            // If reading or parsing throws, response2 keeps its previous value, null on first use,
            // so callers of getQuoteResult must check.
            BufferedSource byteStream = Okio.buffer(Okio.source(inputStream));
            response2 = QuoteModels.QuoteResult.parseFrom(byteStream.readByteArray());
            // Closing the buffered source also closes the wrapped input stream.
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public QuoteModels.QuoteResult getQuoteResult() {
        return response2;
    }
}
