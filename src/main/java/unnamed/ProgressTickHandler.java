/*
 * Drives a repeating progress tick on the given looper. Message 2 asks the presenter to update the
 * position, then schedules itself again while VideoPlayerManager reports playback, so one sent
 * message keeps the loop running until the state changes.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ProgressTickHandler extends Handler {
    public PlayerCallback presenter;

    public ProgressTickHandler(Looper looper, PlayerCallback presenter) {
        super(looper);
        this.presenter = presenter;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                long usedTime = presenter.updatePosition(); // unit in ms
                try {
                    // By Java precedence this reads (foreground and playing) or switching, so
                    // ticks go on during a switch even in the background; otherwise the loop ends
                    // until message 2 is sent again.
                    if (!presenter.isInBackground() && VideoPlayerManager.getInstance().isPlaying()
                            || VideoPlayerManager.getInstance().isSwitching()) {
                        // The delay lines the next tick up with the next whole second of the value
                        // updatePosition returns: 2300 ms gives 1000 - 300 = 700 ms, and an exact
                        // 3000 ms gives a full 1000 ms.
                        sendMessageDelayed(obtainMessage(2), 1000
                                - usedTime % 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
