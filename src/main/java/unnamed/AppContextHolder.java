/*
 * Keeps the application context of whatever context init receives so static code can reach one;
 * getContext throws until init has run.
 */
package unnamed;

import android.content.Context;

public class AppContextHolder {

  private static Context appContext = null;

  public static void init(Context anyContext) {
    AppContextHolder.appContext = anyContext.getApplicationContext();
  }

  public static Context getContext() {
    if (null == appContext) {
      throw new NullPointerException("先调用VideoManager的init方法");
    }
    return appContext;
  }
}
