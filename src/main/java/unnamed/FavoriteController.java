/*
 * Validates a favorite's text and submits it through AccountApi, showing a toast for the result:
 * empty or over-300-character content fails locally with no request, and the callback treats code
 * 0 as success and any other code or an error as failure.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class FavoriteController {

    public FavoriteController(Context context) {
    }

    public void submitFavorite(FavoriteData data) {
        // Reported before validation, so rejected attempts are counted too.
        UserActionReporter.reportFavoriteText();
        if (TextUtils.isEmpty(data.content)) {
            ToastUtils.showToast("收藏失败", true);
            return;
        }

        if (data.content.length() > 300) {
            ToastUtils.showToast("收藏失败, 字数太多了~", true);
            return;
        }

        AccountApi.addFavorite(data, new AccountApi.DnsCallback() {
            @Override
            public void onSuccess(int code, JSONObject json) {
                if (code == 0) {
                    ToastUtils.showToast("收藏成功!", true);
                } else {
                    ToastUtils.showToast("收藏失败!", false);
                }
            }

            @Override
            public void onError(int code) {
                ToastUtils.showToast("收藏失败!", false);
            }
        });
    }
}
