/*
 * Card header with two tap targets. Both targets follow the same path: first they send a user
 * action report with page 17 and a card number (86 for joke_view, 85 for joke_write). Then they
 * check the cached account. A guest goes to the login screen with a login position and a callback
 * that shows a success toast. Any other account goes straight to UGCActivity or
 * JokePublishActivity. Every constructor inflates the layout before any listener is attached, so
 * both target ids can be found.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.guide.NormalLoginActivity;
import com.wellatro.news.ui.publishjoke.JokePublishActivity;
import com.wellatro.news.ui.ugc.view.impl.UGCActivity;
import com.wellatro.nightmode.widget.YdLinearLayout;

import unnamed.GlobalDataCache;
import unnamed.IntentCallback;
import unnamed.LoginPosition;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;

public class JokeTitleCardView extends YdLinearLayout {

    public JokeTitleCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public JokeTitleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public JokeTitleCardView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(final Context context) {
        // Inflating with this view as the parent attaches the layout's children here, which is why
        // the findViewById calls on this view below can reach joke_view and joke_write.
        LayoutInflater.from(context).inflate(R.layout.card_joke_title, this);
        findViewById(R.id.joke_view).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Enter and exit bracket the handler for click tracing, and each branch calls exit
                // itself so both paths close the trace.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                new UserActionReporter.ActionSender(801).setPage(17).setCard(86).send();
                if (GlobalDataCache.getInstance().getAccount().isGuest()) {
                    // A guest is not forwarded to UGCActivity after logging in. The callback only
                    // shows a toast when the login result arrives, and cancelling does nothing.
                    // The request code is 0 and the position JOKE_VIEW tells the login screen
                    // where it was opened from.
                    NormalLoginActivity.launchActivityWithListener(getContext(), new IntentCallback() {

                        @Override
                        public void onIntentReceived(Intent intent) {
                            ToastUtils.showToastRes(R.string.joke_login_success_notice_view, true);
                        }

                        @Override
                        public void onCancel() {
                        }

                    }, 0, LoginPosition.JOKE_VIEW);
                    NBSEventTraceEngine.onClickEventExit();
                } else {
                    // Uses the context captured by initViews, which is the same object the
                    // constructor passed to super, so it matches getContext() used by the publish
                    // handler.
                    Intent intent = new Intent(context, UGCActivity.class);
                    context.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            }
        });

        findViewById(R.id.joke_write).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                new UserActionReporter.ActionSender(801).setPage(17).setCard(85).send();
                if (GlobalDataCache.getInstance().getAccount().isGuest()) {
                    // Same guest flow as the view target, but with position JOKE_PUBLISH and the
                    // publish success text, and a signed-in user opens JokePublishActivity
                    // instead.
                    NormalLoginActivity.launchActivityWithListener(getContext(), new IntentCallback() {

                        @Override
                        public void onIntentReceived(Intent intent) {
                            ToastUtils.showToastRes(R.string.joke_login_success_notice_publish, true);
                        }

                        @Override
                        public void onCancel() {
                        }

                    }, 0, LoginPosition.JOKE_PUBLISH);
                    NBSEventTraceEngine.onClickEventExit();
                } else {
                    getContext().startActivity(new Intent(getContext(), JokePublishActivity.class));
                    NBSEventTraceEngine.onClickEventExit();
                }
            }
        });
    }

}
