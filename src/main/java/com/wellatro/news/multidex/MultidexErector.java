/*
 * Installs the app's secondary dex code at startup through DexInstaller.install, first blocking
 * the caller on older devices until a separate loader screen reports it is done. On pre-Lollipop
 * main processes, if SharedPreferences does not record the current versionCode as ready, erectDex
 * starts DexInstallDeamonThread and waits on sLock. That thread runs its own Looper, launches
 * DexLoadActivity with a Messenger, and on the first message sets sCompleted, wakes the waiter and
 * stores the ready state. Process name and versionCode are cached in static fields after the first
 * successful lookup.
 */
package com.wellatro.news.multidex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DexInstaller;

public class MultidexErector {
   /**
    * Cached only once a lookup finds a match, so a failed lookup is retried on the next call.
    */
   private static String sCurrentProcessName;
   private static int sCurrentVersion;
   /**
    * Monitor shared by the waiting caller and the installer thread's handler; sCompleted is read
    * and set only while holding it.
    */
   private static final Object sLock;
   private static AtomicBoolean sCompleted;
   private static final String MULTIDEX_INSTALL = "multidex.install";
   public static final String PROCESS_SUFFIX_LOAD_DEX = ":loaddex";

   public static final void erectDex(Context appContext) {
      // The wait happens only when shouldWaitForMultidex returns true; in all other cases
      // execution goes straight to DexInstaller.install.
      if (shouldWaitForMultidex(appContext)) {
         MultidexErector.DexInstallDeamonThread looper = new MultidexErector.DexInstallDeamonThread(appContext);
         looper.start();

         synchronized(sLock) {
            // Looping on the flag, not on a single wait, covers spurious wakeups and a notify that
            // fires before this thread reaches wait().
            while(!sCompleted.get()) {
               try {
                  sLock.wait();
               } catch (InterruptedException e) {
                  // An interrupt is only logged, and the loop keeps waiting until sCompleted is
                  // true.
                  e.printStackTrace();
               }
            }
         }

         // By this point mLooper is set, because sCompleted is only set from a Handler created
         // after mLooper was assigned.
         looper.exit();
      }

      DexInstaller.install(appContext);
   }

   public static boolean isMainProcess(Context context) {
      String processName = getCurrentProcessName(context);
      // A name with ":" is a secondary process, for example "pkg:loaddex", so it returns false;
      // otherwise it must equal the package name exactly. Null returns false.
      return null != processName && processName.contains(":")?false:null != processName && processName.equals(context.getPackageName());
   }

   public static final String getCurrentProcessName(Context context) {
      String processName = null;
      if(!TextUtils.isEmpty(sCurrentProcessName)) {
         return sCurrentProcessName;
      } else {
         try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // Finds the entry whose pid matches this process; if none matches, or the lookup
            // throws, null is returned.
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = activityManager.getRunningAppProcesses().iterator();

            while(iterator.hasNext()) {
               ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
               if(appProcess.pid == pid) {
                  processName = appProcess.processName;
                  sCurrentProcessName = processName;
                  break;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return processName;
      }
   }

   private static boolean shouldWaitForMultidex(Context context) {
      boolean wait = true;
      // Waiting is needed only below API 21 and only in the main process. Example: stored version
      // 0 (the default) with current versionCode 42 means wait; stored 42 with the ready flag set
      // means no wait.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isMainProcess(context)) {
         SharedPreferences sp = context.getSharedPreferences("multidex.install", Context.MODE_PRIVATE);
         int spAppVersion = sp.getInt("multidex-app-version", 0);
         int currentVersion = getCurrentApplicationVersion(context);
         if(spAppVersion == currentVersion && sp.getBoolean("multidex-isready", false)) {
            wait = false;
         }
      } else {
         wait = false;
      }

      return wait;
   }

   private static int getCurrentApplicationVersion(Context context) {
      // Zero means not yet looked up. If the lookup fails, zero is returned and the lookup runs
      // again on the next call.
      int currentApplicationVersion = sCurrentVersion;
      if(currentApplicationVersion == 0) {
         try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if(null != packageInfo) {
               currentApplicationVersion = packageInfo.versionCode;
               sCurrentVersion = currentApplicationVersion;
            }
         } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
         }
      }

      return currentApplicationVersion;
   }

   static {
      sCurrentVersion = 0;
      sLock = new Object();
      sCompleted = new AtomicBoolean();
   }

   /**
    * Owns a Looper so that messages sent through the Messenger from DexLoadActivity are handled on
    * this thread.
    */
   static class DexInstallDeamonThread extends Thread {
      private Looper mLooper;
      private Handler mHandler;
      private Context mContext;

      public DexInstallDeamonThread(Context context) {
         super("multidex-installer");
         this.mContext = context;
      }

      @Override
      public void run() {
         super.run();
         Looper.prepare();
         this.mLooper = Looper.myLooper();
         // The no-argument Handler binds to this thread's Looper, prepared just above, so
         // handleMessage runs here. Any message counts as completion, whatever its content.
         this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
               synchronized(MultidexErector.sLock) {
                  MultidexErector.sCompleted.set(true);
                  // A single notify is enough because only erectDex waits on sLock.
                  MultidexErector.sLock.notify();
               }

               // Persisting the version and the ready flag lets later launches of the same
               // versionCode skip the wait. These writes finish even if exit() is called
               // meanwhile, since quit only stops the loop from taking further messages.
               SharedPreferences sp = DexInstallDeamonThread.this.mContext.getSharedPreferences("multidex.install", Context.MODE_PRIVATE);
               SharedPreferences.Editor editor = sp.edit();
               editor.putInt("multidex-app-version", MultidexErector.getCurrentApplicationVersion(DexInstallDeamonThread.this.mContext));
               editor.putBoolean("multidex-isready", true);
               editor.commit();
            }
         };
         Messenger messenger = new Messenger(this.mHandler);
         Intent intent = new Intent(this.mContext, DexLoadActivity.class);
         // Intent.FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
         // non-activity context.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.putExtra("MESSENGER", messenger);
         this.mContext.startActivity(intent);
         // Blocks here handling messages until exit() quits the Looper.
         Looper.loop();
      }

      public void exit() {
         if(this.mLooper != null) {
            this.mLooper.quit();
         }

      }
   }
}
