/*
 * Runs once for ReportService: it logs that there is no account id and stops the service it was
 * given. The service therefore ends after a single run.
 */
package unnamed;

import android.app.Service;

/**
 * ReportService's background task: reports the Xiaomi account id of the signed-in user. The id
 * comes from the Xiaomi account service, which this build has only as a stand-in that supports
 * nothing, so there is no id to send; the task ends by stopping the service that started it.
 */
public class ReportRunnable implements Runnable {
    private final Service service;
    private final Object account;

    public ReportRunnable(Service service, Object account) {
        this.service = service;
        this.account = account;
    }

    @Override
    public void run() {
        Logger.d("ReportRunnable", "no Xiaomi account id to report");
        service.stopSelf();
    }
}
