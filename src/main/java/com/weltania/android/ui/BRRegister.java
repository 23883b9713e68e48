/*
 * Base dialog for registration forms. setContentView binds the account and password fields, the
 * eye toggle, the register button and the protocol checkbox, then turns the protocol text into
 * tappable links. Each 《…》 span opens one of the init result's agreement URLs in a web view, and
 * this dialog stays hidden until that view is dismissed. The eye toggle swaps password masking
 * without moving the cursor, and onRegisterSuccess reports the account to the provider and closes.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.utils.BRUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BRRegister extends BRDialog {
    protected EditText account;
    protected EditText password;
    protected ImageView passwordSwitch;
    protected TextView  register;
    protected CheckBox  protocol;

    BRRegister() {
        setCanceledOnTouchOutside(false);
        // Back press may close registration, unlike the login dialog.
        setCancelable(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views are looked up only after super.setContentView has inflated the layout.
        // setUIViewState below needs protocol to be present.
        account = super.findViewById(R.id.brAccount);
        password = super.findViewById(R.id.brPassword);
        passwordSwitch = super.findViewById(R.id.brSwitch);
        register = super.findViewById(R.id.brRegister);
        protocol = super.findViewById(R.id.brProtocol);
        BRUtils.setOnClick(passwordSwitch, this);
        BRUtils.setOnClick(register, this);
        setUIViewState();
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams attributes) {
        super.setWindowAttrs(attributes);
        attributes.windowAnimations = R.style.weltania_bottom_in_out;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = getMaxSize();
    }

    /**
     * 设置注册协议
     */
    protected void setUIViewState() {
        String str = getString(R.string.weltania_reg_protocol);
        // Returns only when neither bracket appears; the text is then left plain.
        if (!str.contains("《") && !str.contains("》")) {
            return;
        }
        int color = getContext().getResources().getColor(R.color.weltania_theme);
        SpannableString ss = new SpannableString(str);
        int size = BRUtils.dp2px(12);
        int start = str.indexOf("《");
        // end points one past the closing bracket, so each span covers both brackets.
        int end = str.indexOf("》", start) + 1;
        // Links are assigned in order: the first bracket pair gets getXyUrl, the second gets
        // getYsUrl, and any further pair gets an empty URL.
        List<String> urls = Arrays.asList(WeltaNiaData.getInitResult().getXyUrl(),
                WeltaNiaData.getInitResult().getYsUrl());
        Iterator<String> it = urls.iterator();
        // Example: for x《A》y《B》, start 1 and end 4 give title "A"; the next search gives start 5
        // and end 8 for "B"; then start becomes -1 and the loop stops.
        while (start >= 0 && end > start) {
            String title = str.substring(start + 1, end - 1);
            ss.setSpan(new ClickSpan(title, it.hasNext() ? it.next() : ""), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = str.indexOf("《", start + 1);
            end = str.indexOf("》", start) + 1;
        }
        // LinkMovementMethod lets the ClickSpans receive taps, and the transparent highlight hides
        // the press background.
        protocol.setMovementMethod(LinkMovementMethod.getInstance());
        protocol.setHighlightColor(Color.TRANSPARENT);
        protocol.setText(ss);
        // The relative drawables are resized to 12 dp squares, then reapplied with
        // setCompoundDrawables, which honours these bounds.
        Drawable[] drawables = protocol.getCompoundDrawablesRelative();
        for (Drawable drawable : drawables) {
            if (BRUtils.isNotEmpty(drawable)) {
                drawable.setBounds(0, 0, size, size);
            }
        }
        protocol.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 界面点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click hides the keyboard first.
        BRUtils.hideKeyboard(v);
        if (v.getId() == R.id.brSwitch) {
            v.setSelected(!v.isSelected());
            TransformationMethod pwd;
            // Selected means visible: HideReturnsTransformationMethod shows the characters.
            if (v.isSelected()) pwd = HideReturnsTransformationMethod.getInstance();
            else pwd = PasswordTransformationMethod.getInstance();
            // Changing the transformation resets the cursor, so the old position is restored,
            // clamped to the text length.
            int index = password.getSelectionStart();
            password.setTransformationMethod(pwd);
            password.setSelection(Math.min(password.length(), index));
        }
    }

    void onRegisterSuccess(JSONObject data, String account, String password) throws JSONException {
        // Reports a successful register event with the account name, then closes; data and
        // password are not used here.
        WeltaNiaCore.getInstance().getProvider().feedRegister("register", account, true);
        dismiss();
    }

    /**
     * 显示用户协议
     *
     * @param title 指定协议标题
     * @param url   协议URL地址
     */
    private void onShowProtocol(String title, String url) {
        // Registration is hidden while the web view is open and shown again when it is dismissed.
        hide();
        new BRUIWebView(title) {
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                BRRegister.this.show();
            }
        }.loadUrl(url).onShow();
    }

    /**
     * 点击处理
     */
    public class ClickSpan extends ClickableSpan {
        private final String title;
        private final String url;

        ClickSpan(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Cancels the view's own pending click, so tapping a link does not also toggle the
            // checkbox.
            widget.cancelPendingInputEvents();
            onShowProtocol(title, url);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // No underline; the colour comes from the separate ForegroundColorSpan.
            paint.setUnderlineText(false);
            paint.setAntiAlias(true);
        }
    }
}
