/*
 * Shows the consent dialog for the privacy policy and the user agreement, with both titles turned
 * into links that open in a browser. If consent was already saved, showing it only reports
 * agreement to the channel and the dialog stays hidden. A static field keeps the latest instance,
 * and a new show dismisses the previous one if it is still visible. Agree reports true; deny
 * reports false and exits the app. The dialog cannot be cancelled, so only those two buttons close
 * it.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRConstant;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;

import java.util.Arrays;

public class BRUIProtocol extends BRUIConfirm {

    public BRUIProtocol() {
        super(R.string.weltania_protocol_title, null);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * The last instance that onShow ran on, kept so a later instance can close it.
     */
    private static BRUIProtocol protocol;

    @Override
    public void setContentView(int layoutResID) {
        // Always inflates the protocol layout, whatever resource is requested.
        super.setContentView(R.layout.weltania_protocol);

        // 绑定 Agree 按钮事件
        onPositive(R.string.weltania_protocol_agree, o -> {
            WeltaNiaCore.getChannel().onProtocolEnd(true);
        });

        // 绑定 Deny 按钮事件
        onNegative(R.string.weltania_protocol_deny, o -> {
            WeltaNiaCore.getChannel().onProtocolEnd(false);
            BRUtils.exitApp(); // 游戏退出
        });
    }

    /**
     * 设置内容信息
     * @param message
     */
    @Override
    protected void setMessage(String message) {

        // 协议内容
        String[] titles = BRConstant.protocols;
        // urls[0] is the privacy policy and urls[1] the user agreement; titles are paired with
        // URLs by index, so the titles must use the same order.
        String[] urls = buildProtocolUrls();

        BRLogger.d("%s", Arrays.toString(urls));

        // 富文本
        SpannableString span = new SpannableString(BRConstant.protocol);

        // Only pairs present in both arrays get links; extra titles or URLs are ignored.
        int size = Math.min(titles.length, urls.length);
        int color = getContext().getResources().getColor(R.color.weltania_theme);

        // 绑定链接
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Only the first occurrence of each title is linked, and each title must appear in
                // the text, since indexOf gives -1 otherwise.
                int start = span.toString().indexOf(titles[i]);
                span.setSpan(new ProtocolSpan(urls[i]), start, start + titles[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(color), start, start + titles[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), start, start + titles[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        TextView view = findViewById(R.id.brMessage);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(span);

    }

    // 协议URL
    protected String[] buildProtocolUrls() {
        // A configured value is used only if it is an http or https URL. Otherwise the SDK's own
        // contract page is used, with type 2 for the privacy policy and type 1 for the user
        // agreement, plus the app ID.
        final String[] urls = { WeltaNiaData.getSdkConfig("PriPolicy", ""), WeltaNiaData.getSdkConfig("UserAgree", "") };
        final String appId = WeltaNiaData.getSdkConfig(BRConstant.appId, "");
        if(BRUtils.isEmpty(urls[0]) || !URLUtil.isNetworkUrl(urls[0])) {
            urls[0] = WeltaNiaData.getSdkWeb(String.format("contract?type=2&appId=%s", appId));
        }
        if(BRUtils.isEmpty(urls[1]) || !URLUtil.isNetworkUrl(urls[1])) {
            urls[1] = WeltaNiaData.getSdkWeb(String.format("contract?type=1&appId=%s", appId));
        }
        return urls;
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams attributes) {
        // Fixed width of 250dp; the height comes from getMaxSize().
        attributes.width = BRUtils.dp2px(250);
        attributes.height = getMaxSize();
    }

    @Override
    public void onShow() {
        // Closes an earlier visible instance before this one takes the static slot.
        if(BRUtils.isNotEmpty(protocol) && protocol.isShowing()) {protocol.dismiss();}
        protocol = this;
        // Consent saved earlier skips the dialog and reports agreement at once.
        if (BRShared.getInstance().isAgreeProtocol()) {
            WeltaNiaCore.getChannel().onProtocolEnd(true);
        }else {
            super.onShow();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // 不执行父类的显示回调
    }


    /**
     * 协议 Span
     */
    private class ProtocolSpan extends ClickableSpan {

        // URL
        private String url;

        /**
         * 构造器
         * @param url
         */
        private ProtocolSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            BRUtils.openBrowser(url);
        }

        @Override
        public void updateDrawState(TextPaint text) {
            // Sets the link text to the theme colour without an underline, matching the
            // ForegroundColorSpan applied in setMessage.
            text.setColor(getContext().getResources().getColor(R.color.weltania_theme));
            text.setUnderlineText(false);
        }

    }

}
