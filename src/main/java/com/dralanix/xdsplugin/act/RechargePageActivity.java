/*
 * Shows a recharge web page in a WebView, loading a URL picked from the system's dark-mode and
 * Chinese-locale state, and hands links that are not web pages to other apps. onCreate runs
 * initView before updateView, so the settings, clients and download listener are all in place
 * before the first loadUrl. After each finished page load, the WebViewClient sends the device
 * serial number to the page's getInfo function. The title back button and the system back key both
 * step back through web history before closing the page. The isDownload flag is shared by the
 * download listener and the custom-scheme branch of shouldOverrideUrlLoading.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.XdsCloudInfo;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;

import org.json.JSONObject;

public class RechargePageActivity extends BaseActivity {
    private static final String TAG = RechargePageActivity.class.getSimpleName() + "_DEBUG";
    private ProgressBar pb_load_progress;
    private WebView wv_content;

    /**
     * 是否已收到过下载事件. (第一次下载事件忽略,之后的下载事件才交给系统打开下载链接;打开自定义scheme后重置)
     */
    private boolean isDownload = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_page);
        initView();
        updateView();
    }

    private void initView() {
        //返回
        findViewById(R.id.iv_back).setOnClickListener(this);

        //设置顶部加载进度条,加载完成后隐藏
        pb_load_progress = (ProgressBar) findViewById(R.id.pb_load_progress);

        //设置网页加载容器
        wv_content = (WebView) findViewById(R.id.wv_web_content);
        // JavaScript and DOM storage are switched on because the page's getInfo function is called
        // after each load, while file, content and geolocation access are switched off.
        WebSettings webSettings = wv_content.getSettings();
        //支持可视区域
        webSettings.setUseWideViewPort(true);
        //dom缓存
        webSettings.setDomStorageEnabled(true);
        //支持javaScript
        webSettings.setJavaScriptEnabled(true);
        //可视区域和网页同宽比例
        webSettings.setLoadWithOverviewMode(true);
        //UTF8编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        //关闭文件访问权限
        webSettings.setAllowFileAccess(false);
        //关闭定位权限
        webSettings.setGeolocationEnabled(false);
        //禁止获取本地内容
        webSettings.setAllowContentAccess(false);
        //关闭本地路径访问请求
        webSettings.setAllowFileAccessFromFileURLs(false);
        //关闭universal
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //字体缩放固定为100%
        webSettings.setTextZoom(100);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Drives the top progress bar from the page's load progress.
        wv_content.setWebChromeClient(new WebChromeClient() {
            /**
             * 监听网页进度，来给进度条设置进度 (当进度100则隐藏进度条)
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reaching 100 hides the bar, while any lower value shows it at that value; for
                // example, 40 shows the bar 40% full.
                if (newProgress >= 100) {
                    pb_load_progress.setVisibility(View.GONE);
                } else {
                    pb_load_progress.setVisibility(View.VISIBLE);
                    pb_load_progress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        wv_content.setWebViewClient(new WebViewClient() {
            /**
             * 证书校验出错时一律取消加载
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Only SSL_INVALID is logged, but both branches cancel, so any certificate error
                // stops the load and handler.proceed is never reached.
                if (error.getPrimaryError() == SslError.SSL_INVALID) {
                    LogUtil.writeLog(TAG, "https ssl check error." + "(" + error.toString() + ")");
                    handler.cancel();
                } else {
                    handler.cancel();
                }
            }

            /**
             * 拦截intent://与非http链接,交给系统打开
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    try {
                        if (url.startsWith("intent://")) {
                            LogUtil.writeLog(TAG, "try start custom intent:" + url);

                            // The component and selector are cleared below, so the page cannot
                            // name a specific app component, and only BROWSABLE activities can
                            // match.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                            intent.addCategory(Intent.CATEGORY_BROWSABLE);

                            //清除组件和选择器,只允许可浏览的activity处理
                            intent.setComponent(null);

                            if (Build.VERSION.SDK_INT >= 15) {
                                intent.setSelector(null);
                            }

                            if (getApplicationContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                // Request code -1 means no result is expected back.
                                startActivityIfNeeded(intent, -1);
                            }
                            return true;
                        }
                    } catch (Exception intent_ex) {
                        //继续按自定义scheme处理
                        LogUtil.writeLog(TAG, "exception when start custom intent." + "(" + intent_ex.toString() + ")");
                    }

                    //非http(s)链接按自定义scheme交给系统打开
                    if (!url.startsWith("http")) {
                        // Any URL not starting with "http" lands here; https also starts with
                        // "http", so it skips this branch. Such URLs are opened with ACTION_VIEW
                        // in a new task.
                        try {
                            LogUtil.writeLog(TAG, "try start custom scheme:" + url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            // Opening a custom scheme clears the flag, so the next download event
                            // is ignored again rather than opened.
                            isDownload = false;
                        } catch (Exception scheme_ex) {
                            // When no app handles the scheme, startActivity throws; the user sees
                            // a toast instead.
                            showHwShortToast(getResStr(R.string.tip_3rd_app_not_installed));
                            LogUtil.writeLog(TAG, "exception when start custom scheme." + "(" + scheme_ex.toString() + ")");
                        }
                        // Returning true keeps the WebView from navigating to the custom-scheme
                        // URL whether or not an app opened it.
                        return true;
                    }

                    //执行基类通用处理
                    return super.shouldOverrideUrlLoading(view, url);
                } catch (Exception ex) {
                    LogUtil.writeLog(TAG, ex.toString());
                    // On any unexpected error, the default WebViewClient handling decides whether
                    // the URL loads.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for every finished page, so getInfo is called again after each
                // navigation inside the WebView.
                super.onPageFinished(view, url);
                //页面加载完成后向h5发送设备参数
                callJsMethodForSendDeviceParams();
            }

        });

        //设置下载监听
        wv_content.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // The first download event after creation, or after a custom scheme was opened, only
            // sets the flag. Each later one opens the URL through ACTION_VIEW, so it is handed to
            // another app.
            LogUtil.writeLog(TAG, "onDownloadStart:url=" + url);
            // For example, the first download tap does nothing visible, and a second tap on the
            // same link opens it in another app.
            if (isDownload) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri fileUri = Uri.parse(url);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(fileUri);
                startActivity(intent);
            }
            isDownload = true;
        });
    }

    private void updateView() {
        try {
            //语言国际化维度
            boolean isChinaEnvironment = AppInfoUtils.isChineseEnvironment(this);
            //黑夜模式维度
            boolean isDarkMode = AppInfoUtils.isSystemDarkMode(this);
            // XdsCloudInfo picks one URL from the two flags, giving up to four combinations of
            // dark mode and Chinese or non-Chinese locale.
            String url = XdsCloudInfo.getRechargeUrlWithMode(isDarkMode, isChinaEnvironment);
            LogUtil.writeLog(TAG, "try load h5 page." + "(" + url + ")");
            wv_content.loadUrl(url);
        } catch (Exception ex) {
            // Any failure in building or loading the URL is only logged; the activity stays open.
            LogUtil.writeLog(TAG, ex.toString());
        }
    }


    @Override
    public void onClick(View v) {
        //返回
        if (v.getId() == R.id.iv_back) {
            LogUtil.writeLog(TAG, "user click title back.");
            //网页可回退则回退,否则关闭页面
            if (wv_content != null && wv_content.canGoBack()) {
                // goBack is wrapped so that a WebView failure still leaves the user a way out by
                // closing the page.
                try {
                    wv_content.goBack();
                    LogUtil.writeLog(TAG, "webView can go back so response it.");
                } catch (Exception webView_ex) {
                    LogUtil.writeLog(TAG, "exception when response back click event for webView.");
                    finish();
                }
            } else {
                LogUtil.writeLog(TAG, "user click item back to mainPage.");
                finish();
            }
        }
    }

    //系统返回键优先回退网页,无法回退时关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed by returning true, so the default back handling never closes the
        // activity directly; all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.writeLog(TAG, "user click system back or swap back.");
            if (wv_content != null && wv_content.canGoBack()) {
                try {
                    wv_content.goBack();
                    LogUtil.writeLog(TAG, "webView can go back so response it.");
                } catch (Exception webView_ex) {
                    LogUtil.writeLog(TAG, "exception when response back click event for webView.");
                    finish();
                }
            } else {
                LogUtil.writeLog(TAG, "user click or swap back to mainPage.");
                finish();
            }
            //拦截系统默认
            return true;
        }
        // Non-back keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 调用JS向H5发送参数
     */
    private void callJsMethodForSendDeviceParams() {
        LogUtil.writeLog(TAG, "try call h5 jsMethod for send device params.");
        try {
            // The payload holds the device serial number from ConstData, an empty iccid and state
            // 0; a null device or another failure here is caught and logged below.
            JSONObject rtItem = new JSONObject();
            rtItem.put("deviceSn", ConstData.get().getDevice().getSn());
            rtItem.put("iccid", "");
            rtItem.put("state", 0);
            //传递对象时只能先序列化再在h5内解析
            String methodNameWithParams = "getInfo(" + JSONObject.quote(rtItem.toString()) + ")";
            // JSONObject.quote turns the JSON text into a JavaScript string literal, so getInfo
            // receives a string, not an object. For example, {"deviceSn":"A1"} is passed as
            // "{\"deviceSn\":\"A1\",...}". evaluateJavascript runs asynchronously, and the
            // callback receives the function's return value as JSON text.
            wv_content.evaluateJavascript(methodNameWithParams, result -> {
                //回调返回值
                LogUtil.writeLog(TAG, "received return value from h5 method." + "(" + result + ")");
            });
            LogUtil.writeLog(TAG, "call h5 jsMethod for 4g recharge." + "(" + rtItem.toString() + ")");
        } catch (Exception ex) {
            LogUtil.writeLog(TAG, ex.toString());
        }
    }
}
