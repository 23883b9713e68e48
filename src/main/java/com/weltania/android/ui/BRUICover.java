/*
 * A square launch cover dialog that shows an image downloaded from the cover data. onShow only
 * starts the download; the base onShow runs from onShowCover once the image is in the ImageView,
 * so a failed download never reaches it. Tapping the image opens the cover's URL in a browser when
 * the cover has an event and then dismisses, while a tap with no event leaves the cover open.
 */
package com.weltania.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRUtils;

public class BRUICover extends BRDialog {

    private final BRLoginResult.CoverData cover;

    /**
     * setContentView runs before cover is assigned, which works because setContentView does not
     * read it.
     */
    public BRUICover(BRLoginResult.CoverData cover) {
        setContentView(R.layout.weltania_cover);
        setCanceledOnTouchOutside(false);
        this.cover = cover;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        BRUtils.setOnClick(findViewById(R.id.brCover), this);
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams attributes) {
        super.setWindowAttrs(attributes);

        //启动封面强制正方形显示
        int width = BRUtils.getScreenW();
        int height = BRUtils.getScreenH();
        int minSize = Math.min(width, height);

        // Width and height are both the shorter side minus 64dp, for example 1080 - 192 = 888 for
        // a square 888x888 window.
        attributes.width = attributes.height = (minSize - BRUtils.dp2px(64));
        attributes.gravity = Gravity.CENTER;
    }

    @Override
    public void onShow() {

        BRUtils.httpGet(cover.getCover(), null, new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) throws Throwable {

                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                BitmapDrawable drawable = new BitmapDrawable(BRUICover.this.getContext().getResources(), bitmap);

                BRUICover.this.onShowCover(drawable);
            }

            @Override
            public boolean isNetworkActive(BRValueListener<BRUIConfirm> listener) {
                return true;
            }

            @Override
            protected void onFailure(Throwable e, String msg) {
            }
        });
    }

    private void onShowCover(Drawable background) {
        ((ImageView) findViewById(R.id.brCover)).setImageDrawable(background);
        super.onShow();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.brCover) {
            // Returning here skips dismiss, so tapping a cover with no event does nothing.
            if (!cover.hasEvent()) {
                return;
            }

            BRUtils.openBrowser(cover.getUrl());
        }

        // Reached after the browser is opened, or for any other clicked view that is routed here.
        dismiss();
    }
}
