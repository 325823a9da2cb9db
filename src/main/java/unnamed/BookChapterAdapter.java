/*
 * Lists a book's chapters by their trimmed names. Only chapters of type NORMAL are clickable: a
 * tap opens the chapter URL in the web view activity and sends an action report and an event map
 * that both carry the book name. The base adapter supplies items and calls createViewHolder and
 * bindViewHolder, which hand off to the chapter-specific methods. Call setBookName before rows can
 * be tapped, because the reports read bookName at click time.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.novel.BookInfoData;

import java.util.HashMap;

public class BookChapterAdapter extends ArrayListAdapter<BookInfoData.ChapterList.Chapter, ChapterViewHolder> {
    private String sourceKey;
    private String bookName;
    private int sourceType;
    private Context context2;

    @Override
    protected ChapterViewHolder createViewHolder(View convertView, int viewType) {
        return createChapterHolder(convertView, viewType);
    }

    @Override
    protected void bindViewHolder(ChapterViewHolder holder, int pos) {
        bindChapter(holder, pos);
    }

    public BookChapterAdapter(Context context, int layoutId, int sourceType, String sourceKey) {
        super(context, layoutId);
        context2 = context;
        this.sourceType = sourceType;
        this.sourceKey = sourceKey;
    }

    public void setBookName(String name) {
        bookName = name;
    }

    protected ChapterViewHolder createChapterHolder(View convertView, int viewType) {
        return new ChapterViewHolder(convertView);
    }

    protected void bindChapter(ChapterViewHolder holder, int pos) {
        // The variable is final so the listener keeps this row's chapter even after the row view
        // is rebound to another position.
        final BookInfoData.ChapterList.Chapter chapter = items.get(pos);
        holder.indexText.setText(chapter.name.trim());

        if (chapter.type == BookInfoData.ChapterType.NORMAL) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    HipuWebViewActivity.launchActivity(context2, chapter.url, "bottom", chapter.name.trim(), "", "");
                    new UserActionReporter.ActionSender(801).setPage(sourceType).setCard(92).setActionId("ReadNow").setDocId(sourceKey).setWord(bookName).send();

                    HashMap<String, String> infoMap = new HashMap<String, String>();
                    infoMap.put("bookname", bookName);
                    ReportTracker.reportEventMap(context2, "ReadBookContent", infoMap);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            // Row views are recycled, so without clearing the listener, a title row reused from a
            // chapter row would still open that chapter.
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Appends a TITLE_INDEX entry whose name embeds size. It does not call notifyDataSetChanged,
     * so the caller must refresh the list.
     */
    public void addTitleIndex(int size) {
        BookInfoData.ChapterList.Chapter chapter = new BookInfoData.ChapterList.Chapter();
        chapter.type = BookInfoData.ChapterType.TITLE_INDEX;
        chapter.name = "目录 共" + size + "章";
        items.add(chapter);
    }

}
