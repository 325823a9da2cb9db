/*
 * Shows one GIF full screen. onCreate reads the URL, size, direct flag and news item from the
 * intent, then loadGif shows the cached file if one exists at the path derived from URL and size.
 * Otherwise it starts GifLoadTask, which updates the circular progress and posts showGif when it
 * finishes. showGif decodes the file at gifPath, sizes the view to fit the screen and starts the
 * animation. Saving copies that file into DCIM once storage permission for request code 4011 is
 * granted, sharing opens a popup for the news item, and a tap on the background closes the screen.
 */
package com.wellatro.news.ui.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.BaseActivity;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.widgets.progress.CircleProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.RejectedExecutionException;

import pl.droidsonroids.gif.GifImageView;

import unnamed.NewsItem;
import unnamed.ArticleItem2;
import unnamed.BaseAsyncTask;
import unnamed.ThreadPoolManager;
import unnamed.ImageFormat;
import unnamed.ImageDownloadManager;
import unnamed.ImageCache;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.ArticleShareContent;
import unnamed.SharePopup;
import unnamed.ToastUtils;
import unnamed.ScreenUtil;
import unnamed.LogUtils;
import unnamed.PermissionDeniedAnnotation;
import unnamed.PermissionGrantedAnnotation;
import unnamed.GifDrawable;

@NBSInstrumented
public class GifPlayerActivity extends HipuBaseAppCompatActivity implements View.OnClickListener  {

    GifImageView gifView = null;
    ImageButton playButton = null;
    String gifUrl = null;
    String gifPath = null;
    CircleProgress progressView = null;
    TextView parseProgressText = null;
    int gifSize;
    /**
     * Stays true when the intent has no "isDirect" extra.
     */
    boolean isDirect = true;
    GifPlayerActivity.GifLoadTask loadTask = null;
    ArticleItem2 news = null;
    boolean exiting = false;

    boolean gifFileExists = false;

    String parsingHint = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageEnumId = 28;
        pageTag = "pageGifPlayer";


        setContentView(R.layout.gif_player_layout);
        findViewById(R.id.toolbar_container).setBackgroundColor(0xff000000);
        gifView = (GifImageView) findViewById(R.id.gif);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        progressView = (CircleProgress)findViewById(R.id.progress);
        parseProgressText = (TextView)findViewById(R.id.parseProgress);
        findViewById(R.id.rootView).setOnClickListener(this);
        playButton.setOnClickListener(this);

        if(getIntent() != null) {
            Intent intent = getIntent();
            gifUrl = intent.getStringExtra("gif_url");
            gifSize = intent.getIntExtra("size", 6);
            isDirect = intent.getBooleanExtra("isDirect", isDirect);
            // The extra is cast to ArticleItem2, so launch must be given an ArticleItem2 or null.
            news = (ArticleItem2) intent.getSerializableExtra("news");

        }
        loadGif();

