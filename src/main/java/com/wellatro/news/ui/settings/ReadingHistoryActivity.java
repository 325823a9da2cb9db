/*
 * Shows the locally stored reading history from a DocStore cursor, opens an article on tap and
 * clears all records from the title's right button. setupList builds the cursor adapter once in
 * onCreate, and onResume calls refreshHistory, which swaps in a fresh cursor when the row count
 * differs from cursorCount. Opening an article goes through an application-wide HistoryDataSource
 * whose fetch callback starts NewsActivity. The adapter's cursor is closed in onDestroy.
 */
package com.wellatro.news.ui.settings;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import unnamed.NewsItem;
import unnamed.ArticleItem2;
import unnamed.DocStore;
import unnamed.UserActionReporter;
import unnamed.NewsListViewNames;
import unnamed.ReportTracker;
import unnamed.DataSource;
import unnamed.HistoryDataSource;
import unnamed.LocalFavoriteAdapter;
import unnamed.ToastUtils;

public class ReadingHistoryActivity extends HipuBaseAppCompatActivity {
    private ListView historyList;
    private LocalFavoriteAdapter historyAdapter;
    private View emptyView;
    /**
     * Row count recorded when an article is opened; it starts at 0, so the first onResume swaps in
     * a new cursor whenever history is not empty.
     */
    int cursorCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = "uiReadHistory";
        pageEnumId = 4;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading_history);
        setTitleText(getString(R.string.reading_history_title));
        setRightButtonText(getString(R.string.reading_history_clear_records));
        SwipableVerticalLinearLayout swipableLayout = (SwipableVerticalLinearLayout) findViewById(R.id.root_container);
        swipableLayout.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
            @Override
            public void showPreviousItem() {
                onBack(null);
            }

            @Override
            public void showNextItem() {
            }

            @Override
            public void onDoubleClicked() {
            }
        });
        emptyView = findViewById(R.id.empty_view);
        historyList = (ListView) findViewById(R.id.lsv_reading_history);
        setupList();
        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);
    }

    @Override
    public void onRightButtonClick(View v) {
        onClearAllRecords(v);
    }

    @Override
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        refreshHistory();
    }

    @Override
    protected void onDestroy() {
        // Closes the adapter's current cursor as the activity is destroyed.
        super.onDestroy();
        closeCursor();
    }

    private void closeCursor() {
        // Guards both a missing adapter and an adapter without a cursor, so it does nothing on the
        // first setupList call.
        if (historyAdapter != null && historyAdapter.getCursor() != null) {
            historyAdapter.getCursor().close();
        }
    }

    private void setupList() {
        // The list shows emptyView itself whenever the adapter reports no rows.
        historyList.setEmptyView(emptyView);
        final Cursor cursor = DocStore.getHistoryCursor();
        // Closes any previous adapter's cursor before the new adapter replaces it.
        closeCursor();
        historyAdapter = new LocalFavoriteAdapter(this, cursor);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsItem doc = DocStore.cursorToDoc((Cursor) historyAdapter.getItem(position));
                // A row that cannot be turned into a document only shows a toast.
                if (doc == null) {
                    ToastUtils.showToast("无法打开阅读历史", false);
                } else {
                    openDetail(doc, position);
                    // Counts the cursor captured in setupList, not the one the adapter may hold
                    // after changeCursor.
                    cursorCount = cursor.getCount();
                }
            }
        });
    }

    private void openDetail(final NewsItem doc, final int position) {

        if (doc != null) {
            // Replaces the shared temporary data source; NewsActivity is started only once that
            // source reports a fetch, not directly here.
            HipuApplication.getInstance().mTempDataSource = new HistoryDataSource(position);
            HipuApplication.getInstance().mTempDataSource.registerCallback(new DataSource.BaseCallback() {
                @Override
                public void onFetchComplete(int type, boolean fromHead, int result) {
                    // Unregisters itself first so the callback fires once per open.
                    HipuApplication.getInstance().mTempDataSource.unregisterCallback(this);
                    Intent intent = new Intent(ReadingHistoryActivity.this, NewsActivity.class);
                    intent.putExtra("docid", doc.docId);
                    intent.putExtra("index", position);
                    intent.putExtra("source_type", 15);
                    intent.putExtra("logmeta", doc.logMeta);
                    intent.putExtra("impid", doc.impressionId);
                    // Only ArticleItem2 documents add a source name and send the position and
                    // click reports.
                    if (doc instanceof ArticleItem2) {
                        intent.putExtra("sourcename", ((ArticleItem2) doc).sourceName);

                        UserActionReporter.reportDocPosition(getPageEnumid(), doc, 15, null);
                        ReportTracker.clickDoc(ReadingHistoryActivity.this, NewsListViewNames.getListViewName(15));
                    }
                    startActivity(intent);
                }
            }, null);
        }
    }


    public void onClearAllRecords(View view) {
        // Clears storage first so the re-queried cursor reflects the cleared history; cursorCount
        // is not reset here.
        DocStore.clearReadingHistory();
        Cursor cursor = DocStore.getHistoryCursor();
        historyAdapter.changeCursor(cursor);
        historyAdapter.notifyDataSetChanged();
        ReportTracker.onEvent(this, "reading_history_clear_all_records");
        new UserActionReporter.ActionSender(3069).send();
    }

    private void refreshHistory() {
        Cursor cursor = DocStore.getHistoryCursor();
        // When the counts match, the adapter keeps its current cursor and the new one is not used.
        if (cursor.getCount() != cursorCount) {
            historyAdapter.changeCursor(cursor);
            historyAdapter.notifyDataSetChanged();
        }
    }
}
