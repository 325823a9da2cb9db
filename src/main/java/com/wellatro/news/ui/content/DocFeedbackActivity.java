/*
 * Feedback form for one article, with seven fixed reasons plus a free-text "other" row. Each tap
 * on a row toggles its flag in marked and its check icon, and the eighth row also shows or hides
 * the text box and the soft keyboard. onSend needs a network connection. It collects the marked
 * reasons into a JSON array for AccountApi and sends any free text as a separate FeedbackRequest,
 * then returns RESULT_OK, finishes and runs deletedoc. The arrays optionIds, itemIds,
 * optionTextIds, optionImages, itemViews and marked are aligned by index.
 */
package com.wellatro.news.ui.content;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.AccountApi;
import unnamed.DislikeNewsRequest;
import unnamed.FeedbackRequest;
import unnamed.GlobalDataCache;
import unnamed.NetworkUtils;
import unnamed.NewsItem;
import unnamed.ReportTracker;
import unnamed.SoftInputAdjuster;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;
import unnamed.UserInfo;

/**
 * 文章反馈页面
 */
@NBSInstrumented
public class DocFeedbackActivity extends HipuBaseAppCompatActivity implements View.OnClickListener {

    private static final String TAG = DocFeedbackActivity.class.getSimpleName();

    EditText feedbackInput = null;
    String docId = null;
    String channelId = null;
    /**
     * Becomes false once a non-empty docid arrives.
     */
    boolean docIdEmpty = true;
    /**
     * Holds the code of the last tapped row (9 to 15 for the fixed rows, 5 for the other row). It
     * is set whether the tap checked or unchecked that row.
     */
    int feedbackType = -1;
    NewsItem card;
    private String cardCategory = null;
    private String cardSource = null;
    ScrollView scrollView = null;
    int sourceType;
    int displayType;

