/*
 * Loads the page given by the "tag_hag_url" extra into a WebView, with JavaScript and DOM storage
 * on and file, content and geolocation access off. The title comes from "tag_hag_title". initView
 * assigns the views and reads the URL, and then updateView loads it, or shows a toast when it is
 * missing. A chrome client drives the progress bar, and a view client cancels loads on SSL errors
 * while leaving link handling to the WebViewClient default.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.util.LogUtil;

public class HagDisplayActivity extends BaseActivity {
    private static final String TAG = HagDisplayActivity.class.getSimpleName()+"_DEBUG";
    private ProgressBar pb_load_progress;
    private WebView wv_web_content;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hag_display);

        initView();
        updateView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        pb_load_progress = findViewById(R.id.pb_load_progress);

        Intent intent = getIntent();
        // The extra keys are literal strings here, so callers must use exactly "tag_hag_title" and
        // "tag_hag_url".
        String title = intent.getStringExtra("tag_hag_title");
        // A missing or empty title leaves the layout's own title text in place.
        if (title != null && !title.isEmpty()) {
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setText(title);
        }

        url = getIntent().getStringExtra("tag_hag_url");

        wv_web_content = findViewById(R.id.wv_web_content);
        WebSettings settings = wv_web_content.getSettings();
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setGeolocationEnabled(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // A secure page loads no script or frame over plain HTTP.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //修改webview字体大小(100为默认值).
        settings.setTextZoom(100);

        // Sets the same mixed-content mode a second time, only on Lollipop and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        wv_web_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: progress 55 shows the bar at 55, and 100 hides it.
                if (newProgress >= 100) {
                    pb_load_progress.setVisibility(View.GONE);
                } else {
                    pb_load_progress.setVisibility(View.VISIBLE);
                    pb_load_progress.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        // No URL override is given, so links follow the WebViewClient default and load in this
        // same WebView.
        wv_web_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (error.getPrimaryError() ==android.net.http.SslError.SSL_INVALID){
                    LogUtil.writeLog(TAG, "https ssl check error."+"("+error.toString()+")");

                    handler.cancel();
                } else {
                    handler.cancel();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Example: started without the URL extra, url is null, so a toast appears and nothing loads;
     * exceptions from loadUrl are only logged.
     */
    private void updateView() {
        try {
            LogUtil.writeLog(TAG, "try load h5 page."+"("+url+")");
            
            if (url == null || url.isEmpty()) {
                showLimitHwShortToast(getResStr(R.string.load_fail_url_invalid));
                return;
            }

            wv_web_content.loadUrl(url);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString() );
        }
    }

    @Override
    public void onClick (View v) {
        // Only the back arrow is registered, so other clicks are ignored.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
