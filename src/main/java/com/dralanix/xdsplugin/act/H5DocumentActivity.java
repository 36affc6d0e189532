/*
 * Loads the page named by the TAG_H5_PAGE_URL extra into a WebView with JavaScript and DOM storage
 * on and file, content and geolocation access off, under the TAG_PAGE_TITLE title. initView must
 * run before updateView, since it assigns the views and reads the URL. updateView then loads the
 * page, or shows a toast when there is no URL. A chrome client drives the progress bar, and a view
 * client keeps links inside this WebView and cancels loads on SSL errors.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.util.LogUtil;

public class H5DocumentActivity extends BaseActivity {

    private static final String TAG = H5DocumentActivity.class.getSimpleName()+"_DEBUG";
    private ProgressBar pb_load_progress;
    private WebView wv_web_content;
    /**
     * Intent extra keys that callers use to pass the page URL and title.
     */
    public static final String TAG_H5_PAGE_URL = "tag_h5_page_url";
    public static final String TAG_PAGE_TITLE = "tag_page_title";
    /**
     * Read once in initView; null or empty means no page is loaded.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_document);

        initView();
        updateView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        Intent intent = getIntent();
        String pageTitle = intent.getStringExtra(TAG_PAGE_TITLE);
        TextView tv_title = findViewById(R.id.tv_title);
        // A missing title shows as empty text instead of the layout's default.
        tv_title.setText(pageTitle == null ? "" : pageTitle);

        pb_load_progress = findViewById(R.id.pb_load_progress);
        wv_web_content = findViewById(R.id.wv_web_content);

        url = getIntent().getStringExtra(TAG_H5_PAGE_URL);

        WebSettings settings = wv_web_content.getSettings();
        settings.setUseWideViewPort(true);
        settings.setUseWideViewPort(true);//适应手机屏幕

        WebSettings webSettings = wv_web_content.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);//支持DOM storage API
        webSettings.setDomStorageEnabled(true);

        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);//适应屏幕，内容将自动缩放
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片

        webSettings.setDefaultTextEncodingName("UTF-8");
        //设置编码格式 utf-8

        //设置是否允许访问文件数据
        wv_web_content.getSettings().setAllowFileAccess(false);
        //设置地理位置是否可用
        wv_web_content.getSettings().setGeolocationEnabled(false);
        //不允许访问内容提供者数据
        webSettings.setAllowContentAccess(false);
        //设置是否允许通过 file url 加载的 Javascript 访问其他的本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        //设置是否允许通过 file url 加载的 Javascript 读取其他的本地文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Lets page scripts open new windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口

        // A secure page loads no script or frame over plain HTTP.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webSettings.setTextZoom(100);  //修改webview字体大小  100为默认值

        // Example: progress 40 shows the bar at 40, and 100 hides it until a later load reports
        // less than 100.
        wv_web_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    pb_load_progress.setVisibility(View.GONE);
                } else {
                    pb_load_progress.setVisibility(View.VISIBLE);
                    pb_load_progress.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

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
            public boolean shouldOverrideUrlLoading(WebView view, String request) {
                view.loadUrl(request);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Example: started without the URL extra, url is null, so a toast appears and the WebView
     * stays blank; exceptions from loadUrl are only logged.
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
        // Only the back arrow is registered, so any other view is ignored.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
