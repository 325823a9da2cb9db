/*
 * Shows a novel's details screen: a header with cover, metadata and summary above a paged chapter
 * list, with add-to-bookshelf and read-now actions. onCreate reads the book id from the intent,
 * builds the views, checks shelf membership and requests the first page. The list's load-more
 * callback requests each later page through the same loadBookInfo, with loadedCount as the skip
 * offset. A loadedCount of zero marks the first page, and showContent, showError and
 * refreshChapters all branch on it, so it must only grow after they run. Clicks from the header
 * and the error view go through one shared listener that dispatches on view id.
 */
package com.wellatro.news.ui.novel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.widgets.listview.AddMoreListView;
import com.wellatro.nightmode.widget.YdTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.ActionLogger;
import unnamed.AnalyticsLogger;
import unnamed.BookChapterAdapter;
import unnamed.BookShelfUuids;
import unnamed.BookshelfRequest;
import unnamed.DateFormatter;
import unnamed.Logger;
import unnamed.NovelInfoApi;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.AppToast;

public class BookInfoActivity extends HipuBaseAppCompatActivity {

    /**
     * Extras key that parseIntent reads when the launching intent carries no data URI.
     */
    public static final String BOOKINFO_UUID_KEY = "bookinfo_uuid_key";

    private String uuid;
    private String bookName;
    /**
     * Number of chapters counted so far. It is sent as the skip offset of the next request, and
     * parseIntent resets it to 0.
     */
    private int loadedCount;

    private LayoutInflater inflater;

    private View emptyView;
    private View loadingView;
    private AddMoreListView listView;

    private BookChapterAdapter adapter;

    private YdTextView addShelfButton;
    private YdTextView readNowButton;
    private YdTextView summaryText;



    private View headerView;
    private YdNetworkImageView coverImage;
    private YdTextView titleText;
    private YdTextView authorText;
    private YdTextView categoryText;
    private YdTextView wordsText;
    private YdTextView statusText;
    private YdTextView updateTimeText;

    private BookInfoData bookInfo;
    private List<BookInfoData.ChapterList.Chapter> chapters;

