// Stand-in for the app's fork of org.askerov.dynamicgrid (DynamicGridView): a GridView whose cells can be dragged
// to new places in edit mode. The dragged cell follows the finger as an image; crossing another movable cell
// moves the item there through the adapter (DynamicGridAdapterInterface.reorderItems).
package org.askerov.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnSelectedItemBitmapCreationListener {
        void onPreSelectedItemBitmapCreation(View selectedView, int position, long itemId);

        void onPostSelectedItemBitmapCreation(View selectedView, int position, long itemId);
    }

    private boolean mIsEditMode = false;
    private boolean mWobbleInEditMode = true;
    private boolean mCanMove = true;
    private LockableScrollView mScrollView;
    private OnDropListener mDropListener;
    private OnDragListener mDragListener;
    private OnSelectedItemBitmapCreationListener mSelectedItemBitmapCreationListener;

    private int mDragPosition = INVALID_POSITION;
    private BitmapDrawable mHoverCell;
    private final Rect mHoverCellBounds = new Rect();
    private float mLastX;
    private float mLastY;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The flag is only stored and never read, so cells never wobble in this stub; the published
     * org.askerov.dynamicgrid view rocks its cells with a small rotation animation in edit mode
     * while this is on.
     */
    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        mWobbleInEditMode = wobbleInEditMode;
    }

    /** false also holds the second cell in place (only the first is held otherwise). */
    public void setCanmov(boolean canMove) {
        mCanMove = canMove;
    }

    public void setScrollViewIntegation(LockableScrollView scrollView) {
        mScrollView = scrollView;
    }

    public void setOnDropListener(OnDropListener dropListener) {
        mDropListener = dropListener;
    }

    public void setOnDragListener(OnDragListener dragListener) {
        mDragListener = dragListener;
    }

    public void setOnSelectedItemBitmapCreationListener(OnSelectedItemBitmapCreationListener listener) {
        mSelectedItemBitmapCreationListener = listener;
    }

    public void startEditMode() {
        startEditMode(INVALID_POSITION);
    }

    /** Enters edit mode; a valid position starts dragging that cell at once (the finger that long-pressed it). */
    public void startEditMode(int position) {
        mIsEditMode = true;
        if (position != INVALID_POSITION) {
            startDragAtPosition(position);
        }
    }

    public void stopEditMode() {
        mIsEditMode = false;
        endDrag(false);
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    private DynamicGridAdapterInterface getDynamicAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof DynamicGridAdapterInterface ? (DynamicGridAdapterInterface) adapter : null;
    }

    private boolean canMove(int position) {
        if (position == INVALID_POSITION || position < (mCanMove ? 1 : 2)) {
            return false;
        }
        DynamicGridAdapterInterface adapter = getDynamicAdapter();
        if (adapter == null) {
            return false;
        }
        View view = getChildAt(position - getFirstVisiblePosition());
        return adapter.canReorder(position) && (view == null || !adapter.isItemLocked(view));
    }

    private void startDragAtPosition(int position) {
        View selectedView = getChildAt(position - getFirstVisiblePosition());
        if (selectedView == null || !canMove(position)) {
            return;
        }
        long itemId = getAdapter().getItemId(position);
        if (mSelectedItemBitmapCreationListener != null) {
            mSelectedItemBitmapCreationListener.onPreSelectedItemBitmapCreation(selectedView, position, itemId);
        }
        mHoverCell = getHoverCell(selectedView);
        if (mSelectedItemBitmapCreationListener != null) {
            mSelectedItemBitmapCreationListener.onPostSelectedItemBitmapCreation(selectedView, position, itemId);
        }
        mDragPosition = position;
        selectedView.setVisibility(View.INVISIBLE);
        if (mScrollView != null) {
            mScrollView.setScrollingEnabled(false);
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mDragListener != null) {
            mDragListener.onDragStarted(position);
        }
        invalidate();
    }

    private BitmapDrawable getHoverCell(View view) {
        mHoverCellBounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds(mHoverCellBounds);
        return drawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                if (mIsEditMode && isEnabled() && mDragPosition == INVALID_POSITION) {
                    layoutChildren();
                    int position = pointToPosition((int) mLastX, (int) mLastY);
                    startDragAtPosition(position);
                    if (mDragPosition != INVALID_POSITION) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the hover image and the reordering follow the finger here; the published
                // library also scrolls the grid when the dragged cell nears its top or bottom
                // edge, which this stub never does.
                if (mDragPosition != INVALID_POSITION) {
                    float x = event.getX();
                    float y = event.getY();
                    mHoverCellBounds.offset((int) (x - mLastX), (int) (y - mLastY));
                    mLastX = x;
                    mLastY = y;
                    if (mHoverCell != null) {
                        mHoverCell.setBounds(mHoverCellBounds);
                    }
                    handleCellSwitch((int) x, (int) y);
                    invalidate();
                    return true;
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragPosition != INVALID_POSITION) {
                    endDrag(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The item moves at once, and requestLayout redraws the grid; the published library animates
     * the other cells sliding into their new places, which this stub leaves out.
     */
    private void handleCellSwitch(int x, int y) {
        int target = pointToPosition(x, y);
        if (target == INVALID_POSITION || target == mDragPosition || !canMove(target)) {
            return;
        }
        int original = mDragPosition;
        getDynamicAdapter().reorderItems(original, target);
        mDragPosition = target;
        if (mDragListener != null) {
            mDragListener.onDragPositionsChanged(original, target);
        }
        requestLayout();
    }

    private void endDrag(boolean dropped) {
        if (mDragPosition == INVALID_POSITION) {
            return;
        }
        mDragPosition = INVALID_POSITION;
        mHoverCell = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        if (mScrollView != null) {
            mScrollView.setScrollingEnabled(true);
        }
        invalidate();
        if (dropped && mDropListener != null) {
            mDropListener.onActionDrop();
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (mDragPosition != INVALID_POSITION) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(
                        i + getFirstVisiblePosition() == mDragPosition ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHoverCell != null) {
            mHoverCell.draw(canvas);
        }
    }
}
