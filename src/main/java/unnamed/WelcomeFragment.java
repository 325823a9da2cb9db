/*
 * Welcome screen of the user guide flow. It shows progress, error text and a default splash
 * picture while UserGuideActivity creates a guest login. The error text decides which button
 * appears: a no-network message shows a settings button, and the guest-login-try-again text shows
 * a retry button. A tap on the retry button or the top layer calls retryCreateGuest on the host
 * once, and the retrying flag blocks repeats until a message call resets it. The host must be a
 * UserGuideActivity, because it is cast without a check.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.guide.UserGuideActivity;

@NBSInstrumented
public class WelcomeFragment extends ContentFragment implements View.OnClickListener
{
    private static final String tag2 = WelcomeFragment.class.getSimpleName();
    BaseLoginHelper presenter = null;
    View topLayer = null;
    View rootView = null;
    UserGuideActivity guideActivity = null;
    ProgressBar progressBar = null;
    TextView errorMsgView = null;
    ImageView splashImage = null;
    /**
     * Records a showDefaultSplash call that arrived before the view existed, so onCreateView can
     * show the picture then.
     */
    boolean splashPending = false;
    Button setButton = null;
    Button tryAgainButton = null;
    /**
     * True while a guest retry is in flight; taps on the top layer or retry button are ignored
     * while it is set. showMessage and showRetryMessage store whatever value their caller passes.
     */
    boolean retrying = false;
    /**
     * Set in onDetach and cleared in onAttach; adjustToolbarPadding reports it.
     */
    boolean detached = false;

    public WelcomeFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        title = "uiWelcome";

        rootView = inflater.inflate(R.layout.guide_welcome_layout, container, false);
        this.topLayer = rootView.findViewById(R.id.top_layer);
        this.topLayer.setOnClickListener(this);

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        this.guideActivity = (UserGuideActivity) this.getActivity();
        errorMsgView = (TextView) rootView.findViewById(com.wellatro.ad.R.id.errorMsg);
        this.progressBar = (ProgressBar) rootView.findViewById(com.wellatro.ad.R.id.progress);

        this.splashImage = (ImageView) rootView.findViewById(R.id.defaultSplash);
        // Applies a splash request made before the view was built, unless the config skips the
        // default splash.
        if (this.splashPending && !AppConfig.skipDefaultSplash) {
            this.splashImage.setVisibility(View.VISIBLE);
        }

        this.setButton = (Button) this.rootView.findViewById(R.id.btnSet);
        this.setButton.setOnClickListener(this);
        // Both buttons start hidden; only a matching message makes one visible.
        this.setButton.setVisibility(View.INVISIBLE);

        this.tryAgainButton = (Button) this.rootView.findViewById(R.id.btnTryAgain);
        this.tryAgainButton.setOnClickListener(this);
        this.tryAgainButton.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("AdvertisementLog", "Welcome Fragment onResume");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.d("AdvertisementLog", "Welcome Fragment onStop");
    }

    // ------------------ui-------------------//
    public void setProgressVisible(boolean visible)
    {
        // The progress bar is null before onCreateView, so calls made earlier are ignored.
        if (this.progressBar != null)
        {
            if (visible)
            {
                this.progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                this.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until the view exists. It hides both buttons, then shows the settings button
     * only when msg begins with the no-network text; msg must not be null.
     */
    public void showMessage(String msg, int visible, boolean retrying)
    {
        if (this.rootView != null)
        {
            if (this.errorMsgView != null)
            {
                this.errorMsgView.setText(msg);
                this.errorMsgView.setVisibility(visible);
            }
            this.retrying = retrying;
            this.setButton.setVisibility(View.INVISIBLE);
            this.tryAgainButton.setVisibility(View.INVISIBLE);
            if (msg.startsWith("无网络链接")) {
                if (setButton != null)
                {
                    this.setButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Works like showMessage, but shows the retry button when msg equals the guest_login_try_again
     * string, ignoring case. isAdded guards getString, which needs the fragment attached to an
     * activity.
     */
    public void showRetryMessage(String msg, int visible, boolean retrying)
    {
        if (this.rootView != null)
        {
            if (this.errorMsgView != null)
            {
                this.errorMsgView.setText(msg);
                this.errorMsgView.setVisibility(visible);
            }
            this.retrying = retrying;
            this.setButton.setVisibility(View.INVISIBLE);
            this.tryAgainButton.setVisibility(View.INVISIBLE);
            if (isAdded() && msg.equalsIgnoreCase(this.getString(R.string.guest_login_try_again))) {
                if (tryAgainButton != null)
                {
                    this.tryAgainButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * If the view is not built yet, the request is deferred through splashPending and applied in
     * onCreateView.
     */
    public void showDefaultSplash()
    {
        if (!AppConfig.skipDefaultSplash) {
            if (this.rootView != null)
            {
                this.rootView.findViewById(R.id.defaultSplash).setVisibility(View.VISIBLE);
            }
            else
            {
                this.splashPending = true;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.btnSet)
        {
            Intent url = new Intent();
            // API 14 and newer open the general settings screen; older versions name the wireless
            // settings activity directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                url = new Intent( "android.settings.SETTINGS");
            } else {
                url.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
            }
            getActivity().startActivity(url);
        }
        else if ((v.getId() == R.id.top_layer || v.getId() == R.id.btnTryAgain) && !retrying)
        {
            // Setting retrying first means further taps are ignored until a showMessage or
            // showRetryMessage call passes false.
            this.retrying = true;
            this.setButton.setVisibility(View.INVISIBLE);
            this.tryAgainButton.setVisibility(View.INVISIBLE);
            errorMsgView.setVisibility(View.INVISIBLE);
            UserGuideActivity guideActivity = (UserGuideActivity) this.getActivity();
            guideActivity.retryCreateGuest();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Returns true only between onDetach and the next onAttach.
     */
    public boolean adjustToolbarPadding() {
        return detached;
    }

    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        detached = false;
        super.onAttach(context);
    }

}
