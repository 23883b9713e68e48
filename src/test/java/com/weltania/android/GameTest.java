package com.weltania.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import accountserver.AccountServer;

import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.ui.BRUILogin;
import com.weltania.android.ui.BRUIProtocol;
import com.weltania.example.ExampleApplication;
import com.weltania.example.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Test helper: the example game as the host starts it, against the account server stand-in on
 * this machine. Each test class runs in a JVM of its own (surefire reuseForks=false), because the
 * SDK keeps process-wide singletons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public abstract class GameTest {
    protected AccountServer server;
    protected GameActivity game;

    @Before
    public void startServer() throws Exception {
        if (System.getenv("WELTANIA_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        server = AccountServer.start(0);
        String url = "http://127.0.0.1:" + server.getPort();
        WeltaNiaData.getInstance().setSdkConfig("{\"UserPhone\":\"" + url + "\",\"UserApi\":\"" + url
                + "\",\"PayPhone\":\"" + url + "\",\"SDKWebHost\":\"" + url + "\"}");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the game activity, which starts the channel SDK. */
    protected GameActivity startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        return game;
    }

    /** Starts the game, agrees to the protocol and waits for the host's init callback. */
    protected GameActivity startAndInit() {
        startGame();
        click(waitDialog(BRUIProtocol.class), R.id.brPositive);
        waitFor(() -> game.callbacks.contains("init: true"));
        return game;
    }

    /**
     * Logs name in through the login dialog: the account exists on the server already, has its
     * real name and phone, and its first trumpet is entered. Waits for the host's login callback.
     */
    protected void login(String name, String password) throws Exception {
        register(name, password);
        AccountServer.Account account = server.findAccount(name);
        account.realName = "张三";
        account.identify = "110101199003077777";
        account.phone = "13800000000";
        startAndInit();
        game.sdk.login();
        Dialog login = waitDialog(BRUILogin.class);
        type(login, R.id.brAccount, name);
        type(login, R.id.brPassword, password);
        ((CheckBox) login.findViewById(R.id.brProtocol)).setChecked(true);
        click(login, R.id.brSubmit);
        waitFor(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.brTptEnter) != null);
        click(latestDialog(), R.id.brTptEnter);
        waitFor(() -> game.callbacks.stream().anyMatch(c -> c.startsWith("login: true")));
    }

    /**
     * Runs the main looper in step with the clock until the condition holds (30 s of real time at
     * most: a busy machine may be slow).
     */
    protected void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            advance(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the latest dialog is a showing instance of type. */
    protected <T extends Dialog> T waitDialog(Class<T> type) {
        waitFor(() -> type.isInstance(latestDialog()) && latestDialog().isShowing());
        return type.cast(latestDialog());
    }

    protected static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        assertTrue("no clickable view " + id, view != null && view.isShown());
        view.performClick();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The SDK's toasts carry their text in a view of their own. */
    protected static String lastToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Registers an account on the server directly, as another device would. */
    protected void register(String name, String password) throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/reg/user_name";
        FormBody form = new FormBody.Builder().add("userName", name).add("userTemp", password).build();
        new OkHttpClient().newCall(new Request.Builder().url(url).post(form).build()).execute().close();
    }
}
