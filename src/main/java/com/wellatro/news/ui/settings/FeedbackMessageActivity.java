/*
 * Shows the feedback conversation stored through FeedbackMessageDao in a list and lets the user
 * send text, one picked image, or both. onCreate wires the views, loads every stored message into
 * a FeedbackAdapter and registers messageListener with the shared FeedbackMessagePoller, which
 * polls every 10 seconds while the page is open; onDestroy unregisters it and either stops polling
 * or slows it to once a minute. Sending posts the trimmed text right away and, 100 ms later,
 * re-encodes the picked bitmap into the cache directory and uploads the smaller of that copy and
 * the original file. Each response that carries a FeedbackMessage is saved through the DAO, the
 * adapter is refreshed and the list scrolls to its end.
 */
package com.wellatro.news.ui.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.widgets.dialog.SimpleLoadingDialog;
import com.wellatro.news.ui.widgets.layout.SwipableVerticalLinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.FeedbackAdapter;
import unnamed.FeedbackMessage;
import unnamed.FeedbackMessageDao;
import unnamed.FeedbackMessagePoller;
import unnamed.RequestCallback;
import unnamed.RequestResult;
import unnamed.ReportTracker;
import unnamed.SendFeedbackRequest;
import unnamed.ToastUtils;
import unnamed.FontScaleUtil;
import unnamed.ThemeManager;
import unnamed.UploadFeedbackImageRequest;
import unnamed.UserActionReporter;

/**
 * The annotation marks the class for the tracing agent whose NBSEventTraceEngine enter and exit
 * calls wrap each click handler below.
 */
@NBSInstrumented
public class FeedbackMessageActivity extends HipuBaseAppCompatActivity {
    /**
     * Request code that pickImage passes to startActivityForResult; onActivityResult ignores
     * results that carry any other code.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 23456;

    private SwipableVerticalLinearLayout swipeContainer;
    private TextView sendButton;
    private ImageView pickImageView;
    private EditText inputEditText;
    private ListView messageListView;
    private FeedbackAdapter messageAdapter;

    /**
     * Downsampled picked image. While it is non-null, blank text does not disable the send button,
     * and a successful upload sets it back to null.
     */
    private Bitmap selectedBitmap;
    /**
     * Path of the picked file, kept so sendScreenshot can compare its size with the re-encoded
     * copy.
     */
    private String selectedImagePath;
    /**
     * Non-null only while an image upload runs; showLoading and dismissLoading keep at most one
     * dialog referenced.
     */
    private SimpleLoadingDialog loadingDialog;
    /**
     * Popup with an enlarged message image; non-null only while it is shown.
     */
    private PopupWindow previewPopup;
    /**
     * Dim overlay added to the decor view behind the preview popup.
     */
    private View maskView;
    /**
     * Overlay shown over pickImageView while an image is selected.
     */
    private ImageView imageMaskView;


