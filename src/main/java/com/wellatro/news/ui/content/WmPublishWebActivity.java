/*
 * Hosts a publishing web page and connects image picking to it. onActivityResult resolves the
 * picked item to a file path, and uploadImage compresses it with BitmapBlurUtil (1080 and
 * uploadSize) and sends it through ImageUploader. Each upload callback builds a javascript: URL
 * and loads it on the UI thread, so the page receives start, finish or cancel through
 * window.wellatro handlers. The single uploadTask field holds the running upload; the callbacks
 * clear it and onDestroy cancels it.
 */
package com.wellatro.news.ui.content;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.wellatro.news.R;
import com.wellatro.nightmode.widget.YdImageButton;

import org.json.JSONObject;

import unnamed.BitmapBlurUtil;
import unnamed.FileUploadTask;
import unnamed.ImageUploader;
import unnamed.Logger;
import unnamed.ToastUtils;

/**
 * Web page for publishing. It lets the user pick a picture, compresses it, uploads it and reports
 * progress to the page through window.wellatro callbacks.
 */
public class WmPublishWebActivity extends HipuWebViewActivity {
    /**
     * Only results carrying this request code are handled in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_PICTURE = 257;
    private ImageUploader uploadTask = null;
    private long uploadSize;

    /**
     * Passes the page address in the "url" extra and asks for a transparent toolbar.
     */
    public static void launchActivity(Context context, String url) {
        Intent intent = new Intent(context, WmPublishWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("webview_toolbar_type", "transparent");
        context.startActivity(intent);
    }

    protected boolean useDefaultMenu() {
        return false;
    }

    protected boolean useDefaultLayout() {
        return false;
    }

    @Override
    protected boolean implementTranslucentBarBaseOnBaseActivity() {
        return false;
    }

    @Override
    public int getThemeResId(boolean nightMode) {
        return nightMode ? R.style.WeMediaWeb_night : R.style.WeMediaWeb_day;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_PICTURE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // content URIs are resolved through the media store's DATA column to a
                        // filesystem path, file URIs already carry the path, and other schemes are
                        // ignored.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        String scheme = uri.getScheme();
                        if ("content".equals(scheme)) {
                            Cursor cursor = getContentResolver().query(uri, proj, null, null,
                                    null);
                            if (cursor != null) {
                                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                // A missing column or an empty cursor means no upload and no page
                                // callback.
                                if (columnIndex != -1 && cursor.moveToFirst()) {
                                    String filePath = cursor.getString(columnIndex);
                                    cursor.close();
                                    uploadImage(filePath);
                                }
                            }
                        } else if ("file".equals(scheme)) {
                            uploadImage(uri.getPath());
                        }
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Calls the page's cancel callback. The window.wellatro guard makes the script do
                // nothing when the bridge object is absent, and void(0) keeps loadUrl from
                // replacing the page.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webFragment.getWebView()
                                .loadUrl("javascript:window.wellatro && window.wellatro.HB_onCancelUploadImage();void(0);");
                    }
                });
            }
        }
    }

    private void uploadImage(String fileName) {
        // An empty path after compression means the picture could not be read; the user sees a
        // toast and the page gets no callback.
        String destFile = BitmapBlurUtil.compressImageFile(fileName, 1080, uploadSize);
        final WebView webView = webFragment.getWebView();
        if (!TextUtils.isEmpty(destFile)) {
            uploadTask = new ImageUploader(destFile, new FileUploadTask.UploadListener() {
                @Override
                public String onStart(FileUploadTask task, String info) {
                    // The current time in milliseconds serves as the task id; onStart returns it,
                    // and the page receives it here first.
                    String taskId = String.valueOf(System.currentTimeMillis());
                    final StringBuilder sb = new StringBuilder();
                    sb.append("javascript:window.wellatro && window.wellatro.HB_onStartUploadImage(");
                    sb.append("\"").append(taskId).append("\"");
                    sb.append(");void(0);");
                    // Every loadUrl is wrapped in runOnUiThread because the uploader callbacks may
                    // arrive off the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(sb.toString());
                        }
                    });
                    return taskId;
                }

                @Override
                public void onProgress(String taskId, int percent) {
                }

                @Override
                public void onSuccess(FileUploadTask task, String taskId, String msg) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("javascript:window.wellatro && window.wellatro.HB_onFinishUploadImage(");
                    // the result is quoted and escaped as a JavaScript string literal
                    sb.append("\"").append(taskId).append("\",").append(JSONObject.quote(msg));
                    sb.append(");void(0);");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(sb.toString());
                        }
                    });
                    // Clearing the field leaves onDestroy nothing to cancel.
                    uploadTask = null;
                }

                @Override
                public void onError(FileUploadTask task, String taskId, int errorCode, String msg) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("javascript:window.wellatro && window.wellatro.HB_onFinishUploadImage(");
                    // Errors reuse the finish handler with an empty second argument, so the page
                    // tells failure from success by that empty string.
                    sb.append("\"").append(taskId).append("\",\"\"");
                    sb.append(");void(0);");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(sb.toString());
                        }
                    });
                    uploadTask = null;
                }
            });

            uploadTask.dispatch();
        } else {
            ToastUtils.showToast("图片无法读取!", false);
            Logger.log("pic file path is empty after compress!");
        }
    }

    @Override
    protected void onDestroy() {
        // An upload still running when the activity is destroyed is cancelled first.
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        super.onDestroy();
    }

    public void setUploadSize(long uploadSize) {
        this.uploadSize = uploadSize;
    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default of 512 KiB (524288 bytes), set after super.onCreate; a setUploadSize call made
        // before this point is overwritten.
        uploadSize = 512 * 1024;// 512k
        // Requires the layout to contain btnBack as a YdImageButton, or the cast fails.
        YdImageButton backBtn = (YdImageButton) findViewById(R.id.btnBack);
        backBtn.setImageResource(R.drawable.wm_big_back);
    }

}
