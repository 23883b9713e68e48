/*
 * Shows the login result's notices as swipeable pages, one BRWebView per notice, inside a dialog
 * anchored to the bottom of the screen with a page indicator underneath. onShow copies the
 * notices, sizes the indicator and refreshes the adapter. The adapter builds each web view the
 * first time its page is instantiated and caches it by position, so a page scrolled away and back
 * keeps its loaded content. Selecting a page can mark its notice as shown, Back walks the current
 * page's history first, and dismissal calls onDestroy on every cached web view.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRIndicator;
import com.weltania.android.widget.BRWebView;
import com.weltania.android.widget.pager.PagerAdapter;
import com.weltania.android.widget.pager.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BRUIBulletin extends BRDialog {

    /**
     * Filled in onShow; positions here match adapter pages and indicator dots one to one.
     */
    private List<BRLoginResult.Notice> notices = new ArrayList<>();
    private BulletinAdapter adapter;
    private ViewPager viewPage;
    private BRIndicator indicator;

    public BRUIBulletin() {
        setContentView(R.layout.weltania_bulletin);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        setTitle(getString(R.string.weltania_bulletin_text));

        // Created here because the constructor calls setContentView, so the adapter exists before
        // the pager and onShow use it.
        adapter = new BulletinAdapter();

        viewPage = findViewById(R.id.brViewPage);
        indicator = findViewById(R.id.brIndicator);

        int normalColor = getContext().getResources().getColor(R.color.weltania_theme50);
        int selectedColor = getContext().getResources().getColor(R.color.weltania_theme);
        indicator.setIndicatorColor(normalColor, selectedColor);

        //默认缓存一个
        viewPage.setOffscreenPageLimit(1);
        viewPage.setAdapter(adapter);
        viewPage.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentIndex(position);

                // May be null if the selected page has not been instantiated yet, which the check
                // below allows for.
                BRWebView bulletin = adapter.getWebView(position);
                BRLoginResult.Notice notice = notices.get(position);

                //页面加载率过0.8才标记状态为已浏览
                if (BRUtils.isNotEmpty(bulletin) && BRUtils.isNotEmpty(notice) && bulletin.getProgress() >= 80) {
                    BRShared.getInstance().addShownNotice(notice.getId());
                }
            }
        });
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams attributes) {
        super.setWindowAttrs(attributes);

        // Landscape 1920x1080 gives a 1080x1080 window; portrait 1080x1920 with isPortrait() true
        // gives 1080 wide by 1280 (two thirds) high.
        int w = BRUtils.getScreenW();
        int h = BRUtils.getScreenH();

        int min = Math.min(h, w);

        if (w > h) {
            //横屏，宽度和高度均等于min
            attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            attributes.width = min;
            attributes.height = min;
        } else {
            //竖屏，宽度等于Min
            attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // When isPortrait() reports false in this branch (for example w equal to h), the
            // window is as tall as it is wide.
            attributes.height = BRUtils.isPortrait() ? (h * 2 / 3) : w;
            attributes.width = Math.min(w, h);
        }

        attributes.windowAnimations = R.style.weltania_bottom_in_out;
    }

    @Override
    public void onShow() {
        // Returns before super.onShow() when the login result has no notices, so the base class
        // show step is skipped.
        if (BRUtils.isEmpty(WeltaNiaData.getLoginResult().getNotices())) {
            return;
        }

        // Appends rather than replaces, so notices from earlier onShow calls stay in the list.
        notices.addAll(WeltaNiaData.getLoginResult().getNotices());
        if (BRUtils.isEmpty(notices)) {
            return;
        }

        super.onShow();

        // Runs after the copy so getCount() returns the new size when the pager refreshes.
        indicator.setIndicatorCount(notices.size());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Keys are the positions that were instantiated and can have gaps, so each value is
        // fetched through keyAt.
        for (int i = 0; i < adapter.bulletins.size(); i++) {
            BRWebView view = adapter.bulletins.get(adapter.bulletins.keyAt(i));
            view.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //通过KeyDown 返回键处理自定义逻辑
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the page currently shown is consulted; a web view with no history lets Back
            // fall through to the dialog's default handling.
            int current = viewPage.getCurrentItem();
            BRWebView bulletin = adapter.getWebView(current);

            //如果支持回退，优先回退
            if (BRUtils.isNotEmpty(bulletin) && bulletin.canGoBack()) {
                bulletin.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds an empty page-filling web view; the URL is loaded by instantiateItem after caching.
     */
    private BRWebView createWebView(int pos, BRLoginResult.Notice notice) {
        BRWebView webView = new BRWebView();
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    private class BulletinAdapter extends PagerAdapter {

        /**
         * Maps page position to its web view; entries are never removed here, only destroyed in
         * onDismiss.
         */
        private SparseArray<BRWebView> bulletins = new SparseArray<BRWebView>();

        BRWebView getWebView(int pos) {
            return bulletins.get(pos);
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The URL is loaded only when the page is created, so re-instantiating a cached page
            // does not reload it.
            if (bulletins.indexOfKey(position) < 0) {
                BRLoginResult.Notice notice = notices.get(position);
                bulletins.put(position, createWebView(position, notice));
                bulletins.get(position).loadUrl(notice.getUrl());
            }

            container.addView(bulletins.get(position));
            return bulletins.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view only; it stays in bulletins, so its content and history survive
            // until the dialog is dismissed.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The web view itself serves as the page key returned by instantiateItem.
            return view == object;
        }
    }
}
