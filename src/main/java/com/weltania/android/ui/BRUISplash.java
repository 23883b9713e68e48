/*
 * Splash dialog that is shown once, as tracked by the splash flag in WeltaNiaData.
 * onShow(Runnable) runs the callback at once if the splash was already shown; otherwise it stores
 * the callback and shows a new splash, cancelling any earlier one. The image is chosen by screen
 * orientation and looked up by resource name. Once the dialog is visible, run is posted after 2000
 * ms; it notifies the channel, dismisses the dialog and calls the stored callback. If there is no
 * image or showing fails, run is called at once.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

public class BRUISplash extends BRDialog implements Runnable {

    /**
     * Both fields are static, so every splash shares one current instance and one pending
     * callback.
     */
    private static BRUISplash instance;
    private static Runnable runnable;
    private static final long showDelay = 2000;

    public static void onShow(Runnable run) {
        if (WeltaNiaData.isSplashShown()) {
            if (BRUtils.isNotEmpty(run)) {
                run.run();
            }
        } else {
            // A null callback leaves any earlier stored callback in place.
            if (BRUtils.isNotEmpty(run)) {
                runnable = run;
            }
            BRUISplash splash = new BRUISplash();
            splash.onShow();
            // The older instance is cancelled after the new one is shown; its onCancel removes its
            // pending run, so it cannot fire the shared callback early.
            if (BRUtils.isNotEmpty(instance)) {
                instance.cancel();
            }
            instance = splash;
        }
    }

    private BRUISplash() {
        super();
        // getIdentifier returns 0 when no drawable has that name; then no content is set and
        // onShow falls through to run().
        int resId = 0;
        if (BRUtils.isPortrait()) {
            resId = getDrawableId("weltania_splash_port");
        } else {
            resId = getDrawableId("weltania_splash_land");
        }
        if (resId != 0) {
            setContentView(buildSplashView(resId));
        }
    }

    private int getDrawableId(String name) {
        return getContext().getResources().getIdentifier(name, "drawable",
            getContext().getPackageName());
    }

    private View buildSplashView(int resId) {
        ImageView view = new ImageView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageResource(resId);
        return view;
    }

    /**
     * The passed layout parameters are ignored, so the splash always fills the dialog.
     */
    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The flag is set before showing so that nested onShow(Runnable) calls take the immediate
     * path. It is cleared again on failure so a later call can retry.
     */
    @Override
    public void onShow() {
        WeltaNiaData.getInstance().setSplashShown(true);
        if (BRUtils.isNotEmpty(getContent())) {
            BRLogger.d("[onSplash] showing...");
            try {
                super.create();
                super.show();
            } catch (Throwable e) {
                WeltaNiaData.getInstance().setSplashShown(false);
                BRLogger.w(e);
                run();
            }
        } else {
            run();
        }
    }

    /**
     * The timer starts only when the dialog is actually on screen, so the image stays visible for
     * the full showDelay.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        getContent().postDelayed(this, showDelay);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        getContent().removeCallbacks(this);
        super.onCancel(dialog);
    }

    /**
     * May run without the dialog ever being shown, when there was no image or showing failed.
     */
    @Override
    public void run() {
        BRLogger.d("[onSplash] closed.");
        WeltaNiaCore.getChannel().showSplash();
        dismiss();
        // 回调开屏结束的事件
        if (BRUtils.isNotEmpty(runnable)) {
            runnable.run();
        }
    }

    /**
     * Reflects only the latest instance, not any splash that was cancelled.
     */
    static boolean isVisible() {
        return BRUtils.isNotEmpty(instance) && instance.isShowing();
    }

}
