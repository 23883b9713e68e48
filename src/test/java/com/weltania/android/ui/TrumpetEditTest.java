package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltania.android.R;

import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class TrumpetEditTest extends TrumpetLogin {

    @Test
    public void userActionsStopAutoEnterAndNamesAreChecked() throws Exception {
        String token = account("amy").userToken;
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/trumpet/add")
                .post(new FormBody.Builder().add("userToken", token).add("remark", "bee").build()).build()).execute().close();
        BRUITrumpets dialog = trumpets("amy");
        ListView list = dialog.findViewById(R.id.brTrumpets);
        waitFor(() -> list.getChildCount() == 2);
        // Rename the second one while the first counts down.
        View row = list.getChildAt(1);
        row.findViewById(R.id.brTptWrite).performClick();
        ((TextView) row.findViewById(R.id.brTptInput)).setText("阿蜂");
        row.findViewById(R.id.brTptSubmit).performClick();
        waitFor(() -> "阿蜂".equals(((TextView) row.findViewById(R.id.brTptName)).getText().toString()));
        assertEquals("阿蜂", server.findAccount("amy").trumpets.get(1).remark);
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
        assertEquals(2, server.received("/trumpet/add").size());
        assertEquals("小号3", text(dialog, R.id.brTptName));
        advance(16_000);
        assertTrue(server.received("/trumpet/check").isEmpty());

        list.getChildAt(2).findViewById(R.id.brTptEnter).performClick();
        String bee = server.findAccount("amy").trumpets.get(1).trumpetToken;
        waitFor(() -> game.callbacks.contains("login: true uid=" + bee));
    }
}
