/*
 * Runs on the worker looper that VideoManager creates: each queued command code is mapped to the
 * matching VideoManager do-method, and the int that method returns becomes the what of a new
 * message sent to the main handler.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class PlayerCommandHandler extends Handler {

  private VideoManager manager;

  PlayerCommandHandler(Looper looper, VideoManager manager) {
    super(looper);
    this.manager = manager;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);

    Message ret = new Message();

    // Codes are 5 prepare, 1 pause, 6 resume, 2 play, 4 release and 3 reset; any other code leaves
    // ret.what at 0, and that message is still forwarded.
    switch (msg.what) {
      case 5:
        ret.what = prepareFromMessage(msg);
        break;
      case 1:
        ret.what = pause();
        break;
      case 6:
        ret.what = resume();
        break;
      case 2:
        ret.what = play();
        break;
      case 4:
        ret.what = release();
        break;
      case 3:
        ret.what = reset();
        break;
    }

    manager.sendToMainHandler(ret);
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private int play() {
    return manager.doPlay();
  }

  private int pause() {
    return manager.doPause();
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private int resume() {
    return manager.doResume();
  }

  private int prepareFromMessage(Message msg) {
    Bundle bundle = msg.getData();
    String url;

    // A missing bundle or key yields an empty or null url, which doPrepare turns into the ERROR
    // state and result 1.
    if (bundle != null) {
      url = bundle.getString("videoUrl");
    } else {
      url = "";
    }

    return manager.doPrepare(url);
  }

  private int reset() {
    return manager.doReset();
  }

  private int release() {
    return manager.doRelease();
  }
}
