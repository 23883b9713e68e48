/*
 * A centred message dialog with a title taken from a string resource and up to two buttons. The
 * static factories choose the title, and error also blocks Back and outside touches. onNegative
 * and onPositive label a button, make it visible and wire its click to dismiss the dialog before
 * calling the optional listener with this dialog. Both return this, so button setup can be chained
 * after construction.
 */
package com.weltania.android.ui;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRUtils;

public class BRUIConfirm extends BRDialog {

    public static BRUIConfirm notice(String message) {
        return new BRUIConfirm(R.string.weltania_notice_text, message);
    }

    public static BRUIConfirm warning(String message) {
        return new BRUIConfirm(R.string.weltania_warning_text, message);
    }

    /**
     * Unlike notice and warning, which keep the base defaults, this dialog ignores Back and
     * outside touches.
     */
    public static BRUIConfirm error(String message) {
        BRUIConfirm dialog = new BRUIConfirm(R.string.weltania_error_text, message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    protected BRUIConfirm(int strRid, String message) {
        this(strRid);
        setMessage(message);
    }

    /**
     * Lets subclasses set the title now and the message separately, as BRUIExit does.
     */
    protected BRUIConfirm(int strRid) {
        setContentView(R.layout.weltania_confirm);
        setTitle(getContext().getString(strRid));
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams attributes) {
        super.setWindowAttrs(attributes);

        int width = BRUtils.getScreenW();
        int height = BRUtils.getScreenH();
        int min = Math.min(width, height);

        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Shorter screen side minus a 64dp margin; on 1080x1920 with dp2px(64) giving 192 the
        // width is 888, and the height follows the content.
        attributes.width = min - BRUtils.dp2px(64);
        attributes.gravity = Gravity.CENTER;
    }

    public BRUIConfirm onNegative(int strRid, final BRValueListener<BRUIConfirm> listener) {
        TextView negative = findViewById(R.id.brNegative);

        negative.setText(getContext().getString(strRid));
        negative.setVisibility(View.VISIBLE);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the listener runs, so the listener can open another
                // dialog without this one on top; a null listener only closes the dialog.
                dismiss();
                if (BRUtils.isNotEmpty(listener)) {
                    listener.onValue(BRUIConfirm.this);
                }
            }
        });

        return this;
    }

    public BRUIConfirm onPositive(int strRid, final BRValueListener<BRUIConfirm> listener) {
        TextView positive = findViewById(R.id.brPositive);

        positive.setText(getContext().getString(strRid));
        positive.setVisibility(View.VISIBLE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as onNegative: close first, then notify the optional listener.
                dismiss();
                if (BRUtils.isNotEmpty(listener)) {
                    listener.onValue(BRUIConfirm.this);
                }
            }
        });

        return this;
    }
}
