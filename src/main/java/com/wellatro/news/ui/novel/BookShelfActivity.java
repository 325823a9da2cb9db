/*
 * Shows the user's saved novels in a grid, lets the user select and delete them in a manage mode,
 * and takes in newly added books from the event bus. Every visible change goes through setStatus,
 * which maps one of five states to the visibility of the progress bar, grid, toolbar buttons,
 * empty layout and error view. The status field is the shared state that the back press, the click
 * handler, the event subscriber and the request callbacks all read. onCreate registers on the
 * EventBus, sets pageEnumId, builds the views and adapter, then starts the first query; onDestroy
 * unregisters.
 */
package com.wellatro.news.ui.novel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;
import com.wellatro.nightmode.widget.YdTextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BookshelfRequest;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.UserActionReporter;
import unnamed.RequestResult;
import unnamed.RequestCallback;
import unnamed.BookShelfAdapter;
import unnamed.BookListHolder;
import unnamed.BookShelfItem;
import unnamed.ToastUtils;
import unnamed.LogUtils;
import unnamed.ThemeManager;

/**
 * Each server call is a BookshelfRequest: a QUERY on open or retry, and a DELETE after the user
 * confirms. Both callbacks end by choosing the next state through setStatus.
 */
public class BookShelfActivity extends HipuBaseAppCompatActivity {

    /**
     * Used together with the group id "g90" to look up the novel channel in GlobalDataCache when
     * the see-more link is tapped.
     */
    public static final String NOVEL_CHANNEL_FROMID = "u32999";
    /**
     * Fallback page opened through ContentListActivity when the channel lookup finds no channel
     * id.
     */
    public static final String NOVEL_URL_CHANNEL = "http://m.reader.example/hybrid/app/novel";
    private GridView bookGrid;
    private ProgressBar progressBar;
    private View emptyLayout,cancelButton, backButton, emptyView;
    private YdTextView manageButton;
    private BookShelfAdapter adapter;
    /**
     * Starts as null, so the first setStatus(STATUS_LOADING) never hits the same-state early
     * return and always applies its visibility settings.
     */
    private Status status;

    /**
     * This toolbar layout holds the back, cancel and manage views that initViews finds.
     */
    @Override
    protected int getToolbarLayoutId() {
        return R.layout.toolbar_bookshelf;
    }

    /**
     * manage status    Loading status   Normal status Empty status	net error
     * back hide		    show			  show        show              show
     * cancel show 	        hide              hide        hide              hide
     * manage show		    hide              show        hide              hide
     * bar    hide		    show              hide        hide              hide
     * grid   show		    hide              show        hide              hide
     * empty    hide		    hide              hide        show              hide
     * netError hide		    hide              hide        hide              show
     **/
    enum Status {
        /**
         * In STATUS_NET_ERROR, emptyView is shown. Its tip text is the net-error string, and
         * tapping it calls loadBooks again.
         */
        STATUS_LOADING, STATUS_EMPTY, STATUS_NORMAL, STATUS_MANAGE, STATUS_NET_ERROR
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookshelf);
        // Registration lets onBookShelfAdd receive BookListHolder events. The matching unregister
        // in onDestroy stops the bus from delivering to a destroyed activity.
        EventBus.getDefault().register(this);

        // pageEnumId must be set before initViews, since the adapter is built with it.
        parseIntent(getIntent());
        initViews(savedInstanceState);
        // Runs after initViews because setStatus and the response callback use the views and the
        // adapter.
        loadBooks();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the loading state, then sends a QUERY request. The callback moves to net error, empty
     * or normal depending on the outcome.
     */
    private void loadBooks() {
        setStatus(Status.STATUS_LOADING);

        BookshelfRequest request = new BookshelfRequest(BookshelfRequest.Operation.QUERY, new RequestCallback() {
            @Override
            public void onResponse(RequestResult requestResult) {
                BookshelfRequest find = (BookshelfRequest) requestResult;
                boolean requestSuccess = find.getHttpStatus().isSuccessful() && find.getApiStatus().isSuccessful();// both the request and the API response must succeed

                if (!requestSuccess) {
                    setStatus(Status.STATUS_NET_ERROR);
                } else {
                    List<BookShelfItem> items = find.getBooks();
                    // A null list and a zero-size list both count as an empty shelf, so the
                    // adapter is left untouched.
                    if (items == null || items.size() == 0){
                        setStatus(Status.STATUS_EMPTY);
                    } else {
                        // The books are appended, not set, and the adapter adds its own add-button
                        // entry.
                        adapter.appendWithAddButton(items);
                        setStatus(Status.STATUS_NORMAL);
                    }
                }
            }

            @Override
            public void onCancel() {
                // A cancelled query is shown as a network error, so the user gets the tappable
                // error view to retry.
                setStatus(Status.STATUS_NET_ERROR);
            }
        });

        request.dispatch();
    }

