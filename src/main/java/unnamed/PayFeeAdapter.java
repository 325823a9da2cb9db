/*
 * List of fee amounts in which one can be highlighted. A click only notifies the listener with the
 * index and amount; the highlight moves when the caller passes that index to setSelectedIndex,
 * which redraws every row.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

public class PayFeeAdapter extends ArrayListAdapter<Double, PayFeeHolder> {

    /**
     * -1 highlights no amount, as does any index outside the list.
     */
    private int selectedIndex = -1;

    private OnSelectListener listener;

    public PayFeeAdapter(Context c, int l) {
        super(c, l);
    }

    @Override
    protected PayFeeHolder createViewHolder(View v, int type) {
        return new PayFeeHolder(v);
    }

    @Override
    protected void bindViewHolder(PayFeeHolder holder, final int position) {
        final double amount = items.get(position);

        holder.setAmount(amount);

        // Both branches set background and colours, so a recycled row never keeps an old
        // highlight.
        if(position == selectedIndex) {
            holder.layout.setBackgroundResource(R.drawable.outline_payfee_money_checked);
            holder.yuanView.setTextColor(context.getResources().getColor(R.color.payfee_orange));
            holder.numberView.setTextColor(context.getResources().getColor(R.color.payfee_orange));
        } else {
            holder.layout.setBackgroundResource(R.drawable.outline_payfee_money_unchecked);
            holder.yuanView.setTextColor(context.getResources().getColor(com.wellatro.ad.R.color.title_text));
            holder.numberView.setTextColor(context.getResources().getColor(com.wellatro.ad.R.color.title_text));
        }


        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if(listener != null)
                    listener.onSelect(position, amount);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws all rows because the previously highlighted row must be cleared as well.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public static interface OnSelectListener
    {
        public void onSelect(int index, double amount);
    }
}
