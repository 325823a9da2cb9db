/*
 * Starts NormalLoginActivity's screen without the guest choice, passing the request position and
 * an optional mobile number. After the parent builds the screen, onCreate fills the number into
 * the mobile field.
 */
package com.wellatro.news.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.wellatro.news.R;

import unnamed.LoginPosition;

/**
 * The login screen without the guest option, opened where a feature needs an account
 * (favorites, comments) or with a mobile number already typed (extra "mobile").
 */
public class LightLoginActivity extends NormalLoginActivity {

    public static void launch(Context context, LoginPosition position, int requestCode, String mobile) {
        if (context == null) return;

        Intent intent = new Intent(context, LightLoginActivity.class);
        if (position != null) {
            intent.putExtra("request_position", position.getPosition());
        }
        // This extra turns off the guest choice in the inherited login screen.
        intent.putExtra("guest_option", false);
        if (mobile != null) {
            intent.putExtra("mobile", mobile);
        }
        if (context instanceof Activity) {
            Activity instance = (Activity) context;
            // A finishing activity does not start the screen, so no result comes back to it.
            if (instance.isFinishing()) {
                return;
            }
            instance.startActivityForResult(intent, requestCode);
        } else {
            // A non-activity context cannot receive a result, and it needs a new task to start an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mobile = getIntent().getStringExtra("mobile");
        EditText mobileEditText = (EditText) findViewById(R.id.login_mobile);
        // The field is looked up after super.onCreate has set the layout. An empty number leaves
        // the field as it is.
        if (!TextUtils.isEmpty(mobile) && mobileEditText != null) {
            mobileEditText.setText(mobile);
        }
    }
}
