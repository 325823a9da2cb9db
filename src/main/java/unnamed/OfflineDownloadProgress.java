/*
 * Holds one channel's offline download state and turns it into a percentage. Outside debug mode
 * only the started and finished flags count; in debug mode a finished channel's value comes from
 * the downloaded and total counts.
 */
package unnamed;

public class OfflineDownloadProgress {
    public volatile int downloaded;
    public int total;
    public boolean started = false;
    public boolean finished = false;

    public boolean debugMode;

    public OfflineDownloadProgress(boolean debugMode) {
        this.debugMode = debugMode;
        if (debugMode) {
            // Starting with downloaded equal to total gives a ratio of 0, so a finished channel in
            // debug mode reads 25 until downloaded drops.
            total = 10000;
            downloaded = total;
        }
    }

    // 未开始：0；下载中：10 或 40；完成：100，或按已下载比例估算 25~100
    public int getProgress() {
        int progress = 0;
        if (!started) {
            progress = 0;
        } else if (started && !finished) {
            if (debugMode) {
                progress = 10;
            } else {
                progress = 40;
            }
        } else if (finished) {
            if (!debugMode || total == 0) {
                progress = 100;
            }
            else {
                LogUtils.d2("OfflineDebugger", "notD: " + downloaded + ", all: " + total);
                // For total 200 and downloaded 50, the ratio is 150/200 = 0.75, and 0.75 * 75 =
                // 56.25, which truncates to 56, plus 25 gives 81.
                float ratio = (total - downloaded) / (float)total;
                progress = (int) (ratio * 75.0f) + 25;
                if (progress > 100) progress = 100;
            }
        }
        return progress;
    }
}
