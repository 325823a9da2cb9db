/*
 * Runs the interest splash. fetchInterestInformation requests a question with answer options, and
 * the callback stores them in the private interest_config preferences, where getQuestion and
 * getAnswers read them back. isSplashInvalid and showSplash choose their behaviour by the
 * experiment UI type. showSplash opens one of three activities and records that the splash was
 * shown. logInterestChoice reports the user's pick both to the event tracker and through
 * SplashInterestLogApi. The single instance is created lazily and reads preferences through the
 * application object, so that object must exist first.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.wellatro.ad.R;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.ui.interestsplash.InterestSplashNewActivity;
import com.wellatro.news.ui.interestsplash.InterestSplashOneActivity;
import com.wellatro.news.ui.interestsplash.SplashThirdActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterestSplashManager {

    private static final String TAG = InterestSplashManager.class.getSimpleName();
    private static volatile InterestSplashManager instance = null;
    /**
     * Preference keys. Answers are stored as answer_size plus one slot per option: answer_0,
     * answer_1 and so on.
     */
    private static String statusKey = "status";
    private static String codeKey = "code";
    private static String questionKey = "question";
    private static String answerKeyPrefix = "answer_";
    private static String loadedKey = "Information_has_been_loaded";
    /**
     * UI style codes that are compared against ExperimentConfigManager's getUiType.
     */
    public static int STYLE_ONE = 0;
    public static int STYLE_NEW = 1;
    public static int STYLE_THIRD = 2;

    private SharedPreferences preferences;

    /**
     * Stores values only when both the transport status and the API result succeeded and the JSON
     * holds a data.question object. Any other outcome leaves previously stored values as they
     * were.
     */
    RequestCallback loadListener = new RequestCallback() {

        @Override
        public void onResponse(RequestResult requestResult) {
            if (requestResult instanceof GetSplashInterestApi) {
                GetSplashInterestApi splashInterestRequest = (GetSplashInterestApi) requestResult;
                if (splashInterestRequest.getRequestStatus().isSuccessful() &&
                        splashInterestRequest.getApiResult().isSuccessful()) {
                    JSONObject contentJson = splashInterestRequest.getApiResult().getJson();
                    if (contentJson != null) {
                        int code = contentJson.optInt(codeKey);

                        String status = contentJson.optString(statusKey);
                        JSONObject dataObj = contentJson.optJSONObject("data");
                        if (dataObj != null) {
                            final JSONObject questionData = dataObj.optJSONObject(questionKey);
                            if (questionData != null) {
                                final String question = questionData.optString("text");
                                // A missing options array becomes an empty one, which still writes
                                // answer_size 0 and so clears the answers getAnswers returns.
                                final JSONArray answers = questionData.optJSONArray("options") != null
                                        ? questionData.optJSONArray("options") : new JSONArray();

                                // The answers and the question are written through separate
                                // editors, each with an asynchronous apply.
                                saveAnswers(answers);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString(questionKey, question);

                                editor.apply();
                                LogUtils.v(TAG, "answers=" + NBSJSONArrayInstrumentation.toString(answers) + "\n" +
                                        "questionData=" + questionData);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Indexed by chooseType - 1, so chooseType must be 1, 2 or 3.
     */
    private String[] submitOptions = {"select_submit","select_no_submit","no_select_submit"};

    private InterestSplashManager() {
        this.preferences = HipuApplication.getInstanceApplication().getSharedPreferences("interest_config", Context.MODE_PRIVATE);
    }

    public static InterestSplashManager getInstance() {
        if (instance == null) {
            synchronized (InterestSplashManager.class) {
                if (instance == null) {
                    instance = new InterestSplashManager();
                }
            }
        }
        return instance;
    }

    public String getQuestion() {
        return preferences.getString(questionKey,null);
    }

    public ArrayList<String> getAnswers() {
        ArrayList<String> answers = new ArrayList<>();
        // Reads answer_size, then each slot in order. Missing slots are skipped, so the list can
        // be shorter than the stored size; with nothing stored the result is empty.
        int size = preferences.getInt(answerKeyPrefix + "size",0);

        for (int i = 0; i < size; i++) {

            String text = preferences.getString(answerKeyPrefix + i,null);
            if (text != null) {
                answers.add(text);
            }

        }
        return answers;
    }

    /**
     * Slots beyond the new size, left from an earlier and larger save, stay stored, but getAnswers
     * never reads past answer_size.
     */
    private void saveAnswers(JSONArray answers) {
        int size = answers.length();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(answerKeyPrefix + "size",size);
        for (int i = 0; i < size; i++) {
            editor.remove(answerKeyPrefix + i);
            // optString turns a non-string option into its string form and returns empty text when
            // no value can be read.
            editor.putString(answerKeyPrefix + i,answers.optString(i));
        }
        editor.apply();
    }

    public boolean isInformationLoaded() {
        return preferences.getBoolean(loadedKey,false);
    }

    /**
     * Uses commit, which writes synchronously, so the flag is on disk when this returns.
     */
    public void markInformationLoaded() {
        preferences.edit().putBoolean(loadedKey, true).commit();
    }

    public void setRefreshMessage(String msg) {
        preferences.edit().putString("refresh_message",msg).commit();
    }

    public String getRefreshMessage() {
        return preferences.getString("refresh_message", null);
    }

    /**
     * Returns true for STYLE_NEW and STYLE_THIRD whatever is stored. For STYLE_ONE it returns true
     * only when a non-empty question and at least one answer are stored. Any other type gives
     * false.
     */
    public boolean isSplashInvalid() {

        String question = getQuestion();
        ArrayList<String> answers = getAnswers();

        boolean inValid = false;
        int uiType = ExperimentConfigManager.getInstance().getUiType();
        if (uiType == STYLE_ONE) {
            inValid  = !TextUtils.isEmpty(question) && answers.size() > 0;
        }

        if (uiType == STYLE_NEW) {
            inValid  = true;
        }
        if (uiType == STYLE_THIRD) {
            inValid  = true;
        }

        LogUtils.d2(TAG, "splash_question= " + question + "\n" + "splash_answer= " + answers.toString() + "\n" + "splash_inValid" + inValid + "\n");
        return inValid;
    }

    public void fetchInterestInformation() {
        LogUtils.v(TAG, "getSplashInterestInformation");
        new GetSplashInterestApi(loadListener).dispatch();
    }

    /**
     * Example: chooseType 2 sends InterestChooseType=select_no_submit to the tracker and the raw
     * number 2 to the log API. A chooseType of 0 or 4 throws ArrayIndexOutOfBoundsException before
     * either report is sent.
     */
    public void logInterestChoice(long pageLoadDuration, int chooseType, String question, String answer) {
        HashMap<String, String> event = new HashMap<>();
        event.put("InterestChooseType", submitOptions[chooseType - 1]);
        ReportTracker.reportEventMap(null, "SplashInterestChooseLog", event);
        new SplashInterestLogApi(null, pageLoadDuration, chooseType, question, answer).dispatch();
    }

    /**
     * Unknown UI types fall back to SplashThirdActivity. The loaded flag is set even when
     * launchActivity starts nothing, for example with a null or finishing context.
     */
    public void showSplash(Context context) {
        int uiType = ExperimentConfigManager.getInstance().getUiType();

        if (uiType == STYLE_THIRD) {
            launchActivity(context,SplashThirdActivity.class);
        } else if (uiType == STYLE_NEW) {
            launchActivity(context,InterestSplashNewActivity.class);
        } else if (uiType == STYLE_ONE) {
            launchActivity(context,InterestSplashOneActivity.class);
        } else {
            launchActivity(context,SplashThirdActivity.class);
        }

        markInformationLoaded();
    }

    /**
     * An Activity context starts the splash for a result with request code 10000 and a slide-in
     * transition, unless that activity is finishing. Any other context needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity outside a task.
     */
    private void launchActivity(Context c, Class activityClass) {
        if (c != null) {
            Intent intent = new Intent(c, activityClass);

            if (c instanceof Activity) {
                Activity activity = (Activity) c;
                if (!activity.isFinishing()) {
                    activity.startActivityForResult(intent, 10000);
                    activity.overridePendingTransition(R.anim.slide_in_right, com.wellatro.news.R.anim.hold);
                }
            }
            else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intent);
            }
        }
    }
}
