/*
 * Shows one image cell of a two-column staggered grid and opens SlideViewActivity at the cell's
 * position when the whole item is tapped. A static column width, computed once from the first
 * holder's screen, sizes every cell. bind scales the image height to the picture's aspect ratio
 * and stores the item, data source and position that the click handler uses. The click stores the
 * data source on the application before launching.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.content.SlideViewActivity;

@NBSInstrumented
public class StaggeredImageViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener{

    private static final String TAG = StaggeredImageViewHolder.class.getSimpleName();

    private YdNetworkImageView image;

    /**
     * Shared column width in pixels; -1 means it has not been computed yet, and later holders
     * reuse the first value.
     */
    private static int itemWidth = -1;
    private NewsItem item;
    private DataSource dataSource;
    private int position;

    public StaggeredImageViewHolder(View itemView) {
        super(itemView);
        initViews();
        if(itemWidth == -1) {
            //for a widget of 2 columns
            computeItemWidth(itemView.getContext());
        }
    }

    private void initViews(){
        image = (YdNetworkImageView) itemView.findViewById(R.id.img);
        image.setDisposeImageOnDetach(false);
        image.setFadeIn(true);
        // The whole item view is the click target, not only the image.
        itemView.setOnClickListener(this);
    }

    public void bind(NewsItem item, DataSource dataSource, int position){
        this.item = item;
        this.dataSource = dataSource;
        this.position = position;

        // The item must be a BeautyItem or the cast throws. A null item passes the cast and
        // returns with only the fields above updated.
        BeautyItem data = (BeautyItem)item;
        if (data == null)
            return;

        if(TextUtils.isEmpty(data.imageUrl)){
            image.setVisibility(View.GONE);
        } else {
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) image
                .getLayoutParams();

            // Integer arithmetic keeps the aspect ratio: column 500, image 400 by 600 gives height
            // 750. A zero data.imageWidth throws ArithmeticException.
            layoutParam.height = itemWidth * data.imageHeight / data.imageWidth;
            layoutParam.width = itemWidth;

            image.setLayoutParams(layoutParam);
            image.setVisibility(View.VISIBLE);
            image.setImageUrl((data.imageUrl), 7, false);
        }
    }

    private static void computeItemWidth(Context context){
        WindowManager wm = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
        int width;
        Display display = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // Deprecated
        }
        // Half the screen width, using integer division, minus two cell paddings and one side
        // padding. A 1080 px screen with 6 px cell padding and 10 px side padding gives 540 - 12 -
        // 10 = 518.
        itemWidth = (int) (width / 2 - 2 * context.getResources()
            .getDimension(R.dimen.staggeredview_cell_padding)
            - context.getResources().getDimension(
            R.dimen.staggeredview_side_padding));
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The data source is stored before the launch. The item view's context must be an Activity
        // for the cast, and position is the one passed to the last bind.
        HipuApplication.getInstance().mTempDataSource = dataSource;
        SlideViewActivity.launchActivity((Activity)itemView.getContext(), true, position);
        NBSEventTraceEngine.onClickEventExit();
    }
}