    /**
     * Set only by updateShelfButton from BookShelfUuids; while it is true, the add-shelf click
     * does nothing.
     */
    private boolean inBookshelf;
    /**
     * False means the next summary tap lifts the line limit; true means it restores 3 lines.
     */
    private boolean summaryExpanded;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            switch (v.getId()) {
                // The error view also works as a retry: tapping it requests the same page again,
                // because loadedCount does not change on failure.
                case R.id.empty_bookshelf:
                    loadBookInfo();
                    break;
                case R.id.txt_bookinfo_addbookshelf:
                    if (!inBookshelf) {
                        BookshelfRequest request = new BookshelfRequest(
                                BookshelfRequest.Operation.ADD, new RequestCallback() {
                            @Override
                            public void onResponse(RequestResult response) {
                                BookshelfRequest request = (BookshelfRequest) response;
                                // Both the HTTP status and the API result must succeed. On
                                // success, membership is read again from BookShelfUuids, so the
                                // label changes only if that store now holds the uuid.
                                if (request.getHttpResult().isSuccessful() && request.getApiResult().isSuccessful()) {
                                    updateShelfButton();
                                    AppToast.showToastRes(R.string.novel_bookinfo_already_addin_bookshelf, true);
                                } else {
                                    AppToast.showToastRes(R.string.webservice_issue, false);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                        request.setUuids(uuid);
                        request.dispatch();

                        new ActionLogger.ActionLogBuilder(801)
                                .page(pageEnumId)
                                .actionSrc(91)
                                .docId(uuid) // 小说本身的id
                                .title(bookName) // 小说的名称
                                .send();

                    }
                    break;
                case R.id.txt_bookinfo_readnow:
                    //去阅读的 Webview
                    if (chapters != null && chapters.size() > 0
                            && !TextUtils.isEmpty(chapters.get(0).url)) {
                        HipuWebViewActivity.launchActivity(BookInfoActivity.this,
                                chapters.get(0).url, "bottom",
                                chapters.get(0).name, "",
                                "");

                        new ActionLogger.ActionLogBuilder(801)
                                .page(pageEnumId)
                                .actionSrc(92)
                                .tag("ReadNow")
                                .docId(uuid) // 小说本身的id
                                .title(bookName) // 小说的名称
                                .send();

                        HashMap<String,String> eventValues = new HashMap<>();
                        eventValues.put("bookname",bookName);
                        AnalyticsLogger.reportEventMap(BookInfoActivity.this,"ReadBookContent",eventValues);
                    }
                    break;
                case R.id.txt_bookinfo_summary:
                    // Toggles between unlimited lines and 3. With summaryExpanded false the limit
                    // is lifted, and then the flag flips.
                    summaryText.setMaxLines(summaryExpanded ? 3 : Integer.MAX_VALUE);
                    summaryExpanded = !summaryExpanded;
                    break;
                default:
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookinfo);
        // parseIntent must run before initViews, because the adapter is built with uuid and
        // pageEnumId, which parseIntent sets.
        parseIntent(getIntent());
        initViews(savedInstanceState);
        queryBookshelfState();
        loadBookInfo();
    }

    /**
     * Requests one page of book info starting after loadedCount chapters. On success with a body,
     * it shows the list, refills the header, tags and appends the page's chapters, and only then
     * advances loadedCount. An HTTP or API failure, or a cancel, goes to showError.
     */
    private void loadBookInfo() {
        NovelInfoApi request = new NovelInfoApi(uuid, new RequestCallback() {
            @Override
            public void onResponse(RequestResult response) {
                NovelInfoApi request = (NovelInfoApi) response;
                if (request.getHttpResult().isSuccessful() && request.getApiResult().isSuccessful()) {
                    bookInfo = request.getBookInfo();
                    if (bookInfo != null) {
                        showContent();
                        fillHeader();
                        if (bookInfo != null && bookInfo.chapters != null
                                && bookInfo.chapters.chapters != null) {
                            // The field is bound once, from the first successful page, and later
                            // pages leave it as it is. So the count added to loadedCount follows
                            // that first list, not the page just received.
                            if (chapters == null) {
                                chapters = bookInfo.chapters.chapters;
                            }
                            for (BookInfoData.ChapterList.Chapter chapter : bookInfo.chapters.chapters) {
                                chapter.type = BookInfoData.ChapterType.NORMAL;
                            }
                            // An empty page reports to the list that there is no more data; a
                            // non-empty page ends the list's current loading state.
                            if (bookInfo.chapters.chapters.size() == 0) {
                                listView.showNoMore();
                            } else {
                                listView.onLoadComplete();
                            }
                            // This must run before loadedCount grows, because refreshChapters adds
                            // the title index only while loadedCount is still 0.
                            refreshChapters();
                            loadedCount += chapters.size();
                        }
                    } else {
                        Logger.log("数据错误！");
                    }
                } else {
                    showError();
                }
            }

            @Override
            public void onCancel() {
                showError();
            }
        });
        request.setChapterSkip(loadedCount);
        request.dispatch();
    }

    /**
     * Parses maxPartNum and falls back to 0 when it is empty or not a number: "12" gives 12, while
     * "12a" gives 0 and logs the message. On the first page only, the adapter gets the title index
     * and book name before this page's chapters are appended.
     */
    private void refreshChapters() {
        int maxPartNum = 0;
        if (!TextUtils.isEmpty(bookInfo.maxPartNum)) {
            try {
                maxPartNum = Integer.valueOf(bookInfo.maxPartNum);
            } catch (NumberFormatException e) {
                Logger.log(e.getMessage());
            }
        }

        if (loadedCount == 0) {
            adapter.addTitleIndex(maxPartNum);
            adapter.setBookName(bookName);
        }
        adapter.addAll(bookInfo.chapters.chapters);
    }

    /**
     * Runs on every successful page, so the header is rewritten each time and bookName comes from
     * the latest response. It runs before refreshChapters, so bookName is already set when the
     * adapter receives it.
     */
    private void fillHeader() {
        if (!TextUtils.isEmpty(bookInfo.coverUrl)) {
            coverImage.setImageUrl(bookInfo.coverUrl, 0, false);
        }
        bookName = bookInfo.bookName;
        titleText.setText(bookInfo.bookName);
        authorText.setText(bookInfo.authorName);

        if (bookInfo.categories != null && bookInfo.categories.size() > 0) {
            // Categories are joined with single spaces and the trailing space is dropped, e.g.
            // ["A", "B"] becomes "A B".
            StringBuilder categoryStringBuilder = new StringBuilder();
            for (String category : bookInfo.categories) {
                categoryStringBuilder.append(category).append(" ");
            }

            String categoryString = categoryStringBuilder.toString();

            if (categoryString.endsWith(" ")) {
                categoryString = categoryString.substring(0, categoryString.length() - 1);
            }

            categoryText.setText(categoryString);
        }

        if (!TextUtils.isEmpty(bookInfo.wordCount)) {
            try {
                int wordCount = Integer.valueOf(bookInfo.wordCount);

                // Counts above 10000 are shown in units of ten thousand with one truncated
                // decimal. For example, 123456 gives 12, and 123456 / 1000 % 10 = 3, so the text
                // is "12.3" with the 万字 suffix. Exactly 10000 takes the else branch and shows the
                // raw string. A non-numeric count leaves the text unchanged.
                if (wordCount > 10000) {
                    int integer = wordCount / 10000;
                    int acc = wordCount / 1000 % 10;
                    wordsText.setText(integer + "." + acc + "万字");
                } else {
                    wordsText.setText(bookInfo.wordCount + "字");
                }

            } catch (NumberFormatException e) {
                Logger.log(e.getMessage());
            }
        }

        // Only the string "1" selects the ongoing label; null or any other value shows the
        // finished label.
        if ("1".equals(bookInfo.serialStatus)) {
            statusText.setText("连载");
        } else {
            statusText.setText("完结");
        }

        // Shown only when DateFormatter can parse the value, and the text keeps only the year and
        // month.
        if (!TextUtils.isEmpty(bookInfo.updateTime)) {
            Date date = DateFormatter.parseDate(bookInfo.updateTime);
            if (date != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
                updateTimeText.setText("更新时间：" + sdf.format(date));
            }
        }

        if (!TextUtils.isEmpty(bookInfo.intro)) {
            summaryText.setText(bookInfo.intro);
        }
    }

    /**
     * Builds the header from its own layout and registers it on the list before the adapter is
     * set. The add-shelf button gets its listener later, in updateShelfButton. The spinner shown
     * here is hidden by showContent or showError once the first response arrives.
     */
    private void initViews(Bundle savedInstanceState) {

        String title = getResources().getString(R.string.novel_bookinfo_title);

        setTitleText(title);

        inflater = LayoutInflater.from(this);

        emptyView = findViewById(R.id.empty_bookshelf);
        TextView emptyText = (TextView) findViewById(R.id.empty_tip);
        emptyText.setText(R.string.webservice_issue);
        loadingView = findViewById(R.id.pgbar_bookshelf);
        listView = (AddMoreListView) findViewById(R.id.list_bookinfo);

        // Inflated against listView without attaching, so it takes layout params from the list and
        // is added only by addHeaderView.
        headerView = inflater.inflate(R.layout.header_bookinfo, listView, false);
        coverImage = (YdNetworkImageView) headerView.findViewById(R.id.img_bookinfo_pic);
        titleText = (YdTextView) headerView.findViewById(R.id.txt_bookinfo_title);
        authorText = (YdTextView) headerView.findViewById(R.id.txt_bookinfo_author);
        categoryText = (YdTextView) headerView.findViewById(R.id.txt_bookinfo_category);
        wordsText = (YdTextView) headerView.findViewById(R.id.txt_bookinfo_words);
        statusText = (YdTextView) headerView.findViewById(R.id.txt_bookinfo_status);
        updateTimeText = (YdTextView) headerView.findViewById(R.id.txt_bookinfo_updatetime);
        addShelfButton = (YdTextView) headerView.findViewById(R.id.txt_bookinfo_addbookshelf);
        readNowButton = (YdTextView) headerView.findViewById(R.id.txt_bookinfo_readnow);
        summaryText = (YdTextView) headerView.findViewById(R.id.txt_bookinfo_summary);
        adapter = new BookChapterAdapter(this, R.layout.item_bookinfo_index, pageEnumId, uuid);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        // Each load-more calls loadBookInfo again, which skips the loadedCount chapters already
        // counted.
        listView.setOnLoadMoreDataListener(new AddMoreListView.OnLoadMoreDataListener() {
            @Override
            public void onLoadMore() {
                loadBookInfo();
            }
        });
        loadingView.setVisibility(View.VISIBLE);

        readNowButton.setOnClickListener(clickListener);
        summaryText.setOnClickListener(clickListener);
        emptyView.setOnClickListener(clickListener);
    }

    /**
     * If BookShelfUuids already holds stored ids, the button is updated at once. Otherwise a QUERY
     * request is sent, and the button is updated on any response, whatever its result. A cancelled
     * query leaves the button without a click listener.
     */
    private void queryBookshelfState() {
        if (BookShelfUuids.hasStoredUuids()) {
            updateShelfButton();
        } else {
            BookshelfRequest request = new BookshelfRequest(
                    BookshelfRequest.Operation.QUERY, new RequestCallback() {
                @Override
                public void onResponse(RequestResult response) {
                    updateShelfButton();
                }

                @Override
                public void onCancel() {

                }
            });

            request.dispatch();
        }
    }

    /**
     * Because the listener is attached here, the add-shelf button ignores taps until membership
     * has been checked once.
     */
    private void updateShelfButton() {
        inBookshelf = BookShelfUuids.containsUuid(uuid);
        addShelfButton.setText(inBookshelf ? R.string.novel_bookinfo_inbookshelf
                : R.string.novel_bookinfo_notinbookshelf);
        addShelfButton.setOnClickListener(clickListener);
    }

    /**
     * A data URI takes priority: when one is present, only its uuid query parameter is read and
     * the extras are ignored, even if the URI lacks that parameter. Logger.check flags an empty
     * uuid only when an intent was given.
     */
    private void parseIntent(Intent intent) {
        loadedCount = 0;
        summaryExpanded = false;
        // Page id used by the action logs and passed to the adapter.
        pageEnumId = 92;
        pageTag = this.getClass().getSimpleName();

        if (intent != null) {
            Uri data = intent.getData();
            Bundle b = intent.getExtras();

            if (data != null) {
                if (data.getQueryParameterNames().contains("uuid")) {
                    uuid = data.getQueryParameter("uuid");
                }
            } else if (b != null && b.containsKey(BOOKINFO_UUID_KEY)) {
                uuid = b.getString(BOOKINFO_UUID_KEY);
            }

            Logger.check(!TextUtils.isEmpty(uuid), "uuid is Empty!");
        }
    }

    private void showContent() {
        // Only the first load swaps the spinner or error view for the list. Later pages already
        // show the list.
        if (loadedCount == 0) {
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A failed first page replaces the spinner with the tappable error view; a failed later page
     * keeps the list and shows a toast.
     */
    private void showError() {
        if (loadedCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            AppToast.showToastRes(R.string.webservice_issue, false);
        }
    }

    @Override
    public void onBack(View v) {
        finish();
    }
}
