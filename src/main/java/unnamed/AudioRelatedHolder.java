/*
 * Shows one related audio entry in a RecyclerView row and keeps its title color in step with the
 * shared AudioPlayerService. bind stores the entry, the host and an optional pendingAction. It
 * then registers this holder with the service straight away, or hands itself to the host through
 * setStatusCallback when no service is available yet. Both bind and the status callback use
 * isCurrentAudio to decide whether the loaded item is this entry; that drives updateTitleColor and
 * whether pendingAction runs. A tap replaces the service playlist with just this entry.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.extensions.audio.service.AudioPlayerService;
import com.wellatro.nightmode.widget.YdImageView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AudioRelatedHolder extends RecyclerView.ViewHolder implements AudioPlayerService.PlayerCallback {
    private TextView titleView;
    private YdImageView tryIconView;
    private YdImageView payIconView;
    AudioItem2.AudioEntry newsInfo;
    AudioItem2     relatedNews;
    AudioHost      host;
    Activity       activity;
    public int sourceType = 101;
    /**
     * Run from bind and onStatusChanged whenever this entry is the current audio. It is never
     * cleared here, so it can run again on each matching callback.
     */
    Runnable       pendingAction = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (titleView.getContext() == null) {
                return;
            }

            if (host != null) {
                AudioPlayerService playerService = host.getPlayerService();
                if (playerService != null) {
                    AudioItem audioItem = playerService.getAudio();
                    // 0: nothing loaded, 1: this audio is loaded, 2: another audio is loaded
                    int pos = 0;
                    // The match here is by docId, ignoring case, while isCurrentAudio matches the
                    // loaded audioKey against the entry url.
                    if (audioItem == null) {
                        pos = 0;
                    } else if (relatedNews.docId.equalsIgnoreCase(audioItem.docId)) {
                        pos = 1;
                    } else {
                        pos = 2;
                    }
                    // With nothing loaded, the playlist is set directly. In every branch the new
                    // playlist holds only relatedNews and starts at newsInfo.position.
                    if (pos == 0) {
                        ArrayList<AudioItem2> audioList = new ArrayList();
                        audioList.add(relatedNews);
                        playerService.setPlayList(new PlayList(audioList, newsInfo.position));
                        UserActionReporter.reportActionWord(101, 34, 101, null);
                        ReportTracker.reportEvent(null, "audioPlayer", "relatedAudioInCase0");
                    } else
                        if (pos == 1 || pos == 2) {
                            // Something is already loaded, this entry or another, so playback is
                            // stopped before the single-item playlist replaces it. Cases 1 and 2
                            // differ only in the event label they report.
                            playerService.stop(true);
                            ArrayList<AudioItem2> audioList = new ArrayList();
                            audioList.add(relatedNews);
                            playerService.setPlayList(new PlayList(audioList, newsInfo.position));
                            //same audio
                            if (pos == 1) {
                                UserActionReporter.reportActionWord(101, 34, 101, null);
                                ReportTracker.reportEvent(null, "audioPlayer", "relatedAudioInCase1");
                            } else {
                                UserActionReporter.reportActionWord(101, 34, 101, null);
                                ReportTracker.reportEvent(null, "audioPlayer", "relatedAudioInCase2");
                            }
                        }

                }
            }
        }
    };

    public AudioRelatedHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.news_title);
        tryIconView = (YdImageView) itemView.findViewById(R.id.try_icon);
        payIconView = (YdImageView) itemView.findViewById(R.id.pay_icon);
        itemView.findViewById(R.id.relatedNews).setOnClickListener(clickListener);
    }

    @Override
    public void onStatusChanged(int percent, int state) {
        boolean isCurrentAudio = isCurrentAudio();
        // The action fires on status 3, or on status 4 only while percent is 0; any other status
        // just recolors the title.
        if (isCurrentAudio && pendingAction != null && state == 3) {
            pendingAction.run();
        } else if (isCurrentAudio && pendingAction != null && state == 4 && percent == 0) {
            pendingAction.run();
        }

        // Rows that are not the current audio pass 0, which resets them to the normal title color.
        updateTitleColor(isCurrentAudio ? state : 0);
    }

    @Override
    public void onError(int what, String message) {

    }

    @Override
    public Activity getAudioRunActivity() {
        return activity;
    }

    @Override
    public void askForMoney(String audioKey, String title, BigDecimal balance, String askSrcFrom) {

    }

    /**
     * host must be non-null, since it is dereferenced before any check. When the service exists,
     * the holder also reads the current status at once, so a row bound while audio is already
     * loaded is colored immediately rather than on the next callback.
     */
    public void bind(Activity activity, AudioItem2.AudioEntry newsInfo, AudioItem2 relatedNews, AudioHost host
            , boolean showAudioTag, Runnable pendingAction) {
        // A free entry shows neither icon. A paid one shows exactly one: try when purchased, pay
        // when not.
        this.activity = activity;
        this.newsInfo = newsInfo;
        titleView.setText(newsInfo.title);
        if (newsInfo.free) {
            payIconView.setVisibility(View.GONE);
            tryIconView.setVisibility(View.GONE);
        } else {
            payIconView.setVisibility(newsInfo.purchased ? View.GONE : View.VISIBLE);
            tryIconView.setVisibility(newsInfo.purchased ? View.VISIBLE : View.GONE);
        }

        this.host = host;
        this.relatedNews = relatedNews;
        this.pendingAction = pendingAction;
        if (host.getPlayerService() != null) {
            host.getPlayerService().registerCallback(this);
            int state = host.getPlayerService().getStatus();
            // A nonzero status is kept only when this entry is current. For example, status 3
            // while another audio is loaded becomes 0, and the title stays the default color.
            state = state == 0 ? state : isCurrentAudio() ? state : 0;
            updateTitleColor(state);

            // Runs immediately when bound onto the current entry, without waiting for a status
            // callback.
            if (isCurrentAudio() && this.pendingAction != null) {
                this.pendingAction.run();
            }
        } else {
            // Without a service the holder cannot register itself, so it leaves itself with the
            // host instead.
            host.setStatusCallback(this);
        }
    }

    /**
     * Supplies the player service, which this class treats as possibly null, and takes the
     * callback used while it is.
     */
    public interface AudioHost {
        void setStatusCallback(AudioPlayerService.PlayerCallback callback);

        AudioPlayerService getPlayerService();
    }

    /**
     * Returns false whenever the host, the service, the loaded audio or its audioKey is missing.
     * Otherwise it compares audioKey with the entry url, ignoring case.
     */
    private boolean isCurrentAudio() {
        if (host != null) {
            AudioPlayerService playerService = host.getPlayerService();
            if (playerService != null) {
                AudioItem audioItem = playerService.getAudio();
                if (audioItem != null && !TextUtils.isEmpty(audioItem.audioKey)) {
                    return newsInfo != null && audioItem.audioKey.equalsIgnoreCase(newsInfo.url);
                }
            }
        }
        return false;
    }

    /**
     * Status 0 gives the normal title color, or its night variant in night mode. Status 3 gives
     * green, and any other value gives yellow.
     */
    private void updateTitleColor(int state) {
        int colorId = com.wellatro.ad.R.color.title_text;
        if (ThemeManager.getInstance().isNightMode()) {
            colorId = com.wellatro.ad.R.color.title_text_nt;
        }
        if (state == 3) {
            colorId = R.color.highlight_green;
        } else if (state != 0) {
            colorId = R.color.highlight_yellow;
        }

        if (titleView != null) {
            titleView.setTextColor(HipuApplication.getInstanceApplication().getResources().getColor(colorId));
        }
    }
}
