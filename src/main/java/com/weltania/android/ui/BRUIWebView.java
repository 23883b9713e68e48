/*
 * Shows a web page in a BRWebView, sliding in from the bottom, with this dialog exposed to page
 * scripts under BRConstant.jsInterface. The URL passed to loadUrl is kept and loaded only while
 * the dialog is showing, and onShow replays it. The web view is resumed, paused and destroyed
 * along with onStart, onStop and onDismiss. Scripts can reload or go back through the two
 * JavascriptInterface methods.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.weltania.android.R;
import com.weltania.android.data.BRConstant;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRWebView;

public class BRUIWebView extends BRDialog {
    private BRWebView webView;
    private String loadUrl;

    public BRUIWebView(String title) {
        setContentView(R.layout.weltania_webview);
        // Must follow setContentView, which assigns webView.
        addJavascriptInterface(this);//关键
        setTitle(BRUtils.fmtNull(title));
        setCanceledOnTouchOutside(true);//触摸方式关闭
        setCancelable(true);//按键关闭
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        webView = findViewById(R.id.brWebView);
    }

    /**
     * 绑定对象（重要）
     *
     * @param object 映射类
     */
    protected void addJavascriptInterface(Object object) {
        webView.addJavascriptInterface(object, BRConstant.jsInterface);
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams attrs) {
        super.setWindowAttrs(attrs);
        int width = BRUtils.getScreenW();
        int height = BRUtils.getScreenH();
        // Landscape gives a square of the shorter side; for example, 1920x1080 gives 1080x1080.
        if (width > height) {//横屏
            attrs.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            attrs.height = attrs.width = Math.min(height, width);
        } else {//竖屏
            attrs.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // Here width <= height. In portrait the height is two thirds of the screen, so
            // 1080x1920 gives 1280 high by 1080 wide; otherwise the height equals the width.
            attrs.height = BRUtils.isPortrait() ? height * 2 / 3 : width;
            attrs.width = Math.min(width, height);
        }
        attrs.windowAnimations = R.style.weltania_bottom_in_out;
    }

    public BRUIWebView loadUrl(String url) {
        loadUrl = url;
        // Before the dialog shows, the URL is only stored, and onShow loads it.
        if (isShowing()) {
            webView.loadUrl(url);
            BRLogger.d(url);
        }
        return this;
    }

    @Override
    public void onShow() {
        super.onShow();
        loadUrl(loadUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        webView.onResume();
        BRLogger.d("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        webView.onPause();
        BRLogger.d("");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        webView.onDestroy();
        BRLogger.d("");
    }

    /**
     * 刷新页面
     */
    @JavascriptInterface
    public void reloadWebViewJS() {
        BRLogger.d("");
        //与js交互是在webView里面的子线程中，所以这里post一下，更新ui操作
        webView.post(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // Going through loadUrl also updates the stored URL, so a later onShow reopens the
                // current page.
                loadUrl(webView.getUrl());
            }
        });
    }

    /**
     * 返回上一页
     */
    @JavascriptInterface
    public void goBackWebViewJS() {
        BRLogger.d("");
        //与js交互是在webView里面的子线程中，所以这里post一下，更新ui操作
        webView.post(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // Nothing happens without history; the going-back flag is set on BRWebView before
                // goBack.
                if (webView.canGoBack()) {
                    webView.setGoBacking(true);
                    webView.goBack();
                }
            }
        });
    }
}
