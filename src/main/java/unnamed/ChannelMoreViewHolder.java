/*
 * Holds a list row that has a "more" button and forwards its taps to a listener given at
 * construction. A tap is wrapped in the instrumentation engine's enter and exit calls.
 * updateMoreVisibility shows the button only for a positive style value.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

public class ChannelMoreViewHolder extends RecyclerView.ViewHolder {

    private View moreButton;
    private OnMoreClickListener listener;

    public ChannelMoreViewHolder(View itemView, OnMoreClickListener listener) {
        super(itemView);
        this.listener = listener;
        this.moreButton = itemView.findViewById(R.id.more_yidianhao);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (ChannelMoreViewHolder.this.listener != null) {
                    ChannelMoreViewHolder.this.listener.onMoreClick();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Any style of zero or less hides the button with GONE, so it takes no space in the layout.
     */
    public void updateMoreVisibility(int style){
        moreButton.setVisibility(style>0?View.VISIBLE:View.GONE);
    }


    public interface OnMoreClickListener {
        public void onMoreClick();
    }

}
