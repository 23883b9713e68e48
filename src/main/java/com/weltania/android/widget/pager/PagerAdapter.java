package com.weltania.android.widget.pager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a {@link ViewPager}.
 */
public abstract class PagerAdapter {

    ViewPager pager;

    public abstract int getCount();

    /**
     * Adds the page for position to container and returns the key object that stands for it.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * The pager re-populates its pages from the new count.
     */
    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.populate();
        }
    }
}
