/*
 * Builds a realtime log request for the user's splash interest choice, sent to
 * proxy/splash-interest-log. The constructor assembles an inner log object with the choice type,
 * question, answer, bucket id and page load duration. It wraps that object with the date, task
 * name and user id, then stores the whole as one string parameter named data. parseResponse only
 * logs the reply's status and code.
 */
package unnamed;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SplashInterestLogApi extends ApiRequest
{
    public SplashInterestLogApi(RequestCallback callback, long pageLoadDuration,int chooseType,String question,String AnswersTexts)
    {
        super(callback);
        this.request = new BaseRequest("proxy/splash-interest-log");
        this.apiName = "splash-interest-log";

        // The zone is set to GMT, so the Z offset always prints +0000, whatever zone the device
        // uses.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String curDate = formatter.format(new Date(System.currentTimeMillis()));
        // The account must be non-null: user.userId is read below, and the NullPointerException
        // that follows is not caught by the JSONException handler.
        UserInfo user = GlobalDataCache.getInstance().getAccount();
        LogUtils.v("SplashInterestLogApi","curDate="+ curDate);


        // If a put throws JSONException, filling stops at that key and the request is still built
        // with the keys added before it.
        JSONObject logContent = new JSONObject();
        try {
            logContent.put("actionSrc", "");
            logContent.put("srcType", 1);
            logContent.put("bucket_id", ExperimentConfigManager.getInstance().getBucketId());
            logContent.put("pageLoadDuration", pageLoadDuration);
            logContent.put("date", curDate);
            logContent.put("InterestChooseType", chooseType);
            logContent.put("interest_question", question);
            logContent.put("interest_answer", AnswersTexts);
            logContent.put("appid", "design");
            logContent.put("subType","InterestChoose");
            logContent.put("platform", "android");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject postData = new JSONObject();
        try {
            postData.put("date", curDate);
            postData.put("task", "realtimelog");
            postData.put("userid", String.valueOf(user.userId));
            postData.put("log", logContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.putParam("data", NBSJSONObjectInstrumentation.toString(postData));
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        LogUtils.v("SplashInterestLogApi","status"+ jsonObject.optString("status"));
        LogUtils.v("SplashInterestLogApi","code"+ jsonObject.optInt("code"));

    }
}
