/*
 * Offers a short menu of dislike options for one document and reports the choice through the
 * activity result. The first three buttons return RESULT_OK with an "option" code and close at
 * once. The fourth opens DocFeedbackActivity for result and closes only when that returns,
 * forwarding its data on success.
 */
package com.wellatro.news.ui.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.ThemeManager;
import unnamed.UserActionReporter;

@NBSInstrumented
public class DislikeOptionDialog extends HipuBaseAppCompatActivity implements View.OnClickListener {
    private String channelId = null;
    private String docId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageEnumId = 31;

        if (!ThemeManager.getInstance().isNightMode()) {
            setContentView(R.layout.dislike_doc_option_layout);
        } else {
            setContentView(R.layout.dislike_doc_option_layout_night);
        }
        findViewById(R.id.dislike_option_1).setOnClickListener(this);
        findViewById(R.id.dislike_option_2).setOnClickListener(this);
        findViewById(R.id.dislike_option_3).setOnClickListener(this);
        findViewById(R.id.dislike_option_4).setOnClickListener(this);
        Intent intent = this.getIntent();
        // Read under the keys docId and channelId, then forwarded under docid and channelid, the
        // keys DocFeedbackActivity reads.
        docId = intent.getStringExtra("docId");
        channelId = intent.getStringExtra("channelId");

        UserActionReporter.reportValues3001(getPageEnumid(), null);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The buttons map to codes 1, 7 and 8; the starting value 1 is what any unlisted view
        // would return.
        int option = 1;
        switch (v.getId()) {
            case R.id.dislike_option_1:
                option = 1;
                break;
            case R.id.dislike_option_2:
                option = 7;
                break;
            case R.id.dislike_option_3:
                option = 8;
                break;
            case R.id.dislike_option_4:
                Intent intent = new Intent(this, DocFeedbackActivity.class);
                intent.putExtra("docid", this.docId);
                intent.putExtra("channelid", this.channelId);
                // No "card" extra is passed, so the feedback page leaves its category and source
                // null.
                startActivityForResult(intent, 0x66);
                NBSEventTraceEngine.onClickEventExit();
                return;  // no finish here
        }
        Intent intent = new Intent();
        intent.putExtra("option", option);
        setResult(RESULT_OK, intent);
        finish();
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful feedback result is forwarded; otherwise the default canceled result
        // stays. The dialog closes either way.
        if (requestCode == 0x66 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    public void onCancel(View view) {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
    }

    /**
     * Covers the finishes that skip onCancel and back, such as after picking an option.
     */
    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
    }

}