    private void initViews(Bundle savedInstanceState) {
        bookGrid = (GridView)findViewById(R.id.grid_bookshelf_books);
        backButton = findViewById(R.id.img_bookshelf_back);
        cancelButton = findViewById(R.id.txt_bookshelf_cancel);
        manageButton = (YdTextView) findViewById(R.id.txt_bookshelf_manage);
        progressBar = (ProgressBar) findViewById(R.id.pgbar_bookshelf);
        emptyLayout = findViewById(R.id.ll_bookshelf_empty);
        emptyView = findViewById(R.id.empty_bookshelf);

        TextView tipText = (TextView) findViewById(R.id.empty_tip);
        // The tip is set once here, so it always shows the network-error text whenever the error
        // view is visible.
        tipText.setText(R.string.novel_bookshelf_neterrortip);

        // Needs pageEnumId, which parseIntent has already set in onCreate.
        adapter = new BookShelfAdapter(this, R.layout.item_bookshelf_book, pageEnumId);
        bookGrid.setAdapter(adapter);

        findViewById(R.id.txt_bookshelf_seemore).setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        manageButton.setOnClickListener(clickListener);
        emptyView.setOnClickListener(clickListener);
    }

    /**
     * The state change first turns off the adapter's edit mode, then any selection made during
     * manage mode is cleared.
     */
    private void cancelManage() {
        setStatus(Status.STATUS_NORMAL);
        adapter.uncheckAll();
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // While managing, back only leaves manage mode and keeps the activity open.
        if (status == Status.STATUS_MANAGE) {
            cancelManage();
            return;
        }
        goBack();
    }

