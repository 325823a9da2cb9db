/*
 * Footer row for the immersive video list that shows a centred tip 100dp tall. bindState maps
 * state 0 to a network-error message whose tap asks the presenter to start again, and state 1 to a
 * no-more message with no tap action.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

public class TipViewHolder extends CardViewHolder<Integer> {

    private TextView textView;
    private ImmersiveContract.ImmersivePresenter listener;

    public TipViewHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp(100.0f)));
        textView.setTextColor(textView.getResources().getColor(R.color.reply_text));
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * Any other state leaves both the text and the click listener as they were, because text stays
     * -1. The retry listener reads the presenter field at click time, so setListener may be called
     * before or after binding.
     */
    public void bindState(Integer state) {
        int text = -1;
        switch (state) {
            case 0:
                text = R.string.immerse_video_net_error;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.start();
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                break;
            case 1:
                text = R.string.immerse_video_no_more;
                textView.setOnClickListener(null);
                break;
        }
        if (text != -1) {
            textView.setText(text);
        }
    }

    public void setListener(ImmersiveContract.ImmersivePresenter listener) {
        this.listener = listener;
    }

}
