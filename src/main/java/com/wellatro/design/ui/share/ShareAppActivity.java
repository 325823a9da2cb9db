/*
 * Shows a grid of share destinations for one news item and carries out whichever destination the
 * user taps. onCreate reads the item, channel id, image URL and flags from the launching intent,
 * filling gaps from the item's own fields, then binds the grid. A tap goes through onItemClick
 * into share. share either opens an editor screen, calls a ShareActionHelper method, or returns a
 * like/unlike label to the caller. Every path that closes the activity uses the same
 * hold/slide-out-to-bottom transition, and the static accessors let other classes read or set the
 * private share state.
 */
package com.wellatro.design.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellatro.news.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NewsData;
import unnamed.ShareActionHelper;
import unnamed.ShareTarget;
import unnamed.ShareTargetAdapter;
import unnamed.Analytics;

public class ShareAppActivity extends HipuBaseAppCompatActivity implements OnItemClickListener {
  private static final String TAG = ShareAppActivity.class.getSimpleName();
  GridView gridView = null;
  ShareTargetAdapter adapter = null;
  View rootView = null;
  private ShareTarget shareTarget = null;
  private NewsData newsItem = null;
  private boolean shareImage = false;
  private String imageUrl = null;
  private String channelId = null;
  private boolean showLikeButton;
  private boolean isLike;

  /**
   * Stores the target on the given activity and returns that same target so a caller can use it
   * inline; onItemClick compares later taps against this stored value.
   */
  public static ShareTarget setShareTarget(ShareAppActivity activity, ShareTarget target) {
    activity.shareTarget = target;
    return target;
  }

  public static boolean isShareImage(ShareAppActivity activity) {
    return activity.shareImage;
  }

  public static boolean isShowLikeButton(ShareAppActivity activity) {
    return activity.showLikeButton;
  }

  public static boolean isLike(ShareAppActivity activity) {
    return activity.isLike;
  }

  public static ShareTarget getShareTarget(ShareAppActivity activity) {
    return activity.shareTarget;
  }

  private void share(ShareTarget target) {
    // Like and unlike are not real destinations. Their label goes back to the caller in the "name"
    // extra, and the early return skips the generic setResult below, which would otherwise replace
    // this intent with an empty result.
    if (target == ShareTarget.SHARE_LIKE || target == ShareTarget.SHARE_UNLIKE) {
      Intent intent = new Intent();
      intent.putExtra("name", target.label);
      setResult(RESULT_OK, intent);
      finish();
      overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
      return;
    }
    switch (target) {
      case WEIBO:
        Intent intent2 = new Intent(ShareAppActivity.this, WeiboEditActivity.class);
        // The "target" extra is 0 here and 2 in the TENCENT_WEIBO branch; that value is the only
        // difference between the two editor launches.
        intent2.putExtra("target", 0);
        intent2.putExtra("newsData", newsItem);
        if (imageUrl != null)
          intent2.putExtra("imageUrl", imageUrl);

        // A new random UUID is stored on the application object before every editor launch.
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().setUuid(uuid);
        startActivity(intent2);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        break;
      case QQ:
        ShareActionHelper.shareToQQ(this, newsItem, channelId, imageUrl);
        break;
      case QQ_ZONE:
        ShareActionHelper.shareToQZone(this, newsItem, channelId, imageUrl);
        break;
      case TENCENT_WEIBO:
        Intent intent3 = new Intent(ShareAppActivity.this, WeiboEditActivity.class);
        intent3.putExtra("target", 2);
        intent3.putExtra("newsData", newsItem);
        if (imageUrl != null)
          intent3.putExtra("imageUrl", imageUrl);

        String uuid1 = UUID.randomUUID().toString();
        HipuApplication.getInstance().setUuid(uuid1);
        startActivity(intent3);
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
        break;
      // EVERNOTE does no sharing here, but it still drops through to the RESULT_OK and finish
      // after the switch.
      case EVERNOTE:
        break;
      case YOUDAO:
        // The resolved imageUrl is passed only when shareImage is set. Otherwise null is passed,
        // even if onCreate found an image URL on the item.
        if (shareImage)
          ShareActionHelper.shareToYoudao(this, newsItem, imageUrl);
        else
          ShareActionHelper.shareToYoudao(this, newsItem, null);

        Analytics.onShare(this, newsItem.docId, this.channelId,
                null, target.label,
                newsItem.logMeta);
        break;
      case MAIL:
        if (shareImage)
          ShareActionHelper.shareImageByMail(this, newsItem, imageUrl);
        else
          ShareActionHelper.shareTextByMail(this, newsItem);
        Analytics.onShare(this, newsItem.docId, this.channelId,
              null, target.label,
              newsItem.logMeta);
        break;
      case SHARE_LINK:
        if (shareImage) {
          ShareActionHelper.copyLink(this, newsItem, imageUrl);
        } else {
          ShareActionHelper.copyLink(this, newsItem, null);
        }
        // These two copy cases log target.packageName, where YOUDAO and MAIL log target.label.
        Analytics.onShare(this, newsItem.docId, this.channelId,
              null, target.packageName,
              newsItem.logMeta);
        break;
      case SHARE_CONTENT:
        ShareActionHelper.copyContent(this, newsItem);
        Analytics.onShare(this, newsItem.docId, this.channelId,
              null, target.packageName,
              newsItem.logMeta);
        break;

      default:
        // Any exception from shareToApp is caught so the activity still closes. Because onShare
        // comes after the throwing call, a failed share is not logged.
        try {
          if (shareImage) {
            ShareActionHelper.shareToApp(this, newsItem, channelId, target.packageName, target.className, imageUrl);
          } else {
            ShareActionHelper.shareToApp(this, newsItem, channelId, target.packageName, target.className, null);
          }
          Analytics.onShare(this, newsItem.docId, this.channelId,
                null, target.packageName,
                newsItem.logMeta);
        } catch (Exception ex) {
          ex.printStackTrace();
          Toast.makeText(this, R.string.operation_fail, Toast.LENGTH_SHORT).show();
        }
        break;
    }

    // Every target except like/unlike reaches this line, including the failure path, so the caller
    // gets RESULT_OK even after the failure toast.
    setResult(RESULT_OK);
    finish();
    overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
  }

