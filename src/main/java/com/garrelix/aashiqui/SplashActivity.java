package com.garrelix.aashiqui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.garrelix.aashiqui.utils.SharedPreferenceUtil;

/**
 * The launcher, also opened by tapping a push notification. With a stored session ("userId" and
 * "AUTHTOKEN", written at log-in or sign-up and cleared at log-out) it opens HomeActivity,
 * otherwise LoginActivity, and finishes so Back does not return to it.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferenceUtil sharePreferenceManager = new SharedPreferenceUtil(this, null);
        boolean isLoggedIn = !TextUtils.isEmpty(sharePreferenceManager.getString("userId", null))
                && !TextUtils.isEmpty(sharePreferenceManager.getString("AUTHTOKEN", null));
        startActivity(new Intent(this, isLoggedIn ? HomeActivity.class : LoginActivity.class));
        finish();
    }
}
