/*
 * Turns three kinds of scroll report (AbsListView, RecyclerView and YdScrollContentLayout) into
 * calls to four abstract hooks, each report bracketed by onScrollBegin and onScrollEnd. In
 * between, onScrollUp fires when the offset grows and onScrollDown when it shrinks. The list and
 * layout paths keep a running offset in scrollOffset and leave the last change in scrollDelta for
 * subclasses, while the RecyclerView path goes by the sign of dy alone.
 */
package unnamed;

import android.support.v4.widget.YdScrollContentLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import java.util.Hashtable;
import java.util.Map;

/**
 * <p>
 * Tracks the scroll offset of a list or scroll layout and reports the scroll direction.
 * </p>
 */
public abstract class ScrollTracker extends RecyclerView.OnScrollListener
    implements YdScrollContentLayout.ScrollListener, AbsListView.OnScrollListener {
  public static final String TAG = ScrollTracker.class.getSimpleName();

  protected int scrollDelta;

  /**
   * Height of each position seen as the first visible child; positions never seen first are absent
   * and add nothing to the offset.
   */
  private Map<Integer, Integer> childHeights = new Hashtable<>();

  private int scrollOffset;

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {

    logDebug("onScroll: ");

    onScrollBegin();
    updateScrollOffset(view.getChildAt(0), view.getFirstVisiblePosition());
    onScrollEnd();
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    logDebug("onScrolled: ");

    onScrollBegin();
    if (dy > 0) {
      onScrollUp();
    } else if (dy < 0) {
      onScrollDown();
    }
    onScrollEnd();
  }

  /**
   * The offset is the part of the first child hidden above the top plus the remembered heights of
   * earlier positions. For example, first visible 2 with top -30 and heights 0:100 and 1:120 gives
   * 30+100+120 = 250; a previous 200 makes scrollDelta 50, so onScrollUp fires. A null child
   * changes nothing.
   */
  private void updateScrollOffset(View child, int firstVisible) {

    if (child != null) {
      int oldScrollOffset = this.scrollOffset;
      this.scrollOffset = -child.getTop();
      this.childHeights.put(firstVisible, child.getHeight());
      // add up the remembered heights of the children above the first visible one
      for (int i = 0; i < firstVisible; i++) {
        if (this.childHeights.get(i) != null) {
          this.scrollOffset += this.childHeights.get(i);
        }
      }

      this.scrollDelta = this.scrollOffset - oldScrollOffset;

      if (this.scrollDelta > 0) {
        onScrollUp();
      } else if (this.scrollDelta < 0) {
        onScrollDown();
      }
    }
  }

  @Override
  public void onScrollChanged(int scrollDistance) {

    logDebug("onScrollChanged: ");

    onScrollBegin();
    // scrollDistance is absolute, so the change is taken against the stored value, e.g. 300 after
    // 250 gives 50; this field is shared with the list path.
    this.scrollDelta = scrollDistance - this.scrollOffset;
    this.scrollOffset = scrollDistance;

    if (this.scrollDelta > 0) {
      //scroll up
      onScrollUp();
    } else if (this.scrollDelta < 0) {
      //scroll down
      onScrollDown();
    }

    onScrollEnd();
  }

  public abstract void onScrollBegin();

  public abstract void onScrollUp();

  public abstract void onScrollDown();

  public abstract void onScrollEnd();

  @Override
  public void onDownMotionEvent() {

  }

  @Override
  public void onUpOrCancelMotionEvent() {

  }

  @Override
  public void onScrollStateChanged(int state) {

  }

  private void logDebug(String msg) {
    if (LogUtils.getLevel() <= Log.VERBOSE) {
      Log.d(TAG, msg);
    }
  }
}
