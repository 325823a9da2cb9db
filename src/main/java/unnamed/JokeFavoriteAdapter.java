/*
 * Cursor adapter for favorite joke items, where each row shows a summary with search hits colored,
 * comment and like counts, a share button and a select icon. Rows come from LocalFavoriteDao; both
 * the filter provider and reload query it with the inherited query and the argument 10. bindView
 * branches on the inherited selectMode: in select mode the click handlers are removed and the
 * check icon reflects the selected map, otherwise the comment count and share button forward
 * clicks to the inherited listener.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

import java.util.List;

public class JokeFavoriteAdapter extends HighlightCursorAdapter {

    /**
     * Filtering passes the constraint to setQuery and then runs the query with the inherited query
     * field, which reload also uses.
     */
    public JokeFavoriteAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        setFilterQueryProvider(new FilterQueryProvider(){
            @Override
            public Cursor runQuery(CharSequence constraint) {
                setQuery(constraint.toString());
                return LocalFavoriteDao.queryFavorites(query, 10);
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater factory = LayoutInflater.from(context);
        // The layout is picked by night mode when a row view is created; recycled views keep the
        // layout they were made with.
        return ThemeManager.getInstance().isNightMode() ? factory.inflate(R.layout.favorite_news_item_joke_night, parent, false) :
                factory.inflate(R.layout.favorite_news_item_joke, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // When conversion gives null the view is left untouched, so a recycled view keeps its
        // earlier content.
        final NewsItem2 item = LocalFavoriteDao.toFavoriteItem(cursor);

        if (item != null) {
            View topLine = view.findViewById(com.wellatro.ad.R.id.topDivider);
            // The divider is hidden on the first row only, so no line sits above the list.
            if (topLine != null && cursor.isFirst()) {
                topLine.setVisibility(View.GONE);
            } else {
                topLine.setVisibility(View.VISIBLE);
            }

            TextView summaryText = (TextView) view.findViewById(R.id.summary);
            if (keywords.isEmpty()) {
                summaryText.setText(item.summary);
            } else {
                SpannableStringBuilder ssb = new SpannableStringBuilder(item.summary);
                // Each pair is used as start and end offsets into the summary for one highlight
                // color span.
                List<Pair<Integer, Integer>> spans = highlightMatches(item.summary);
                for(Pair<Integer, Integer> span : spans) {
                    ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(com.wellatro.ad.R.color.content_text_hl)), span.first, span.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                summaryText.setText(ssb);
            }


            TextView commentText = (TextView) view.findViewById(R.id.txtCommentCount);
            commentText.setText(String.valueOf(item.commentCount));
            if(selectMode) {
                commentText.setOnClickListener(null);
            } else {
                // The item and its cursor position are stored on the view as tags keyed by two
                // string resource ids, which itemClickListener reads back; the ids serve only as
                // tag keys.
                commentText.setTag(R.string.about, item);
                commentText.setTag(R.string.about_follow_us, cursor.getPosition());
                commentText.setOnClickListener(itemClickListener);
            }

            TextView likeText = (TextView) view.findViewById(R.id.txtLikeCount);
            likeText.setText(String.valueOf(item.likeCount));
            // Four icons: the liked or plain state, each in a night and a day variant.
            if(ThemeManager.getInstance().isNightMode()){
                if(item.liked) {
                    likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_joke_like_h_nt, 0, 0, 0);

                } else {
                    likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_joke_like_nt, 0, 0, 0);
                }
            }else{
                if(item.liked) {
                    likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_joke_like_h, 0, 0, 0);

                } else {
                    likeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_joke_like, 0, 0, 0);
                }
            }

            ImageView share = (ImageView) view.findViewById(R.id.imv_shareBtn);
            if(selectMode) {
                share.setOnClickListener(null);
            } else {
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        if (listener != null) {
                            listener.onShare(item);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }

            ImageView selectIconView = (ImageView) view.findViewById(R.id.imv_select_icon);
            if(selectMode) {
                selectIconView.setVisibility(View.VISIBLE);
                // Selection is looked up by item id, so it survives cursor reloads that move rows.
                if(selected.containsKey(item.id)) {
                    selectIconView.setImageResource(R.drawable.checked);
                } else {
                    selectIconView.setImageResource(R.drawable.check);
                }
            } else {
                selectIconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void updateItemView(View view, boolean isSelected) {
        if(isSelected) {
            ((ImageView)view.findViewById(R.id.imv_select_icon)).setImageResource(R.drawable.checked);
        } else {
            ((ImageView)view.findViewById(R.id.imv_select_icon)).setImageResource(R.drawable.check);
        }
    }


    @Override
    public void reload() {
        changeCursor(LocalFavoriteDao.queryFavorites(query, 10));
    }


    @Override
    public NewsItem2 getFavoriteItem(int position) {
        return LocalFavoriteDao.toFavoriteItem((Cursor) getItem(position));
    }

    /**
     * Shared by every row's comment count; the position tag is cast to int, and bindView sets it
     * whenever it attaches this listener.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            NewsItem2 item = (NewsItem2) v.getTag(R.string.about);
            int position = (int) v.getTag(R.string.about_follow_us);

            if (item != null) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
