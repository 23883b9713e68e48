package com.weltania.android.ui;

import com.weltania.android.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Helpers: a login through the form, without GameTest.login()'s shortcuts. */
abstract class TrumpetLogin extends LoginStepsTest {

    /** Registers name (password "pw1234") and gives back its server account to adjust. */
    accountserver.AccountServer.Account account(String name) throws Exception {
        register(name, "pw1234");
        return server.findAccount(name);
    }

    /** Adds a trumpet to the account of userToken on the server directly. */
    void addTrumpet(String userToken, String remark) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/trumpet/add")
                .post(new FormBody.Builder().add("userToken", userToken).add("remark", remark).build()).build()).execute().close();
    }

    /** Starts the game and submits name through the login form. */
    void submit(String name) {
        fill(openLogin(), name);
    }

    /** Submits name through the shown login form. */
    void fill(BRUILogin login, String name) {
        type(login, R.id.brAccount, name);
        type(login, R.id.brPassword, "pw1234");
        check(login);
        click(login, R.id.brSubmit);
    }

    /** Logs a new account with real name and phone in, up to the loaded trumpet list. */
    BRUITrumpets trumpets(String name) throws Exception {
        ready(name);
        submit(name);
        BRUITrumpets dialog = waitDialog(BRUITrumpets.class);
        waitFor(() -> dialog.findViewById(R.id.brTptEnter) != null);
        return dialog;
    }

    /** Registers name with real name and phone, so that its login goes to the trumpet list. */
    accountserver.AccountServer.Account ready(String name) throws Exception {
        accountserver.AccountServer.Account a = account(name);
        a.identify = "110101199003077777";
        a.phone = "13800000000";
        return a;
    }
}
