package com.weltania.android.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weltania.android.R;
import com.weltania.android.core.BRLifecycle;
import com.weltania.android.data.BRConstant;
import com.weltania.android.utils.BRUtils;

/**
 * The floating ball shown over the top activity while logged in. It can be dragged anywhere and
 * settles at the nearer side edge; a tap opens the control panel.
 */
public class BRUIFloating {

    private static final BRUIFloating instance = new BRUIFloating();

    public static BRUIFloating getInstance() {
        return instance;
    }

    private ImageView ball;
    private boolean edgeAsLeft = true;
    /**
     * Distance of the ball from the top of the window; -1 until first shown.
     */
    private int top = -1;
    private float downX, downY;
    private boolean moved;

    private BRUIFloating() { }

    public boolean isEdgeAsLeft() {
        return edgeAsLeft;
    }

    public void onFloating(boolean show) {
        // The ball is always removed first, so showing again moves it to the current top activity.
        if (ball != null && ball.getParent() instanceof ViewGroup) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        ball = null;
        if (!show) {
            return;
        }
        Activity activity = BRLifecycle.getTopActivity();
        if (top < 0) {
            top = BRUtils.getScreenH() / 4;
        }
        ball = new ImageView(activity);
        ball.setImageResource(R.drawable.weltania_floating);
        ball.setOnClickListener(v -> new BRUIControl().onShow());
        ball.setOnTouchListener(this::onTouch);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(ball, layoutParams());
    }

    private FrameLayout.LayoutParams layoutParams() {
        int size = BRUtils.dp2px(BRConstant.floatingSize);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                Gravity.TOP | (edgeAsLeft ? Gravity.LEFT : Gravity.RIGHT));
        params.topMargin = top;
        return params;
    }

    private boolean onTouch(View v, MotionEvent event) {
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(dx, dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                if (moved) {
                    v.setTranslationX(dx);
                    v.setTranslationY(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!moved) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    break;
                }
                // Released: the ball goes to the side edge nearer to its centre, at the height
                // where it was let go (kept inside the window).
                View parent = (View) v.getParent();
                edgeAsLeft = v.getX() + v.getWidth() / 2f < parent.getWidth() / 2f;
                top = Math.max(0, Math.min((int) v.getY(), parent.getHeight() - v.getHeight()));
                v.setTranslationX(0);
                v.setTranslationY(0);
                v.setLayoutParams(layoutParams());
                break;
        }
        return true;
    }
}
