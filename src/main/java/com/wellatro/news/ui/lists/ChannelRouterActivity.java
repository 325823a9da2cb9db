/*
 * Turns a channel into the right screen and finishes right after doing so. onCreate reads the
 * channel and its options from the intent, calls launch and shows a failure toast when nothing was
 * started. launch checks the channel in a fixed order: URL channels and web channels open a web
 * page, stock channels open a type-29 list, special channels open StockActivity, booked channels
 * open a type-1 list, and any other channel opens ContentListActivity with all options passed on.
 */
package com.wellatro.news.ui.lists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.stock.StockActivity;

import unnamed.ChannelCacheUtils;
import unnamed.ChannelInfo2;
import unnamed.CommonBusinessModule;
import unnamed.GlobalDataCache;
import unnamed.ToastUtils;

/**
 * 负责做频道跳转的管理
 *
 */
public class ChannelRouterActivity extends HipuBaseAppCompatActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras fall back to source type 0, not bookable and not external.
        boolean ret = false;
        if (intent != null) {
            ret =
                launch(this, (ChannelInfo2) intent.getSerializableExtra("channel"),
                    intent.getIntExtra("source_type", 0),
                    intent.getBooleanExtra("bookable", false),
                    intent.getBooleanExtra("fromExternal", false),
                    intent.getStringExtra("external_message"),
                    intent.getStringExtra("actionSource"));
        }
        if (!ret) {
            ToastUtils.showToastRes(R.string.load_channel_failed, false);
        }
        // The router finishes in every case, so it never stays on the back stack.
        finish();
    }

    /**
     * 启动频道跳转
     */
    public static boolean launch(Activity activity, ChannelInfo2 channel, int sourceType, boolean canBook, boolean fromExternal, String deepMessage, String actionSource) {
        boolean ret = false;
        if (channel != null) {
            if (!TextUtils.isEmpty(channel.url)) {
                String url = channel.url;
                // Appends the header parameter with the right separator, so "a?b=1" becomes
                // "a?b=1&header=2" and "a" becomes "a?header=2".
                if (url.contains("?")) {
                    url = url + "&header=2";
                } else {
                    url = url + "?header=2";
                }
                HipuWebViewActivity.launchActivity(activity, url,"transparent", null, null ,null, fromExternal, deepMessage);
                ret = true;
            } else if (ChannelInfo2.isWebChannel(channel)) {
                String url = ChannelCacheUtils.buildChannelShareUrl(channel);
                if (!TextUtils.isEmpty(url)) {
                    HipuWebViewActivity.launchActivity(activity, url,"transparent", null, null ,null, fromExternal, deepMessage);
                    ret = true;
                }
            } else if (ChannelInfo2.isStockChannel(channel)) {
                BookedChannelContentActivity.launch(activity, channel, 29);
                ret = true;
            } else if (ChannelInfo2.isSpecialChannel(channel)) {
                StockActivity.launchActivity(activity, channel);
                ret = true;
            } else if (GlobalDataCache.getInstance().getUserData().isChannelBooked(channel, CommonBusinessModule.getInstance().deviceToken)) {
                BookedChannelContentActivity.launch(activity, channel, 1);
                ret = true;
            } else {
                Intent intent = new Intent(activity, ContentListActivity.class);
                intent.putExtra("channel", channel);
                intent.putExtra("source_type", sourceType);
                intent.putExtra("bookable", canBook);
                intent.putExtra("fromExternal", fromExternal);
                intent.putExtra("deepMeassage", deepMessage);
                intent.putExtra("actionSource", actionSource);
                try {
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                    ret = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
}
