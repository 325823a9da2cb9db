/*
 * Resizes an activity's content view when the soft keyboard changes the visible window area.
 * attach builds an instance that registers a global-layout listener on the first child of the
 * android.R.id.content frame. On each layout pass the listener measures the visible display
 * height. Only when that height differs from the last one recorded does it set the child's height
 * and request a new layout. The listener alone keeps the instance reachable.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 用于监听软键盘是否弹起，如果弹起刚根据需要调整界面高度
 */
public class SoftInputAdjuster {
    /**
     * 根布局的View，用于获取可视高度
     */
    private View contentView;
    /**
     * 根布局View的布局参数
     */
    private FrameLayout.LayoutParams contentParams;
    /**
     * 上次记录的可视高度
     */
    private int lastVisibleHeight;


    /**
     * 为activity添加软键盘的监听
     */
    public static void attach(Activity activity){
        // The instance is not returned; the registered listener holds the only reference to it.
        new SoftInputAdjuster(activity);
    }

    private SoftInputAdjuster(Activity activity){
        // Needs the content frame to already have a child, so the activity's content must be set
        // before attach is called.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayout();
            }
        });
        // The cast requires the child's params to be FrameLayout.LayoutParams.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustLayout(){
        //获取当前可视高度
        int currentVisibleHeight = getVisibleHeight();
        //可视高度发生变化时才调整
        if(currentVisibleHeight != lastVisibleHeight){
            //获取Activity界面最大可视高度
            int maxVisibleHeight = contentView.getRootView().getHeight();

            // Height hidden by the keyboard or system bars; a root of 1920 with 1100 visible gives
            // 820.
            int abortHeight = maxVisibleHeight - currentVisibleHeight;
            //如果遮块高度大于最大可视高度的1/4，说明键盘弹起
            if(abortHeight > maxVisibleHeight/4){
                // With those numbers, 820 exceeds 1920/4 = 480, so this branch runs and sets the
                // height to 1920 - 820 = 1100.
                contentParams.height = maxVisibleHeight - abortHeight;
            }else{
                contentParams.height = currentVisibleHeight;
            }

            contentView.requestLayout();
            //记录当前可视高度
            lastVisibleHeight = currentVisibleHeight;
        }
    }

    /**
     *
     * 方法描述：获取显示区域有效高度
     */
    private int getVisibleHeight(){
        Rect rect = new Rect();

        contentView.getWindowVisibleDisplayFrame(rect);
        //支持透明状态栏时取可视区域底部，否则减去顶部偏移
        return StatusBarUtil.isTranslucentSupported() ? rect.bottom : (rect.bottom - rect.top);
    }

}