        UserActionReporter.reportValues3001(this.getPageEnumid(), (ContentValues) null);
    }

    @Override
    public void onClick(View v) {
        // Every branch calls the exit hook exactly once, which is why the background branch
        // returns right after its own call.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if(v.getId() == R.id.rootView) {
            onBack(null);
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        else if(v.getId() == R.id.btnPlay) {
            showGif();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_navibar_bg_status_bar_layout;
    }

    @Override
    protected boolean isCustomToolbar() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exiting = true;
        overridePendingTransition(0, R.anim.fade_out);

    }

    private String buildGifUrl() {
        String u = null;
        try {
            // If building the URL throws, the error is logged and null is returned, and loadGif
            // still passes that null to the task.
            u = ImageDownloadManager.buildRequestUrl(gifUrl, ImageFormat.GIF, gifSize, null, isDirect);
        } catch (Exception e) {
            Log.e("GifPlayerActivity", "generateUrl: " + gifUrl, e);
        }
        return u;
    }
    private void loadGif() {
        parsingHint = getString(R.string.parsing_in_progress);
        progressView.setVisibility(View.VISIBLE);
        String u = buildGifUrl();
        // The path comes from the original URL and size, not from the built request URL, so the
        // cache lookup and the download target are the same file.
        gifPath = ImageCache.getImagePath(gifUrl, gifSize);
        LogUtils.log("GifPlayerActivity", "gif file: " + gifPath);
        try {
            File gifFile = new File(gifPath);
            // A cached file is shown at once and no download starts. A null path makes the File
            // constructor throw, and that falls through to the download.
            if(gifFile.exists()) {
                gifFileExists = true;
                showGif();
                return;
            }
        } catch(Exception e) {
        }

        loadTask = new GifLoadTask();
        // Above API 10 the task runs on the shared pool executor. If the pool rejects it, only a
        // log line follows and the progress view stays visible.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                NBSAsyncTaskInstrumentation.executeOnExecutor(loadTask, ThreadPoolManager.getInstance().getExecutor(), new String[] {u, gifPath});
            } catch(RejectedExecutionException re) {
                LogUtils.v("GifPlayerActivity", "** AsyncTask Reject Execution occur.");
            }
        } else {
            NBSAsyncTaskInstrumentation.execute(loadTask, new String[] {u, gifPath});
            LogUtils.v("***", "url = " + u);
        }
    }

    private void showGif() {
        try {
            progressView.setVisibility(View.GONE);
            // Always decodes the file at the gifPath field. If the file is missing or unreadable,
            // an IOException shows the loading_failed text, and the play button calls this method
            // again.
            GifDrawable gifDrawable = new GifDrawable(gifPath);
            gifView.setImageDrawable(gifDrawable);
            ViewGroup.LayoutParams layoutParams = gifView.getLayoutParams();
            int gifHeight = gifDrawable.getMinimumHeight();
            int gifWidth = gifDrawable.getMinimumWidth();
            int screenHeight = ScreenUtil.getScreenHeight();
            int screenWidth = ScreenUtil.getScreenWidth();
            float density = ScreenUtil.getDensity();
            // Compares aspect ratios against the screen minus a 40dp margin. A taller GIF is
            // fitted to the height, anything else to the width. For example, a 100x300 GIF on a
            // 1080x1920 screen at density 3 gives a 3.0 ratio versus about 1.97, so the height is
            // 1800 and the width is 600. A zero-width GIF would divide by zero.
            if(gifHeight * 1.0f / gifWidth > screenHeight * 1.0f / (screenWidth - 40 * density)) {
              layoutParams.height = (int)(screenHeight - 40 * density);
              // Multiplying before dividing keeps integer precision when the other side is scaled
              // to the same aspect ratio.
              layoutParams.width = layoutParams.height * gifWidth / gifHeight;
            } else {
                layoutParams.width = (int) (screenWidth - 40 * density);
                layoutParams.height = layoutParams.width * gifHeight / gifWidth;
            }
            gifView.setLayoutParams(layoutParams);
            gifView.setScaleType(ImageView.ScaleType.FIT_XY);
            gifDrawable.start();

        } catch (IOException e) {
            parseProgressText.setText(R.string.loading_failed);
            parseProgressText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBack(View v) {
        // Tapping the background lands here, so closing that way also reports RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    private void saveGif() {
        if(gifPath != null && !new File(gifPath).exists()) {
            return;
        }

        Date date = new Date();
        // The name joins Date fields with no separators or padding. The year counts from 1900 and
        // the month starts at zero, and two saves within the same second produce the same name.
        String fileName = String.format("newsapp_%d%d%d%d%d%d",
                date.getYear(),
                date.getMonth(),
                date.getDate(),
                date.getHours(),
                date.getMinutes(),
                date.getSeconds());
        File sdCardDir = Environment.getExternalStorageDirectory();
        String absoluteName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/" + fileName + ".gif";
        String dirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM;
        // Falls back to a fixed /sdcard DCIM path when the external storage directory does not
        // exist.
        if(!sdCardDir.exists()) {
            absoluteName = "/sdcard/" + Environment.DIRECTORY_DCIM + "/" + fileName + ".gif";
            dirName = "/sdcard/" + Environment.DIRECTORY_DCIM;
        }
        File saveFile = new File(absoluteName);
        File dirFile = new File(dirName);
        if(!dirFile.exists()) {
            // mkdirs creates DCIM and any missing parent folders before the copy.
            dirFile.mkdirs();
        }
        try {
            copyFile(gifPath, absoluteName);
            Uri uri = Uri.fromFile(new File(absoluteName));
            // The media scanner broadcast makes the new file visible to gallery apps, and the
            // toast shows its full path.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            ToastUtils.showToast(getString(R.string.save_image_finish, absoluteName), true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSave(View v) {
        // The storage state is checked first, so no permission prompt appears when storage is not
        // mounted.
        if (!ImageCache.isExternalMounted()) {
            ToastUtils.showToastRes(R.string.sdcard_not_ready, false);
        } else {
            requestSavePermission();
        }
    }

    @PermissionGrantedAnnotation(requestCode = 4011)
    public void onRequestPermissionSuccess() {
        saveGif();
    }

    @PermissionDeniedAnnotation(requestCode = 4011)
    public void onRequestPermissionFailed() {
        // Runs when request 4011 is denied and shows the dialog field.
        dialog.show();
    }

    private void requestSavePermission() {
        // Requests write access with a rationale string. The outcome reaches the annotated methods
        // with code 4011 and also permissionCallback.
        requestPermissionWithDialog(4011, "android.permission.WRITE_EXTERNAL_STORAGE",
                R.string.request_storage_msg, permissionCallback);
    }

    class GifLoadTask extends BaseAsyncTask {
        @Override
        protected void onProgressUpdate(String... values) {
            // Progress values arrive on the UI thread, and the first one must be a decimal integer
            // string, or parseInt throws.
            updateProgress(values);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result shows nothing, leaving the progress view as it was.
            showLoadedGif(result);
        }

        protected void updateProgress(String... progress) {
            if (!isCancelled()) {
                progressView.setProgress(Integer.parseInt(progress[0]));
            }
        }

        protected void showLoadedGif(String gifPath){
            if (!isCancelled() && gifView != null) {
                if (!TextUtils.isEmpty(gifPath)) {
                    // Posting runs showGif through the view's message queue; showGif reads gifPath
                    // from the activity, not this parameter.
                    gifView.post(new Runnable() {
                        @Override
                        public void run() {
                            showGif();
                        }
                    });
                }
            }
        }
    }

    private void copyFile(String fromFileName, String toFileName) throws Exception {
        File fromFile = new File(fromFileName);
        File toFile = new File(toFileName);
        // createNewFile leaves an existing file in place, and the output stream opened below
        // truncates it before writing.
        toFile.createNewFile();

        FileInputStream fromFileInputStream = null;
        fromFileInputStream = new FileInputStream(fromFile);
        FileOutputStream toFileOutStream = new FileOutputStream(toFile);
        byte[] temp = new byte[2048];
        int i;
        // Copies in chunks of up to 2048 bytes until read returns -1 at the end of the stream.
        while ((i = fromFileInputStream.read(temp)) > 0) {
            toFileOutStream.write(temp, 0, i);
        }
        fromFileInputStream.close();
        toFileOutStream.close();
    }

    public void onShare(View v) {
        // Sharing does nothing without a news item, and the popup's dismiss listener is empty.
        if (news != null) {
            ArticleShareContent articleShareContent = new ArticleShareContent(news);
            new SharePopup(this, articleShareContent, -1, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            }, null, false, false).show();
            UserActionReporter.reportActionId(3050, "gif");
            ReportTracker.reportEvent(this, "shareImage", "gif");
        }
    }

    private BaseActivity.OnPermissionResultListener permissionCallback = new BaseActivity.OnPermissionResultListener() {
        @Override
        public void onDenied() {
            ToastUtils.showToastRes(R.string.user_need_turn_on_storage_permission, false);
        }

        @Override
        public void onGranted() {
            // On grant, the storage request message is shown as a toast.
            ToastUtils.showToastRes(R.string.request_storage_msg, false);
        }
    };



    /**
     * The news item is read back with getSerializableExtra and cast to ArticleItem2, so any other
     * NewsItem subclass fails at that cast in onCreate.
     */
    public static void launch(Context context, String gifUrl, int size, NewsItem news, boolean isDirect) {
        Intent intent = new Intent(context, GifPlayerActivity.class);
        intent.putExtra("gif_url", gifUrl);
        intent.putExtra("size", size);
        intent.putExtra("news", news);
        intent.putExtra("isDirect", isDirect);
        context.startActivity(intent);
    }
}
