/*
 * Shows a grid of apps that can take an ACTION_SEND of the requested MIME type, plus in-app
 * favorite and report entries, for one news item passed in the launching intent. onCreate reads
 * the item, channel and favorite flag, and closes at once if no item was sent. A tap either shares
 * through ShareActionHelper and logs it, or picks an in-app entry. Every tap then returns the
 * chosen activity and package to the caller and closes with a slide-down animation.
 */
package com.wellatro.design.util;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.wellatro.design.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ShareAppAdapter;
import unnamed.ShareActionHelper;
import unnamed.NewsData;
import unnamed.Analytics;

public class ShareAppPicker extends HipuBaseAppCompatActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = ShareAppPicker.class.getSimpleName();

    private GridView gridView = null;
    private NewsData newsData;
    private String channelId; 
    // 是否可以举报
    private boolean reportEnabled = HipuApplication.getInstance().reportEnabled;
    // 收藏
    private boolean favorited = false;
    private BaseAdapter adapter = null;

    /**
     * Returns the report flag, which each instance copies from the application when it is
     * constructed.
     */
    public static boolean isReportEnabled(ShareAppPicker picker) {
        return picker.reportEnabled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (HipuApplication.getInstance().nightMode) {
            setContentView(R.layout.share_app_picker_layout_night);
        } else {
            setContentView(R.layout.share_app_picker_layout);
        }

        gridView = (GridView) findViewById(R.id.gridView1);

        Intent intent = getIntent();
        String mimeType = intent.getStringExtra("content_type");
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "text/*";
        }
        favorited = intent.getBooleanExtra("favoritedDoc", false);

        // 新闻数据
        newsData = (NewsData) intent.getSerializableExtra("newsData");
        // With no item there is nothing to share, so the return skips the rest of setup.
        if (newsData == null) {
            finish();
            return;
        }
        // For type 10 the content is wrapped as a JSON object under "content" in extraJson; a JSON
        // failure is only printed and leaves extraJson as it was.
        if (newsData.type == 10) {
            try {
                JSONObject jObj = new JSONObject();
                jObj.put("content", newsData.content);
                newsData.extraJson = jObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 频道id
        channelId = intent.getStringExtra("channelId");
        // A missing channel extra falls back to the item's default channel.
        if (channelId == null) {
            channelId = newsData.defaultChannelId;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);
        share.putExtra(Intent.EXTRA_TEXT, "share");
        adapter = new ShareAppAdapter(this, this, share);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView arg0, View view, int position, long id) {
        // Views without a ResolveInfo tag are in-app entries. When reporting is on, only the last
        // position is report; for example, with 8 items, position 7 reports and any other untagged
        // view means favorite.
        ResolveInfo info = (ResolveInfo) view.getTag();
        Intent i = new Intent();
        if (info == null) {
            if (reportEnabled && position == adapter.getCount() - 1) {
                i.putExtra("activity", "hipu_report");
                i.putExtra("package", "com.wellatro.design");
            } else {
                i.putExtra("activity", "hipu_favorite");
                i.putExtra("package", "com.wellatro.design");
            }
        } else {
            i.putExtra("activity", info.activityInfo.name);
            i.putExtra("package", info.activityInfo.packageName);

            // 分享
            try {
                // A failure in sharing or logging shows a toast, but the result is still set and
                // the picker still closes.
                ShareActionHelper.share(this, newsData, channelId, info.activityInfo.packageName, info.activityInfo.name, null);
                // 分享日志
                Analytics.logShare(this, newsData.docId, channelId, null, info.activityInfo.packageName, newsData.source);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ShareAppPicker.this, R.string.operation_fail, Toast.LENGTH_SHORT).show();
            }
        }

        // The result is always RESULT_OK, so the caller tells the choices apart only by the
        // "activity" and "package" extras.
        setResult(RESULT_OK, i);

        finish();
        // Uses the same exit animation as onBackPressed.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
    }
}
