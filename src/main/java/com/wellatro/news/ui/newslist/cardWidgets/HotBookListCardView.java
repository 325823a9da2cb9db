/*
 * Shows three books from one list item, each with a cover, a read count and a name, plus a button
 * that opens a feedback popup. The views are found at construction, and setItemData fills them
 * only when the item is a BookItem. Tapping a book reports the click twice and opens the book's
 * detail screen by uuid. Feedback from the popup marks the item as deleted in the global cache,
 * asks the host to update its view and sends a report.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRatioImageView;
import com.wellatro.news.ui.novel.BookInfoActivity;

import unnamed.ActionReporter;
import unnamed.ArticleItem2;
import unnamed.BookItem;
import unnamed.DislikePopupHelper;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.NewsListHost;
import unnamed.UserActionReporter;

@NBSInstrumented
public class HotBookListCardView extends RelativeLayout implements View.OnClickListener {
    private BookItem book = null;
    protected NewsListHost cardListener = null;
    private Context context;
    /**
     * Public and static; the three arrays are sized from it when each instance is created.
     */
    public static int bookCount = 3;
    private YdRatioImageView[] coverImages = new YdRatioImageView[bookCount];
    private TextView[] readCounts = new TextView[bookCount];
    private TextView[] titles = new TextView[bookCount];
    private View toggleButton;
    ArticleItem2 menuHost = null;

    public HotBookListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HotBookListCardView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.card_hot_book_list, this);
        // Views are found once at construction, so bindBooks can fill them without further
        // lookups.
        initViews();
    }

    private void initViews() {
        toggleButton = findViewById(R.id.btnToggle);
        toggleButton.setOnClickListener(this);

        View bookView = findViewById(R.id.book_1);
        bookView.setOnClickListener(this);
        bindBookViews(bookView, 0);
        bookView = findViewById(R.id.book_2);
        bookView.setOnClickListener(this);
        bindBookViews(bookView, 1);
        bookView = findViewById(R.id.book_3);
        bookView.setOnClickListener(this);
        bindBookViews(bookView, 2);
    }

    private void bindBookViews(View v, int idx) {
        // Rejects a null view or a negative index, and the caller passes only 0 to 2.
        if (v == null || idx > bookCount || idx < 0)
            return;
        coverImages[idx] = (YdRatioImageView) v.findViewById(R.id.book_image);
        readCounts[idx] = (TextView) v.findViewById(R.id.read_number);
        titles[idx] = (TextView) v.findViewById(R.id.book_name);
    }

    public void setItemData(final NewsListHost cardListener, final NewsItem item) {
        this.cardListener = cardListener;

        // The host is stored even if the item is rejected; in that case the books already shown
        // stay.
        if (item == null || !(item instanceof BookItem))
            return;
        book = (BookItem) item;
        bindBooks();
    }

    private void bindBooks() {
        // Loops to BookItem.minBooks, not this class's bookCount; both must be no more than the
        // three views filled, and book.books needs that many entries.
        for (int i = 0; i < BookItem.minBooks; i++) {
            coverImages[i].setImageUrl(book.books[i].cover, 7, true);
            readCounts[i].setText(book.books[i].clickCount);
            titles[i].setText(book.books[i].name);
        }
    }

    @Override
    public void onClick(final View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        switch (v.getId()) {
        case R.id.btnToggle:
            // The popup is anchored on the toggle button and shown over its root view.
            showMoreMenu(toggleButton.getRootView(), toggleButton);
            break;
        case R.id.book_1:
            openBook(book.books[0].uuid);
            break;
        case R.id.book_2:
            openBook(book.books[1].uuid);
            break;
        case R.id.book_3:
            openBook(book.books[2].uuid);
            break;
        }

        NBSEventTraceEngine.onClickEventExit();
    }

    private void showMoreMenu(View rootView, View anchorView) {
        DislikePopupHelper popup = new DislikePopupHelper(context, menuHost);
        popup.setDismissListener(new DislikePopupHelper.OnFeedbackListener() {

            @Override
            public void onFeedback(boolean isBye) {
                // Runs after the popup reports feedback: the item is hidden first, then action 28
                // is sent.
                notifyBookChanged();
                new UserActionReporter.ActionSender(28)
                        .setType(17).setActionId("88").send();
            }
        });
        popup.show(rootView, anchorView);
    }

    private void notifyBookChanged() {
        // Recording the book in the deleted-document cache comes before the host is told, using
        // the book's docId as the tag.
        GlobalDataCache.getInstance().addDeletedDoc(book);
        cardListener.showViewWithTag(this, book.docId);
    }

    private void openBook(String uuid) {
        // Sends two reports, an action with the uuid as item id and a log entry for the book,
        // before the detail screen starts.
        new UserActionReporter.ActionSender(501)
                .setType(17).setActionId("93").setItemId(uuid).send();
        // 上报log
        ActionReporter reporter = new ActionReporter(null);
        reporter.setBookInfo(book, uuid, "ClickH5page_novel", null);
        reporter.send();

        // The detail screen gets only the book's uuid as an extra.
        Intent intent = new Intent(context, BookInfoActivity.class);
        intent.putExtra("bookinfo_uuid_key", uuid);
        context.startActivity(intent);
    }
}
