/*
 * Confirm dialog announcing an update, whose positive button opens the update address from the
 * init result in the browser.
 */
package com.weltania.android.ui;

import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.utils.BRUtils;

public class BRUIUpdate extends BRUIConfirm {
    public BRUIUpdate() {
        super(R.string.weltania_update_title);//更新提示
        setMessage(getString(R.string.weltania_update_message));
        setCanceledOnTouchOutside(false);//触摸方式关闭
        // A forced update leaves no way to close it by back key or outside touch.
        setCancelable(!WeltaNiaData.getInitResult().forceUpdate());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onPositive(R.string.weltania_update_text, dialog -> BRUtils.openBrowser(WeltaNiaData.getInitResult().updateApk()));
    }
}
