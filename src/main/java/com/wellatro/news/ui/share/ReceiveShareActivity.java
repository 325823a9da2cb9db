/*
 * Forwards the incoming share intent to ReceiveShareService and then closes itself; finish is
 * posted to the main looper, so it runs after onCreate has returned rather than inside it.
 */
package com.wellatro.news.ui.share;

import android.os.Bundle;
import android.os.Handler;

import com.wellatro.news.ui.HipuBaseAppCompatActivity;

public class ReceiveShareActivity extends HipuBaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReceiveShareService.launch(this, getIntent());
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                finish();
            }

        });
    }

}