    /**
     * Deleting needs at least one checked book; with none checked, only a toast is shown.
     * Otherwise a confirm dialog opens, where the left button deletes and the right button just
     * closes.
     */
    private void deleteSelected() {
        if (!adapter.hasCheckedBook()) {
            ToastUtils.showToastRes(R.string.novel_bookshelf_confirm_not_check_tip, false);
            return;
        }
        new SimpleDialog.SimpleDialogBuilder()
                .setMessage(getResources().getString(R.string.novel_bookshelf_confirm_tip))
                .setLeftText(getResources().getString(R.string.novel_bookshelf_confirm_delete))
                .setRightText(getResources().getString(R.string.novel_bookshelf_confirm_cancel))
                .setListener(new SimpleDialog.SimpleDialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        BookshelfRequest request = new BookshelfRequest(BookshelfRequest.Operation.DELETE, new RequestCallback() {
                            @Override
                            public void onResponse(RequestResult requestResult) {
                                BookshelfRequest delete = (BookshelfRequest) requestResult;
                                boolean requestSuccess = delete.getHttpStatus().isSuccessful() && delete.getApiStatus().isSuccessful();

                                if (requestSuccess) {
                                    // The server's deleted count is only compared with the local
                                    // removal count. A mismatch is logged, but the local removal
                                    // stays.
                                    int apiCount = delete.getCount();
                                    int localCount = adapter.removeCheckedBooks();
                                    if (apiCount != localCount) {
                                        LogUtils.e2(BookShelfActivity.class.getSimpleName(),
                                                "Delete Book Count Error! apiCount = " + apiCount + " while localCount = " + localCount);
                                    }
                                    ToastUtils.showToastRes(R.string.novel_bookshelf_delete_success, true);
                                } else {
                                    ToastUtils.showToastRes(R.string.novel_bookshelf_delete_failed, false);
                                }

                                // Runs after both success and failure, so the screen leaves manage
                                // mode either way. It shows the grid if normal books remain and
                                // the empty layout otherwise.
                                if (adapter.hasNormalBooks()) {
                                    setStatus(Status.STATUS_NORMAL);
                                } else {
                                    setStatus(Status.STATUS_EMPTY);
                                }
                            }

                            @Override
                            public void onCancel() {
                                // A cancelled delete also leaves manage mode, even though no books
                                // were removed.
                                setStatus(Status.STATUS_NORMAL);
                            }
                        });

                        // The selected books are attached after the callback is built and before
                        // dispatch. getUuids is then read from the same request for the action
                        // report.
                        List<BookShelfItem> items = adapter.getSelectedBooks();
                        request.setBooks(items);
                        request.dispatch();
                        dialog.dismiss();

                        // Action 28 is reported when the user confirms, not when the server
                        // succeeds.
                        new UserActionReporter.ActionSender(28).page(pageEnumId)
                                .itemIds(request.getUuids()).send();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build(this)
                .show();
    }

    private void parseIntent(Intent intent) {
        // The intent is not read: the page id is always 93 and the tag is the class's simple name.
        pageEnumId = 93;
        pageTag = getClass().getSimpleName();
    }

    /**
     * Delivered on the main thread because it changes views. When the shelf was empty, the adapter
     * is told to refresh its layout and the screen switches to normal. In any other state, the
     * books are added and the state is left as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookShelfAdd(BookListHolder holder) {
        boolean refreshLayout = (status == Status.STATUS_EMPTY);

        adapter.addBooks(holder.getBooks(), refreshLayout);
        if (refreshLayout) {
            setStatus(Status.STATUS_NORMAL);
        }
    }

    private void setStatus(Status newStatus) {
        // Asking for the current state does nothing, so the view and adapter changes run only on
        // real transitions.
        if (newStatus == status) {
            return;
        }
        status = newStatus;

        switch (status) {
            case STATUS_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                bookGrid.setVisibility(View.GONE);
                manageButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;

            case STATUS_NORMAL:
                progressBar.setVisibility(View.GONE);
                bookGrid.setVisibility(View.VISIBLE);
                manageButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

                // In normal mode the button reads "manage" in the skin blue. markStable and
                // clearStable are called with the same two arguments in the normal and manage
                // cases.
                manageButton.setText(R.string.novel_bookshelf_manage);
                manageButton.setTextColor(getResources().getColor(R.color.skin_blue));
                manageButton.markStable(2L, 4L);

                // Edit mode is tied to the state: normal always turns it off and manage always
                // turns it on.
                adapter.setEditMode(false);
                break;

            case STATUS_MANAGE:
                progressBar.setVisibility(View.GONE);
                bookGrid.setVisibility(View.VISIBLE);
                manageButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

                manageButton.setText(R.string.novel_bookshelf_delete);
                // In manage mode the button becomes "delete", and its color is chosen from the
                // current night-mode setting.
                boolean isNight = ThemeManager.getInstance().isNightMode();
                manageButton.setTextColor(getResources().getColor(isNight ? R.color.title_text_nt : R.color.title_text));
                manageButton.clearStable(2L, 4L);

                adapter.setEditMode(true);
                break;

            case STATUS_EMPTY:
                progressBar.setVisibility(View.GONE);
                bookGrid.setVisibility(View.GONE);
                manageButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;

            case STATUS_NET_ERROR:
                progressBar.setVisibility(View.GONE);
                bookGrid.setVisibility(View.GONE);
                manageButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Each click is wrapped between the trace engine's enter and exit calls, so every branch below
     * must fall through to the exit call at the end.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.img_bookshelf_back:
                    goBack();
                    break;

                case R.id.txt_bookshelf_cancel:
                    cancelManage();
                    break;

                case R.id.txt_bookshelf_manage:
                    // The manage button has two jobs: in manage mode it starts deletion, and in
                    // any other state it enters manage mode.
                    if (status == Status.STATUS_MANAGE) {
                        deleteSelected();
                    } else {
                        setStatus(Status.STATUS_MANAGE);
                    }
                    break;

                case R.id.empty_bookshelf:
                    // Only the error view is wired to retry. A successful reload appends to the
                    // adapter.
                    loadBooks();
                    break;
                case R.id.txt_bookshelf_seemore:
                    // open the novel channel if it is known, otherwise the hybrid novel page
                    ChannelInfo2 novelChannelInfo = GlobalDataCache.getInstance()
                            .findChannel(NOVEL_CHANNEL_FROMID, "g90");
                    // The channel is used only when the lookup returns an object with a non-empty
                    // channelId. Otherwise a bare ChannelInfo2 carrying only the fallback URL is
                    // launched.
                    if (novelChannelInfo != null && !TextUtils.isEmpty(novelChannelInfo.channelId)) {
                        NavibarHomeActivity.launchToGroup(BookShelfActivity.this, "g90", novelChannelInfo.channelId, false);
                    } else {
                        ChannelInfo2 info = new ChannelInfo2();
                        info.url = NOVEL_URL_CHANNEL;
                        ContentListActivity.launch(BookShelfActivity.this, info, 1, true);
                    }
                    // Action 300 with source "Nobook" is reported after either launch path.
                    new UserActionReporter.ActionSender(300).page(pageEnumId)
                            .actionSource("Nobook").send();
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

}
