/*
 * Collects timing for loading one news document and writes it to the debug log. A caller is
 * expected to call reset before each document, markFetchStart and markFetchEnd around the data
 * fetch, markPageStarted when the page starts, and setTimings with the network numbers, and then
 * call sendMeasure. The value -1 in the time fields means the step has not been marked yet, and
 * sendMeasure checks for it. Nothing is sent anywhere else; the results go only to LogUtils.
 */
package unnamed;

import com.wellatro.news.ui.content.ContentContainer;

import java.net.URL;

/**
 * Wrapper class to hold useful timing information about a (Web)card load
 */
public class PageLoadTimer {
    private static final String tag = PageLoadTimer.class.getSimpleName();

    /**
     * Wall-clock milliseconds, or a duration for fetchDurationTime; -1 means not yet recorded
     * since construction or the last reset.
     */
    private long fetchStartTime = -1;
    private long fetchDurationTime = -1;
    private long pageStartTime = -1;

    /**
     * Network timings from the last setTimings call; reset clears only url, so the int values stay
     * until setTimings runs again.
     */
    private URL url;
    private int dnsTime;
    private int connectTime;
    private int ttfbTime;
    private int basePageTime;
    private int frontEndTime;

    /** Forgets the timings of the previous document. */
    public void reset() {
        // After reset, sendMeasure treats the next document as cached until markFetchStart is
        // called, and it logs the old int timings without host and path.
        fetchStartTime = -1;
        fetchDurationTime = -1;
        pageStartTime = -1;
        url = null;
    }

    /**
     * Each call replaces the start time; markFetchEnd and sendMeasure measure from the latest one.
     */
    public void markFetchStart() {
        fetchStartTime = System.currentTimeMillis();
        LogUtils.d2(tag, "Fetch fetchDocContent:" + fetchStartTime);
    }

    /**
     * Expects markFetchStart to have run for this document, since the start time is subtracted as
     * it stands.
     */
    public void markFetchEnd() {
        fetchDurationTime = System.currentTimeMillis() - fetchStartTime;
    }

    /**
     * Logs measurements only for a non-null card in a container whose contentType is 0. When
     * markFetchEnd was not called, the fetch time is measured up to now (start 5000, now 5300
     * gives 300 ms). The network timings are logged only when the card's fetchSource is not 0.
     */
    public void sendMeasure(ContentContainer contentContainer, NewsItem card) {

        if (card == null) {
            return;
        }

        if (card == null) {
            LogUtils.d2(tag, "NewsData is null");
        } else if (contentContainer.contentType == 0) {
            boolean isCachedCardData = (card.fetchSource == 0);

            if (fetchStartTime == -1) {
                LogUtils.d2(tag, "Fetch data from cache.");
            } else {
                if (fetchDurationTime == -1) {
                    fetchDurationTime = System.currentTimeMillis() - fetchStartTime;
                }
                LogUtils.d2(tag, "Fetch time = " + fetchDurationTime + "ms.");
            }

            NewsWebCard.LoadTiming timing = contentContainer.getWebPageLoadData();
            if (timing != null) {
                LogUtils.d2(tag, "load duration = " + timing.loadTime + ", isSuccessful = "
                        + timing.finished);
            }

            if (!isCachedCardData) {
                logTimings(url, dnsTime, connectTime, ttfbTime , basePageTime , frontEndTime);
            }
        } else {
            LogUtils.d2(tag, "No need to send measure data.");
        }
    }

    /**
     * Keeps the first start time until reset, so repeated page-start callbacks do not move it.
     */
    public void markPageStarted() {
        if (pageStartTime == -1) {
            pageStartTime = System.currentTimeMillis();
        }
        LogUtils.d2(tag, "onPageStarted");
    }

    /**
     * Stores the network timings for sendMeasure; they are logged only when a later measure finds
     * a card that did not come from the cache.
     */
    public void setTimings(URL url, int dnsTime, int connectTime, int ttfbTime, int basePageTime, int frontEndTime) {
        this.url = url;
        this.dnsTime = dnsTime;
        this.connectTime = connectTime;
        this.ttfbTime = ttfbTime;
        this.basePageTime = basePageTime;
        this.frontEndTime = frontEndTime;

    }

    /**
     * Builds one log line of the five timings and adds host and path only when url is non-null.
     */
    private void logTimings(final URL url, final int dnsTime, final int connectTime, final int ttfbTime, final int basePageTime, final int frontEndTime) {
        StringBuilder sb = new StringBuilder();
        sb.append("(dns:");
        sb.append(dnsTime);
        sb.append(", connect = ");
        sb.append(connectTime);
        sb.append(", ttfb = ");
        sb.append(ttfbTime);
        sb.append(", basePage = ");
        sb.append(basePageTime);
        sb.append(", frontEnd = ");
        sb.append(frontEndTime);
        if (url != null) {
            sb.append(", host = ");
            sb.append(url.getHost());
            sb.append(", path = ");
            sb.append(url.getPath());
            sb.append(")");
        }
        final String message = sb.toString();
        LogUtils.d2(tag, message);
    }
}
