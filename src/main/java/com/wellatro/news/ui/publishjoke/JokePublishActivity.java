/*
 * Lets the user write a short text post, attach pictures and submit it. On creation it reads any
 * prefilled text from the launching intent and builds the views. It then reuses a cached
 * "token__expiry" auth token or fetches a new one. Each picked image is compressed if needed and
 * uploaded with that token, and the picture list the server returns replaces the grid contents.
 * The publish button sends the text and that picture list together, and a publishing flag blocks
 * double submission. Text edits keep draftContent, the 300-character counter and the button colour
 * in step, and leaving with unsaved content asks for confirmation first.
 */
package com.wellatro.news.ui.publishjoke;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.report.protoc.Entity;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.settings.MobileBindActivity;
import com.wellatro.news.ui.widgets.dialog.JokePublishUploadDialog;
import com.wellatro.news.ui.widgets.dialog.SimpleDialog;
import com.wellatro.nightmode.widget.YdEditText;
import com.wellatro.nightmode.widget.YdTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import unnamed.FileUploadTask;
import unnamed.TokenRequest;
import unnamed.PublishJokeRequest;
import unnamed.UploadImageRequest;
import unnamed.Logger;
import unnamed.UserPreference;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.RequestResult;
import unnamed.RequestCallback;
import unnamed.JokePublishAdapter;
import unnamed.PublishItem;
import unnamed.BitmapBlurUtil;
import unnamed.ToastUtils;
import unnamed.ThemeManager;

/**
 * Screen hosting the composer; draftContent, picList, authToken and publishStatus are shared
 * between view listeners and network callbacks.
 */
@NBSInstrumented
public class JokePublishActivity extends HipuBaseAppCompatActivity {
    /**
     * Intent extra key whose string value prefills the editor; it is read only when the intent
     * carries no data URI.
     */
    public static final String JOKE_PUBLISH_CONTENT_KEY = "joke_publish_content";
    private YdEditText contentEdit;
    private YdTextView countView;
    private GridView picGrid;
    private JokePublishAdapter picAdapter;
    private YdTextView publishButton;
    /**
     * Mirror of the editor text, refreshed by the text watcher, back press and publish; it also
     * holds the prefill text before the views exist.
     */
    private String draftContent;
    /**
     * Pictures already uploaded. It is created empty in parseIntent so size checks never see null,
     * and each successful upload replaces it wholesale with the server's results.
     */
    private List<PublishItem> picList;
    /**
     * Bare token part (before "__") passed to the upload and publish requests; it stays null until
     * a cached or fetched token is accepted.
     */
    private String authToken;
    /**
     * Set to publishing once the publish request starts, and back to normal on failure, cancel or
     * the mobile-bind case, so repeat taps are ignored in between.
     */
    private PublishStatus publishStatus;
    /**
     * Request code matched in onActivityResult for the picture picker's result.
     */
    public static final int REQUEST_CODE_SELECT_PICTURE = 0x101;

