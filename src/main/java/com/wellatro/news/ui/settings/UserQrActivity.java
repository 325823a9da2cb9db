/*
 * Shows the signed-in account's name, profile image and a QR code that encodes a profile link
 * built from the account's utk. onCreate loads the account first, because the QR step needs
 * qrContent. With no account it returns before drawing and before registering with EventBus. Once
 * registered, each ShowEvent delivered on the main thread reruns loadUserInfo, which refreshes the
 * name, the image and qrContent.
 */
package com.wellatro.news.ui.settings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;
import unnamed.ShowEvent;
import unnamed.ProfileImageUtils;
import unnamed.ToastUtils;
import unnamed.ScreenUtil;
import unnamed.QrCodeGenerator;

public class UserQrActivity extends HipuBaseAppCompatActivity {
	
	/**
	 * Stays null until loadUserInfo finds an account; onCreate treats null or empty as nothing to
	 * encode and stops there.
	 */
	private String qrContent = null;
	
	ImageView qrImageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_usercode);
		ImageView qrView = (ImageView) findViewById(R.id.user_qrcode);
		setTitleText(this.getString(R.string.user_qrcode));
		loadUserInfo();

        if (TextUtils.isEmpty(qrContent)) {
        	return;
        }
		try {
            // Encodes at 200dp converted to pixels. Any exception from encoding or from addBorder
            // is caught below and reported with the loading_failed toast instead of ending the
            // activity.
            Bitmap coded = QrCodeGenerator.encodeQrCode(qrContent, ScreenUtil.dp2px(200.0f));
            qrView.setImageBitmap(addBorder(coded));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this.getString(R.string.loading_failed), false);
        }

		EventBus.getDefault().register(this);
	}

    /**
     * Draws the outline directly onto the passed bitmap and returns that same object, so the
     * bitmap must be mutable or the Canvas constructor throws. The 4dp stroke is centred on the
     * bitmap's edge, so only about half its width lands inside the image.
     */
    private Bitmap addBorder(Bitmap bm) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff000000);
        paint.setStrokeWidth(ScreenUtil.dp2px(4.0f));
        paint.setStyle(Paint.Style.STROKE);
        Canvas c = new Canvas(bm);
        c.drawRect(0, 0, bm.getWidth(), bm.getHeight(), paint);
        return bm;
    }
	
	private void loadUserInfo() {
		UserInfo user = GlobalDataCache.getInstance().getAccount();
		// With no account nothing is changed, so the views and qrContent keep whatever they held
		// before.
		if (user != null) {				
    		qrContent = "http://m.news.example/client/portrait?utk="+user.utk;

            ((TextView)findViewById(R.id.user_name)).setText(user.isGuest() ?
                    getString(R.string.user_guest) : user.nickname);
            ProfileImageUtils.setProfileImage((ImageView)findViewById(R.id.img_profile));
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(IBaseEvent event){
		if (event == null)
			return;
		
		if (event instanceof ShowEvent) {
			loadUserInfo();
		}
	}
	
	@Override
	public void onBack(View v) {
		onBackPressed();
	}
}
