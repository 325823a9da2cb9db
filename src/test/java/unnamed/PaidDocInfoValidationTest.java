/*
 * Parses tip data with Gson into PaidDocInfo and checks FieldValidator.isValid: the full record
 * passes, while the same record without mediaId, or a null object, fails.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * PayFeeActivity opens only with tip data whose required fields (@Expose) all came from the
 * server; anything missing closes the screen before a payment can start.
 */
public class PaidDocInfoValidationTest {

    /**
     * FULL holds every field; the refusal test removes the mediaId pair together with its trailing
     * comma, so the JSON stays well formed.
     */
    private static final String FULL = "{\"docid\":\"doc001\",\"mediaId\":\"m12\",\"target_avatar\":\"a.png\","
            + "\"target_nickname\":\"Ann\",\"target_avatar_plus_v\":1,\"doc_title\":\"Socks\",\"doc_publish_time\":\"2026-12-01\"}";

    @Test
    public void completeTipDataIsAccepted() {
        PaidDocInfo info = new Gson().fromJson(FULL, PaidDocInfo.class);
        assertTrue(FieldValidator.isValid(info, false));
    }

    @Test
    public void tipDataWithoutTheRecipientIsRefused() {
        PaidDocInfo info = new Gson().fromJson(FULL.replace("\"mediaId\":\"m12\",", ""), PaidDocInfo.class);
        assertFalse(FieldValidator.isValid(info, false));
        assertFalse(FieldValidator.isValid(null, false));
    }
}
