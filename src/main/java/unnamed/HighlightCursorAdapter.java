/*
 * Base for list adapters that highlight search keywords in row text and support a multi-select
 * mode. setQuery splits the query on spaces into keywords, and subclasses call highlightMatches to
 * turn them into sorted, non-overlapping ranges to style. Selection keeps only keys in a map;
 * toggleSelection asks the subclass to redraw the tapped row through updateItemView. reload and
 * getFavoriteItem are left to subclasses.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 支持关键词高亮与选择模式的CursorAdapter
 */
public abstract class HighlightCursorAdapter extends CursorAdapter {

    protected OnItemActionListener listener;

    /**
     * 进入选择模式, 选中状态会被记录在Map中
     */
    public boolean selectMode;
    /**
     * Only the keys matter; every value stored is null.
     */
    protected HashMap<String, Object> selected = new HashMap<String, Object>();
    protected String query;
    /**
     * Empty until setQuery is called, so highlightMatches returns no ranges by default.
     */
    protected List<String> keywords = Collections.emptyList();

    public HighlightCursorAdapter(Context context, Cursor c) {
        super(context, c, false);
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置查找关键词, 不会更新adapter, 需要手动调{@link CursorAdapter#notifyDataSetChanged()}
     *
     * @param query - 查找关键词, 如果有多个关键词, 用空格分隔
     */
    public void setQuery(String query) {
        this.query = query;
        this.keywords = splitKeywords(query);
    }

    public void setSelectMode(boolean selectMode) {
        // Rows are redrawn only when the mode actually changes. The current selection is kept,
        // because clearSelection is separate.
        if (this.selectMode != selectMode) {
            this.selectMode = selectMode;
            notifyDataSetChanged();
        }
    }

    /**
     * 直接设置查找关键词, 并重新加载数据集
     */
    public void setQueryAndReload(String query) {
        setQuery(query);
        reload();
    }

    /**
     * Updates the map and the given row view directly, without notifyDataSetChanged, so other
     * visible rows are not rebound.
     */
    public void toggleSelection(String key, View view) {
        if (this.selected.containsKey(key)) {
            this.selected.remove(key);
            updateItemView(view, false);
        } else {
            this.selected.put(key, null);
            updateItemView(view, true);
        }
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void clearSelection() {
        selected.clear();
    }

    public List<String> getSelectedKeys() {
        List<String> keys = new ArrayList<String>();
        for (String key : selected.keySet()) {
            keys.add(key);
        }
        return keys;
    }

    public abstract void reload();

    protected abstract void updateItemView(View view, boolean checked);

    /**
     * 根据空格切分关键字
     */
    protected List<String> splitKeywords(String keywords) {
        List<String> keys;
        // Null and "" both give an immutable empty list. Runs of spaces produce empty pieces,
        // which are trimmed and skipped, so "a  b" yields [a, b].
        if (keywords == null || keywords.equals("")) {
            keys = Collections.emptyList();
        } else {
            String[] keyArray = TextUtils.split(keywords, " ");
            keys = new ArrayList<String>();
            for (String key : keyArray) {
                key = key.trim();
                if (!key.equals("")) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /**
     * 返回需要高亮关键字的起止位置, 遍历keywords中的所有关键字, 找到这些关键字在content中的出现位置,
     * 并将存在重叠的区域合并.
     *
     * @param content - 需要高亮关键字的文本内容
     * @return - 存放高亮开始结束位置的List, 每个元素是一对开始与结束位置, [pair<startIdx, endIdx>]
     */
    protected List<Pair<Integer, Integer>> highlightMatches(String content) {
        List<Pair<Integer, Integer>> groups = new ArrayList<Pair<Integer, Integer>>();

        // loop keywords
        for (String keyword : keywords) {
            // Only the first occurrence of each keyword is found.
            int start = content.indexOf(keyword);
            // continue if keyword not found
            if (start == -1) {
                continue;
            }
            // get keyword index range
            int end = start + keyword.length();
            Pair<Integer, Integer> pair = new Pair<Integer, Integer>(start, end);

            // find the right place
            int i = 0;
            // Finds the first range starting after the new one, so the list stays sorted by start
            // index.
            for (Pair<Integer, Integer> group : groups) {
                if (group.first > pair.first) {
                    break;
                }
                i++;
            }

            // insert it
            // check if any overlap
            groups.add(i, pair);
            boolean hasOverlap = true;
            // Merging repeats until the inserted range overlaps neither neighbour. Merging with
            // the previous range steps i back to the merged range before checking again. For
            // "abcd" with keywords ab and bc, (0,2) is added, then (1,3) merges into (0,3).
            while (hasOverlap) {
                hasOverlap = false;
                if (i > 0) {
                    Pair<Integer, Integer> prev = groups.get(i - 1);
                    Pair<Integer, Integer> curr = groups.get(i);
                    // The test is strict, so touching ranges such as (0,2) and (2,4) stay
                    // separate.
                    if (curr.first < prev.second) {
                        // merge curr with prev
                        Pair<Integer, Integer> merged = new Pair<Integer, Integer>(prev.first, (prev.second > curr.second) ? prev.second : curr.second);
                        groups.set(i - 1, merged);
                        groups.remove(i);
                        i--;
                        hasOverlap = true;
                        continue;
                    }
                }
                if (i < groups.size() - 1) {
                    Pair<Integer, Integer> next = groups.get(i + 1);
                    Pair<Integer, Integer> curr = groups.get(i);
                    // The merged range keeps the larger end, so a range that covers the next one
                    // entirely still absorbs it.
                    if (curr.second > next.first) {
                        // merge curr with next
                        Pair<Integer, Integer> merged = new Pair<Integer, Integer>(curr.first, (curr.second > next.second) ? curr.second : next.second);
                        groups.set(i, merged);
                        groups.remove(i + 1);
                        hasOverlap = true;
                        continue;
                    }
                }
            }

            // move on to next keyword
        }

        // all keywords done
        return groups;
    }

    public abstract NewsItem2 getFavoriteItem(int position);

    public interface OnItemActionListener {
        void onItemClick(NewsItem2 item, int position);

        void onShare(NewsItem2 item);
    }
}
