/*
 * Shows three audio entries from one AudioListItem in fixed rows and sends a tap on any row to
 * that entry's article page. initViews reads the list from the base itemData and rebinds only when
 * that data object changes. It builds the card's newsItem from the first entry and wires one
 * listener per row. refreshContent then fills images, titles, durations and read colors from the
 * three captured entries, so initViews must have bound them first. A row tap marks its title read,
 * tags the entry with its row index, opens the page, reports the click and passes the entry to the
 * host list.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.nightmode.widget.YdRelativeLayout;
import com.wellatro.nightmode.widget.YdTextView;

import unnamed.ActionReporter;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.NewsItem2;
import unnamed.AudioItem2;
import unnamed.AudioListItem;
import unnamed.PopupTipManager;
import unnamed.TimeFormatter;

public class AudioListCardView extends NewsBaseCardView {
    /**
     * Entries 0, 1 and 2 of audioListData.items, captured in initViews and read by the listeners,
     * refreshContent and setTitleRead.
     */
    private AudioItem2 firstItem;
    private AudioItem2 secondItem;
    private AudioItem2 thirdItem;
    private YdTextView audio1Title;
    private YdTextView audio2Title;
    private YdTextView audio3Title;
    private YdTextView audio1Time;
    private YdTextView audio2Time;
    private YdTextView audio3Time;
    private YdRoundedImageView audio1Image;
    private YdRoundedImageView audio2Image;
    private YdRoundedImageView audio3Image;
    private YdRelativeLayout audio1Layout;
    private YdRelativeLayout audio2Layout;
    private YdRelativeLayout audio3Layout;
    Context context;
    /**
     * The last list bound; initViews compares it by reference with the base itemData to decide
     * whether to rebind.
     */
    AudioListItem audioListData;

    private boolean initialized = false;

    public AudioListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AudioListCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateLayout(context);
    }

    public AudioListCardView(Context context) {
        this(context, null);
        this.context = context;
    }

    private void inflateLayout(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.audio_list_card_view, this);
    }

    @Override
    protected void initViews() {
        // The list is taken only when the base item carries an AudioListItem; otherwise the
        // previous list stays. A different object resets initialized even if its contents match,
        // while the same object reused skips rebinding.
        if (itemData != null && itemData.data instanceof AudioListItem){
            if (itemData.data != audioListData) {
                initialized = false;
            }
            audioListData = (AudioListItem) itemData.data;
        }
        // With no list ever bound, nothing is set up here; refreshContent uses the row views
        // unchecked and so needs this method to have completed.
        if (audioListData == null || initialized) {
            return;
        }
        initialized = true;

        // items must hold at least three entries, since get throws IndexOutOfBoundsException on a
        // shorter list; entries past the third are not shown.
        firstItem = audioListData.items.get(0);
        secondItem = audioListData.items.get(1);
        thirdItem = audioListData.items.get(2);

        // Builds a synthetic card item from the first entry with card type 62, so base-class code
        // that reads newsItem sees the first audio as this card's item.
        newsItem = new NewsItem2();
        newsItem.docId = firstItem.docId;
        newsItem.category = firstItem.category;
        newsItem.type = 62;
        newsItem.summary = firstItem.summary;
        newsItem.imageUrls = firstItem.imageUrls;
        newsItem.imageUrl = firstItem.imageUrl;

        // Listeners are attached on each rebind and read the entry fields at tap time.
        audio1Layout = (YdRelativeLayout) findViewById(R.id.audio1);
        audio2Layout = (YdRelativeLayout) findViewById(R.id.audio2);
        audio3Layout = (YdRelativeLayout) findViewById(R.id.audio3);

        audio1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The title turns read at once, before the page opens.
                setTextReadColor(audio1Title, true);
                // setExtra tags the entry with its zero-based row, "0" to "2", before playItem
                // passes it to the host.
                firstItem.setExtra("0");
                playItem(firstItem);
                NBSEventTraceEngine.onClickEventExit();

            }
        });

        audio2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                setTextReadColor(audio2Title, true);
                secondItem.setExtra("1");
                playItem(secondItem);
                NBSEventTraceEngine.onClickEventExit();

            }
        });

        audio3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                setTextReadColor(audio3Title, true);
                thirdItem.setExtra("2");
                playItem(thirdItem);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // These views are looked up after the listeners are set; only refreshContent and
        // setTitleRead use them.
        audio1Image = (YdRoundedImageView)findViewById(R.id.audio1_image);
        audio2Image = (YdRoundedImageView)findViewById(R.id.audio2_image);
        audio3Image = (YdRoundedImageView)findViewById(R.id.audio3_image);
        audio1Title = (YdTextView)findViewById(R.id.audio1_title);
        audio2Title = (YdTextView)findViewById(R.id.audio2_title);
        audio3Title = (YdTextView)findViewById(R.id.audio3_title);
        audio1Time = (YdTextView)findViewById(R.id.audio1_time);
        audio2Time = (YdTextView)findViewById(R.id.audio2_time);
        audio3Time = (YdTextView)findViewById(R.id.audio3_time);

    }

    @Override
    protected void refreshContent() {
        // The oval shape is reapplied on every refresh.
        audio1Image.setOval(true);
        audio2Image.setOval(true);
        audio3Image.setOval(true);

        // Each image first gets the fixed no_such_url request and then the entry's first imageUrls
        // element, so imageUrls must be non-empty. The third argument of the second call is true
        // only for a non-empty URL starting with http; a value like img/a.png passes false.
        audio1Image.setImageUrl("no_such_url", 3, true);
        audio1Image.setImageUrl(firstItem.imageUrls.get(0), 3, !TextUtils.isEmpty(firstItem.imageUrls.get(0)) && firstItem.imageUrls.get(0).startsWith("http"), true);
        audio1Title.setText(firstItem.title);
        // The read color comes from the shared visited cache, looked up by docId.
        boolean hasVisitedFirst = GlobalDataCache.getInstance().hasVisited(firstItem.docId);
        setTextReadColor(audio1Title, hasVisitedFirst);
        audio2Image.setImageUrl("no_such_url", 3, true);
        audio2Image.setImageUrl(secondItem.imageUrls.get(0), 3, !TextUtils.isEmpty(secondItem.imageUrls.get(0)) && secondItem.imageUrls.get(0).startsWith("http"), true);
        audio2Title.setText(secondItem.title);
        boolean hasVisitedSecond = GlobalDataCache.getInstance().hasVisited(secondItem.docId);
        setTextReadColor(audio2Title, hasVisitedSecond);
        audio3Image.setImageUrl("no_such_url", 3, true);
        audio3Image.setImageUrl(thirdItem.imageUrls.get(0), 3, !TextUtils.isEmpty(thirdItem.imageUrls.get(0)) && thirdItem.imageUrls.get(0).startsWith("http"), true);
        audio3Title.setText(thirdItem.title);
        boolean hasVisitedThird = GlobalDataCache.getInstance().hasVisited(thirdItem.docId);
        setTextReadColor(audio3Title, hasVisitedThird);

        // Durations go through TimeFormatter.formatDuration unchanged.
        audio1Time.setText(TimeFormatter.formatDuration(firstItem.duration));
        audio2Time.setText(TimeFormatter.formatDuration(secondItem.duration));
        audio3Time.setText(TimeFormatter.formatDuration(thirdItem.duration));
    }

    /**
     * Order: open the page, count the click, send the ActionReporter report, then hand the tapped
     * entry, not the card's newsItem, to the host.
     */
    private void playItem(AudioItem2 item){
        openNewsActivity(item);

        PopupTipManager.getInstance().incrementClickCount();
        ActionReporter reporter = new ActionReporter(null);
        reporter.setItem(item.docId, item.reportSource, item.impId, item.reportTag);
        reporter.send();

        cardListView.setItemData(item);
    }

    /**
     * Builds the same extras as the single audio card, but from the tapped entry, which must be
     * non-null.
     */
    private void openNewsActivity(AudioItem2 item) {

        Intent intent = new Intent(getContext(), NewsActivity.class);
        intent.putExtra("docid", item.docId);
        intent.putExtra("pageType", NewsItem.ItemType.Audio);
        intent.putExtra("source_type", cardListView.getSourceType());
        intent.putExtra("channelid", cardListView.getChannelId());
        intent.putExtra("keywords", cardListView.getKeyword());
        intent.putExtra("wordId", cardListView.getWordId());
        intent.putExtra("sourcename", cardListView.getSourceName());
        intent.putExtra("listItemId", item.docId);
        intent.putExtra("log_meta_for_audio", item.logMeta);
        intent.putExtra("impid", item.impId);
        intent.putExtra("logmeta", item.logMeta);
        // push_meta is added only when the host's push metadata has a non-empty docId.
        if (cardListView.getPushMeta() != null && !TextUtils.isEmpty(cardListView.getPushMeta().docId)) {
            intent.putExtra("push_meta", cardListView.getPushMeta());
        }
        // Each open overwrites the application-wide data source field.
        if (cardListView.getDataSource() != null) {
            HipuApplication.getInstance().mTempDataSource = cardListView.getDataSource();
        }
        int requestCode = -1;

        cardListView.startActivityForResultAt(intent, R.anim.slide_in_right, R.anim.stay, requestCode);
    }

    /**
     * isRead is ignored; each of the three titles is recomputed from the visited cache. The
     * NullPointerException catch covers calls that arrive before initViews has bound the entries
     * and views, and leaves the colors as they were.
     */
    @Override
    protected void setTitleRead(boolean isRead) {
        try {
            boolean hasVisitedFirst = GlobalDataCache.getInstance().hasVisited(firstItem.docId);
            setTextReadColor(audio1Title, hasVisitedFirst);
            boolean hasVisitedSecond = GlobalDataCache.getInstance().hasVisited(secondItem.docId);
            setTextReadColor(audio2Title, hasVisitedSecond);
            boolean hasVisitedThird = GlobalDataCache.getInstance().hasVisited(thirdItem.docId);
            setTextReadColor(audio3Title, hasVisitedThird);
        } catch (NullPointerException e) {
            // ignore
        }
    }
}
