/*
 * Builds and drives a bottom-anchored dialog for writing a comment on a document, or a reply when
 * a reply comment is given. The constructor runs initView to inflate and set up the views, and
 * show() then applies window settings and attaches the listeners, so show() must follow
 * construction. A send click flows through validateComment, onSend (which routes to login when the
 * account's loginType is 0), submitComment and the request callback into handleSendResult.
 * commentContent is written by validation and read by submission, remainingLength is kept by the
 * text watcher, and commentSaved decides whether dismissal stores the draft or clears it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;
import com.wellatro.news.ui.guide.LightLoginActivity;
import com.wellatro.news.ui.settings.MobileBindActivity;
import com.wellatro.nightmode.widget.YdEditText;

@NBSInstrumented
public class AddCommentDialogBuilder implements View.OnClickListener {
    private static String TAG = "AddCommentDialogBuilder";
    private RelativeLayout contentView;
    private Dialog dialog;
    private Activity activity;
    String docId = null;
    private String refSource;
    /**
     * Whether the comment is posted under the user's wemedia identity; it is sent as a flag with
     * both kinds of add request and is persisted each time it is toggled.
     */
    boolean wemediaSelected = false;
    ImageView wemediaIcon;
    TextView wemediaNameText;
    YdEditText commentEdit = null;
    Button sendButton = null;
    TextView leftCountText = null;
    ProgressBar progressBar = null;
    /**
     * Remaining allowance computed by updateLeftCount; it starts at 360 and only changes once the
     * watcher attached in show() fires, so text set in initView leaves it at 360 until the user
     * edits. validateComment refuses to send while it is negative.
     */
    int remainingLength = 360;
    /**
     * Trimmed text stored by validateComment; submitComment, including the resubmissions after
     * login or phone binding, sends whatever the last validation stored here.
     */
    String commentContent = null;
    /**
     * Card handed over through the application's tmpDocCard; when it is null the request goes out
     * with an empty channel id, a null cType and no extra.
     */
    private NewsItem docCard;
    private DialogInterface.OnDismissListener dismissListener;
    private ResultCallback resultCallback;
    private String replyId;
    /**
     * Set when the server accepts the comment; the dismiss handler then clears the stored draft
     * instead of saving the typed text.
     */
    boolean commentSaved = false;
    String webRequestId;
    String initialText;
    String sourceId = null;
    String hint;
    private boolean isReply;

    /**
     * reply may be null; its commentId becomes replyId, and a non-null replyId makes submitComment
     * post a reply instead of a top-level comment. The views are built here so show() can use them
     * straight away.
     */
    public AddCommentDialogBuilder(Activity activity, String docId, String initialText, String hint, Comment reply, String refSource, String webRequestId, String sourceId,boolean isReply) {
        this.replyId = (reply == null) ? null : reply.commentId;
        this.activity = activity;
        this.docId = docId;
        this.hint = hint;
        this.refSource = refSource;
        this.webRequestId = webRequestId;
        this.sourceId = sourceId;
        this.isReply=isReply;
        this.initialText = initialText;
        initView();
    }

    public void initView() {
        dialog = new Dialog(activity, R.style.WellatroTheme_CommentDialog);
        contentView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.add_doc_comment_layout, null, false);
        sendButton = (Button) contentView.findViewById(R.id.btnSend);
        // Starts with the disabled-looking background; only the background changes and the button
        // stays clickable, so validateComment is what blocks empty sends.
        updateSendButton(false);
        wemediaIcon = (ImageView) contentView.findViewById(R.id.imgChooseWemedia);
        wemediaNameText = (TextView) contentView.findViewById(R.id.txtWemedia);
        UserInfo userInfo = GlobalDataCache.getInstance().getAccount();
        // A missing or non-wemedia account hides the toggle and posts with wemediaSelected false;
        // a wemedia account starts from the stored preference.
        if (userInfo == null || !userInfo.isWemedia()) {
            wemediaSelected = false;
            wemediaIcon.setVisibility(View.GONE);
            wemediaNameText.setVisibility(View.GONE);
        } else {
            wemediaSelected = shouldShowWemediaName(userInfo);
            wemediaIcon.setVisibility(View.VISIBLE);
            wemediaNameText.setVisibility(View.VISIBLE);
            updateWemediaIcon(wemediaSelected);
            wemediaIcon.setOnClickListener(this);
        }

        commentEdit = (YdEditText) contentView.findViewById(R.id.edtComment);
        if (!TextUtils.isEmpty(initialText)) {
            commentEdit.setText(initialText);
            // Puts the cursor at the end of the prefilled draft.
            commentEdit.setSelection(initialText.length());
            updateSendButton(true);
        }
        if (!TextUtils.isEmpty(hint)) {
            commentEdit.setHint(hint);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) commentEdit.getLayoutParams();
        // Fixes the input to four text lines plus 18 dp of padding: a 40 px line height at density
        // 3 gives 160 + 54 = 214 px.
        layoutParams.height = commentEdit.getLineHeight()* 4 + (int)(18.0f * ScreenUtil.getDensity());
        commentEdit.requestLayout();

        // Takes the card stashed on the application and clears it there, so this dialog consumes
        // it and a later dialog does not pick it up.
        docCard = HipuApplication.getInstance().tmpDocCard;
        HipuApplication.getInstance().tmpDocCard = null;

        leftCountText = (TextView) contentView.findViewById(R.id.txt_left_count);
        // The counter stays hidden until updateLeftCount first runs.
        leftCountText.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressbar);
    }

    public void show() {
        dialog.setContentView(contentView);
        // Anchors the dialog to the bottom and keeps the keyboard open, resizing the window so the
        // input stays above it.
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentEdit.setFocusable(true);
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Full-width window that is only as tall as its content.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);

        dialog.show();

        // A click that reaches the root layout dismisses the dialog, like a back press.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                onCancel(v);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Unless the server accepted the comment, the typed text is kept as a draft keyed
                // by webRequestId on the hosting comment activity; after success the draft is
                // overwritten with an empty string.
                if (!commentSaved) {
                    if (activity instanceof HipuBasedCommentActivity) {
                        ((HipuBasedCommentActivity) activity).saveComment(webRequestId,
                                commentEdit.getText().toString());
                    }
                } else {
                    ((HipuBasedCommentActivity) activity).saveComment(webRequestId, "");
                }

                // The caller's listener runs after the draft has been handled.
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is recomputed on every edit.
                updateLeftCount(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the button background follows emptiness; whitespace-only text still shows
                // the enabled style.
                if (s.toString().length() == 0) {
                    updateSendButton(false);
                } else {
                    updateSendButton(true);
                }
            }
        });
        commentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Releasing back while the editor has focus dismisses the dialog; returning false
                // leaves the event unconsumed.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    onCancel(v);
                }
                return false;
            }
        });
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btnSend:
                // validateComment returns true when the text must not be sent; the trace exit call
                // is repeated before this early return so that every enter call is paired with an
                // exit.
                if(validateComment()) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                onSend(v);
                break;
            case R.id.imgChooseWemedia:
                // Flipping the toggle also stores it, so the next dialog starts with the same
                // choice.
                wemediaSelected = !wemediaSelected;
                updateWemediaIcon(wemediaSelected);

                saveWemediaPreference(wemediaSelected);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void updateLeftCount(CharSequence s) {
        // Keeps half of what is left of 360 after the counted characters and one reserved unit,
        // with integer division truncating toward zero. A count of 241 gives (360 - 241 - 1) / 2 =
        // 59 and shows the remaining text; 239 gives 60 and hides it; 361 gives -2 / 2 = -1 and
        // shows the over-limit text for 1.
        remainingLength = (360 - TextLengthUtil.getCharCount(s.toString()) - 1 - 0) / 2;
        if (remainingLength < 0) {
            String text = HipuApplication.getInstanceApplication().getString(R.string.comment_length_exceed, -remainingLength);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            // Colours red the characters starting at index 3, as many as the overflow number has
            // digits, so the formatted string is expected to place that number at index 3.
            builder.setSpan(redSpan, 3, String.valueOf(-remainingLength).length() + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            leftCountText.setText(builder);
            leftCountText.setVisibility(View.VISIBLE);
        } else if (remainingLength < 60) {
            leftCountText.setText(HipuApplication.getInstanceApplication().getString(R.string.comment_length_left, remainingLength));
            leftCountText.setVisibility(View.VISIBLE);
        } else {
            leftCountText.setVisibility(View.GONE);
        }
    }

    public void onCancel(View v) {

        // The view argument is ignored, so callers may pass null; an already closed dialog is not
        // dismissed again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean shouldShowWemediaName(UserInfo userInfo) {
        // Anonymous users never post as wemedia; otherwise the stored choice is used, defaulting
        // to true when none was saved.
        return !userInfo.isAnonymous() && HipuApplication.getInstanceApplication()
                .getSharedPreferences("comment", Context.MODE_PRIVATE).getBoolean("should_show_wemedia_name", true);
    }

    private void saveWemediaPreference(boolean isChecked) {
        // commit() writes synchronously, so the choice is stored before the click handler returns.
        HipuApplication.getInstanceApplication().getSharedPreferences("comment", Context.MODE_PRIVATE)
                .edit().putBoolean("should_show_wemedia_name", isChecked).commit();
    }

    /**
     * Returns true when sending must be blocked, after a toast giving the reason: null or empty
     * text, text that is blank after trimming or after turning carriage returns into spaces, or a
     * negative remainingLength. On false, commentContent holds the trimmed text to send.
     */
    private boolean validateComment() {
        commentContent = commentEdit.getText().toString();
        if (TextUtils.isEmpty(commentContent)) {
            ToastUtils.showToastRes(R.string.comment_content_empty, false);
        } else {
            commentContent = commentContent.trim();
            if (commentContent.trim().length() < 1) {
                ToastUtils.showToastRes(R.string.comment_content_empty, false);
            } else if (commentContent.replace("\r", " ").trim().length() < 1) {
                ToastUtils.showToastRes(R.string.comment_content_empty, false);
            } else if (remainingLength < 0) {
                ToastUtils.showToastRes(R.string.comment_length_limit, false);
            } else {
                return false;
            }
        }
        return true;
    }

    private void submitComment() {
        // The spinner shown here is hidden again in sendListener when a response arrives.
        progressBar.setVisibility(View.VISIBLE);
        AddCommentRequest request = new AddCommentRequest(sendListener);
        String channelId = "";
        String cType = null;
        if (docCard != null) {
            channelId = docCard.channelId;
        }
        if (docCard != null) {
            cType = docCard.cType;
        }
        // A non-null replyId posts a reply; only a top-level comment carries the card's extra.
        if (replyId != null) {
            request.addReply(docId, commentContent, replyId, channelId, cType, wemediaSelected);
        } else {
            request.addComment(docId, commentContent, channelId, cType, wemediaSelected, docCard == null ? null : docCard.extra);
        }
        request.send();
    }

    RequestCallback sendListener = new RequestCallback() {

        @Override
        public void onResponse(RequestResult result) {
            // Results of other request types are ignored and leave the spinner showing.
            if (result instanceof AddCommentRequest) {
                progressBar.setVisibility(View.INVISIBLE);
                sendButton.setEnabled(true);
                handleSendResult((AddCommentRequest) result);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Receives the outcome of the login screen launched from onSend.
     */
    IntentCallback loginListener = new IntentCallback() {

        @Override
        public void onIntentReceived(Intent intent) {
            submitComment();
        }

        @Override
        public void onCancel() {
            // After a cancelled login the dialog is shown again, and 500 ms later the comment is
            // sent if the account no longer has loginType 0.
            show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (GlobalDataCache.getInstance().getAccount().loginType != 0)
                        submitComment();
                }
            }, 500);
        }

    };

    public void onSend(View v) {
        // With loginType 0 the dialog is dismissed first, which stores the typed draft since
        // commentSaved is still false, and loginListener resumes the send; the report's sixth
        // argument is 0 on this path and 1 on the direct send.
        if (GlobalDataCache.getInstance().getAccount().loginType == 0) {
            UserActionReporter.reportDocActionDetail(27, 32, docCard, sourceId, null, 0, null, 0);
            onCancel(v);
            LightLoginActivity.launchActivityWithListener(activity, loginListener, 113, LoginPosition.COMMENT);
        } else {
            UserActionReporter.reportDocActionDetail(27, 32, docCard, sourceId, null, 1, null, 0);
            submitComment();
        }
    }

    /**
     * Used after the server answers code 25: a successful phone binding resubmits the same
     * content, a cancelled one reopens the dialog.
     */
    MobileBindActivity.BindListener bindListener = new MobileBindActivity.BindListener() {

        @Override
        public void onBindSuccess() {
            submitComment();
        }

        @Override
        public void onBindCancel() {
            show();
        }
    };

    private void handleSendResult(AddCommentRequest request) {
        if (request.getResult().isSuccess()) {
            int code = request.getResponse().getCode();
            // Code 0 marks the comment saved, so the dismiss handler clears the draft. It then
            // hands the result to the callback with REQUEST_CODE_COMMENT and dismisses.
            if (code == 0) {
                commentSaved = true;
                ToastUtils.showToastRes(R.string.comment_success, true);

                ((HipuBasedCommentActivity) activity).saveComment(webRequestId, "");

                Intent data = new Intent();
                data.putExtra("comment", request.getComment());
                data.putExtra("web_requestId", webRequestId);
                data.putExtra("replyId", replyId);

                ContentValues values = new ContentValues();
                values.put("docid", docId);
                ReportTracker.reportEvent(activity, "sentCommSuccess", refSource);

                if (resultCallback != null) {
                    resultCallback.onResult(HipuBasedCommentActivity.REQUEST_CODE_COMMENT, Activity.RESULT_OK, data);
                }
                onCancel(null);
                return;
            }  if (code == 161) {
                ToastUtils.showToastRes(R.string.comment_failed_by_content, false);
                return;
            } else if (code == 164) {
                ToastUtils.showToastRes(R.string.comment_duplicate, false);
                return;
            } else if (code == 25) {
                onCancel(null);
                MobileBindActivity.launchWithListener(activity, true, bindListener);
            } else {
                ToastUtils.showServerError(code);
            }
        }
        // Reached when the request result is not a success, and also after the code 25 and
        // unlisted-code branches, which do not return.
        ToastUtils.showNetworkError();

    }

    /**
     * Same parameter shape as Activity.onActivityResult; the data Intent carries the extras
     * comment, web_requestId and replyId.
     */
    public interface ResultCallback {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * The listener runs after the built-in dismiss handling has saved or cleared the draft.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Switches only the background drawable; the enabled state is left alone.
     */
    private void updateSendButton(Boolean able) {
        if (able) {
            sendButton.setBackgroundResource(R.drawable.selector_allow_send_btn);
        } else {
            sendButton.setBackgroundResource(R.drawable.shape_forbid_send_btn);
        }

    }

    private void updateWemediaIcon(Boolean selected) {
        if (selected) {
            wemediaIcon.setImageResource(R.drawable.checked);
        } else {
            wemediaIcon.setImageResource(R.drawable.check);
        }
    }
}
