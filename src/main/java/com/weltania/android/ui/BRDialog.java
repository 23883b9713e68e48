/*
 * Full-screen, transparent base dialog for the SDK's UI, attached to the top activity from
 * BRLifecycle. Subclasses supply a layout through setContentView, which wraps it in a lazily built
 * FrameLayout root and binds optional close, title and message views by id. A static showing slot
 * tracks the visible BRDialog, so showing a new one dismisses the previous one if it is still up.
 * Showing hides the floating button, and hide or dismiss restores it according to login state.
 * JavascriptInterface methods let a web page in the dialog switch account, copy text, open links,
 * start identity verification, change the stored password or close the dialog.
 */
package com.weltania.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brplug.brgame.BRNative;
import com.weltania.android.R;
import com.weltania.android.core.BRLifecycle;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRResponse;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRSQLite;
import com.weltania.android.utils.BRUtils;

import java.lang.reflect.Field;
import java.util.Objects;

import org.json.JSONException;

public abstract class BRDialog extends Dialog
        implements View.OnClickListener, DialogInterface.OnDismissListener,
        DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
    private FrameLayout root;
    private View content;

    private ImageView close;
    private TextView title;
    private TextView message;

    public BRDialog() {
        this(R.style.weltania_dialog_base);
    }

    /**
     * Window setup runs before any content is set, which requestWindowFeature requires.
     * setCancelable(true) runs here while close is still null, so the close button's visibility
     * only follows later setCancelable calls.
     */
    public BRDialog(int style) {
        super(BRLifecycle.getTopActivity(), style);
        setWindow(Objects.requireNonNull(getWindow()));
        setCanceledOnTouchOutside(true);
        setOnDismissListener(this);
        setOnCancelListener(this);
        setOnShowListener(this);
        setCancelable(true);
    }

    protected void setWindow(Window window) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View decorView = window.getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |
                View.SYSTEM_UI_FLAG_FULLSCREEN
                |
                View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
        final WindowManager.LayoutParams attributes = window.getAttributes();
        setWindowAttrs(attributes);
        window.setAttributes(attributes);
    }

    /**
     * Flags are overwritten entirely rather than added to. The cutout mode is set by reflection;
     * if the field is missing or inaccessible, the Throwable is logged and the attribute keeps its
     * previous value.
     */
    protected void setWindowAttrs(WindowManager.LayoutParams attributes) {
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        attributes.flags = flags;
        // 反射设置 异形屏属性
        try {
            final Class<? extends WindowManager.LayoutParams> aClass = attributes.getClass();
            final Field param = aClass.getDeclaredField("layoutInDisplayCutoutMode");
            param.setAccessible(true);
            param.set(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        } catch (Throwable throwable) {
            BRLogger.w(throwable, "Reflection shaped screen attribute error");
        }
    }

    /**
     * The root FrameLayout is created once and reused. Each call removes the old children, stores
     * the new view as content and re-binds close, title and message. These become null when the
     * new layout lacks those ids, which is why the helpers below check them first.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        content = view;
        if (BRUtils.isEmpty(getRoot())) {
            root = new FrameLayout(getContext());
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            p.gravity = Gravity.CENTER;
            super.setContentView(root, p);
        }
        getRoot().removeAllViews();
        getRoot().addView(view, params);
        close = findViewById(R.id.brClose);
        title = findViewById(R.id.brTitle);
        message = findViewById(R.id.brMessage);
        BRUtils.setOnClick(close, this);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(int layoutId) {
        setContentView(View.inflate(getContext(), layoutId, null));
    }

    public void setTitle(final String text) {
        if (BRUtils.isNotEmpty(title)) {
            title.setText(BRUtils.fmtNull(text));
        }
    }

    /**
     * Hides the close button whenever the dialog cannot be cancelled. It does not affect the
     * button until content with that id has been set.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // 关闭按钮和可取消
        if (BRUtils.isNotEmpty(close)) {
            close.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Empty text hides the message view instead of clearing it. A later non-empty call sets the
     * text but does not make the view visible again.
     */
    protected void setMessage(final String text) {
        if (BRUtils.isNotEmpty(message)) {
            if (BRUtils.isNotEmpty(text)) {
                message.setText(BRUtils.fmtNull(text));
            } else {
                message.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dismiss() {
        // Exceptions from the base dismiss are logged rather than thrown, so callers, including
        // the web callbacks, never see them.
        try {
            super.dismiss();
        } catch (Throwable e) {
            BRLogger.e(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.brClose) {
            cancel(); // 调用 -> 取消监听
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Shared by every BRDialog subclass; it holds the dialog that most recently reported being
     * shown.
     */
    protected static BRDialog showing = null;

    /**
     * Dismisses any other dialog still recorded as showing, then records this one and hides the
     * floating button. It also makes the decor view visible again, undoing a previous hide().
     */
    @Override
    public void onShow(DialogInterface dialog) {
        if (BRUtils.isNotEmpty(showing) && showing.isShowing()) {
            showing.dismiss();
        }
        showing = this;

        WeltaNiaCore.getInstance().onFloating(null, false);
        if (BRUtils.isNotEmpty(getWindow())) {
            getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * The slot is cleared only if it still points to this dialog, so a newer dialog's record
     * survives an older one's dismissal. The floating button comes back only for a logged-in user.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (showing == this) showing = null;
        WeltaNiaCore.getInstance().onFloating(null, WeltaNiaData.isLogged());
    }

    /**
     * Display entry point: create then show, with any failure logged instead of thrown.
     */
    public void onShow() {
        try {
            super.create();
            super.show();
        } catch (Throwable e) {
            BRLogger.w(e);
        }
    }


    @Override
    public void hide() {
        WeltaNiaCore.getInstance().onFloating(null, WeltaNiaData.isLogged());
        super.hide();
    }

    @Override
    public void show() {
        super.show();
        WeltaNiaCore.getInstance().onFloating(null, false);
    }

    /**
     * Returns the smaller of 480dp and the screen's shorter side, minus a 64dp margin. For
     * example, if dp2px gives 1440 for 480 and 192 for 64 on a 1080x2340 screen, the result is
     * min(1440, 1080) - 192 = 888.
     */
    protected int getMaxSize() {
        final int wdp = BRUtils.dp2px(480f);
        final int wpx = Math.min(BRUtils.getScreenH(), BRUtils.getScreenW());
        return Math.min(wdp, wpx) - BRUtils.dp2px(64f);
    }

    protected FrameLayout getRoot() {
        return root;
    }

    protected @SuppressWarnings("unchecked") <V extends View> V getContent() {
        return (V) content;
    }

    protected static String getString(int resId, Object... format) {
        return WeltaNiaCore.getContext().getString(resId, format);
    }

    /**
     * WebView calls JavascriptInterface methods on a background thread, so this and the other
     * UI-touching callbacks post their work through BRUtils.mainThread.
     */
    @JavascriptInterface
    public void changeAccountJS() {
        BRLogger.d("");
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // 来自 web 页面 切换用户
                WeltaNiaApi.getInstance().onLogout();
                BRDialog.this.dismiss();
            }
        });
    }

    @JavascriptInterface
    public void onPwdChangeJS(String oldPassword, String newPassword) {
        // 来自 web 页面 密码更改后SQLite id
        final String userId = WeltaNiaData.getLoginResult().getUser().getUserId();
        BRLogger.d("%s %s", userId, userId);
        // Runs on the calling WebView thread without posting. oldPassword is unused; newPassword
        // goes through BRNative.e, and BRSQLite stores the result under the logged-in user's id.
        BRSQLite.update(userId, BRNative.e(newPassword));
    }

    @JavascriptInterface
    public void copyTextJS(final String text) {
        BRLogger.d("%s", text);
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // 复制到剪切板
                BRUtils.setClipboard(text);
                // 提示消息
                BRUtils.shortToast(getString(R.string.weltania_copy_success));
            }
        });
    }


    /**
     * Opens the identity dialog; both overrides only defer to the base behaviour.
     */
    @JavascriptInterface
    public void bindIdentifyJS() {
        BRLogger.d("");
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                new BRUIIdentify() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        super.onCancel(dialog);
                        // 实名认证关闭后
                    }

                    @Override
                    protected void onSuccess(BRResponse data) throws JSONException {
                        super.onSuccess(data);
                        // 接口响应成功

                    }
                }.onShow();
            }
        });
    }

    @JavascriptInterface
    public void openUrlByBrowserJS(final String url) {
        BRLogger.d("%s", url);
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BRUtils.openBrowser(url);
            }
        });
    }

    @JavascriptInterface
    public void exitWebViewJS() {
        BRLogger.d("");
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // Calls Dialog.dismiss directly, bypassing this class's override and its exception
                // logging.
                BRDialog.super.dismiss();
            }
        });
    }

}
