/*
 * Shows a horizontal list of recommended channels with a "change batch" button above it. The
 * holder builds a RecommendAdapter that is wired to a BatchCallback. Through that callback the
 * adapter enables or disables the button and scrolls the list back to its start. A click on the
 * button spins the icon and sends a reload message through the adapter's action listener. Binding
 * a presenter passes the same presenter to the adapter. updateChannel pushes one NewsItem into
 * both the adapter and the presenter.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

@NBSInstrumented
public class ChannelBatchHolder extends PresenterHolder implements View.OnClickListener {

    private TextView batchButton;
    private ImageView batchIcon;
    private RecyclerView channelList;

    /**
     * Created in the constructor, so it exists before setPresenter, bindPresenter or updateChannel
     * can run.
     */
    private RecommendAdapter channelAdapter;


    @Override
    public void setPresenter(WellatroHaoContract.Presenter presenter) {
        bindPresenter(presenter);

    }



    public ChannelBatchHolder(View view, Context context) {
        super(view);
        batchButton = findView(R.id.change_batch);
        batchButton.setOnClickListener(this);
        batchIcon = findView(R.id.change_batch_icon);
        channelList = findView(R.id.channel_list);

        // The batchCallback field initializer has already run at this point, because instance
        // initializers execute right after super(view) and before the rest of the constructor
        // body, so the adapter receives a non-null callback.
        channelAdapter = new RecommendAdapter(context, batchCallback);
        channelList.setAdapter(channelAdapter);
        channelList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void bindPresenter(WellatroHaoContract.Presenter presenter) {
        super.bindPresenter(presenter);
        // Forwards the presenter to the adapter as well, so actions raised inside the adapter
        // reach the same presenter the holder uses.
        channelAdapter.setPresenter(presenter);
    }

    public void updateChannel(NewsItem item) {
        channelAdapter.setModel(item);
        // Keeps the adapter's model and the presenter's item on the same NewsItem.
        presenter.setItem(item);

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        RecommendAdapter.ActionListener listener = channelAdapter.getActionListener();
        switch (id) {
            case R.id.change_batch:
                // Spins the icon one full turn over 500 ms as click feedback; the batch request
                // itself goes through the adapter's action listener with MSG_RELOAD.
                ViewAnimHelper.rotate(batchIcon, 0, 359, 500L);
                // The position argument is -1 here, not a row index.
                listener.onAction(RecommendAdapter.ActionListener.MSG_RELOAD, -1);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public interface BatchCallback {
        void scrollToTop();

        void updateBatchState(boolean enable);
    }

    private BatchCallback batchCallback =  new BatchCallback() {
        @Override
        public void updateBatchState(boolean enable) {
            // The disabled branch reads the night-mode flag at call time, so its text color
            // follows the theme that is active when the adapter reports the state.
            if (enable) {
                batchIcon.setImageResource(R.drawable.yidianhao_batch_refresh);
                batchButton.setTextColor(view.getResources().getColor(R.color.yidianhao_blue));
                batchButton.setEnabled(true);

            } else {
                batchIcon.setImageResource(R.drawable.yidianhao_batch_refresh_disable);
                batchButton.setEnabled(false);
                int colorId = ThemeManager.getInstance().isNightMode() ? R.color.yidianhao_package_item_category_name_nt : R.color.yidianhao_package_item_category_name;
                batchButton.setTextColor(view.getResources().getColor(colorId));

            }
        }


        @Override
        public void scrollToTop() {
            if (channelList != null) {
                // Jumps straight to position 0 without a smooth scroll.
                channelList.scrollToPosition(0);
            }
        }
    };

}
