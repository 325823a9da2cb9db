/*
 * A test screen that drives a single download of a fixed URL through DownloadManager2. Its public
 * View methods start, pause, resume, cancel and clear that download. onCreate must run first,
 * because it sets the target directory under the app cache and initializes the manager. The
 * listener turns percentage progress into the progress bar position, and the screen deletes the
 * task when it is destroyed.
 */
package com.wellatro.news.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.io.File;

import unnamed.DownloadDatabase;
import unnamed.DownloadListener;
import unnamed.DownloadManager2;

public class DownloadTestActivity extends AppCompatActivity {

    String downloadUrl = "http://download.example/android_plugin/com.example.plugin_5700.so";

    String downloadDir;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_test_layout);

        // The path ends in a slash, and clear looks for the partial file test.apk.temp inside this
        // directory.
        downloadDir = HipuApplication.getInstanceApplication().getCacheDir() + "/temp/" ;
        progressBar = (ProgressBar) findViewById(R.id.install_progress);

        // Must happen before any of the methods below call the manager.
        DownloadManager2.getInstance().init(HipuApplication.getInstanceApplication());
    }

    public void start(View v){

        new DownloadManager2.Builder().url(downloadUrl).dir(downloadDir).fileName("test.apk")
                .listener(new DownloadListener() {
                    @Override
                    public void onStart(String downloadUrl, long current, long totalSize, float progress) {
                        // progress is a percentage, e.g. 42.5 with a bar max of 1000 gives 425;
                        // with max 100 the int cast truncates it to 42.
                        progressBar.setProgress((int) ((progress / 100) * progressBar.getMax()));
                    }

                    @Override
                    public void onProgress(String downloadUrl, long current, long totalSize, float progress) {
                        progressBar.setProgress((int) ((progress / 100) * progressBar.getMax()));
                    }

                    @Override
                    public void onPause(String downloadUrl) {

                    }

                    @Override
                    public void onCancel(String downloadUrl) {

                    }

                    @Override
                    public void onComplete(String downloadUrl, File file) {

                    }

                    @Override
                    public void onFailure(String downloadUrl, String error) {

                    }
                }).build().start();
    }

    /**
     * pause, resume and cancel are keyed by the same URL, so each acts on the task that start
     * created.
     */
    public void pause(View v){
        DownloadManager2.getInstance().pause(downloadUrl);
    }

    public void resume(View v){
        DownloadManager2.getInstance().resume(downloadUrl);
    }

    public void cancel(View v){
        DownloadManager2.getInstance().cancel(downloadUrl);
    }

    public void clear(View v){
        // The DAO may be null, hence the guard; deleteAll clears every stored download record, not
        // only this URL's.
        if (DownloadDatabase.getEntityDao() != null) {
            DownloadDatabase.getEntityDao().deleteAll();
        }
        // Removes the partial file left by an unfinished download.
        File file = new File(downloadDir, "test.apk.temp");
        if (file.exists()) {
            file.delete();
        }

        DownloadManager2.getInstance().delete(downloadUrl);
    }

    @Override
    protected void onDestroy() {
        // Removes this URL's task from the manager when the screen goes away.
        DownloadManager2.getInstance().delete(downloadUrl);
        super.onDestroy();
    }
}
