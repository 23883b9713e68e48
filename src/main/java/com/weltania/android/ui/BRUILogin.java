/*
 * Builds the account login dialog on top of BRLogin. setAccountLogin inflates the layout, routes
 * the buttons to onClick, prefills the most recent stored account and styles the register links
 * and agreement text. Register, authorize, find-password and agreement screens open as separate
 * dialogs after hide(), and each shows this dialog again when dismissed or cancelled. Successful
 * registration or authorization goes back through the inherited onSubmitLoginSuccess or
 * onTokenLogin. A lazily built ListView of saved accounts, fed from BRSQLite through
 * RecordAdapter, is laid over the form and collapsed on focus, touch, back key or selection.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brplug.brgame.BRNative;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRSQLite;
import com.weltania.android.utils.BRUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class BRUILogin extends BRLogin implements View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

    private ImageView logo;
    private EditText account, password;
    private ImageView record;
    private TextView regPhone, regAccount, regQuick;
    private TextView proAdult;
    /**
     * Agreement checkbox: submit, phone, account and quick registration all stop with a toast
     * while it is unchecked.
     */
    private CheckBox protocol;
    private TextView library;

    //账号记录
    private ListView records;
    /**
     * Created together with records on first expansion, and onDelete is only reachable from rows
     * of that list, so it exists whenever it is used.
     */
    private RecordAdapter recordAdapter;

    /**
     * The two factories differ only in which parent constructor runs: a channel name or the
     * autoLogin flag.
     */
    public static BRUILogin channel(String channel) {
        return new BRUILogin(channel);
    }

    public static BRUILogin account(boolean autoLogin) {
        return new BRUILogin(autoLogin);
    }

    private BRUILogin(boolean autoLogin) {
        super(autoLogin);
    }

    private BRUILogin(String channel) {
        super(channel);
    }

    @Override
    void setAccountLogin() {
        super.setAccountLogin();
        // The parent's setup runs first, then this layout replaces the content and every field
        // below is bound from it.
        setContentView(R.layout.weltania_login);
        logo = findViewById(R.id.brLogo);
        library = findViewById(R.id.brLibrary);
        account = findViewById(R.id.brAccount);
        password = findViewById(R.id.brPassword);
        record = findViewById(R.id.brRecord);

        View forgot = findViewById(R.id.brForgot);
        View submit = findViewById(R.id.brSubmit);
        regPhone = findViewById(R.id.brRegPhone);
        regAccount = findViewById(R.id.brRegAccount);
        regQuick = findViewById(R.id.brRegQuick);

        proAdult = findViewById(R.id.brProAdult);
        protocol = findViewById(R.id.brProtocol);

        /*
         * 监听账号框焦点改变收起记录，文本改变时立即清空密码框
         */
        account.setOnFocusChangeListener(this);
        // Any edit to the account clears the password, so a password prefilled for one stored
        // account is never submitted under another name.
        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        logo.setOnClickListener(this);
        record.setOnClickListener(this);
        BRUtils.setOnClick(forgot, this);
        BRUtils.setOnClick(submit, this);
        BRUtils.setOnClick(regPhone, this);
        BRUtils.setOnClick(regAccount, this);
        BRUtils.setOnClick(regQuick, this);
        library.setText(WeltaNiaData.getInitResult().getSdkTitle());
        protocol.setOnCheckedChangeListener(this);

        BRSQLite.Account account = BRSQLite.lastRecent();
        // An empty check covers the case where no account has been stored yet, leaving both fields
        // blank.
        this.account.setText(BRUtils.isEmpty(account) ? "" : account.account);
        // The password must be set after the account, because setting the account text fires the
        // watcher above and would otherwise wipe it.
        password.setText(BRUtils.isEmpty(account) ? "" : BRNative.d(account.password));
        // Styling runs first so setClientLogin's replacement icon is added after the tinting pass
        // and keeps its own colours.
        setUIViewState();
        setClientLogin();
    }

    /**
     * 设置渠道登录(快速登录)
     */
    private void setClientLogin() {
        try {
            // The tag is cleared first and set only at the end, so any failure in between leaves
            // it null and onClick falls back to generated registration.
            regQuick.setTag(null);
            String authBox = WeltaNiaData.getInitResult().getAuthBox();
            PackageManager pm = getContext().getPackageManager();
            // Throws when the authBox package is not installed; the catch below then keeps the
            // default quick-register label and icon.
            ApplicationInfo appInfo = pm.getApplicationInfo(authBox, PackageManager.GET_META_DATA);
            regQuick.setText(pm.getApplicationLabel(appInfo).toString());
            int size = BRUtils.dp2px(16f);
            Drawable[] drawables = regQuick.getCompoundDrawables();
            // Index 1 is the top compound drawable, so the installed app's icon, sized to 16dp, is
            // drawn above its label.
            drawables[1] = pm.getApplicationIcon(appInfo);
            drawables[1].setBounds(0, 0, size, size);
            regQuick.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            regQuick.setTag(authBox);
        } catch (Throwable e) {
            BRLogger.w(e, "Query failed");
        }
    }

    @Override
    public void onShow() {
        // Both onShow and show clear login state, so returning to this screen from a sub-dialog
        // always starts logged out.
        WeltaNiaData.getInstance().onLogout();
        super.onShow();
    }

    @Override
    public void show() {
        WeltaNiaData.getInstance().onLogout();
        super.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The keyboard is hidden for every click before dispatch, including on the logo, which
        // otherwise does nothing.
        BRUtils.hideKeyboard(v);
        if (v.getId() == R.id.brLogo) {
            //点击标志不做处理
        } else if (v.getId() == R.id.brRecord) {
            // Focus is cleared first so the account field's focus listener does not collapse the
            // list right after it opens.
            account.clearFocus();
            // The button's selected state mirrors whether the list is shown, so each click flips
            // it.
            toggleRecords(!v.isSelected());
        } else if (v.getId() == R.id.brForgot) {
            onFindPassword();
        } else if (v.getId() == R.id.brSubmit) {
            onSubmitLogin();
        } else if (v.getId() == R.id.brRegPhone) {
            onPhoneRegister();
        } else if (v.getId() == R.id.brRegAccount) {
            if (!protocol.isChecked()) {
                BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
                return;
            }
            onAccountRegister();
        } else if (v.getId() == R.id.brRegQuick) {
            if (!protocol.isChecked()) {
                BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
                return;
            }
            // A tag is present only when setClientLogin found the authBox app; otherwise a
            // generated account registration is started instead.
            if (BRUtils.isEmpty(v.getTag())) {
                onAccountRegister().onGeneration();
            } else {
                onAccountAuthorize(String.valueOf(v.getTag()));
            }
        } else if (v.getId() == R.id.brProAdult) {
            // The tag holds the agreement title placed by the clickable span in setUIViewState
            // just before it calls onClick.
            onShowProtocol(String.valueOf(v.getTag()));
        } else if (v.getId() == R.id.brProtocol) {
            onShowProtocol(String.valueOf(v.getTag()));
        }
    }

    /**
     * 授权登录
     */
    private void onAccountAuthorize(String target) {
        // This dialog is hidden rather than dismissed, so the authorize dialog's onDismiss can
        // show it again.
        hide();
        new BRUIAuthorize(getString(R.string.weltania_login_hint)) {

            @Override
            void onAuthSuccess(String account, String loginKey) {
                super.onAuthSuccess(account, loginKey);
                // The authorized account and key are passed to the inherited token login of this
                // outer dialog.
                BRUILogin.this.onTokenLogin(account, loginKey);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                BRUILogin.this.show();
            }
        }.setPackage(target).onShow();
    }

    /**
     * 手机号注册
     */
    private void onPhoneRegister() {
        // Unlike the other register paths, the agreement check for phone registration happens here
        // rather than in onClick.
        if (!protocol.isChecked()) {
            BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
            return;
        }
        hide();
        new BRUIRegPhone() {

            @Override
            void onRegisterSuccess(JSONObject result, String account, String password) throws JSONException {
                super.onRegisterSuccess(result, account, password);
                // The marker is added to the server result so the shared success handler can tell
                // a fresh registration from a plain login.
                result.put("_register", true);
                BRUILogin.this.onSubmitLoginSuccess(result, account, password);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                // Only cancellation brings this dialog back; a completed registration continues
                // into the login success path instead.
                BRUILogin.this.show();
            }
        }.onShow();
    }

    /**
     * 账号注册
     */
    private BRUIRegAccount onAccountRegister() {
        hide();
        BRUIRegAccount dialog = new BRUIRegAccount() {

            @Override
            void onRegisterSuccess(JSONObject result, String account, String password) throws JSONException {
                super.onRegisterSuccess(result, account, password);
                result.put("_register", true);
                BRUILogin.this.onSubmitLoginSuccess(result, account, password);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                BRUILogin.this.show();
            }
        };
        // The dialog is shown before it is returned, so callers such as the quick-register branch
        // act on an already visible dialog.
        dialog.onShow();
        return dialog;
    }

    /**
     * 查看协议内容
     * @param title 协议标题
     */
    private void onShowProtocol(String title) {
        // Opens the page at the init result's FCM URL under the given title, whichever agreement
        // title was tapped.
        hide();
        new BRUIWebView(title) {

            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                BRUILogin.this.show();
            }
        }.loadUrl(WeltaNiaData.getInitResult().getFcmUrl()).onShow();
    }

    /**
     * 立即登录
     */
    private void onSubmitLogin() {
        String account = String.valueOf(this.account.getText());
        String password = String.valueOf(this.password.getText());
        // Checks run in a fixed order (agreement, then account, then password), so only the first
        // problem is reported.
        if (!protocol.isChecked()) {
            BRUtils.shortToast(getString(R.string.weltania_protocol_notify));
        } else if (BRUtils.isEmpty(account)) {
            BRUtils.shortToast(getString(R.string.weltania_account_hint));
        } else if (BRUtils.isEmpty(password)) {
            BRUtils.shortToast(getString(R.string.weltania_password_hint));
        } else {
            onSubmitLogin(account, password);
        }
    }

    /**
     * 找回密码
     */
    private void onFindPassword() {
        hide();
        new BRUIWebView(getString(R.string.weltania_find_password)) {

            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                BRUILogin.this.show();
            }
        }.loadUrl(WeltaNiaData.getInitResult().getFindPwd()).onShow();
    }

    /**
     * 设置界面样式
     */
    private void setUIViewState() {
        int size = BRUtils.dp2px(16f);
        // One theme colour tints the register icons and colours every agreement link below.
        int color = getContext().getResources().getColor(R.color.weltania_theme);
        for (TextView textView : Arrays.asList(regPhone, regAccount, regQuick)) {
            Drawable[] drawables = textView.getCompoundDrawables();
            for (Drawable d : drawables) {
                if (BRUtils.isNotEmpty(d)) {
                    // setCompoundDrawables uses each drawable's own bounds, so every non-null
                    // drawable is given a 16dp square before being reapplied.
                    d.setBounds(0, 0, size, size);
                    d.setTint(color);
                }
            }
            textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
        String text = getString(R.string.weltania_login_protocol);
        // Only the first 《…》 pair becomes a link. For "x《Terms》y", start is 1 and end is 8, so the
        // span covers both brackets and the title is "Terms".
        if (text.contains("《") && text.contains("》")) {
            int start = text.indexOf("《");
            int end = text.indexOf("》") + 1;
            SpannableString spannable = new SpannableString(text);
            ClickableSpan span = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Cancels the view's pending click so tapping the link is not also handled as
                    // a plain click on the text view.
                    widget.cancelPendingInputEvents();
                    widget.setTag(text.substring(start + 1, end - 1));
                    // The title is passed on through the tag of the tapped view, which onClick
                    // reads in its brProAdult branch.
                    BRUILogin.this.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setAntiAlias(true);
                }
            };
            spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            proAdult.setMovementMethod(LinkMovementMethod.getInstance());
            proAdult.setHighlightColor(Color.TRANSPARENT);
            proAdult.setText(spannable);
        }
        // Reused for the agreement checkbox drawables, which are drawn at 12dp instead of 16dp.
        size = BRUtils.dp2px(12f);
        String regText = getString(R.string.weltania_reg_protocol);
        if (regText.contains("《") && regText.contains("》")) {
            SpannableString spannable = new SpannableString(regText);
            int start = regText.indexOf("《");
            int end = regText.indexOf("》", start) + 1;
            // The pairs take the agreement URL and then the privacy URL in order; a third or later
            // pair gets an empty URL.
            Iterator<String> urls = Arrays.asList(
                    WeltaNiaData.getInitResult().getXyUrl(),
                    WeltaNiaData.getInitResult().getYsUrl()
            ).iterator();
            // For "《A》和《B》", the first pass covers indices 0 to 3 with title "A", the second
            // covers 4 to 7 with title "B", then no 《 remains and start becomes -1.
            while (start >= 0 && end > start) {
                String title = regText.substring(start + 1, end - 1);
                String url = urls.hasNext() ? urls.next() : "";
                spannable.setSpan(new ClickSpan(title, url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = regText.indexOf("《", start + 1);
                // The closing bracket is searched from the new start; if none follows, end becomes
                // 0, which is not greater than start, and the loop stops.
                end = regText.indexOf("》", start) + 1;
            }
            protocol.setMovementMethod(LinkMovementMethod.getInstance());
            protocol.setHighlightColor(Color.TRANSPARENT);
            protocol.setText(spannable);
            // Only non-null drawables are resized before all four are reapplied to the checkbox.
            Drawable[] drawables = protocol.getCompoundDrawablesRelative();
            for (Drawable d : drawables) {
                if (BRUtils.isNotEmpty(d)) {
                    d.setBounds(0, 0, size, size);
                }
            }
            protocol.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * 切换记录展示状态(展示、不展示)
     * @param isToShow 展示
     */
    private void toggleRecords(boolean isToShow) {
        // Guards calls made before setAccountLogin has bound the views.
        if (BRUtils.isEmpty(record)) {
            return;
        }
        record.setSelected(isToShow);
        if (record.isSelected()) {
            // The list and its placement are computed once, from the layout as it stands on the
            // first expansion.
            if (BRUtils.isEmpty(records)) {
                View root = getRoot().getChildAt(0);
                View accountBox = (View) account.getParent();
                //记录列表的上下边界
                int top = accountBox.getBottom() + accountBox.getHeight() + root.getPaddingTop() + BRUtils.dp2px(1f);
                // With a protocol bottom of 600 and 4dp = 12px, bottom is 588, so the list in that
                // example is 325px tall.
                int bottom = protocol.getBottom() - BRUtils.dp2px(4f);
                records = new ListView(getContext());
                records.setBackgroundColor(Color.WHITE);
                records.setDivider(new ColorDrawable(Color.parseColor("#DDDDDD")));
                records.setDividerHeight(BRUtils.dp2px(0.5f));
                records.setAdapter(recordAdapter = new RecordAdapter());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(accountBox.getWidth(), bottom - top);
                layoutParams.leftMargin = accountBox.getLeft() + root.getPaddingLeft();
                layoutParams.topMargin = top;
                records.setLayoutParams(layoutParams);
            }
            // The list is detached from any earlier parent first, because adding a view that
            // already has a parent throws.
            if (BRUtils.isNotEmpty(records.getParent())) {
                ((ViewGroup) records.getParent()).removeView(records);
            }
            getRoot().addView(records);
            // Accounts are reloaded from storage on every expansion, so deletions and new logins
            // are reflected.
            recordAdapter.setAccounts(BRSQLite.findAll());
        } else {
            // Collapsing only detaches the list; the view and adapter are kept for the next
            // expansion.
            if (BRUtils.isNotEmpty(records) && BRUtils.isNotEmpty(records.getParent())) {
                ((ViewGroup) records.getParent()).removeView(records);
            }
        }
    }

    /**
     * 选择账号
     * @param account 账号
     */
    private void onSelect(BRSQLite.Account account) {
        this.account.setText(account.account);
        // As in setAccountLogin, the account goes in first so the watcher's clear happens before
        // the password is filled.
        this.password.setText(BRNative.d(account.password));
        toggleRecords(false);
    }

    /**
     * 删除账号
     * @param account 账号
     */
    private void onDelete(BRSQLite.Account account) {
        BRSQLite.delete(account);
        // The row is removed by reloading the whole store into the adapter rather than editing its
        // list in place.
        recordAdapter.setAccounts(BRSQLite.findAll());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the account field is taken as the user choosing to type, so the record list is
        // closed.
        if (hasFocus) {
            toggleRecords(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the dialog closes the list before normal handling continues.
        toggleRecords(false);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // The list is collapsed on the key press, and super still runs, so the usual back
                // handling happens as well.
                toggleRecords(false);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.brProtocol) {
            //勾选状态变化无需处理
        }
    }

    private final class RecordAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own list and copies into it, so later changes to the caller's list
         * do not affect the rows shown.
         */
        final List<BRSQLite.Account> accounts;

        RecordAdapter() {
            accounts = new ArrayList<>();
        }

        public void setAccounts(List<BRSQLite.Account> accounts) {
            this.accounts.clear();
            this.accounts.addAll(accounts);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, so they change when an account above a row is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given; only its text and click handlers are rebound
            // below.
            if (BRUtils.isEmpty(convertView)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weltania_item_account, parent, false);
            }
            BRSQLite.Account account = (BRSQLite.Account) getItem(position);
            ((TextView) convertView.findViewById(R.id.brAccount)).setText(account.account);
            // A new listener is made for each bind so that a recycled row selects or deletes the
            // account it shows now, not an earlier one.
            View.OnClickListener clicker = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.brAccount) {
                        onSelect(account);
                    } else if (view.getId() == R.id.brDelete) {
                        onDelete(account);
                    }
                }
            };
            BRUtils.setOnClick(convertView.findViewById(R.id.brAccount), clicker);
            BRUtils.setOnClick(convertView.findViewById(R.id.brDelete), clicker);
            return convertView;
        }
    }

    /**
     * Link span for the agreement checkbox text that carries its own title and URL, opening the
     * page directly instead of going through onClick.
     */
    public class ClickSpan extends ClickableSpan {
        private final String title, url;

        ClickSpan(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Cancels the pending click on the checkbox so tapping a link does not also count as a
            // click on the checkbox.
            widget.cancelPendingInputEvents();
            onShowProtocol(title, url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setAntiAlias(true);
        }
    }

    /**
     * 查看协议内容
     * @param title 协议标题(名称)
     * @param url 协议链接地址
     */
    private void onShowProtocol(String title, String url) {
        // Same hide-then-reshow pattern as the single-argument version, but with an explicit URL,
        // which may be the empty string for unmatched pairs.
        hide();
        new BRUIWebView(title) {

            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                BRUILogin.this.show();
            }
        }.loadUrl(url).onShow();
    }
}
