/*
 * Edit screen for posting a share to a microblog target chosen by the target extra. It prefills a
 * title from ShareContent, counts down the remaining length as the user types, and sends from
 * onSend. Target 2 goes through TencentWeiboHelper, authorizing first when its token is invalid
 * and calling onSend again on success. Other targets use the cached account; target 0 signs in
 * through SinaWeiboLogin when its token is invalid and posts through a DeviceUtils uploader.
 * sendCallback and tencentCallback re-enable the send button and hide the progress bar that onSend
 * set.
 */
package com.wellatro.news.ui.share;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.UserActionReporter;
import unnamed.BaseLoginHelper;
import unnamed.TencentWeiboHelper;
import unnamed.SinaWeiboLogin;
import unnamed.ShareContent;
import unnamed.ImageShareContent;
import unnamed.DeviceUtils;
import unnamed.ToastUtils;
import unnamed.LogUtils;
import unnamed.TextLengthUtil;

@NBSInstrumented
public class WeiboEditActivity extends HipuBaseAppCompatActivity implements BaseLoginHelper.LoginListener {
	
	private static final String TAG3 = WeiboEditActivity.class.getSimpleName();
	public static final int REQUEST_TENCENT_AUTH = 12345;

	int target = 0;
	SinaWeiboLogin weiboAuth = null;
	UserInfo account = null;
	ShareContent shareData = null;
	int remainingCount = 60;
	
	TextView countText = null; 
	EditText messageEdit = null; 
	EditText titleEdit;
	Button sendButton = null;
	ProgressBar progressBar = null;
	/**
	 * Set on the first -1 send status. A retried send shortens long messages in buildShareContent,
	 * and a second -1 only shows a failure toast.
	 */
	boolean retried = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	this.pageTag = "uiWeiboEdit";
		super.onCreate(savedInstanceState);
        setContentView(R.layout.share_weibo_edit_layout);
        
        Intent intent = getIntent();
        this.target = intent.getIntExtra("target", 0);
        this.shareData = (ShareContent)intent.getSerializableExtra("shareData");

        this.sendButton = ((Button)findViewById(R.id.btnSend));
        this.progressBar = ((ProgressBar)this.findViewById(R.id.progressbar));

		String defaultTitle = null;
		titleEdit = (EditText) findViewById(R.id.defaultTitle);
		if (shareData != null) {
            defaultTitle = shareData.getDefaultTitle(target);
        }
		if (!TextUtils.isEmpty(defaultTitle)) {
			titleEdit.getText().append(defaultTitle);
			titleEdit.setSelection(0);
		} else {
			titleEdit.setVisibility(View.GONE);
		}
		
