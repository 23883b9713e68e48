/*
 * Lays out adapter pages side by side, each the size of the pager, and moves between them by
 * scrolling horizontally. populate() keeps instantiated, in items, only the pages within the
 * offscreen limit of the current one. Layout places each page at its position times the width and
 * snaps the scroll to the current page, unless a drag or settle animation is running. Touch
 * handling detects a horizontal drag, scrolls with the finger, and on release picks a page and
 * animates to it through settleTo, which updates current and populates again. Listeners hear every
 * scroll change, every page selection and every scroll state change.
 */
package com.weltania.android.widget.pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A small horizontal pager: each page fills the pager, pages sit side by side and the pager
 * scrolls between them. Dragging past a third of the width moves one page.
 */
public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) { }

        @Override
        public void onPageScrollStateChanged(int state) { }
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    /**
     * Key objects of the instantiated pages, by position.
     */
    private final SparseArray<Object> items = new SparseArray<>();
    /**
     * The minimum horizontal travel, in pixels, before a move counts as a drag.
     */
    private final int touchSlop;

    private PagerAdapter adapter;
    private int current;
    private int offscreenLimit = 1;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * True from the moment a move passes the slop until the finger lifts or the gesture is
     * cancelled.
     */
    private boolean dragging;
    private ValueAnimator settling;
    /**
     * downX and downY hold the gesture's start for the slop test. lastX is the previous x, used to
     * scroll by the change on each move.
     */
    private float downX, downY, lastX;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        // The old adapter's pages are destroyed and the adapter is unlinked before the switch, so
        // its later notifyDataSetChanged no longer reaches this pager.
        if (this.adapter != null) {
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            items.clear();
            this.adapter.pager = null;
        }
        this.adapter = adapter;
        current = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.pager = this;
        }
        populate();
    }

    /**
     * Pages kept on each side of the current one (at least 1).
     */
    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return current;
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Keeps the pages within the offscreen limit of the current one and drops the rest.
     */
    void populate() {
        int count = getCount();
        // Clamps current into range. With no pages, min gives -1 and max lifts it back to 0.
        current = Math.max(0, Math.min(current, count - 1));
        // Walks backwards so that removeAt does not shift entries not yet visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position >= count || Math.abs(position - current) > offscreenLimit) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        // Example: with current 2, a limit of 1 and a count of 3, positions 1 and 2 are
        // instantiated if missing. Position 0 is two pages away, so the loop above dropped it.
        for (int p = Math.max(0, current - offscreenLimit); p <= Math.min(count - 1, current + offscreenLimit); p++) {
            if (items.indexOfKey(p) < 0) {
                items.put(p, adapter.instantiateItem(this, p));
            }
        }
        requestLayout();
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child that matches no item gets -1 from positionOf and is laid out at page 0.
            int position = Math.max(0, positionOf(child));
            child.layout(position * w, 0, position * w + w, b - t);
        }
        // Snapping the scroll while a drag or animation runs would make the pages jump under the
        // finger or cut the animation short.
        if (!dragging && (settling == null || !settling.isRunning())) {
            scrollTo(current * w, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int w = getWidth();
        if (w > 0) {
            // Example: a width of 1000 and a scroll of 1500 report page 1, offset 0.5 and 500 px.
            int position = l / w;
            int offset = l - position * w;
            for (OnPageChangeListener listener : listeners) {
                listener.onPageScrolled(position, offset / (float) w, offset);
            }
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            for (OnPageChangeListener listener : listeners) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Makes item the current page and scrolls to it.
     */
    private void settleTo(int item) {
        // Clamps the target, so a release past the first or last page settles back on that page.
        item = Math.max(0, Math.min(item, getCount() - 1));
        if (item != current) {
            current = item;
            populate();
            for (OnPageChangeListener listener : listeners) {
                listener.onPageSelected(item);
            }
        }
        // When the scroll already sits on the target page, no animation is needed and the state
        // returns to idle.
        int dx = current * getWidth() - getScrollX();
        if (dx == 0) {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        settling = ValueAnimator.ofInt(getScrollX(), current * getWidth()).setDuration(250);
        // Each frame scrolls the view, which also reports onPageScrolled through onScrollChanged.
        settling.addUpdateListener(animation -> scrollTo((int) animation.getAnimatedValue(), 0));
        // onAnimationEnd also runs when startDrag cancels the animation, so the state passes
        // through idle before it becomes dragging.
        settling.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setScrollState(SCROLL_STATE_IDLE);
            }
        });
        setScrollState(SCROLL_STATE_SETTLING);
        settling.start();
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (settling != null) {
            settling.cancel();
        }
        setScrollState(SCROLL_STATE_DRAGGING);
        // Stops the parent from taking the gesture once this pager owns the horizontal drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // The move must exceed the slop and be more horizontal than vertical, so vertical gestures
        // go on to the parent or the children.
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    startDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true once dragging starts takes the rest of the gesture away from the child
        // that got the down event.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages the pager does not consume touches.
        if (getCount() == 0) {
            return false;
        }
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    startDrag(x);
                }
                if (dragging) {
                    int max = (getCount() - 1) * getWidth();
                    // Moving the finger left makes lastX - x positive and scrolls forward. The
                    // result stays between 0 and the last page's offset, for example 2000 px for
                    // three 1000 px pages.
                    scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - x))), 0);
                    lastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // How far the shown pages moved from the current one decides the page.
                    float third = getWidth() / 3f;
                    int moved = getScrollX() - current * getWidth();
                    // Example: a width of 900 gives a third of 300. On page 1 with a scroll of
                    // 1350 the pages moved 450 px, so page 2 is chosen, while a move of 200 px
                    // would settle back on page 1.
                    settleTo(moved > third ? current + 1 : (moved < -third ? current - 1 : current));
                }
                break;
        }
        // Consuming the down event keeps the following move and up events coming to this method.
        return true;
    }
}
