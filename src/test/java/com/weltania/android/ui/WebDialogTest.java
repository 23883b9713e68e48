/*
 * From the login dialog, opens the find-password page and drives its back and refresh bridge
 * calls. It then opens each agreement link from the login form's texts and checks the title and
 * contract URL of the web dialog that each one shows.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltania.android.GameTest;
import com.weltania.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebDialogTest extends GameTest {

    @Test
    public void findPasswordAndProtocolPages() {
        startAndInit();
        game.sdk.login();
        BRUILogin login = waitDialog(BRUILogin.class);
        click(login, R.id.brForgot);
        BRUIWebView web = waitDialog(BRUIWebView.class);
        assertEquals("找回密码", text(web, R.id.brTitle));
        WebView view = web.findViewById(R.id.brWebView);
        ShadowWebView shadow = shadowOf(view);
        String page = "http://127.0.0.1:" + server.getPort();
        assertEquals(page + "/page/find_password", shadow.getLastLoadedUrl());
        // The page's link to another page, then its back and refresh buttons.
        view.loadUrl(page + "/page/event");
        // Both pages are pushed into the shadow's history so that the back step has an entry to
        // return to.
        shadow.pushEntryToHistory(page + "/page/find_password");
        shadow.pushEntryToHistory(page + "/page/event");
        BRUIWebView js = (BRUIWebView) shadow.getJavascriptInterface("appAndroidJS");
        js.goBackWebViewJS();
        advance(10);
        assertEquals(1, shadow.getGoBackInvocations());
        // After going back, the finished page load is followed by one reload.
        shadow.getWebViewClient().onPageFinished(view, page + "/page/find_password");
        assertEquals(1, shadow.getReloadInvocations());
        js.reloadWebViewJS();
        advance(10);
        assertEquals(page + "/page/find_password", shadow.getLastLoadedUrl());

        String[][] links = {{"用户协议", "1"}, {"隐私政策", "2"}, {"防沉迷说明", "3"}};
        for (int i = 0; i < 3; i++) {
            // Closing the web dialog brings the login dialog back for the next link.
            click(web, R.id.brClose);
            // Links 0 and 1 are the two spans of brProtocol's text and link 2 is the first span of
            // brProAdult's, hence i % 2.
            TextView text = waitDialog(BRUILogin.class).findViewById(i < 2 ? R.id.brProtocol : R.id.brProAdult);
            Spanned spans = (Spanned) text.getText();
            spans.getSpans(0, spans.length(), ClickableSpan.class)[i % 2].onClick(text);
            web = waitDialog(BRUIWebView.class);
            assertEquals(links[i][0], text(web, R.id.brTitle));
            assertEquals(page + "/contract?type=" + links[i][1], shadowOf((WebView) web.findViewById(R.id.brWebView)).getLastLoadedUrl());
        }
    }
}
