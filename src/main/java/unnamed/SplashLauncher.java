/*
 * Starts fetching interest-splash data for a new account during its first two app runs, when the
 * experiment flag enables it.
 */
package unnamed;

public class SplashLauncher {
    private static final String TAG = SplashLauncher.class.getSimpleName();

    public static void showSplashIfEligible(){
        //interest splash
        int apptimes = FtueManager.getInstance().getAppRunTimes();
        LogUtils.d2(TAG, "apptimes=" + apptimes);
        // Both conditions must hold; a third run or an existing account skips the experiment
        // lookup entirely.
        if(GlobalDataCache.getInstance().getAccount().isNewUser() && apptimes <= 2){
            LogUtils.d2(TAG,"getSplashInfo ************1");
            boolean splashInterestEnable = ExperimentConfigManager.getInstance().isSplashInterestEnabled();
            LogUtils.d2(TAG, "splashInterestEnable=" + splashInterestEnable);
            if (splashInterestEnable){
                InterestSplashManager.getInstance().fetchInterestInformation();
            }
        }
    }
}
