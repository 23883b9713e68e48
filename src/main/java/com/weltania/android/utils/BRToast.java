/*
 * Shows a short text message as a custom-styled toast near the bottom of the screen. Calls from a
 * background thread are reposted to the main thread. Only one toast is kept, and any earlier one
 * is cancelled before the next is shown.
 */
package com.weltania.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;

/**
 * Toast提示器
 * <p>
 * {@link #show(String, int)}
 */
class BRToast {
    /**
     * Holds the last toast shown, so a new message can cancel it instead of waiting behind it.
     */
    private static Toast toast;

    static void bottomShort(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    static void bottomLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    /**
     * 吐司（全局）
     */
    private static void show(final String message, int duration) {
        // Off the main thread the method reposts itself through the worker and returns; the real
        // work happens on the second call.
        if (!BRUtils.isMainThread()) {
            BRUtils.mainThread(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    show(message, duration);
                }
            });
        } else {
            Context context = WeltaNiaCore.getContext();
            // Nothing is shown when the message is empty or no context is available.
            if (BRUtils.isNotEmpty(message) && BRUtils.isNotEmpty(context)) {
                int padding = BRUtils.sp2px(8);

                TextView textView = new TextView(context);
                textView.setBackground(context.getDrawable(R.drawable.weltania_r8_black75));
                // The size is 16sp converted to pixels and multiplied by the app's font scale,
                // then applied as raw pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BRUtils.sp2px(16) * WeltaNiaData.getFontScale());
                textView.setPadding(padding * 2, padding, padding * 2, padding);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                textView.setText(message);

                if (BRUtils.isNotEmpty(toast)) {
                    toast.cancel();
                }
                toast = new Toast(context);
                // Lifts the toast above the bottom edge by one fifth of the screen height.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, BRUtils.getScreenH() / 5);
                toast.setDuration(duration);
                toast.setView(textView);
                toast.show();
            }
        }
    }
}