  public void onCancel(View view) {
    finish();
    overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    useDefaultTheme = false;
    if (app.nightMode) {
      setContentView(R.layout.share_app_view_layout_night);
    } else {
      setContentView(R.layout.share_app_view_layout);
    }

    Intent intent = getIntent();
    newsItem = (NewsData) intent.getSerializableExtra("newsData");
    // With no news item there is nothing to share, so the activity closes; returning here keeps
    // the grid from being wired to a null item.
    if (newsItem == null) {
      finish();
      return;
    }
    // For items whose type is 10, the plain content is wrapped as {"content": ...} and stored in
    // contentJson. A JSON failure is only printed and leaves contentJson unchanged.
    if (newsItem.type == 10) {
      try {
        JSONObject obj = new JSONObject();
        obj.put("content", newsItem.content);
        newsItem.contentJson = obj.toString();
      } catch (JSONException ex) {
        ex.printStackTrace();
      }
    }
    showLikeButton = intent.getBooleanExtra("showLikeButton", false);
    isLike = intent.getBooleanExtra("isLike", false);

    // Intent extras take priority and the news item's fields are the fallback. For example, with
    // no "channelId" extra, newsItem.channelId is used.
    channelId = intent.getStringExtra("channelId");
    if (channelId == null)
      channelId = newsItem.channelId;

    shareImage = intent.getBooleanExtra("shareImage", false);
    imageUrl = intent.getStringExtra("imageUrl");
    if (imageUrl == null)
      imageUrl = newsItem.imageUrl;

    this.gridView = (GridView) findViewById(R.id.appGridView);

    rootView = findViewById(R.id.rootView);


      adapter = new ShareTargetAdapter(this);

      gridView.setAdapter(adapter);
      this.gridView.setOnItemClickListener(this);

      Analytics.onEvent(this, "PageSharePicker");
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    ShareTarget target = adapter.getTarget(position);
    // Only when the tapped target matches the one stored through setShareTarget is the cell icon
    // switched to the like or unlike drawable. share then runs and closes the activity.
    if(target == shareTarget && view != null){
      ImageView imageView = (ImageView) view.findViewById(R.id.appIcon);
      if(imageView != null){
        if(shareTarget == ShareTarget.SHARE_LIKE){
          imageView.setImageResource(R.drawable.share_like);
        } else if(shareTarget == ShareTarget.SHARE_UNLIKE){
          imageView.setImageResource(R.drawable.share_unlike);
        }
      }
    }
    share(target);
  }
}
