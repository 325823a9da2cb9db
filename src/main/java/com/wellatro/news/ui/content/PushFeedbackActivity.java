/*
 * Collects the reasons a user gives for not wanting a pushed news item. onCreate reads the card,
 * doc id, channel id and source type from the launching intent and binds nine tappable items, each
 * toggling a flag in marked; the ninth also shows or hides a free-text box. Any other view id that
 * reaches onClick runs onSend, which turns the marked items into a JSON array of reason strings,
 * sends free text as a separate feedback request, and then calls deletedoc to toast and report
 * before the activity finishes. Leaving with back only reports that the feedback was not finished.
 */
package com.wellatro.news.ui.content;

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
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.AccountApi;
import unnamed.DislikeNewsRequest;
import unnamed.ActionReporter;
import unnamed.FeedbackRequest;
import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.NewsItem;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.SoftInputAdjuster;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

@NBSInstrumented
public class PushFeedbackActivity extends HipuBaseAppCompatActivity implements View.OnClickListener {
    private static final String TAG = PushFeedbackActivity.class.getSimpleName();
    NewsItem card;
    int sourceType;
    int displayType;
    EditText feedbackInput = null;
    String docId = null;
    String channelId = null;
    boolean docIdEmpty = true;
    private String cardTypeName = null;
    private String cardExtraInfo = null;
    ScrollView scrollView = null;
    /**
     * optionIds, itemIds, optionStringIds, optionImages, itemViews and marked are parallel arrays:
     * index i in each means the same option, from 0 to 8.
     */
    int[] optionIds = {R.id.option1, R.id.option2, R.id.option3, R.id.option4, R.id.option5, R.id.option6, R.id.option7, R.id.option8, R.id.option9};
    ImageView[] optionImages = new ImageView[9];
    int[] itemIds = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7, R.id.item8, R.id.item9};
    int[] optionStringIds = {R.string.push_feedback_option1, R.string.push_feedback_option2, R.string.push_feedback_option3, R.string.push_feedback_option4, R.string.push_feedback_option5, R.string.push_feedback_option6, R.string.push_feedback_option7, R.string.push_feedback_option8, R.string.push_feedback_option9};
    View[] itemViews = new View[9];
    /**
     * Holds only the eight predefined reason texts, so for i below 8 its index i matches option i;
     * the ninth option has no entry here.
     */
    public ArrayList<String> reasonsList = new ArrayList<>();
    public boolean[] marked = new boolean[9];

    /**
     * The intent must carry extras holding a serializable card, because card fields are read
     * without a check; docid and channelid may be absent, in which case they are null. Every
     * option starts unmarked, and every item view sends its clicks to onClick.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        this.pageTag = "PushFeedbackActivity";
        this.pageEnumId = 30;
        super.onCreate(bundle);
        setContentView(R.layout.activity_push_feedback);
        setTitleText(getString(R.string.push_feedback_title));
        Intent intent = getIntent();
        this.card = (NewsItem) intent.getExtras().getSerializable("card");
        this.docId = intent.getStringExtra("docid");
        this.channelId = intent.getStringExtra("channelid");
        this.sourceType = getIntent().getIntExtra("source_type", 0);
        this.displayType = getIntent().getIntExtra("displayType", 0);
        this.cardTypeName = this.card.cardTypeName;
        this.cardExtraInfo = this.card.cardExtraInfo;
        if (!TextUtils.isEmpty(this.docId)) {
            this.docIdEmpty = false;
        }
        this.feedbackInput = (EditText) findViewById(R.id.feedback);
        this.scrollView = (ScrollView) findViewById(R.id.scrollview);
        for (int i = 0; i < 9; i++) {
            this.optionImages[i] = (ImageView) findViewById(this.optionIds[i]);
            this.itemViews[i] = findViewById(this.itemIds[i]);
            // The last option is free text and has no predefined reason
            if (i != 8) {
                this.reasonsList.add(getString(this.optionStringIds[i]));
            }
            this.marked[i] = false;
            this.itemViews[i].setOnClickListener(this);
        }
        SoftInputAdjuster.attach(this);
        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);
    }

    /**
     * toggleSoftInput with HIDE_NOT_ALWAYS opens the keyboard if closed; calling it while
     * open would close it.
     */
    private void showSoftInput() {
        ((InputMethodManager) getBaseContext().getSystemService("input_method")).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * Reports finished as 0 both to the user-action log under code 3065 and to the event tracker
     * before leaving; no dislike or feedback request is sent on this path. The exit sets no enter
     * animation and a slide-out-right exit.
     */
    @Override
    public void onBackPressed() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("finished", "0");
        UserActionReporter.reportValues(3065, contentValues);
        ReportTracker.reportEventPair(this, "docFeedback", "finished", "0");
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.item1:
                boolean[] zArr = this.marked;
                zArr[0] = !zArr[0];
                updateMarkImage(0, this.marked[0]);
                break;
            case R.id.item2:
                boolean[] zArr2 = this.marked;
                zArr2[1] = !zArr2[1];
                updateMarkImage(1, this.marked[1]);
                break;
            case R.id.item3:
                boolean[] zArr3 = this.marked;
                zArr3[2] = !zArr3[2];
                updateMarkImage(2, this.marked[2]);
                break;
            case R.id.item4:
                boolean[] zArr4 = this.marked;
                zArr4[3] = !zArr4[3];
                updateMarkImage(3, this.marked[3]);
                break;
            case R.id.item5:
                boolean[] zArr5 = this.marked;
                zArr5[4] = !zArr5[4];
                updateMarkImage(4, this.marked[4]);
                break;
            case R.id.item6:
                boolean[] zArr6 = this.marked;
                zArr6[5] = !zArr6[5];
                updateMarkImage(5, this.marked[5]);
                break;
            case R.id.item7:
                boolean[] zArr7 = this.marked;
                zArr7[6] = !zArr7[6];
                updateMarkImage(6, this.marked[6]);
                break;
            case R.id.item8:
                boolean[] zArr8 = this.marked;
                zArr8[7] = !zArr8[7];
                updateMarkImage(7, this.marked[7]);
                break;
            case R.id.item9:
                boolean[] zArr9 = this.marked;
                zArr9[8] = !zArr9[8];
                updateMarkImage(8, this.marked[8]);
                // On unmarking, the box scrolls back to the top and is hidden; the keyboard is
                // closed only when the input method manager reports itself active.
                if (!this.marked[8]) {
                    this.scrollView.scrollTo(0, 0);
                    this.feedbackInput.setVisibility(View.GONE);
                    InputMethodManager inputMethodManager = (InputMethodManager) getBaseContext().getSystemService("input_method");
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(this.feedbackInput.getApplicationWindowToken(), 0);
                        break;
                    }
                } else {
                    this.feedbackInput.setVisibility(View.VISIBLE);
                    // Focus is taken at once, the keyboard is requested 100 ms later, and the
                    // final scroll follows 150 ms after that, about 250 ms after the tap, by which
                    // time the box is visible and focused.
                    this.feedbackInput.requestFocus();
                    // Open the keyboard, then scroll the input into view
                    this.feedbackInput.postDelayed(new Runnable() {
                        public void run() {
                            PushFeedbackActivity.this.showSoftInput();
                            PushFeedbackActivity.this.scrollView.postDelayed(new Runnable() {
                                public void run() {
                                    PushFeedbackActivity.this.scrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            }, 150);
                        }
                    }, 100);
                    break;
                }
                break;
            // Any view id other than the nine items that reaches this listener submits the form;
            // onCreate registers no such view itself.
            default:
                onSend(view);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * A true value selects the ticked drawable and false the empty one; only the image changes,
     * because the caller has already flipped the flag.
     */
    private void updateMarkImage(int i, boolean checked) {
        if (checked) {
            this.optionImages[i].setImageResource(R.drawable.checked);
        } else {
            this.optionImages[i].setImageResource(R.drawable.check);
        }
    }

    /**
     * When offline, only a network-error toast shows, and the activity stays open with its marks
     * kept. Example: with options 2 and 9 marked and abc typed, the list holds option 2's reason
     * string and the prefixed text abc. The free text also goes out as a FeedbackRequest carrying
     * the account's username, or null when no account is cached. The two-entry array is then
     * reported and passed to submitAndFinish with false. With nothing marked, the call is
     * submitAndFinish(true, "").
     */
    public void onSend(View view) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showNetworkError();
            return;
        }
        List arrayList = new ArrayList();
        for (int i = 0; i < 8; i++) {
            if (this.marked[i]) {
                arrayList.add(this.reasonsList.get(i));
            }
        }
        if (this.marked[8]) {
            // The prefix is added even to empty text, so marking option 9 alone still gives a
            // non-empty list.
            String otherReason = "其他：" + this.feedbackInput.getText().toString();
            arrayList.add(otherReason);
            UserInfo account = GlobalDataCache.getInstance().getAccount();
            String username = null;
            if (account != null) {
                username = account.username;
            }
            FeedbackRequest feedbackRequest = new FeedbackRequest(null);
            feedbackRequest.setFeedback(otherReason, username);
            feedbackRequest.setDocInfo(this.docId, this.channelId);
            feedbackRequest.dispatch();
        }
        if (arrayList.size() > 0) {
            JSONArray reasons = new JSONArray();
            for (String reason : (List<String>) arrayList) {
                reasons.put(reason);
            }
            // reasons is always a JSONArray here, so both calls take the instrumentation toString
            // branch and pass the same string.
            reportFeedback(this.docId, this.channelId, this.cardTypeName, !(reasons instanceof JSONArray) ? reasons.toString() : NBSJSONArrayInstrumentation.toString(reasons), this.cardExtraInfo);
            submitAndFinish(false, !(reasons instanceof JSONArray) ? reasons.toString() : NBSJSONArrayInstrumentation.toString(reasons));
            return;
        }
        submitAndFinish(true, "");
    }

    /**
     * Argument order differs from AccountApi: the reasons JSON (reasonsJson) goes last and the extra
     * info (cardExtraInfo) before it.
     */
    private static void reportFeedback(String docId, String channelId, String cardTypeName, String reasonsJson, String cardExtraInfo) {
        AccountApi.sendDislikeReasons(docId, channelId, cardTypeName, cardExtraInfo, reasonsJson);
    }

    /**
     * reasonCode is fixed at 1 on this path, and finish is called as soon as deletedoc returns.
     */
    private void submitAndFinish(boolean sendDislike, String reasonsJson) {
        deletedoc(1, sendDislike, reasonsJson);
        finish();
    }

    /**
     * The toast and reports run even when sendDislike is false; only the dislike request depends on
     * it. reasonCode is passed through as the dislike type.
     */
    public void deletedoc(int reasonCode, boolean sendDislike, String reasonsJson) {
        ToastUtils.showToast(getString(R.string.feedback_toast), true);
        if (sendDislike) {
            DislikeNewsRequest dislikeNewsRequest = new DislikeNewsRequest(null);
            dislikeNewsRequest.dislikeNews(this.docId, this.channelId, this.sourceType, reasonCode, true, null, this.cardTypeName, this.cardExtraInfo);
            addTaskToList(dislikeNewsRequest);
            dislikeNewsRequest.dispatch();
        }
        ContentValues contentValues = new ContentValues();
        // From the nothing-marked path reasonsJson is empty, so both this report and the
        // ActionReporter below then carry an empty reason.
        contentValues.put("dislike_reason", reasonsJson);
        new UserActionReporter.ActionSender(3175).setPage(this.pageEnumId).setDocId(this.docId).setExtras(contentValues).send();
        ActionReporter actionReporter = new ActionReporter(null);
        // This report is keyed by the card's id, while the other requests use the docid and
        // channelid intent extras, which are read separately from the card.
        actionReporter.setReportInfo(this.card.id, "deletePushDoc", reasonsJson);
        actionReporter.dispatch();
        ReportTracker.deleteNews(this, "newsContentView");
    }
}
