/*
 * Base dialog that shows a message over the loading layout, cannot be cancelled by back or outside
 * touch, and sizes its window to its content.
 */
package com.weltania.android.ui;

import android.view.WindowManager;

import com.weltania.android.R;

/**
 * 正在加载界面
 */
public class BRUILoading extends BRDialog {

    /**
     * 构造函数
     * @param message 提示信息
     */
    public BRUILoading(int message) {
        // The string resource is resolved first and then delegated to the String constructor, so
        // both constructors share one setup.
        this(getString(message));
    }

    /**
     * 构造函数
     * @param message 提示信息
     */
    public BRUILoading(String message) {
        setContentView(R.layout.weltania_loading);
        // Both cancel paths are disabled, so only code can close this dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setMessage(message);
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams params) {
        super.setWindowAttrs(params);
        // Applied after the parent's window attributes so these two sizes take precedence over
        // them.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
