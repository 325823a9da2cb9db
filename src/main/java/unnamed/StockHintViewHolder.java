/*
 * Binds one stock search result: name, code, market icon and either an add button, an added label
 * or a progress spinner. Tapping the row opens the stock through SearchStockChannelActivity unless
 * that activity reports a booking under way. Tapping add asks the activity to book the stock and
 * shows the spinner when it accepts. A static bookingInProgress flag shared by every instance
 * blocks further add taps until it is cleared, for instance by an event for the channel, which
 * rereads the booked state and redraws the buttons.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.stock.SearchStockChannelActivity;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockHintViewHolder extends RecyclerView.ViewHolder {

    private YdNetworkImageView marketIconView;
    private TextView addButton;
    private TextView addedLabel;
    private TextView nameView;
    private TextView idView;
    private ProgressBar progressBar;

    /**
     * Weak, so the holder does not keep the activity reachable; once cleared, get returns null,
     * every instanceof check fails and clicks do nothing.
     */
    private WeakReference<Context> contextRef;

    private int position;
    private String keyword;
    private ChannelInfo2 channel;

    /**
     * Static, so one pending add anywhere in the list blocks add taps on all rows; cleared by
     * bind, resetBookingState and the matching event.
     */
    private static boolean bookingInProgress = false; // for click filter

    public static void resetBookingState() {
        StockHintViewHolder.bookingInProgress = false;
    }

    public StockHintViewHolder(View itemView, Context context) {
        super(itemView);
        contextRef = new WeakReference<>(context);

        nameView = itemView.findViewById(R.id.stock_name);
        idView = itemView.findViewById(R.id.stock_id);
        marketIconView = itemView.findViewById(R.id.market_icon);
        addButton = itemView.findViewById(R.id.stock_add);
        addedLabel = itemView.findViewById(R.id.stock_added);
        progressBar = itemView.findViewById(com.wellatro.ad.R.id.progress);

        itemView.setOnClickListener(itemClickListener);
    }

    public void bind(ChannelInfo2 channel, int position, String keyword) {
        // Cleared on every bind, then set again below if the activity still lists this channel as
        // booking.
        bookingInProgress = false;
        this.channel = channel;
        this.keyword = keyword;
        this.position = position;

        nameView.setText(this.channel.name);
        idView.setText(this.channel.stockCode);
        updateMarketIcon();
        updateButtons();
        // A row rebound while its booking is pending shows the spinner in place of the add button,
        // overriding updateButtons.
        if (contextRef.get() instanceof SearchStockChannelActivity &&
                ((SearchStockChannelActivity) contextRef.get()).isChannelInBookingProcess(this.channel)) {
            bookingInProgress = true;
            progressBar.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }
    }

    private void updateMarketIcon() {
        // Market codes are compared ignoring case; a null or unlisted market sets no icon.
        if ("sz".equalsIgnoreCase(channel.market)) {
            marketIconView.setImageResource(R.drawable.stock_sz);
        } else if ("hk".equalsIgnoreCase(channel.market)) {
            marketIconView.setImageResource(R.drawable.stock_hk);
        } else if ("sh".equalsIgnoreCase(channel.market)) {
            marketIconView.setImageResource(R.drawable.stock_sh);
        } else if ("uk".equalsIgnoreCase(channel.market)) {
            marketIconView.setImageResource(R.drawable.stock_uk);
        } else if ("us".equalsIgnoreCase(channel.market)) {
            marketIconView.setImageResource(R.drawable.stock_us);
        }
    }

    private void updateButtons() {
        // Booked rows drop the add listener, so only unbooked rows can start a booking; both
        // states hide the spinner.
        if (channel.booked) {
            addButton.setVisibility(View.GONE);
            addButton.setOnClickListener(null);
            addedLabel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(addClickListener);
            addedLabel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Row taps are ignored while the activity reports any booking in progress.
            if (contextRef.get() instanceof SearchStockChannelActivity &&
                    ((SearchStockChannelActivity) contextRef.get()).isInBookingProcess()) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            if (contextRef.get() instanceof SearchStockChannelActivity) {
                ((SearchStockChannelActivity) contextRef.get()).toNextActivity(channel, true);
                ((SearchStockChannelActivity) contextRef.get()).addSearchWordInHistory(channel);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (bookingInProgress) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            if (contextRef.get() instanceof SearchStockChannelActivity) {
                // The activity's return value decides whether the booking started; false leaves
                // the flag clear and the button as it is.
                bookingInProgress = ((SearchStockChannelActivity) contextRef.get())
                        .bookStockChannel(channel);
            }
            if (bookingInProgress) {
                progressBar.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        // Delivered on the main thread while the adapter keeps this holder registered. Only a
        // FlaggedKeyValueEvent whose key equals this channel's id counts, and the booked state is
        // then read back from the global user data.
        if (event instanceof FlaggedKeyValueEvent && TextUtils.equals(((FlaggedKeyValueEvent) event).getKey(), channel.channelId)) {
            bookingInProgress = false;
            channel.booked = GlobalDataCache.getInstance().getUserData().isChannelBooked(channel, "g90");
            updateButtons();
        }
    }
}
