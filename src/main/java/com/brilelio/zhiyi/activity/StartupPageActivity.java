/*
 * Splash screen that waits 2 seconds, then opens MainActivity if a token is saved under
 * "user_info" in preferences, or LoginActivity otherwise, and finishes itself so Back doesn't
 * return to it.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;

public class StartupPageActivity extends Activity{

    private Intent intent;
    private Handler myHandler;

    private void init(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_page);
        init();
        myHandler = new Handler();
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(SharedPreferencesUtil.getString(StartupPageActivity.this, "user_info", "token"))){
                    intent = new Intent(StartupPageActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    intent = new Intent(StartupPageActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending callbacks stops the delayed navigation from firing if the splash
        // closes within those 2 seconds.
        myHandler.removeCallbacksAndMessages(null);
    }
}
