/*
 * A toolbar fragment that, on creation, copies two tokens from the CommonBusinessModule singleton:
 * accountName gets its deviceToken and token gets its pushToken.
 */
package unnamed;

import android.os.Bundle;

public class ContentFragment extends BaseToolbarFragment {
    protected String title = "undefined";
    public String accountName=null;
    public String token=null;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountName = CommonBusinessModule.getInstance().deviceToken;
        token = CommonBusinessModule.getInstance().pushToken;
    }
}
