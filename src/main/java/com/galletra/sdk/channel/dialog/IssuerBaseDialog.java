/*
 * Base for dialogs whose subclasses supply a layout id and fill in the inflated view. Size,
 * fullscreen mode, animation and background are applied in a fixed order in onCreate. The default
 * size is decided when the dialog is constructed, and getWindow with ratio arguments can resize
 * the window later. The context given to the constructors must be an Activity, because sizing
 * casts it to one.
 */
package com.galletra.sdk.channel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.galletra.sdk.channel.utils.ResUtil;

public abstract class IssuerBaseDialog extends Dialog {

    protected View btnCancel;
    protected Context mContext;
    protected int buttonId;
    private ViewGroup.LayoutParams mLayoutParams;
    private boolean showCloseButton = true;

    public IssuerBaseDialog(Context context) {
        // Uses the theme found by name through ResUtil when no theme id is given.
        this(context, ResUtil.getStyleId(context, "issuer_LoginDialog_Transparent"));
    }

    public IssuerBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected IssuerBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * Runs from each constructor. mContext is set first because getDefaultLayoutParams reads the
     * Activity through it.
     */
    private void init(Context context) {
        mContext = context;
        setCanceledOnTouchOutside(false);
        // The size is taken from the screen as it is at construction time, and setViewSize can
        // replace it before the dialog is created.
        mLayoutParams = getDefaultLayoutParams();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            // This runs before setContentView, because Android requires window features to be
            // requested before any content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // An animation style is applied only when the id is positive, and a background only when
        // it is nonzero; the defaults of 0 keep the theme's values.
        if (getWindowAnimationsId() > 0) {
            getWindow().setWindowAnimations(getWindowAnimationsId());
        }
        if (getBackgroundDrawableId() != 0) {
            getWindow().setBackgroundDrawableResource(getBackgroundDrawableId());
        }
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int contentLayoutId = getContentLayoutId();
        final View layout = inflater.inflate(contentLayoutId, null);

        setContentView(layout, getLayoutParams());
        if (isFullScreen()) {
            // Done after setContentView so the fullscreen window fills the screen whatever size
            // the content layout params give.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Subclasses receive the inflated root to find and bind their child views.
        setupView(layout);

    }

    protected abstract int getContentLayoutId();

    protected int getWindowAnimationsId() {
        return 0;
    }

    protected ViewGroup.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    public void setViewSize(ViewGroup.LayoutParams params) {
        mLayoutParams = params;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    protected abstract void setupView(View view);

    protected int getBackgroundDrawableId() {
        return 0;
    }

    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // In landscape the width is 0.9 of the screen height, the shorter side; for example,
        // 1920x1080 gives 972 pixels. Portrait uses the full width, and the height always wraps
        // the content.
        if (width > height) {//横屏布局 计算Dialog宽度
            return new RelativeLayout.LayoutParams((int) (height * 0.9f), RelativeLayout.LayoutParams.WRAP_CONTENT);

        } else {
            return new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public Window getWindow(float landWidth, float landHeight,
                            int landPaddingTB, int landPaddingLR, float portraitWidth,
                            float portraitHeight, int portraitPaddingTB, int portraitPaddingLR) {
        WindowManager wm = getActivity().getWindowManager();
        Window window = getWindow();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // In landscape, landWidth and landHeight both scale the screen height, the shorter side.
        // For example, landWidth 0.8 on 1920x1080 gives 864.
        if (width > height) {// 横屏布局 计算Dialog宽度
            getWindow().getDecorView().setPadding(landPaddingLR, landPaddingTB, landPaddingLR, landPaddingTB);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = getSize(height, landWidth);
            lp.height = getSize(height, landHeight);
            window.setAttributes(lp);
        } else {// 竖屏布局
            // In portrait each ratio scales its own side; for example, portraitWidth 0.9 on
            // 1080x1920 gives 972.
            getWindow().getDecorView().setPadding(portraitPaddingLR, portraitPaddingTB, portraitPaddingLR, portraitPaddingTB);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = getSize(width, portraitWidth);
            lp.height = getSize(height, portraitHeight);
            window.setAttributes(lp);
        }
        return window;
    }

    public void setBackGroundAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // dimAmount sets how strongly the content behind the dialog is darkened, from 0 for none
        // to 1 for full.
        lp.dimAmount = alpha;
        window.setAttributes(lp);
    }

    public void applyDialogCompat() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public boolean isFullScreen() {
        return false;
    }

    public Activity getActivity() {
        return (Activity) this.mContext;
    }

    @Override
    public void show() {
        try {
            // Any exception from showing is printed and swallowed, so a failed show leaves the
            // dialog hidden without crashing the caller.
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * @param screenSize 宽度或高度
     * @param rate       窗口占比。 -1为充满，-2为wrap_content, 0-1为按比例设置
     */
    private int getSize(int screenSize, float rate) {
        // The rate is compared with the int constants -2 and -1 after widening, so those two
        // values are returned as WRAP_CONTENT or MATCH_PARENT. Any other rate multiplies the
        // screen size, for example 0.5 of 1080 gives 540.
        return (rate == ViewGroup.LayoutParams.WRAP_CONTENT || rate == ViewGroup.LayoutParams.MATCH_PARENT) ?
                (int) rate : (int) (screenSize * rate);
    }


}