    /**
     * Does nothing when the caller is null or already finishing, so nothing is started from a
     * closing activity.
     */
    public static void launch(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(new Intent(activity, FeedbackMessageActivity.class));
        }
    }

    @Override
    public int getPageEnumid() {
        return 71;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set while the base class's onCreate
        // runs.
        pageTag = "uiFeedbackMessage";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_message);
        setTitleText(getString(R.string.feedback));
        setRightButtonText(getString(R.string.frequent_question));
        setRightButtonTextSize(FontScaleUtil.adjustForFontScale(13.0f));
        ThemeManager.getInstance().isNightMode();

        swipeContainer = (SwipableVerticalLinearLayout) findViewById(R.id.feedback_container);
        // Runs once after the first layout. It moves the container up by the visible frame's top
        // offset and stretches its height from its own screen top to the frame bottom, plus that
        // offset. Example: frame top 50, frame bottom 1920 and view top 50 give y = -50 and height
        // 1920 - 50 + 50 = 1920. The listener then removes itself, so later layouts do not resize
        // the container again.
        swipeContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] viewLocation = new int[2];
                swipeContainer.getLocationOnScreen(viewLocation);
                int top = viewLocation[1];

                Rect rect = new Rect();
                swipeContainer.getWindowVisibleDisplayFrame(rect);

                swipeContainer.setY(-rect.top);
                swipeContainer.getLayoutParams().height = rect.bottom - top + rect.top;
                swipeContainer.requestLayout();

                // removeOnGlobalLayoutListener exists only from API 16; older releases have only
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    swipeContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    swipeContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // Swiping to the previous item closes the page the same way as the toolbar back button;
        // the other two gestures do nothing.
        swipeContainer.setOnSwipingListener(new SwipableVerticalLinearLayout.OnSwipingListener() {
            @Override
            public void showPreviousItem() {
                onBack(null);
            }

            @Override
            public void showNextItem() {

            }

            @Override
            public void onDoubleClicked() {

            }
        });
        sendButton = (TextView) findViewById(R.id.txv_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                onSend();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        pickImageView = (ImageView) findViewById(R.id.imv_send_image);
        pickImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                pickImage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        imageMaskView = (ImageView) findViewById(R.id.imv_send_image_mask);

        inputEditText = (EditText) findViewById(R.id.edt_text);
        // The send button follows the input: non-blank text enables it, and blank text disables it
        // only when no image is selected, so a picked image can still be sent on its own.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    enableSendButton();
                } else {
                    if (selectedBitmap == null) {
                        disableSendButton();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Returning false leaves the event to the EditText's own handling, so focus and cursor
        // placement still work after the delayed jump to the last row.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // scroll to the last message after a short delay
                messageListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageListView.setSelection(messageListView.getCount() - 1);
                    }
                }, 200);

                return false;
            }
        });
        inputEditText.setTextSize(FontScaleUtil.adjustForFontScale(14.0f));

        messageListView = (ListView) findViewById(R.id.lsv_message);
        // The adapter starts with every stored message, and the list opens scrolled to the last
        // one.
        messageAdapter = new FeedbackAdapter(this, FeedbackMessageDao.queryAll());
        messageAdapter.setImageListener(imageClickListener);
        messageListView.setAdapter(messageAdapter);
        messageListView.setSelection(messageListView.getCount() - 1);
        // Starting a drag or a fling hides the soft keyboard; idle scroll states are ignored.
        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The 10-second interval holds only while this page is open. onDestroy either stops
        // polling or lowers the rate to once a minute.
        FeedbackMessagePoller.getInstance().addListener(messageListener);
        FeedbackMessagePoller.getInstance().setPollInterval(10 * 1000);
        FeedbackMessagePoller.getInstance().startPolling();
        FeedbackMessagePoller.getInstance().suppressNotifications();

        // Null content values mean only the page id is reported.
        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);

        ReportTracker.onEvent(this, "PageFeedback");
    }

    /**
     * Opens the frequent-questions page in the in-app web view, then records the tap.
     */
    @Override
    public void onRightButtonClick(View v) {
        Intent intent = new Intent(this, HipuWebViewActivity.class);
        intent.putExtra("url", "http://m.newsapp.example/feedback_help");
        startActivity(intent);

        ReportTracker.onEvent(v.getContext(), "feedbackFaq");
    }

    /**
     * When the newest stored message is not of plain type, polling stops. When it is plain, or
     * nothing is stored, polling goes on at 60 s. Any open image preview and its mask are removed
     * too, so the popup does not outlive the window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        FeedbackMessagePoller.getInstance().removeListener(messageListener);
        FeedbackMessage fm = FeedbackMessageDao.queryLast();
        if (fm != null && !fm.isPlainType()) {
            FeedbackMessagePoller.getInstance().stopPolling();
        } else {
            FeedbackMessagePoller.getInstance().setPollInterval(60 * 1000);
        }

        dismissPreview();
    }

    /**
     * Releases the adapter's cursor, then leaves through onBackPressed.
     */
    @Override
    public void onBack(View v) {
        if (messageAdapter != null) {
            messageAdapter.releaseCursor();
        }

        onBackPressed();
    }

    /**
     * Replaces the default exit animation with a slide out to the right; 0 gives the page
     * underneath no enter animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (messageAdapter != null) {
            messageAdapter.releaseCursor();
        }

        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Acts only when there is non-blank text or a picked image. The button is disabled before
     * anything is sent, so repeat taps do nothing until the input changes again. Text goes out at
     * once, and the image upload follows 100 ms later with a loading dialog. Example: with an
     * image picked and empty text, sendFeedbackText sends nothing and only the upload runs.
     */
    private void onSend() {
        String text = inputEditText.getText().toString().trim();
        if(!TextUtils.isEmpty(text) || selectedBitmap != null)
        {
            disableSendButton();
            sendFeedbackText();
            if (selectedBitmap != null) {
                // A Handler built with no arguments uses the calling thread's looper, here the
                // main thread, so the dialog and the upload start on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                        sendScreenshot(selectedBitmap);
                    }
                }, 100);
            }
            ReportTracker.onEvent(this, "sendFeedback");
        }

    }

    /**
     * Blank text is skipped. When the response carries a FeedbackMessage, the message is stored,
     * shown and scrolled to, and the input is cleared; through the TextWatcher this disables the
     * button unless an image is pending. A null message shows a communication-error toast and
     * leaves the text in the field.
     */
    private void sendFeedbackText() {
        String text = inputEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            SendFeedbackRequest request = new SendFeedbackRequest(new RequestCallback() {
                @Override
                public void onResponse(RequestResult r) {
                    SendFeedbackRequest request = (SendFeedbackRequest) r;
                    FeedbackMessage fm = request.getFeedback();
                    if (fm != null) {
                        FeedbackMessageDao.save(fm);
                        if (messageAdapter != null) {
                            messageAdapter.refresh();
                        }
                        messageListView.smoothScrollToPosition(messageListView.getCount() - 1);

                        inputEditText.getText().clear();
                    } else {
                        ToastUtils.showToastRes(R.string.communication_error, false);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            // The application's client-info JSON is sent together with the text.
            request.setContent(text, HipuApplication.getInstance().getClientInfoJsonString());
            request.dispatch();
        }
    }

    /**
     * Asks any image picker to return an image Uri; the result arrives in onActivityResult under
     * REQUEST_CODE_PICK_IMAGE.
     */
    private void pickImage() {
        Intent getPhotoIntent = new Intent(Intent.ACTION_PICK);
        getPhotoIntent.setType("image/*");
        startActivityForResult(getPhotoIntent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Turns the picked Uri into a file path by querying the MediaStore DATA column. A missing Uri,
     * a missing column, an empty cursor or an empty path each end with the failure toast. A
     * cancelled pick (result not OK) is ignored without a message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data == null) {
                ToastUtils.showToast(getString(R.string.feedback_upload_pic_failed), false);
            } else {
                Uri Uri = data.getData();
                String picturePath = null;

                if (Uri == null) {
                    ToastUtils.showToast(getString(R.string.feedback_upload_pic_failed), false);
                    return;
                }

                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(Uri, filePathColumn, null, null, null);
                // When the resolver returns no cursor, the Uri's own path is taken as the file
                // path.
                if (cursor == null)
                    picturePath = Uri.getPath();
                else {
                    int column_index = cursor.getColumnIndex(filePathColumn[0]);
                    // getColumnIndex returns -1 when the result has no DATA column; the cursor is
                    // closed before returning.
                    if (column_index == -1) {
                        cursor.close();
                        ToastUtils.showToast(getString(R.string.feedback_upload_pic_failed), false);
                        return;
                    }

                    if (cursor.moveToFirst()) {
                        picturePath = cursor.getString(column_index);
                    }
                    cursor.close();
                    cursor = null;
                }
                if (TextUtils.isEmpty(picturePath)) {
                    ToastUtils.showToast(getString(R.string.feedback_upload_pic_failed), false);
                    return;
                }

                File scourceImage = new File(picturePath);
                // The path is stored even if decoding fails. In that case selectedBitmap is null
                // and onSend sends no image.
                selectedImagePath = picturePath;
                selectedBitmap = decodeSampledBitmap(picturePath);
                if (selectedBitmap != null) {
                    pickImageView.setImageBitmap(selectedBitmap);
                    pickImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The mask and the enabled button show that an image is ready. A successful
                    // upload resets the icon and hides the mask.
                    imageMaskView.setVisibility(View.VISIBLE);
                    enableSendButton();
                } else {
                    ToastUtils.showToast(getString(R.string.feedback_upload_pic_failed), false);
                }
            }
        }
    }

    /**
     * Decodes in two passes. The first reads only the dimensions. The second decodes with
     * inSampleSize doubled once for each halving needed to bring the longer side to 1024 or less.
     * Example: 4000x3000 goes 4000 → 2000 → 1000, so inSampleSize is 4 and the bitmap is about
     * 1000x750. RGB_565 stores 2 bytes per pixel. An empty name returns null without reading
     * anything.
     */
    private Bitmap decodeSampledBitmap(String fileName) {
        Bitmap rawBitmap;
        if (TextUtils.isEmpty(fileName)) {
            rawBitmap = null;
        } else {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inSampleSize = 1;
            NBSBitmapFactoryInstrumentation.decodeFile(fileName, opt);

            // halve the sample size until the longer side fits
            int size = (opt.outHeight > opt.outWidth) ? opt.outHeight : opt.outWidth;
            int MAX_SIZE = 1024;
            while (size > MAX_SIZE) {
                size >>= 1;
                opt.inSampleSize <<= 1;
            }
            opt.inJustDecodeBounds = false;
            rawBitmap = NBSBitmapFactoryInstrumentation.decodeFile(fileName, opt);
        }
        return rawBitmap;
    }

    /**
     * Uses the app's external cache when external storage is mounted or not removable, falling
     * back to the internal cache if getExternalCacheDir returns null; otherwise it uses the
     * internal cache. isExternalStorageRemovable exists only from API 9, so older releases check
     * only the mounted state.
     */
    private String getCacheDirectory() {
        String cacheDirPath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                File externalCacheDir = getExternalCacheDir();
                cacheDirPath = externalCacheDir != null ? externalCacheDir.getPath() : getCacheDir().getPath();
            } else {
                cacheDirPath = getCacheDir().getPath();
            }
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                cacheDirPath = getExternalCacheDir().getPath();
            } else {
                cacheDirPath = getCacheDir().getPath();
            }
        }
        return cacheDirPath;
    }

    /**
     * The file name is fixed, so each upload overwrites the previous re-encoded copy.
     */
    private String getScreenShotPath() {
        String cacheDir = getCacheDirectory();
        return cacheDir + "/screen_shot.jpg";
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 100 into getScreenShotPath() and closes the stream
     * before uploading. If the file cannot be opened or compression fails, nothing is uploaded.
     */
    private void sendScreenshot(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        String fileName = getScreenShotPath();
        OutputStream output = null;
        try {
            output = new FileOutputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (output != null) {
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (result) {
                // upload whichever of the re-encoded and the original file is smaller
                String path = fileName;
                File screenshotfile = new File(fileName);
                File selectedImageFile = new File(selectedImagePath);
                // Example: original 800 KB and re-encoded 1.2 MB means the original path is
                // uploaded; when the sizes are equal, the re-encoded file is used.
                if (screenshotfile.length() > selectedImageFile.length()) {
                    path = selectedImagePath;
                }

                UploadFeedbackImageRequest request = new UploadFeedbackImageRequest(path,
                        HipuApplication.getInstance().getClientInfoJsonString(), new RequestCallback() {

                    // On success the message is stored and shown, and the picker goes back to the
                    // camera icon with the mask hidden, clearing the pending image. The loading
                    // dialog is dismissed in both branches.
                    @Override
                    public void onResponse(RequestResult r) {
                        UploadFeedbackImageRequest request = (UploadFeedbackImageRequest) r;
                        FeedbackMessage fm = request.getFeedback();
                        if (fm != null) {
                            FeedbackMessageDao.save(fm);
                            if (messageAdapter != null) {
                                messageAdapter.refresh();
                            }
                            messageListView.smoothScrollToPosition(messageListView.getCount() - 1);

                            selectedBitmap = null;
                            pickImageView.setImageResource(R.drawable.feedback_camera);
                            pickImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageMaskView.setVisibility(View.GONE);
                        } else {
                            ToastUtils.showToastRes(R.string.communication_error, false);
                        }

                        dismissLoading();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                request.dispatch();
            }

        }

    }

    /**
     * Dismisses any earlier dialog first, so only one is referenced and shown at a time.
     */
    private void showLoading() {
        dismissLoading();

        loadingDialog = new SimpleLoadingDialog(this,
                R.style.SimpleLoadingDialog);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Day and night colour variants are chosen from ThemeManager each time this is called;
     * disableSendButton follows the same rule.
     */
    private void enableSendButton() {
        sendButton.setEnabled(true);
        if (ThemeManager.getInstance().isNightMode()) {
            sendButton.setTextColor(getResources().getColor(R.color.setting_title_text_button_nt));
        } else {
            sendButton.setTextColor(getResources().getColor(R.color.setting_title_text_button));
        }
    }

    private void disableSendButton() {
        sendButton.setEnabled(false);
        if (ThemeManager.getInstance().isNightMode()) {
            sendButton.setTextColor(getResources().getColor(R.color.content_other_text_nt));
        } else {
            sendButton.setTextColor(getResources().getColor(R.color.content_other_text));
        }
    }

    /**
     * Opens a popup 80% of the window's width and height that shows the tapped image's drawable,
     * centred over a dim mask. Example: a 1080x1920 window gives an 864x1536 popup. The popup is
     * not focusable, and its touch interceptor consumes every touch it receives and closes the
     * preview.
     */
    private FeedbackAdapter.OnImageClickListener imageClickListener = new FeedbackAdapter.OnImageClickListener() {
        @Override
        public void onImageClick(ImageView imageView) {
            ImageView previewImage = new ImageView(FeedbackMessageActivity.this);
            previewImage.setImageDrawable(imageView.getDrawable());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            previewImage.setBackgroundColor(0);
            previewImage.setLayoutParams(lp);
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            View attachPopView = getWindow().getDecorView();
            int w = (int) (attachPopView.getWidth() * 0.8F);
            int h = (int) (attachPopView.getHeight() * 0.8F);

            previewPopup = new PopupWindow(previewImage, w, h);
            previewPopup.setOutsideTouchable(true);
            previewPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.ch_button_bg));
            previewPopup.setFocusable(false);
            previewPopup.setTouchable(true);
            previewPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissPreview();
                    return true;
                }
            });

            showMaskView();

            previewPopup.showAtLocation(attachPopView, Gravity.CENTER, 0, 0);
        }
    };

    /**
     * Does nothing when no preview is open, so onDestroy can call it whether or not one was shown.
     */
    private void dismissPreview() {
        if (previewPopup != null) {
            previewPopup.dismiss();

            removeMaskView();

            previewPopup = null;
        }
    }

    /**
     * Removes any earlier mask first, so at most one overlay is attached. Adding it to the decor
     * view covers the whole window beneath the popup.
     */
    private void showMaskView() {
        removeMaskView();

        maskView = new View(this);
        maskView.setBackgroundColor(0x5B000000);
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.addView(maskView);
    }

    private void removeMaskView() {
        if (maskView != null) {
            ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
            rootView.removeView(maskView);
            maskView = null;
        }
    }

    /**
     * The poller calls this when stored messages change, and the list is re-read. When the poller
     * reports unread messages, the list scrolls to the end and notifications are suppressed again.
     */
    private FeedbackMessagePoller.PollListener messageListener = new FeedbackMessagePoller.PollListener() {
        @Override
        public void onDataChanged() {
            if (messageAdapter != null) {
                messageAdapter.refresh();

                if (FeedbackMessagePoller.getInstance().hasUnread()) {
                    messageListView.smoothScrollToPosition(messageListView.getCount() - 1);
                    FeedbackMessagePoller.getInstance().suppressNotifications();
                }
            }
        }
    };

    /**
     * Hides the soft keyboard tied to the input field's window; flag 0 sets no extra conditions.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }
}
