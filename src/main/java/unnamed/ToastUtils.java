/*
 * Shows short centered toasts from a shared application context, with a success or failure icon
 * beside the text on newer SDKs. initContext must run first to set appContext. The resource-based
 * and network helpers swallow any exception, so without that context nothing appears. Server
 * return codes are mapped to message resources and always shown as failures.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.common.R;

public class ToastUtils {

    private static Context appContext;
    public static void initContext(){
        appContext = CommonBusinessModule.getInstance().getContext();
    }

    public static void showToastRes(int strId, boolean success){
        try{
            // A missing string id or a null context ends in the catch and shows nothing.
            CharSequence text = appContext.getText(strId);
            showCustomToast(text.toString(), success);
        }catch(Exception e){
        }
    }

    public static void showToast(String text, boolean success){
        // Null or empty text shows no toast.
        if(!TextUtils.isEmpty(text))
            showCustomToast(text,success);
    }

    public static void showNetworkError(){
        try{
            // The message is shown only when NetworkUtils reports no connection.
            if(!NetworkUtils.isConnected()){
                CharSequence text = appContext.getText(R.string.network_disconnected);
                showCustomToast(text.toString(), false);
            }
        }catch(Exception e){
        }
    }

    private static void showCustomToast(String text, boolean success){
        // Above API 10 the custom layout is inflated with the icon left of the text, and any
        // exception there shows nothing. Older versions use a plain system toast with no icon.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                LayoutInflater inflater = LayoutInflater.from(appContext);
                final View view =  inflater.inflate(R.layout.customized_toast_layout, null);
                TextView tv = ((TextView) view.findViewById(R.id.toastTxt));
                tv.setText(text);

                if(success){
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.notice_succeed, 0, 0, 0);
                }else{
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.notice_failure, 0, 0, 0);
                }

                Toast toast = new Toast(appContext);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.setGravity(Gravity.CENTER, 0, 0);
                view.setVisibility(View.VISIBLE);

                toast.show();
            }catch(Exception e) {
            }
        } else {
            Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showServerError(int ret){
        int msgId = R.string.server_error;
        // Codes 700 to 704 each select their own message; every other code uses server_error.
        switch(ret){
            case 700:
                msgId = R.string.server_failed;
                break;
            case 701:
                msgId = R.string.network_timeout;
                break;
            case 702:
                msgId = R.string.webservice_issue;
                break;
            case 703:
                msgId = R.string.empty_response;
                break;
            case 704:
                msgId = R.string.network_error_retry;
                break;
            default:
                break;
        }
        showToastRes(msgId, false);
    }

    /**
     * Both show and showErrorToast forward unchanged to showServerError.
     */
    public static void show(int ret){
        showServerError(ret);
    }

    public static void showErrorToast(int ret){
        showServerError(ret);
    }
}
