package com.weltania.android.ui;

import com.weltania.android.R;

/** Helpers: a login through the form, without GameTest.login()'s shortcuts. */
abstract class TrumpetLogin extends LoginStepsTest {

    /** Registers name (password "pw1234") and gives back its server account to adjust. */
    accountserver.AccountServer.Account account(String name) throws Exception {
        register(name, "pw1234");
        return server.findAccount(name);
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
