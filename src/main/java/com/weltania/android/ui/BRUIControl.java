/*
 * A dialog that pairs a BRWebView with a RadioGroup navigation bar built at runtime, one
 * RadioButton per float item in the login result. Orientation is captured once and decides the
 * layout. In portrait the bar runs horizontally under the web view and the window sits at the
 * bottom. In landscape the bar runs vertically on whichever side BRUIFloating reports as its edge,
 * and the window slides in from that side. Each button downloads a normal and an active icon into
 * a state-list drawable; checking a button loads its tagged URL with server and role ids appended.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRConstant;
import com.weltania.android.data.BRLoginResult;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRWebView;

import java.util.List;

public class BRUIControl extends BRDialog implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup navigation;
    private BRWebView webView;
    /**
     * Initialised after the BRDialog constructor and before this constructor's body calls
     * setContentView, so the value is ready there; it is never updated afterwards, and a square
     * screen counts as landscape.
     */
    private boolean isPortrait = BRUtils.getScreenH() > BRUtils.getScreenW();

    public BRUIControl() {
        setContentView(R.layout.weltania_control);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        webView = findViewById(R.id.brWebView);
        navigation = new RadioGroup(getContext());

        // Exposes this dialog to page scripts under the name held in BRConstant.jsInterface.
        webView.addJavascriptInterface(this, BRConstant.jsInterface);
        // 56dp tall and full width in portrait, 56dp wide and full height in landscape, matching
        // the content LinearLayout's orientation set below.
        navigation.setLayoutParams(new FrameLayout.LayoutParams(isPortrait ? ViewGroup.LayoutParams.MATCH_PARENT : BRUtils.dp2px(56), isPortrait ? BRUtils.dp2px(56) : ViewGroup.LayoutParams.MATCH_PARENT));
        ((LinearLayout) getContent()).setOrientation(isPortrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        navigation.setOrientation(isPortrait ? RadioGroup.HORIZONTAL : RadioGroup.VERTICAL);

        boolean isEdgeAsLeft = BRUIFloating.getInstance().isEdgeAsLeft();

        int padding = BRUtils.dp2px(16);

        // Landscape with the left edge inserts the bar at index 0, left of the web view, with
        // outer left padding; otherwise it is appended, below the web view with bottom padding in
        // portrait or to its right with right padding in landscape.
        if (!isPortrait && isEdgeAsLeft) {
            navigation.setPadding(padding, 0, 0, 0);
            ((LinearLayout) getContent()).addView(navigation, 0);
        } else {
            if (isPortrait) {
                navigation.setPadding(0, 0, 0, padding);
            } else {
                navigation.setPadding(0, 0, padding, 0);
            }
            ((LinearLayout) getContent()).addView(navigation);
        }

        navigation.setBackgroundColor(Color.WHITE);
        navigation.setOnCheckedChangeListener(this);
        navigation.setGravity(isPortrait ? Gravity.BOTTOM : (isEdgeAsLeft ? Gravity.LEFT : Gravity.RIGHT));
    }

    @Override
    protected void setWindowAttrs(WindowManager.LayoutParams attributes) {
        super.setWindowAttrs(attributes);

        int width = BRUtils.getScreenW();
        int height = BRUtils.getScreenH();
        int min = Math.min(width, height);
        // Width starts at the shorter screen side for both orientations.
        attributes.width = min;

        if (height > width) {
            //竖屏
            attributes.windowAnimations = R.style.weltania_bottom_in_out;
            attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // Portrait height is 1.35 times the width, so a 1080-wide window is 1458 high.
            attributes.height = (int) (attributes.width * 1.35f);
        } else {
            //横屏
            attributes.width += BRUtils.dp2px(40);

            // Side, gravity and slide animation follow the same edge used for the bar in
            // setContentView, keeping the bar on the outer edge.
            if (BRUIFloating.getInstance().isEdgeAsLeft()) {
                attributes.windowAnimations = R.style.weltania_left_in_out;
                attributes.gravity = Gravity.LEFT;
            } else {
                attributes.windowAnimations = R.style.weltania_right_in_out;
                attributes.gravity = Gravity.RIGHT;
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);

        List<BRLoginResult.FloatItem> floats = WeltaNiaData.getLoginResult().getFloatItems();
        if (BRUtils.isNotEmpty(floats)) {
            for (BRLoginResult.FloatItem item : floats) {
                // Buttons are added on every onShow call.
                navigation.addView(buildNavigationItem(item));
            }

            ((RadioButton) navigation.getChildAt(0)).setChecked(true);
        }
    }

    private RadioButton buildNavigationItem(final BRLoginResult.FloatItem item) {
        final Resources resources = getContext().getResources();

        // Overrides onDraw so the icon and label are repositioned just before the normal drawing.
        final RadioButton navigationItem = new RadioButton(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                onDrawNavigationIcon(this, canvas);
                super.onDraw(canvas);
            }
        };

        setNavigationPadding(navigationItem);
        // Transparent placeholders fill the top drawable slot until the real icons arrive, so the
        // button's size is set from the start.
        setNavigationIcon(navigationItem, resources.getDrawable(R.drawable.weltania_transparent), resources.getDrawable(R.drawable.weltania_transparent));
        // The active icon is requested only after the normal icon succeeds; a failure in either
        // request leaves the placeholders in place.
        BRUtils.httpGet(item.getNormal(), null, new BRHttpListener() {
            @Override
            protected void onSuccess(Response response) throws Throwable {

                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                final Drawable normalDrawable = new BitmapDrawable(resources, bitmap);

                BRUtils.httpGet(item.getActive(), null, new BRHttpListener() {
                    @Override
                    protected void onSuccess(Response response) throws Throwable {

                        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                        BitmapDrawable activeDrawable = new BitmapDrawable(resources, bitmap);

                        BRUIControl.this.setNavigationIcon(navigationItem, normalDrawable, activeDrawable);
                    }

                    @Override
                    public boolean isNetworkActive(BRValueListener<BRUIConfirm> listener) {
                        return true;
                    }

                    @Override
                    protected void onFailure(Throwable e, String msg) {
                        //no more processing for success but icon load failure.
                    }
                });
            }

            @Override
            public boolean isNetworkActive(BRValueListener<BRUIConfirm> listener) {
                return true;
            }

            @Override
            protected void onFailure(Throwable e, String msg) {
                //no more processing for success but icon load failure.
            }
        });

        // Zero size plus weight 1 along the bar's axis makes all buttons share its length equally;
        // across the bar each one is 36dp.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(isPortrait ? 0 : BRUtils.dp2px(36), isPortrait ? BRUtils.dp2px(36) : 0);
        params.weight = 1.0f;

        // Checked text uses the theme colour and unchecked text is gray; the two states exclude
        // each other, so their order does not change the result.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                {android.R.attr.state_checked},
                {-android.R.attr.state_checked}
        }, new int[]{
                resources.getColor(R.color.weltania_theme),  // with state_checked
                Color.GRAY  // without state_checked
        });

        // Size is set in pixels, so the 10sp conversion is multiplied by the app's own font scale
        // here.
        navigationItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, BRUtils.sp2px(10) * WeltaNiaData.getFontScale());
        navigationItem.setCompoundDrawablePadding(0);
        navigationItem.setIncludeFontPadding(false);
        navigationItem.setGravity(Gravity.CENTER);
        navigationItem.setTextColor(colorStateList);
        navigationItem.setLayoutParams(params);
        // Removes the radio circle so only the icon and label show.
        navigationItem.setButtonDrawable(null);
        navigationItem.setText(item.getName());
        // The tag holds the page URL that onCheckedChanged reads.
        navigationItem.setTag(item.getUrl());

        return navigationItem;
    }

    private void setNavigationPadding(RadioButton navigationItem) {
        int top = isPortrait ? BRUtils.dp2px(8) : 0;
        boolean isEdgeAsLeft = BRUIFloating.getInstance().isEdgeAsLeft();

        // In portrait only the top gets 8dp; in landscape 8dp goes on the side facing the web
        // view, right for a left-edge bar and left for a right-edge bar.
        navigationItem.setPadding((isPortrait || isEdgeAsLeft) ? 0 : BRUtils.dp2px(8), top, (isPortrait || !isEdgeAsLeft) ? 0 : BRUtils.dp2px(8), 0);
    }

    private void onDrawNavigationIcon(RadioButton item, Canvas canvas) {
        // Index 1 is the top drawable set by setNavigationIcon.
        Drawable drawable = item.getCompoundDrawables()[1];
        if (BRUtils.isNotEmpty(drawable)) {
            Paint.FontMetrics fontMetrics = item.getPaint().getFontMetrics();
            float fontOffset = (fontMetrics.bottom - fontMetrics.top);
            // Icon height plus drawable padding plus the font's line height; for example 72 + 0 +
            // 40 = 112.
            float contentHeight = drawable.getBounds().height() + item.getCompoundDrawablePadding() + (fontOffset);

            int top = (int) (item.getHeight() - contentHeight);
            // With a 150px button and 112 of content, top padding becomes 38 and bottom 0, pushing
            // the block to the bottom; the translate of (112 - 150) / 2 = -19 then lifts it so it
            // ends up centred.
            item.setPadding(item.getPaddingLeft(), top, item.getPaddingRight(), 0);
            canvas.translate(0, (contentHeight - item.getHeight()) / 2.0f);
        }
    }

    private void setNavigationIcon(RadioButton item, Drawable normal, Drawable active) {
        int size = BRUtils.dp2px(24);

        StateListDrawable drawable = new StateListDrawable();
        // Fixed 24dp bounds are needed because setCompoundDrawables uses the drawable's own bounds
        // instead of its intrinsic size.
        drawable.setBounds(0, 0, size, size);
        drawable.addState(new int[]{-android.R.attr.state_checked}, normal);
        drawable.addState(new int[]{android.R.attr.state_checked}, active);

        item.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        View button = radioGroup.findViewById(checkedId);
        // RadioGroup gives children without an id a generated one, so checkedId finds the button;
        // a missing tag becomes the text "null".
        String url = String.valueOf(button.getTag());

        String serverId = BRUtils.isNotEmpty(WeltaNiaData.getSdkRole()) ? WeltaNiaData.getSdkRole().getServerId() : "";
        String roleId = BRUtils.isNotEmpty(WeltaNiaData.getSdkRole()) ? WeltaNiaData.getSdkRole().getRoleId() : "";

        // The URL is expected to already have a query string, since the ids are joined with '&':
        // page?a=1 becomes page?a=1&cpServerId=7&cpRoleId=42, with both ids empty when there is no
        // role.
        webView.loadUrl(String.format("%s&cpServerId=%s&cpRoleId=%s", url, serverId, roleId));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the web view while the dialog is visible and pauses it in onStop.
        webView.onResume();
        BRLogger.d("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        webView.onPause();
        BRLogger.d("");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Releases the web view when the dialog is dismissed; later show calls reuse the same
        // instance.
        webView.onDestroy();
        BRLogger.d("");
    }
}
