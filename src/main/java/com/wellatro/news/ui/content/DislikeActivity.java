/*
 * Collects why a user dislikes a news card and then removes that card. onCreate reads the card and
 * ids from the launching intent. It then either shows the reasons already cached on the card or
 * fetches them with DislikeReasonRequest, whose callback fills the same rows. Tapping a row
 * toggles its flag in checked, and any other click sends. onSend turns the checked rows into a
 * JSON array and, through finishAndDelete and deletedoc, returns RESULT_OK, finishes, and marks
 * the document deleted in the global cache, in local favorites and through an EventBus event.
 */
package com.wellatro.news.ui.content;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import unnamed.AccountApi;
import unnamed.ArticleItem2;
import unnamed.DislikeNewsRequest;
import unnamed.DislikeReasonRequest;
import unnamed.LocalFavoriteDao;
import unnamed.GlobalDataCache;
import unnamed.JokeItem;
import unnamed.NewsItem;
import unnamed.PlainIdentifiedEvent;
import unnamed.ReportTracker;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;

@NBSInstrumented
public class DislikeActivity extends HipuBaseAppCompatActivity implements View.OnClickListener {

    /**
     * The three id arrays and the three view arrays line up by index: position i in each refers to
     * the same row, so all must keep seven entries in the same order.
     */
    private int[] optionIds = {R.id.option1, R.id.option2, R.id.option3, R.id.option4, R.id.option5, R.id.option6, R.id.option7};
    private int[] reasonIds = {R.id.dislike_reason1, R.id.dislike_reason2, R.id.dislike_reason3, R.id.dislike_reason4, R.id.dislike_reason5, R.id.dislike_reason6, R.id.dislike_reason7};

