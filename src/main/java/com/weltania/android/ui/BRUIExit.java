/*
 * An exit confirmation built on BRUIConfirm. The negative button reports success to the channel's
 * onExit; the positive button, Back and outside touches cancel the dialog, and onCancel reports a
 * cancel state to onExit.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;

import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaCore;

public class BRUIExit extends BRUIConfirm {

    public BRUIExit() {
        super(R.string.weltania_exit_game);

        onNegative(R.string.weltania_exit_define, confirm -> WeltaNiaCore.getChannel().onExit(WeltaNiaState.success("")))
                .onPositive(R.string.weltania_exit_cancel, confirm -> cancel());

        setMessage(getString(R.string.weltania_exit_message));
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        WeltaNiaCore.getChannel().onExit(WeltaNiaState.cancel(""));
    }
}