    int[] optionIds = {R.id.option1, R.id.option2, R.id.option3, R.id.option4, R.id.option5, R.id.option6, R.id.option7, R.id.option8};
    ImageView[] optionImages = new ImageView[8];
    int[] itemIds = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7, R.id.item8};
    int[] optionTextIds = {R.string.feedback_option1, R.string.feedback_option2, R.string.feedback_option3, R.string.feedback_option4, R.string.feedback_option5, R.string.feedback_option6, R.string.feedback_option7, R.string.feedback_option8};
    View[] itemViews = new View[8];

    /**
     * Holds only the seven fixed texts, so reasonsList.get(i) is valid for i from 0 to 6, and
     * marked[7] has no entry here.
     */
    public ArrayList<String> reasonsList = new ArrayList<>();
    public boolean[] marked = new boolean[8];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageTag = "uiDocFeedback";
        pageEnumId = 30;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_doc_layout);
        setTitleText(getString(R.string.feedback_article_title));
        Intent intent = getIntent();

        // getExtras must be non-null, but "card" may be absent, as when DislikeOptionDialog starts
        // this page; category and source then stay null.
        card = (NewsItem) intent.getExtras().getSerializable("card");
        docId = intent.getStringExtra("docid");
        channelId = intent.getStringExtra("channelid");

        sourceType = getIntent().getIntExtra("source_type", 0);
        displayType = getIntent().getIntExtra("displayType", 0);

        if (card != null) {
            cardCategory = card.category;
            cardSource = card.source;
        }

        if (!TextUtils.isEmpty(docId)) {
            docIdEmpty = false;
        }

        feedbackInput = (EditText) findViewById(R.id.feedback);

        scrollView = (ScrollView) findViewById(R.id.scrollview);

        for (int i = 0; i < 8; ++i) {
            optionImages[i] = (ImageView) findViewById(optionIds[i]);
            itemViews[i] = findViewById(itemIds[i]);
            // the last item is the free-text option and has no fixed reason
            if (i != 7) reasonsList.add(getString(optionTextIds[i]));
            marked[i] = false;
            itemViews[i].setOnClickListener(this);
        }

        SoftInputAdjuster.attach(this);

        UserActionReporter.reportValues3001(getPageEnumid(), null);
    }

    private void toggleKeyboard() {
        final InputMethodManager manager = (InputMethodManager) getBaseContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput opens the keyboard if it is hidden and hides it if it is shown, so it is
        // called only when the text row is turned on.
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back leaves with RESULT_CANCELED and a finished=0 report, so DislikeOptionDialog, which
        // forwards only RESULT_OK, just closes.
        setResult(Activity.RESULT_CANCELED);
        ContentValues values = new ContentValues();
        values.put("finished", "0");
        UserActionReporter.reportValues(3065, values);
        ReportTracker.reportEventPair(this, "docFeedback", "finished", "0");
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.item1:
                marked[0] = !marked[0];
                updateCheckImage(0, marked[0]);
                feedbackType = 9;
                break;
            case R.id.item2:
                marked[1] = !marked[1];
                updateCheckImage(1, marked[1]);
                feedbackType = 10;
                break;
            case R.id.item3:
                marked[2] = !marked[2];
                updateCheckImage(2, marked[2]);
                feedbackType = 11;
                break;
            case R.id.item4:
                marked[3] = !marked[3];
                updateCheckImage(3, marked[3]);
                feedbackType = 12;
                break;
            case R.id.item5:
                marked[4] = !marked[4];
                updateCheckImage(4, marked[4]);
                feedbackType = 13;
                break;
            case R.id.item6:
                marked[5] = !marked[5];
                updateCheckImage(5, marked[5]);
                feedbackType = 14;
                break;
            case R.id.item7:
                marked[6] = !marked[6];
                updateCheckImage(6, marked[6]);
                feedbackType = 15;
                break;
            case R.id.item8:
                marked[7] = !marked[7];
                updateCheckImage(7, marked[7]);
                if (marked[7]) {
                    feedbackInput.setVisibility(View.VISIBLE);
                    feedbackInput.requestFocus();
                    feedbackType = 5;
                    // The keyboard toggle runs 100 ms after focusing, and the scroll to the bottom
                    // runs a further 150 ms later, 250 ms after the tap.
                    feedbackInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toggleKeyboard();
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            }, 150);
                        }
                    }, 100);
                } else {
                    // Unchecking scrolls back to the top, hides the box and hides the keyboard
                    // from its window. Text already typed stays in the EditText and is sent if the
                    // row is checked again.
                    scrollView.scrollTo(0, 0);
                    feedbackInput.setVisibility(View.GONE);
                    InputMethodManager service = (InputMethodManager)getBaseContext().getSystemService(INPUT_METHOD_SERVICE);
                    boolean isOpen = service.isActive();
                    if (isOpen) // hide the soft input if it is showing
                        service.hideSoftInputFromWindow(feedbackInput.getApplicationWindowToken(), 0);
                }
                break;
            default:
                onSend(v);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void updateCheckImage(int i, boolean c) {
        if (c) {
            optionImages[i].setImageResource(R.drawable.checked);
        } else {
            optionImages[i].setImageResource(R.drawable.check);
        }
    }

    public void onSend(View view) {
        // When offline, only a toast is shown, and the page stays open with its selections.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showNetworkError();
            return;
        }

        List<String> list = new ArrayList<>();
        // Reads only the seven fixed rows; the free-text row is handled below.
        for (int i = 0; i < 7; ++i) {
            if (marked[i]) {
                list.add(reasonsList.get(i));
            }
        }
        if (marked[7]) {
            // Example: typing "x" gives an entry made of the literal label followed by x. It goes
            // both into the reason array and into its own FeedbackRequest, with the signed-in
            // username, or null when no account is cached.
            String other = "其他：" + feedbackInput.getText().toString();
            list.add(other);
            UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
            String user = userInfo != null ? userInfo.username : null;
            FeedbackRequest request = new FeedbackRequest(null);
            request.setFeedback(other, user);
            request.setDocInfo(docId, channelId);
            request.execute();
        }
        // The list is empty only when no row is marked; then deletedoc sends a DislikeNewsRequest
        // instead of the reason array.
        if (list.size() > 0) {
            JSONArray array = new JSONArray();
            for (String reason : list) {
                array.put(reason);
            }
            sendFeedback(docId, channelId, cardCategory, array.toString(), cardSource);
            finishAndDelete(false);
        } else {
            finishAndDelete(true);
        }
    }

    private static void sendFeedback(String docId, String channelId, String cardCategory, String arrayStr, String cardSource) {
        AccountApi.sendDislikeReasons(docId, channelId, cardCategory, cardSource, arrayStr);
    }

    private void finishAndDelete(boolean deleteOnly) {
        // finish only schedules the close, so deletedoc below can still read the intent and
        // fields.
        setResult(RESULT_OK, new Intent());
        finish();
        deletedoc(1, deleteOnly);
    }

    /**
     * Shows the toast, sends DislikeNewsRequest only in the no-reason case, and reports the delete
     * under page 30, which matches pageEnumId.
     */
    public void deletedoc(int nofying, boolean deleteOnly) {
        ToastUtils.showToast(getString(R.string.feedback_toast), true);
        if (deleteOnly) {
            DislikeNewsRequest request = new DislikeNewsRequest(null);
            request.dislikeNews(docId, channelId, sourceType, nofying, true, null, cardCategory, cardSource);
            addTaskToList(request);
            request.execute();
        }

        if (getIntent().getBooleanExtra("feedback_at_bottom", false))
            UserActionReporter.reportValues28(30, 116, null);
        else
            UserActionReporter.reportActionPage(28, 30);
        ReportTracker.deleteNews(this, "newsContentView");
    }

}
