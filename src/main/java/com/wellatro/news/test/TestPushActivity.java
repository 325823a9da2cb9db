/*
 * Debug screen that lets a tester pick a push channel, a message kind and a push type with three
 * radio groups, fill in the ids for that type, and send a GET request asking a tools server to
 * deliver a test push to this device. The radio listeners only record strings in pushFunnel,
 * messageType and pushType, and swap which of three lazily inflated input panels is visible.
 * submit() reads the visible panel's fields for the current pushType, checks them and hands them
 * to sendPush(). sendPush() builds the query string from those shared fields plus the device's
 * push token, and reports the outcome with a toast and a log line.
 */
package com.wellatro.news.test;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.push.jpush.JpushDelegate;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.ServerSetting;
import unnamed.LogUtils;
import unnamed.PushNotificationHelper;
import com.android.volley.Response;
import unnamed.ToastUtils;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import unnamed.BaseRequest;

public class TestPushActivity extends HipuBaseAppCompatActivity {

    private static final String logTag = TestPushActivity.class.getSimpleName();

    private RadioGroup funnelGroup;
    private RadioGroup pushTypeGroup;
    private RadioGroup messageTypeGroup;
    private Button submitButton;

    /**
     * Defaults match the radio buttons checked in onCreate; the listeners overwrite these strings,
     * and sendPush() puts them into the request URL as they stand.
     */
    private String pushFunnel = "xiaomi-push";
    private String messageType = "notification";
    private String pushType = "normal";
    /**
     * Input panels, each null until its ViewStub is inflated; the show*PushInfo methods inflate a
     * panel on first use and only toggle visibility afterwards.
     */
    private View docPushInfoView;
    private View channelPushInfoView;
    private View commentPushInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_push);

        pushTypeGroup = (RadioGroup) findViewById(R.id.push_type);
        RadioButton normalDoc = (RadioButton) findViewById(R.id.normal_doc);
        // The listeners are attached only at the end of onCreate, so these setChecked calls fire
        // no listener; the field defaults above are what keep state in step with the checked
        // buttons.
        normalDoc.setChecked(true);

        funnelGroup = (RadioGroup) findViewById(R.id.push_funnel);
        RadioButton xiaomiFunnel = (RadioButton) findViewById(R.id.xiaomi_push);
        xiaomiFunnel.setChecked(true);

        messageTypeGroup = (RadioGroup) findViewById(R.id.message_type);
        RadioButton notificationType = (RadioButton) findViewById(R.id.notification_push);
        notificationType.setChecked(true);

        // docPushInfoView is still null here, so this takes the stub branch, inflates the document
        // panel and finds the view itself.
        showDocPushInfo();

        // Any of these lookups may return null while its panel still sits behind a ViewStub, which
        // is why every show method null-checks each view.
        docPushInfoView = findViewById(R.id.doc_push_info);
        channelPushInfoView = findViewById(R.id.channel_push_info);
        commentPushInfoView = findViewById(R.id.comment_push_info);

        submitButton = (Button) findViewById(R.id.submit);

        // The three document types share one panel and set pushType here; the channel and reply
        // branches leave pushType to their show methods.
        pushTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.normal_doc) {
                    pushType = "normal";
                    showDocPushInfo();
                } else if (id == R.id.topic_doc) {
                    pushType = "topic";
                    showDocPushInfo();
                } else if (id == R.id.list_doc) {
                    pushType = "list";
                    showDocPushInfo();
                } else if (id == R.id.channel) {
                    showChannelPushInfo();
                } else if (id == R.id.reply) {
                    showCommentPushInfo();
                }
            }
        });

        // Only the three known ids change pushFunnel; any other id keeps the previous value.
        funnelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.xiaomi_push) {
                    pushFunnel = "xiaomi-push";
                } else if (id == R.id.umeng_push) {
                    pushFunnel = "umeng-push";
                } else if (id == R.id.jiguang_push) {
                    pushFunnel = "jiguang-push";
                }
            }
        });

        messageTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.notification_push) {
                    messageType = "notification";
                } else if (id == R.id.message_push) {
                    messageType = "message";
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enter and exit trace calls bracket submit() so the tracing library records
                // the click.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                submit();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Shows the document panel and hides the other two. On the first call the view is null, so the
     * stub is inflated and the view found again by id; if neither exists, docPushInfoView stays
     * null. Panels not yet inflated are skipped when hiding. pushType is set by the caller, not
     * here.
     */
    private void showDocPushInfo() {
        if (docPushInfoView != null) {
            docPushInfoView.setVisibility(View.VISIBLE);
        } else {
            ViewStub docPushInfoStub = (ViewStub) findViewById(R.id.doc_push_info_stub);
            if (docPushInfoStub != null) {
                docPushInfoStub.inflate();
            }
            docPushInfoView = findViewById(R.id.doc_push_info);
        }

        if (channelPushInfoView != null) {
            channelPushInfoView.setVisibility(View.GONE);
        }

        if (commentPushInfoView != null) {
            commentPushInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as showDocPushInfo for the channel panel, but it also sets pushType itself,
     * because the channel branch of the listener does not.
     */
    private void showChannelPushInfo() {
        pushType = "channel";
        if (channelPushInfoView != null) {
            channelPushInfoView.setVisibility(View.VISIBLE);
        } else {
            ViewStub channelPushInfoStub = (ViewStub) findViewById(R.id.channel_push_info_stub);
            if (channelPushInfoStub != null) {
                channelPushInfoStub.inflate();
            }
            channelPushInfoView = findViewById(R.id.channel_push_info);
        }

        if (docPushInfoView != null) {
            docPushInfoView.setVisibility(View.GONE);
        }

        if (commentPushInfoView != null) {
            commentPushInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern for the reply panel; pushType becomes comment_reply here, the value submit()
     * and sendPush() switch on.
     */
    private void showCommentPushInfo() {
        pushType = "comment_reply";
        if (commentPushInfoView != null) {
            commentPushInfoView.setVisibility(View.VISIBLE);
        } else {
            ViewStub commentPushInfoStub = (ViewStub) findViewById(R.id.comment_push_info_stub);
            if (commentPushInfoStub != null) {
                commentPushInfoStub.inflate();
            }
            commentPushInfoView = findViewById(R.id.comment_push_info);
        }

        if (docPushInfoView != null) {
            docPushInfoView.setVisibility(View.GONE);
        }

        if (channelPushInfoView != null) {
            channelPushInfoView.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the tools URL from the chosen funnel, message kind and push type plus the ids, and
     * queues it as a GET. ids[0] always fills rid and the summary; what ids[1] and ids[2] mean
     * depends on pushType, and blank trailing ids are left out. A null or empty ids array sends
     * nothing.
     */
    private void sendPush(String... ids) {
        if (ids == null || ids.length < 1) {
            return;
        }

        // Without the application's push token no request is built, and a toast asks the tester to
        // check initialisation first.
        String pushToken = HipuApplication.getInstance().getPushToken();
        if (TextUtils.isEmpty(pushToken)) {
            ToastUtils.showToast("无法获取push token,请先检查是否初始化成功!", false);
            return;
        } else {
            String umengToken;
            // For funnels containing this substring, every "MMPP" in the token is replaced with
            // "UMPP" (for example "MMPPabc" becomes "UMPPabc"); other funnels keep the token as
            // is.
            if (pushFunnel.contains("umeng")) {
                umengToken = pushToken.replace("MMPP", "UMPP");
            } else {
                umengToken = pushToken;
            }

            String finalToken;
            // For funnels containing this substring, the token above is discarded and one is
            // fetched from JpushDelegate instead.
            if (pushFunnel.contains("jiguang")) {
                finalToken = new JpushDelegate().getToken();
            } else {
                finalToken = umengToken;
            }

            StringBuilder sb = new StringBuilder();
            // push_level is the brand code from PushNotificationHelper added to one of the two
            // offsets chosen by the comparison below; for example a brand code of 3 on the
            // nonMiuiOffset branch gives 0x70000004.
            int pushLevelSuffix = PushNotificationHelper.getBrandCode();
            final int miuiOffset = 0x40000000, nonMiuiOffset = 0x70000000 + 1;
            int pushLevel;
            if ("design".equals("xiaomi")) {
                pushLevel = miuiOffset + pushLevelSuffix;
            } else {
                pushLevel = nonMiuiOffset + pushLevelSuffix;
            }
            // The funnel becomes the path segment, and type, appid, token, rstype, push_level and
            // version become query values. They are inserted as given with no URL encoding, and
            // pushLevel prints in decimal through %s.
            sb.append(String.format("http://10.101.2.79/tools/%s?type=%s&appid=%s&token=%s" +
                            "&rstype=%s&push_level=%s&version=%s",
                    pushFunnel, messageType, "design", finalToken,
                    pushType, pushLevel, "020124"));
            sb.append("&title=");
            sb.append(pushType);
            sb.append("&summary=");
            sb.append("test " + ids[0]);

            // There is no default branch, so an unknown pushType adds neither rid nor any extra
            // id.
            switch (pushType) {
                case "normal":
                case "topic":
                case "list":
                    sb.append("&rid=");
                    sb.append(ids[0]);
                    if (ids.length > 1 && !TextUtils.isEmpty(ids[1])) {
                        sb.append("&from_id=");
                        sb.append(ids[1]);
                    }
                    break;
                case "channel":
                    sb.append("&rid=");
                    sb.append(ids[0]);
                    if (ids.length > 1 && !TextUtils.isEmpty(ids[1])) {
                        sb.append("&channel_name=");
                        sb.append(ids[1]);
                    }
                    break;
                // submit() passes (replyId, docId, commentId) for replies, so rid carries the
                // reply id in this case.
                case "comment_reply":
                    sb.append("&rid=");
                    sb.append(ids[0]);
                    if (ids.length > 1 && !TextUtils.isEmpty(ids[1])) {
                        sb.append("&doc_id=");
                        sb.append(ids[1]);
                    }
                    if (ids.length > 2 && !TextUtils.isEmpty(ids[2])) {
                        sb.append("&comment_id=");
                        sb.append(ids[2]);
                    }
                    break;
            }

            LogUtils.d2(logTag, "Request Url : " + sb.toString());

            // method 0 is a GET request
            StringRequest stringRequest = new StringRequest(
                    0,
                    ServerSetting.serverUrl(sb.toString()),
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            handleSuccess((String) response);
                        }

                        // The raw Listener hands over an Object, and the cast to String relies on
                        // StringRequest delivering the body as a string.
                        public void handleSuccess(String result) {
                            ToastUtils.showToast("Success", true);
                            LogUtils.d2(logTag, "Push send success: " + result);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtils.showToast("Error", false);
                            LogUtils.d2(logTag, "Push send error: " + error.getMessage());
                        }
                    }
            );

            // Each send creates a new request queue, with this activity as its context.
            Volley.newRequestQueue(this).add(stringRequest);
        }
    }

    /**
     * Reads the panel that matches pushType and calls sendPush() only when the required fields are
     * filled; otherwise a toast names what is missing. That panel must already be inflated, which
     * choosing its type in the radio group ensures.
     */
    private void submit() {
        switch (pushType) {
            case "normal":
            case "topic":
            case "list":
                String docIdStr = ((EditText) docPushInfoView.findViewById(R.id.doc_id)).getText().toString();
                // The group id is optional; sendPush() sends it as from_id only when it is
                // non-empty.
                String fromIdStr = ((EditText) docPushInfoView.findViewById(R.id.group_id)).getText().toString();
                if (TextUtils.isEmpty(docIdStr)) {
                    ToastUtils.showToast("文章推送必须提供Doc Id", false);
                } else {
                    sendPush(docIdStr, fromIdStr);
                }
                break;
            case "channel":
                String channelIdStr = ((EditText) channelPushInfoView.findViewById(R.id.channel_id)).getText().toString();
                String channelNameStr = ((EditText) channelPushInfoView.findViewById(R.id.channel_name)).getText().toString();
                if (TextUtils.isEmpty(channelIdStr)) {
                    ToastUtils.showToast("频道推送必须提供Channel Id", false);
                } else {
                    sendPush(channelIdStr, channelNameStr);
                }
                break;
            case "comment_reply":
                String docIdReplyStr = ((EditText) commentPushInfoView.findViewById(R.id.doc_id)).getText().toString();
                String commentIdStr = ((EditText) commentPushInfoView.findViewById(R.id.comment_id)).getText().toString();
                String replyIdStr = ((EditText) commentPushInfoView.findViewById(R.id.reply_id)).getText().toString();
                // All three reply ids are required, whereas the other types require only their
                // first id.
                if (TextUtils.isEmpty(docIdReplyStr) || TextUtils.isEmpty(commentIdStr)
                        || TextUtils.isEmpty(replyIdStr)) {
                    ToastUtils.showToast("回复评论推送必须提供Comment Id, Reply Id, Doc Id", false);
                } else {
                    // The argument order puts the reply id first so that it becomes rid.
                    sendPush(replyIdStr, docIdReplyStr, commentIdStr);
                }
                break;
            default:
                ToastUtils.showToast("请选择push类型", false);
                break;
        }

    }
}