    enum PublishStatus {
        STATUS_NORMAL,
        STATUS_PUBLISHING,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jokepublish);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // parseIntent must run before initViews: it creates picList and fills draftContent, which
        // updatePublishButton and the prefill step read.
        parseIntent(getIntent());
        initViews(savedInstanceState);
        validateCachedToken();
        new UserActionReporter.ActionSender(3169).setPage(pageEnumId).send();
    }

    /**
     * The stored token has the form "token__expirySeconds". The cache is used only when the string
     * splits into exactly two parts and the expiry, less an 8-second margin, has not passed. For
     * example, "abc__1000" gives authToken "abc" while the current epoch second is at most 992.
     * Otherwise, or when the expiry is not numeric, a fresh token is fetched.
     */
    private void validateCachedToken() {
        boolean fetch = true;
        String token = UserPreference.getInstance().getJokePublishToken();
        if(!TextUtils.isEmpty(token) && token.contains("__")) {
            String[] ts = token.split("__");
            if(ts.length == 2) {
                try {
                    // Integer.valueOf parses the expiry, and the 8L operand makes the subtraction
                    // long arithmetic.
                    long validTime = Integer.valueOf(ts[1]) - 8L;
                    if(System.currentTimeMillis()/1000 <= validTime) {
                        fetch = false;
                        authToken = ts[0];
                    }
                } catch (NumberFormatException ignore) {
                }
            }
        }
        if(fetch) {
            fetchToken();
        }
    }

    /**
     * Requests a new token asynchronously; authToken changes only inside the callback, so requests
     * sent before it answers still carry the previous value.
     */
    private void fetchToken() {
        TokenRequest requet = new TokenRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                TokenRequest req = (TokenRequest)result;
                if(req.getResult().isOk() && req.getInfo().isOk()) {
                    String deToken = req.getToken();
                    // The whole decoded string, expiry included, goes to preferences so
                    // validateCachedToken can split it again on the next launch; only the part
                    // before "__" becomes authToken.
                    String token =  new String(Base64.decode(deToken, 8));
                    if(!TextUtils.isEmpty(token) && token.contains("__")) {
                        String[] ts = token.split("__");
                        Logger.check(ts.length == 2, "Decoded token Error!");
                        UserPreference.getInstance().setJokePublishToken(token);
                        authToken = ts[0];
                    } else {
                        Logger.log("Decoded token can not split!");
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
        requet.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result that carries data is handled.
        if(requestCode == REQUEST_CODE_SELECT_PICTURE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String picturePath = "";
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                String scheme = uri.getScheme();
                // Content URIs are resolved to a file path through the MediaStore DATA column and
                // file URIs give their path directly; any other scheme is ignored and nothing is
                // uploaded.
                if(ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (null != cursor) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // The upload starts only when the DATA column exists and the cursor has a
                        // first row.
                        if (columnIndex != -1 && cursor.moveToFirst()) {
                            picturePath = cursor.getString(columnIndex);
                            cursor.close();
                            uploadPicture(picturePath);
                        }
                    }
                } else if(ContentResolver.SCHEME_FILE.equals(scheme)){
                    picturePath = uri.getPath();
                    uploadPicture(picturePath);
                }
            }
        }
    }

    /**
     * Reads only the image bounds (inJustDecodeBounds fills outWidth without decoding pixels),
     * then compresses when the width exceeds 1080 or the file exceeds 800*1024 = 819200 bytes. A
     * 1200-px-wide 500 KB photo and a 1000-px 900 KB photo are both compressed to those limits; a
     * 1000-px 500 KB photo is sent unchanged.
     */
    private void uploadPicture(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);

        File file = new File(path);

        if(options.outWidth > 1080 || file.length() > 800*1024) {
            path = BitmapBlurUtil.compressImage(path, 1080, 800*1024L);
        }
        // compressImage can return an empty path; then nothing is uploaded and a toast says the
        // picture cannot be read.
        if(!TextUtils.isEmpty(path)) {
            UploadImageRequest task = new UploadImageRequest(path, authToken, new FileUploadTask.UploadListener() {
                // Shared by every callback of this one upload. It is created only inside the
                // runnable posted to the UI thread, so progress reported before that runnable runs
                // is dropped by the null checks.
                private JokePublishUploadDialog uploadDialog;
                @Override
                public String onStart(final FileUploadTask task, String s) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadDialog = new JokePublishUploadDialog(JokePublishActivity.this);
                            uploadDialog.setCancelListener(new JokePublishUploadDialog.CancelListener() {
                                @Override
                                public void onCancel() {
                                    // Cancelling stops the task, closes the dialog and reports a
                                    // "CancelUploadPic" action.
                                    task.cancel();
                                    uploadDialog.dismiss();
                                    Entity entityCancel = new Entity();
                                    entityCancel.actionId = "CancelUploadPic";
                                    UserActionReporter.reportEntityPage(pageEnumId, 0, entityCancel);
                                }
                            });
                            uploadDialog.show();
                        }
                    });
                    // The current time in milliseconds serves as the upload id passed back to the
                    // later callbacks.
                    return String.valueOf(System.currentTimeMillis());
                }

                @Override
                public void onProgress(String id, int progress) {
                    if(uploadDialog != null)
                        uploadDialog.updateProgress(progress);
                }

                @Override
                public void onSuccess(final FileUploadTask task, String id, String data) {
                    if(uploadDialog != null)
                        uploadDialog.postDismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UploadImageRequest req = (UploadImageRequest)task;
                            // On a successful response the server's result list becomes picList
                            // and fills the grid, then the button colour is refreshed.
                            if(req.getResponse().isSuccess()) {
                                ToastUtils.showToast("图片上传成功!", true);
                                picList = req.getResults();
                                picAdapter.replaceAll(picList);
                                updatePublishButton();
                            }
                        }
                    });
                }

                @Override
                public void onError(final FileUploadTask task, String id, final int error, final String message) {
                    if(uploadDialog != null)
                        uploadDialog.postDismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Error code 38 always shows the generic failure text even when a
                            // message is present, and it also triggers a token refetch below.
                            if(TextUtils.isEmpty(message) || 38 == error) {
                                ToastUtils.showToast("图片上传失败!", false);
                            } else {
                                ToastUtils.showToast(message, false);
                            }
                        }
                    });
                    if (38 == error) {
                        fetchToken();
                    }
                }
            });
            task.execute();
        } else {
            ToastUtils.showToast("图片无法读取!", false);
            Logger.log("pic file path is empty after compress!");
        }
    }

    /**
     * Binds the title, publish button, toolbar back arrow, editor, counter and picture grid.
     * Prefill text is set before the text watcher is attached, so updateCharCount is called
     * explicitly for it.
     */
    private void initViews(Bundle savedInstanceState) {
        TextView titleText = (TextView)findViewById(R.id.title_view);
        publishButton = (YdTextView)findViewById(R.id.right_button);

        titleText.setText(getResources().getString(R.string.joke_publish_title));

        publishButton.setText(getResources().getString(R.string.joke_publish_btn_publish));
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                publish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                onBackPressed();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        contentEdit = (YdEditText)findViewById(R.id.edit_jokepublish_content);
        countView = (YdTextView)findViewById(R.id.txt_jokepublish_count);
        picGrid = (GridView)findViewById(R.id.grid_jokepublish_pics);

        picAdapter = new JokePublishAdapter(this, R.layout.item_ugcpublish, pageEnumId);
        picGrid.setAdapter(picAdapter);

        contentEdit.setAbsorbBackEvent(true);

        updatePublishButton();
        if(!TextUtils.isEmpty(draftContent)) {
            contentEdit.setText(draftContent);
            updateCharCount();
        }

        picAdapter.notifyDataSetChanged();
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the editor text into draftContent before recounting, because
                // updateCharCount reads draftContent rather than the view.
                draftContent = contentEdit.getEditableText().toString();
                updateCharCount();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Uses blue when there is any text or any picture; otherwise uses the grey that matches the
     * current night or day theme. Only the colour changes here; publish checks for empty content
     * itself.
     */
    private void updatePublishButton() {
        if(contentEdit.length() > 0 || picList.size() > 0) {
            publishButton.setTextColor(getResources().getColor(R.color.text_blue));
        } else {
            boolean isNightMode = ThemeManager.getInstance().isNightMode();
            publishButton.setTextColor(isNightMode ? getResources().getColor(R.color.content_other_text_nt)
                    : getResources().getColor(R.color.content_other_text));
        }
    }

    /**
     * Shows the characters left out of 300 in red; 120 typed characters show 180. At or past the
     * limit it shows 0 and toasts. Past it, with 310 characters for example, the editor is cut to
     * the first 300, and that setText re-enters the text watcher, which recounts the 300-character
     * draft.
     */
    private void updateCharCount() {
        int num = 300 - draftContent.length();

        SpannableStringBuilder builder = new SpannableStringBuilder()
                .append(getResources().getString(R.string.joke_publish_edit_character_left_prefix))
                .append(Html.fromHtml("<font color=#ff0000>" + String.valueOf(num) + "</font>"))
                .append(getResources().getString(R.string.joke_publish_edit_character_left_postfix));
        countView.setText(builder);
        if(num <= 0) {
            builder = new SpannableStringBuilder()
                    .append(getResources().getString(R.string.joke_publish_edit_character_left_prefix))
                    .append(Html.fromHtml("<font color=#ff0000>" + String.valueOf(0) + "</font>"))
                    .append(getResources().getString(R.string.joke_publish_edit_character_left_postfix));
            countView.setText(builder);
            if(num < 0) {
                contentEdit.setText(draftContent.substring(0, 300));
            }
            ToastUtils.showToastRes(R.string.joke_publish_edit_maximize, true);
        }
        updatePublishButton();
    }

    /**
     * Resets picList, the page id and the status first. Prefill text then comes from the "content"
     * query parameter when the intent has a data URI, otherwise from the JOKE_PUBLISH_CONTENT_KEY
     * extra.
     */
    private void parseIntent(Intent intent) {
        picList = new ArrayList<>();
        pageEnumId = 89;
        publishStatus = PublishStatus.STATUS_NORMAL;
        if(intent != null) {
            Uri uri = intent.getData();
            Bundle extras = intent.getExtras();
            if(uri != null) {
                Set<String> names = uri.getQueryParameterNames();
                // 解析从URL跳转的
                if (names.contains("content")) {
                    draftContent = uri.getQueryParameter("content");
                }
            } else if(extras != null) {
                if(extras.containsKey(JOKE_PUBLISH_CONTENT_KEY)) {
                    draftContent = extras.getString(JOKE_PUBLISH_CONTENT_KEY);
                }
            }
        }
    }

    /**
     * Swipe-back is turned off for this screen.
     */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean implementTranslucentBarBaseOnBaseActivity() {
        return false;
    }

    /**
     * Finishes at once when there is no text and no picture. Otherwise a confirm dialog appears:
     * the left button finishes and reports "SignOut", and the right button only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        draftContent = contentEdit.getEditableText().toString();
        if(TextUtils.isEmpty(draftContent) && picList.size() == 0) {
            hideKeyboard();
            finish();
        } else {
            new SimpleDialog.SimpleDialogBuilder().setMessage(getResources().getString(R.string.joke_publish_quit_confirm))
                    .setGravity(Gravity.CENTER_HORIZONTAL)
                    .setLeftText(getResources().getString(R.string.quit))
                    .setRightText(getResources().getString(R.string.alert_app_delete_cancel))
                    .setListener(new SimpleDialog.SimpleDialogListener() {
                        @Override
                        public void onLeftClick(Dialog dialog) {
                            JokePublishActivity.this.finish();
                            Entity entitySignOut = new Entity();
                            entitySignOut.actionId = "SignOut";
                            UserActionReporter.reportEntityPage(pageEnumId, 0, entitySignOut);
                            dialog.dismiss();
                            hideKeyboard();
                        }

                        @Override
                        public void onRightClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).build(this).show();
        }
    }

    /**
     * Drops a deleted picture from picList so it is not sent on publish; null or unknown items are
     * ignored.
     */
    public void handleDeleteSuccess(PublishItem item) {
        if(item != null && picList != null && picList.contains(item)) {
            picList.remove(item);
        }
    }

    /**
     * Rejects empty posts (no text and no pictures) with a toast and ignores taps while a request
     * is in flight. It then sends the text and picList with the current authToken.
     */
    private void publish() {
        draftContent = contentEdit.getEditableText().toString();
        if(TextUtils.isEmpty(draftContent) && picList.size() <= 0) {
            ToastUtils.showToastRes(R.string.joke_publish_publish_empty_content, false);
            return;
        }
        if(publishStatus == PublishStatus.STATUS_PUBLISHING) {
            return;
        }

        PublishJokeRequest publishRequest = new PublishJokeRequest(authToken, new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                PublishJokeRequest publishResult = (PublishJokeRequest)result;
                Entity entity = new Entity();
                // On success it toasts, reports the action and picture count, hides the keyboard
                // and finishes; the status stays at publishing because the screen is closing.
                if(publishResult.getResult().isOk() && publishResult.getInfo().isOk()) {
                    ToastUtils.showToastRes(R.string.joke_publish_publish_success, true);

                    entity.actionId = "PublishSuccess";
                    UserActionReporter.reportEntityPage(pageEnumId, 0, entity);
                    HashMap<String, String> log = new HashMap<>();
                    log.put("picNum", String.valueOf(picList.size()));
                    ReportTracker.reportEventMap(JokePublishActivity.this, "composeJoke", log);
                    hideKeyboard();
                    finish();
                } else if(publishResult.getResult().isOk() && 25 == publishResult.getInfo().getCode()) {
                    MobileBindActivity.launchWithListener(JokePublishActivity.this, true, null);
                    publishStatus = PublishStatus.STATUS_NORMAL;
                } else {
                    String errMsg = publishResult.getInfo().getMessage();
                    int errCode = publishResult.getInfo().getCode();
                    // As with uploads, code 38 shows the generic failure text and refetches the
                    // token; the status is reset so the user can retry.
                    if(TextUtils.isEmpty(errMsg) || 38 == errCode) {
                        ToastUtils.showToastRes(R.string.joke_publish_publish_failed, false);
                    } else {
                        ToastUtils.showToast(publishResult.getInfo().getMessage(), false);
                    }
                    if(38 == errCode) {
                        fetchToken();
                    }
                    entity.actionId = "PublishFailed";
                    UserActionReporter.reportEntityPage(pageEnumId, 0, entity);
                    publishStatus = PublishStatus.STATUS_NORMAL;
                }
            }

            @Override
            public void onCancel() {
                publishStatus = PublishStatus.STATUS_NORMAL;
            }
        });

        publishRequest.setContent(draftContent, picList);
        publishRequest.execute();
        // The flag goes up only after execute; onResponse and onCancel bring it back down.
        publishStatus = PublishStatus.STATUS_PUBLISHING;
    }

    /**
     * Hides the soft keyboard for the editor's window; it is called before each finish path.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(),0); //强制隐藏键盘
    }

    /**
     * Picks the night or day style for this screen.
     */
    @Override
    public int getThemeResId(boolean isNightMode) {
        return isNightMode ? R.style.joke_publish_night : R.style.joke_publish_day;
    }
}
