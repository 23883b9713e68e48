package com.weltania.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltania.android.core.BRLifecycle;

/**
 * The SDK's web view: scripts and DOM storage on, links load in the view itself.
 */
public class BRWebView extends WebView {

    /**
     * Set by a page's own back request; the page it returns to is reloaded once it finishes, so
     * it shows current data instead of its cached state.
     */
    private boolean goBacking;

    /**
     * Built in code, on the top activity.
     */
    public BRWebView() {
        this(BRLifecycle.getTopActivity(), null);
    }

    public BRWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A client of its own keeps every link loading in this view rather than in a browser.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (goBacking) {
                    goBacking = false;
                    view.reload();
                }
            }
        });
    }

    public void setGoBacking(boolean goBacking) {
        this.goBacking = goBacking;
    }

    public void onDestroy() {
        stopLoading();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }
}
