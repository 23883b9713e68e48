/*
 * Checks the trumpet list's user actions. Adding the first trumpet to an empty account shows its
 * enter button. Renaming a row or adding a trumpet each stop the automatic enter, so no check is
 * sent after 16 s. The add form refuses an empty or invalid name, and entering a row logs in as
 * that trumpet.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltania.android.R;

import org.junit.Test;

public class TrumpetEditTest extends TrumpetLogin {

    @Test
    public void userActionsStopAutoEnterAndNamesAreChecked() throws Exception {
        // account registers the name first, so that a trumpet can be added by its user token.
        addTrumpet(account("amy").userToken, "bee");
        ready("amy");
        // An account with no trumpets yet: the one it adds shows with its enter button.
        ready("cat").trumpets.clear();
        submit("cat");
        BRUITrumpets empty = waitDialog(BRUITrumpets.class);
        waitFor(() -> str(R.string.weltania_trumpets_empty).equals(text(empty, R.id.brLoading)));
        click(empty, R.id.brSubjoin);
        type(empty, R.id.brTrumpet, "新号One");
        click(empty, R.id.brSubmit);
        waitFor(() -> empty.findViewById(R.id.brTptEnter) != null && empty.findViewById(R.id.brTptEnter).isShown());
        // Switch to amy.
        click(empty, R.id.brSwitch);
        fill(waitDialog(BRUILogin.class), "amy");
        waitFor(() -> latestDialog() != empty && latestDialog().findViewById(R.id.brTptEnter) != null);
        BRUITrumpets dialog = (BRUITrumpets) latestDialog();
        ListView list = dialog.findViewById(R.id.brTrumpets);
        waitFor(() -> list.getChildCount() == 2);
        // Rename the second one while the first counts down.
        View row = list.getChildAt(1);
        row.findViewById(R.id.brTptWrite).performClick();
        ((TextView) row.findViewById(R.id.brTptInput)).setText("阿蜂");
        row.findViewById(R.id.brTptSubmit).performClick();
        waitFor(() -> "阿蜂".equals(((TextView) row.findViewById(R.id.brTptName)).getText().toString()));
        assertEquals("阿蜂", server.findAccount("amy").trumpets.get(1).remark);
        // 16 s passes the 15 s automatic enter, yet no check is sent because the rename stopped
        // it.
        advance(16_000);
        assertTrue(server.received("/trumpet/check").isEmpty());

        click(dialog, R.id.brSubjoin);
        click(dialog, R.id.brSubmit);
        assertEquals("请输入小号名称", lastToast());
        type(dialog, R.id.brTrumpet, "a b!");
        click(dialog, R.id.brSubmit);
        assertEquals("小号名称只能包含中文、字母和数字", lastToast());
        type(dialog, R.id.brTrumpet, "小号3");
        click(dialog, R.id.brSubmit);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(3, server.received("/trumpet/add").size()); // bee, 新号One, 小号3
        // text finds the first name view, so the newly added trumpet is listed first.
        assertEquals("小号3", text(dialog, R.id.brTptName));
        advance(16_000);
        assertTrue(server.received("/trumpet/check").isEmpty());

        // With the new trumpet first, row 2 is the one renamed earlier, which is the server's
        // second trumpet.
        list.getChildAt(2).findViewById(R.id.brTptEnter).performClick();
        String bee = server.findAccount("amy").trumpets.get(1).trumpetToken;
        waitFor(() -> game.callbacks.contains("login: true uid=" + bee));
    }
}
