/*
 * Opens a fixed help page in an embedded WebView with JavaScript turned on and scroll bars hidden.
 * The loading view is hidden when a page finishes loading, and the back key steps back through the
 * page history before the activity handles it.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.view.LoadingView;
import com.brilelio.zhiyi.view.TitleView;

public class HelperCenterActivity extends Activity {
    private TitleView title_view;
    private LoadingView loading_view;
    private WebView wv_content;
    private void init(){
        title_view = (TitleView) findViewById(R.id.title_view);
        title_view.setTitleText("帮助中心");
        title_view.showLeftBack();
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        wv_content = (WebView) findViewById(R.id.wv_content);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        init();
        MyApplication.getInstance().addActivity(this);
        WebSettings settings=wv_content.getSettings();
        settings.setJavaScriptEnabled(true);
        wv_content.setVerticalScrollBarEnabled(false);
        wv_content.setHorizontalScrollBarEnabled(false);
        //覆写 WebViewClient 的 shouldOverrideUrlLoading()，可以使网页中的链接在我们的 WebView 中打开，而不是跳转到浏览器。
        wv_content.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every page that finishes loading, including links followed inside the
                // view, and hides the loading indicator.
                loading_view.setLoading(false);
            }
        });
        wv_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-down, so one press goes back one page; once there is no
                // history, false lets the activity handle back as usual.
                if ((event.getAction() ==KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && wv_content.canGoBack()) {
                    wv_content.goBack();   //后退
                    return true;    //已处理
                }
                return false;
            }
        });
        // Loaded last, after the client and key listener are set, so the first page also hides the
        // loading view.
        wv_content.loadUrl("http://help-center.example/help");
    }
}