		// If textLength reports 40 for the title, remainingCount is (400 - 40) / 2 = 180. The
		// budget and the message length are both halved, so the counter stays in the same half
		// units.
		remainingCount = (200*2 - TextLengthUtil.textLength(defaultTitle)) / 2;
		countText = ((TextView) findViewById(R.id.txtCount));
		countText.setText(String.valueOf(remainingCount));
		messageEdit = ((EditText)findViewById(R.id.weiboMessage));
		messageEdit.addTextChangedListener(new TextWatcher () {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int textLen = TextLengthUtil.textLength(s.toString()) / 2;
				// onLoginError recomputes the counter and the button state from the new length
				// here; no login step is involved.
				onLoginError(textLen);
			}

			@Override
			public void afterTextChanged(Editable s) {}
			
		});

        UserActionReporter.reportValues3001(getPageEnumid(), (ContentValues) null);
	}
	
	@Override
	protected int getToolbarLayoutId(){
		return R.layout.toolbar_weibo_edit_layout;
	}

	/**
	 * With remainingCount at 180 and a message whose textLength is 380, privateLength is 190 and
	 * count is -10, so the button stays disabled until the text shrinks.
	 */
	private void onLoginError(int privateLength) {
		int count = remainingCount - privateLength;
		countText.setText(String.valueOf(count));
		if (count < 0) {
			sendButton.setEnabled(false);
		} else {
			sendButton.setEnabled(true);
		}
	}
	
	@Override
	public void onDestroy() {
		// Detaching the listener keeps a login that completes after destruction from calling
		// onLoginFinished on this activity.
		if (this.weiboAuth != null) {
			this.weiboAuth.setLoginListener((BaseLoginHelper.LoginListener) null);
			this.weiboAuth = null;
		}
		super.onDestroy();
	}

	// ----------------------- 标题 -----------------------
	public void onBack(View view){
		if (!isFinishing()) {
			this.onBackPressed();
		}
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

	// ----------------------- 微博 -----------------------
	private String buildShareText() {
		StringBuilder text = new StringBuilder();
		if (titleEdit != null) {
			if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
				text.append(titleEdit.getText().toString()).append("\n");
			}
		}
		if (messageEdit != null) {
			String input = messageEdit.getText().toString();
			if (!TextUtils.isEmpty(input)) {
				text.append(input);
				text.append("  //");
			}
		}

	    return text.toString();
	}

    /**
     * Builds the text for sendShare with the message first and the title after it. On a retry, a
     * message over 100 characters keeps its first two thirds plus a marker, so 150 characters
     * become 100. If both fields are empty, a fixed site address is sent instead.
     */
    private String buildShareContent() {
		StringBuilder text = new StringBuilder();
		if (messageEdit != null) {
			String input = messageEdit.getText().toString();
			if (retried && input.length() > 100) {
				input = input.substring(0, input.length() * 2 / 3) + " (略) ";
			}
			if (!TextUtils.isEmpty(input)) {
				text.append(input).append("\n");
			}
		}
		if (titleEdit != null) {
			if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
				text.append(titleEdit.getText().toString());
			}
		}

	    return text.toString().isEmpty() ? "http://www.news.example/" : text.toString();
	}

	DeviceUtils.WeiboSendCallback sendCallback = new DeviceUtils.WeiboSendCallback() {

        @Override
        public void onShareResult(int status) {
	    	sendButton.setEnabled(true);
	    	progressBar.setVisibility(View.GONE);
            // A -1 status retries once through onSend with retried set. A -2 status also resets
            // the account's token type to 0 and saves the account to cache. Any other value only
            // restores the controls.
            switch (status) {
            case -1:
            	if (!retried) {
            		retried = true;
            		onSend(null);
            	} else {
            		ToastUtils.showToastRes(R.string.operation_fail, false);
            	}
            	break;
            case 0:
                ToastUtils.showToastRes(R.string.operation_succ, true);
                onBack(null);
                break;
            case -2:
            	ToastUtils.showToastRes(R.string.operation_fail, false);
            	account.setTokenType(0);
            	account.saveToCache();
            	break;
            }
		}
    };
    
	public void onSend(View v) {
    	sendButton.setEnabled(false);
    	progressBar.setVisibility(View.VISIBLE);
		if (target == 2) {
			if (!TencentWeiboHelper.isTokenValid()) {
				TencentWeiboHelper.authorize(this, new TencentWeiboHelper.AuthCallback() {

					@Override
					public void onAuthPassed() {
						ToastUtils.showToast(getString(R.string.t3rd_auth_success), true);
						onSend(null);
					}
					@Override
					public void onAuthFailed() {
						ToastUtils.showToast(getString(R.string.t3rd_auth_failed), false);
					}
				}, REQUEST_TENCENT_AUTH);
			} else {
				TencentWeiboHelper.shareWeibo(buildShareText(), shareData.getUrl(), tencentCallback);
			}
		} else {
			// Read on every send and kept in the field, which sendCallback uses on a -2 status.
			// With no account the screen closes.
			account = GlobalDataCache.getInstance().getAccount();
	        if(this.account==null){
				LogUtils.e2(TAG3, "Share to Weibo, find account not exist, strange issue.");
	        	this.onBack(null);
	        	return;
	        } 
			// An invalid token starts the sign-in only for target 0 and closes the screen for
			// other targets; with a valid token only target 0 posts.
			if (!this.account.hasValidToken(this.target)) { // 没有绑定或Token过期
				if (this.target == 0) {
					startWeiboAuth();
				} else {
					this.onBack(null);
				}
			} else { // 有效状态
				if (target == 0) {
					sendShare(buildShareContent());
				}
			}
		}
	}
	
	private HttpCallback tencentCallback = new HttpCallback() {

		@Override
		public void onResult(Object object) {
	    	sendButton.setEnabled(true);
	    	progressBar.setVisibility(View.GONE);
			if (object == null) {
				ToastUtils.showToastRes(R.string.operation_fail, false);
				onBack(null);
				return;
			}
			ModelResult result = (ModelResult) object;
			// An expired result only shows its message and keeps the screen open; success and
			// other failures show a toast and close it.
			if (result.isExpires()) {
				ToastUtils.showToast(result.getError_message(), false);
			} else {
				if (result.isSuccess()) {
					ToastUtils.showToast(getString(R.string.share_success), true);
					onBack(null);
				} else {
					ToastUtils.showToast(result.getError_message(), false);
					onBack(null);
				}
			}
		}
	};

	/**
	 * Image shares post the decoded file at getImagePath. Other shares post with their URL when
	 * one is set and as a plain status otherwise. A null shareData returns without posting.
	 */
	private void sendShare(String content) {

		if (shareData == null)
			return;

		DeviceUtils uploader = new DeviceUtils(sendCallback);
		if (shareData instanceof ImageShareContent) {
			uploader.postImage(content, NBSBitmapFactoryInstrumentation.decodeFile(shareData.getImagePath()));
		} else {
			String url = shareData.getUrl();
			if (!TextUtils.isEmpty(url)) {
				uploader.postStatusWithUrl(content, url);
			} else {
				uploader.postStatus(content);
			}
		}
	}

	// ----------------------- 登陆相关 -----------------------
	@Override
    public void onLoginFinished(int loginCode) {
		// Any nonzero code, or a listener call after weiboAuth was cleared, is treated as a failed
		// binding.
		if (loginCode != 0 || weiboAuth == null) {
			ToastUtils.showToastRes(R.string.bind_weibo_failed, false);
	    	sendButton.setEnabled(true);
	    	progressBar.setVisibility(View.GONE);
			return;
        }
		sendShare(buildShareContent());
	}
    
    private void startWeiboAuth() {
		weiboAuth = new SinaWeiboLogin(this);
		weiboAuth.setLoginListener(this);
		weiboAuth.startLogin(1);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests with code 32973 go to weiboAuth only while a sign-in object exists. RESULT_OK
		// on REQUEST_TENCENT_AUTH reruns onSend, and result codes other than OK and CANCELED
		// change nothing.
		if (requestCode == 32973 && weiboAuth != null) {
			weiboAuth.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_TENCENT_AUTH) {
			if (resultCode == RESULT_OK) {
				ToastUtils.showToast(getString(R.string.t3rd_auth_success), true);
				onSend(null);
			} else if (resultCode == RESULT_CANCELED) {
				ToastUtils.showToast(getString(R.string.t3rd_auth_cancel), false);
		    	sendButton.setEnabled(true);
		    	progressBar.setVisibility(View.GONE);
			}
		}
	}
    
    private void hideKeyboard(){
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.messageEdit.getWindowToken(), 0);
    }
}