    private ImageView[] checkImages = new ImageView[7];
    private TextView[] reasonTexts = new TextView[7];
    private int[] itemIds = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7};
    private View[] itemViews = new View[7];

    /**
     * Selection state per row, read by onSend; index i matches reasons.get(i).
     */
    private boolean[] checked = new boolean[7];

    /**
     * Texts shown in the rows, in row order; only populateReasons adds to it.
     */
    private ArrayList<String> reasons = new ArrayList<>();

    private NewsItem card;
    private String docId;
    private String channelId;
    private String cardCategory;
    private String cardSource;
    private int sourceType;
    private int displayType;

    private TextView sendButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the page id is already in place while the base class's
        // onCreate runs; it is reused for the report at the end.
        pageEnumId = 31;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dislike_doc_layout);
        setTitleText(getString(R.string.dislike_article_title));

        Intent intent = getIntent();

        // Requires the intent to carry extras with a non-null "card". Its category and source are
        // read right away and are later sent with every dislike.
        card = (NewsItem) intent.getExtras().getSerializable("card");
        docId = intent.getStringExtra("docid");
        channelId = intent.getStringExtra("channelid");
        sourceType = intent.getIntExtra("source_type", 0);
        displayType = intent.getIntExtra("displayType", 0);
        cardCategory = card.category;
        cardSource = card.source;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        for (int i = 0; i < 7; ++i) {
            itemViews[i] = findViewById(itemIds[i]);
            checkImages[i] = (ImageView) findViewById(optionIds[i]);
            reasonTexts[i] = (TextView) findViewById(reasonIds[i]);
            checked[i] = false;
        }

        // Rows stay invisible behind the progress bar until populateReasons sets each one to
        // VISIBLE or GONE.
        if (card.dislikeReasons == null) {
            // reasons are not cached on the card yet, load them first
            for (int i = 0; i < 7; ++i) {
                itemViews[i].setVisibility(View.INVISIBLE);
            }
            progressBar.setVisibility(View.VISIBLE);
            DislikeReasonRequest request = new DislikeReasonRequest(loadCallback);
            String pushId = intent.getStringExtra("pushId");
            request.addDocId(docId, pushId);
            request.execute();
        } else {
            populateReasons();
        }
        sendButton = (Button)findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);
        UserActionReporter.reportValues3001(pageEnumId, null);
    }

    private RequestCallback loadCallback = new RequestCallback() {

        @Override
        public void onResponse(RequestResult result) {
            if (result instanceof DislikeReasonRequest) {
                progressBar.setVisibility(View.GONE);

                DislikeReasonRequest dislikeRequest = (DislikeReasonRequest) result;
                if (dislikeRequest.getStatus().isSuccess() && dislikeRequest.getResponse().isSuccess()) {
                    // On failure the card keeps null reasons, but populateReasons still runs, so
                    // the page shows at least the no-reason row.
                    card.dislikeReasons = dislikeRequest.getReasons(docId);
                }

                populateReasons();
            }
        }

        @Override
        public void onCancel() {
        }

    };
    /**
     * Builds the row list in this order: the cached card reasons, then a block-this-source entry
     * when the card is an ArticleItem2 with a sourceName, then the no-reason entry last. Example:
     * three cached reasons on an ArticleItem2 give five entries, so rows 1 to 5 show and get this
     * activity as their click listener, while rows 6 and 7 are GONE. Entries past the seventh get
     * no row.
     */
    private void populateReasons() {
        String forbidSource = null;
        if (card != null) {
            if (card.dislikeReasons != null) {
                for (String r: card.dislikeReasons) {
                    reasons.add(r);
                }
            }
            if (card instanceof ArticleItem2)
                forbidSource = ((ArticleItem2) card).sourceName;
        }
        if (forbidSource != null) {
            reasons.add(getString(R.string.forbid_src) + forbidSource);
        }
        reasons.add(getString(R.string.dislike_no_reason));
        for (int i = 0; i < 7; ++i) {
            if (i < reasons.size()) {
                reasonTexts[i].setText(reasons.get(i));
                itemViews[i].setVisibility(View.VISIBLE);
                itemViews[i].setOnClickListener(this);
            } else {
                itemViews[i].setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaving by back reports finished=0 to both trackers and returns RESULT_CANCELED.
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
        // Rows toggle their own flag and check icon; every other click routed here, such as
        // btnSend, goes to onSend.
        switch (v.getId()) {
            case R.id.item1:
                checked[0] = !checked[0];
                updateCheckImage(0, checked[0]);
                break;
            case R.id.item2:
                checked[1] = !checked[1];
                updateCheckImage(1, checked[1]);
                break;
            case R.id.item3:
                checked[2] = !checked[2];
                updateCheckImage(2, checked[2]);
                break;
            case R.id.item4:
                checked[3] = !checked[3];
                updateCheckImage(3, checked[3]);
                break;
            case R.id.item5:
                checked[4] = !checked[4];
                updateCheckImage(4, checked[4]);
                break;
            case R.id.item6:
                checked[5] = !checked[5];
                updateCheckImage(5, checked[5]);
                break;
            case R.id.item7:
                checked[6] = !checked[6];
                updateCheckImage(6, checked[6]);
                break;
            default:
                onSend(v);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void updateCheckImage(int i, boolean c) {
        if (c) {
            checkImages[i].setImageResource(R.drawable.checked);
        } else {
            checkImages[i].setImageResource(R.drawable.check);
        }
    }

    /**
     * With at least one checked row, the selected texts go to AccountApi as a JSON array string
     * and no DislikeNewsRequest is sent. With none checked, finishAndDelete(true) sends that
     * request instead. Example: rows 1 and 3 checked give ["reason A","reason C"].
     */
    public void onSend(View view) {
        List<String> list = new ArrayList<String>();
        int count = 0;
        for (int i = 0; i < 7; ++i) {
            if (checked[i]) {
                list.add(reasons.get(i));
                ++count;
            }
        }
        if (count != 0) {
            JSONArray array = new JSONArray();
            for (String reason : list) {
                array.put(reason);
            }
            sendDislike(docId, channelId, cardCategory, array.toString(), cardSource);
            finishAndDelete(false);
        } else {
            finishAndDelete(true);
        }
    }

    private static void sendDislike(String docId, String channelId, String cardCategory, String arrayStr, String cardSource) {
        AccountApi.sendDislikeReasons(docId, channelId, cardCategory, cardSource, arrayStr);
    }

    /**
     * finish only schedules the close, so deletedoc still runs afterwards with this activity's
     * intent and fields intact.
     */
    private void finishAndDelete(boolean deleteOnly) {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
        deletedoc(1, deleteOnly);
    }

    /**
     * nofying is passed to DislikeNewsRequest as is, and the caller here always passes 1. The
     * toast and the local cleanup happen whether or not a request is sent.
     */
    public void deletedoc(int nofying, boolean deleteOnly) {
        ToastUtils.showToast(getString(R.string.dislike_toast), true);
        if (deleteOnly) {
            DislikeNewsRequest request = new DislikeNewsRequest(null);
            request.dislikeNews(docId, channelId, sourceType, nofying, true, null, cardCategory, cardSource);
            addTaskToList(request);
            request.execute();
        }

        GlobalDataCache.getInstance().addDeletedDocId(docId);
        // Page 31 matches pageEnumId; the extra only picks which of two report calls logs the
        // delete.
        if (getIntent().getBooleanExtra("feedback_at_bottom", false))
            UserActionReporter.reportValues28(31, 116, null);
        else
            UserActionReporter.reportActionPage(28, 31);
        ReportTracker.deleteNews(this, "newsContentView");

        HipuApplication.getInstance().mLastDeletedDocId = docId;
        NewsItem delitem;
        // A placeholder item with only docId set, typed as JokeItem when displayType is a joke
        // type, is what gets handed to LocalFavoriteDao.deleteItem.
        if (NewsItem.isJokeType(displayType)) {
            delitem = new JokeItem();
        } else {
            delitem = new NewsItem();
        }
        delitem.docId = docId;
        LocalFavoriteDao.deleteItem(delitem);

        // Posts the doc id on the default EventBus so subscribers learn of the removal.
        EventBus.getDefault().post(new PlainIdentifiedEvent(docId));
    }
}
