/*
 * Central singleton of the SDK. setContext runs once in the main process: it loads the config
 * assets, registers the lifecycle callbacks and picks the channel platform by reflection. Each
 * request method (onInit, onLogin, onUpRole, onPay, onLogout, onExit) checks state and hands the
 * work to a dialog or to the channel on the main thread. The matching End method logs the result
 * and passes it to every registered BREventListener on the main thread. The floating view is shown
 * or hidden from activity callbacks and from login or logout results, and the flag in WeltaNiaData
 * stops repeated toggles.
 */
package com.weltania.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.brplug.brgame.BRNative;
import com.brplug.oaid.MdidSdkCore;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.data.BRConstant;
import com.weltania.android.event.BREventListener;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.BROAIDListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.platform.WeltaNiaPlatform;
import com.weltania.android.providers.ProviderAction;
import com.weltania.android.providers.ProviderManager;
import com.weltania.android.ui.BRUIConfirm;
import com.weltania.android.ui.BRUIInitialize;
import com.weltania.android.ui.BRUILogout;
import com.weltania.android.ui.BRUIPayment;
import com.weltania.android.ui.BRUIPermission;
import com.weltania.android.ui.BRUISplash;
import com.weltania.android.ui.BRUIUpRole;
import com.weltania.android.ui.BRUIUpdate;
import com.weltania.android.utils.BRCrash;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRSQLite;
import com.weltania.android.utils.BRShared;
import com.weltania.android.utils.BRUtils;
import com.bun.miitmdid.interfaces.IdSupplier;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeltaNiaCore {
    /**
     * Created eagerly, so the constructor adds onLifecycle to BRLifecycle when the class loads.
     * That happens before setContext registers BRLifecycle with the application.
     */
    private static WeltaNiaCore instance = new WeltaNiaCore();
    /**
     * Every activity callback, plus feedInit, feedActive and feedPurchase, goes through this
     * provider.
     */
    private ProviderAction provider = new ProviderManager();
    /**
     * Stays null until setContext (via loadChannel) or setChannel assigns it. The calls to
     * getChannel() in onFloating, showProtocol, onLogin and onExit depend on that having happened.
     */
    private WeltaNiaPlatform channel;
    private Application application;
    /**
     * A copy-on-write list lets the End methods loop over a snapshot while listeners are added or
     * removed during dispatch.
     */
    private List<BREventListener> listeners = new CopyOnWriteArrayList<>();

    private final BRLifecycleListener onLifecycle = new BRLifecycle.SampleLifecycle() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // setContext returns early once the application is set, so calling it on every
            // activity creation only matters if nothing initialized the SDK earlier.
            setContext(activity.getApplication());
            // The float is shown only for a logged-in user; onFloating itself ignores a state that
            // is already applied.
            if (WeltaNiaData.isLogged()) {
                onFloating(activity, true);
            }
            getProvider().onCreate(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (WeltaNiaData.isLogged()) {
                onFloating(activity, true);
            }
            BRUtils.setKeepScreen(true);
            // Each resume posts the splash call with a null runnable after 100 ms.
            onSplash(null);
            getProvider().onResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (WeltaNiaData.isLogged()) {
                onFloating(activity, false);
            }
            getProvider().onPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (WeltaNiaData.isLogged()) {
                onFloating(activity, false);
            }
            getProvider().onStop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only onActivityStarted and onActivityDestroyed call the SampleLifecycle parent; the
            // other overrides replace its behavior completely.
            super.onActivityStarted(activity);
            getProvider().onStart(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            getProvider().onDestroy(activity);
        }
    };

    /**
     * The constructor is private, so the single eager instance is the only one.
     */
    private WeltaNiaCore() {
        BRLifecycle.getInstance().addOnLifecycleListener(onLifecycle);
    }

    public static WeltaNiaCore getInstance() {
        return instance;
    }

    /**
     * A null app falls back to BRUtils.invokeApp(). If the call comes from a non-main process,
     * nothing is stored and a later call can still initialize. Example: the first call succeeds,
     * and a second call only logs "Repeat initialization".
     */
    static void setContext(Application app) {
        if (BRUtils.isNotEmpty(getContext())) {
            BRLogger.d("Repeat initialization");
            return;
        } else if (BRUtils.isEmpty(app)) {
            app = BRUtils.invokeApp();
            if (BRUtils.isEmpty(app)) {
                BRLogger.d("Failed to reflect Context");
                return;
            }
        }
        if (!BRUtils.isMainProcess(app)) {
            BRLogger.d("Disable non-main process initialization");
            return;
        }
        // The application is stored only after the main-process check. In other processes
        // getContext() stays null and the rest of the setup is skipped.
        getInstance().application = app;
        WeltaNiaData.getInstance().setSdkSign(BRUtils.readAssetsString(BRConstant.signJson));
        WeltaNiaData.getInstance().setSdkConfig(BRUtils.readAssetsString(BRConstant.configJson));
        // This registration is what makes onLifecycle receive real activity events.
        app.registerActivityLifecycleCallbacks(BRLifecycle.getInstance());
        BRCrash.getInstance().setPath(BRConstant.Api.crashCommit);
        // The stored user phone is handed to the native layer, with "" when none is saved.
        BRNative.set(WeltaNiaData.getUserPhone(""));
        BRLogger.d("v%s", BRConstant.versionName);
        // The channel file is read before loadChannel, which takes the plugin class name from
        // WeltaNiaData.getChannel().
        WeltaNiaData.getInstance().setSdkChannel(BRUtils.readAssetsString(BRConstant.channelJson));
        // The channel is assigned before feedInit, so provider setup already sees a non-null
        // channel.
        setChannel(loadChannel());
        loadStethoReflectPlugin(app);
        getInstance().getProvider().feedInit(app);
    }

    // Debug builds only: loads Stetho from an assets dex and adds its interceptor to the shared OkHttp client
    private static void loadStethoReflectPlugin(Application app) {
        try {
            if (!WeltaNiaData.isDebug()) {
                return;
            }
            String name = "brplug-stetho-core.dex";
            // The dex is placed in the app's private "brgame" directory. The optimized directory
            // and library path given to DexClassLoader are both null.
            File dexOutDir = app.getDir("brgame", Context.MODE_PRIVATE);
            File dexFile = new File(dexOutDir, name);
            BRUtils.copyAssetsFile(app, dexFile);
            DexClassLoader classLoader = new DexClassLoader(dexFile.getAbsolutePath(), null, null, app.getClassLoader());
            Class<?> clazz = classLoader.loadClass("com.brplug.facebook.stetho.Stetho");
            Method initialize = clazz.getMethod("initializeWithDefaults", Context.class);
            // initializeWithDefaults is static, so it is invoked with a null receiver.
            initialize.invoke(null, app);
            BRLogger.d("Load facebook stetho success");
            Class<?> interceptor = classLoader.loadClass("com.brplug.facebook.stetho.okhttp3.StethoInterceptor");
            // A new client is built from the shared one with the Stetho network interceptor added,
            // then stored back through setOkHttp.
            OkHttpClient.Builder builder = BRUtils.getOkHttp().newBuilder();
            builder.addNetworkInterceptor((Interceptor) interceptor.newInstance());
            BRUtils.setOkHttp(builder.build());
            BRLogger.d("Load facebook stetho interceptor success");
        } catch (Throwable e) {
            BRLogger.w(e, "Load facebook failed");
        }
    }

    /**
     * Any failure, including a missing class or one that is not a WeltaNiaPlatform, falls back to the
     * base platform, so the channel is non-null after setContext.
     */
    private static WeltaNiaPlatform loadChannel() {
        WeltaNiaPlatform weltaNiaPlatform;
        try {
            String name = WeltaNiaData.getChannel();
            Class<?> clazz = Class.forName(name);
            // newInstance needs an accessible no-argument constructor. A missing one, or a
            // ClassCastException for a class that is not a WeltaNiaPlatform, lands in the catch.
            weltaNiaPlatform = (WeltaNiaPlatform) clazz.newInstance();
            BRLogger.d("Plugin: %s", name);
        } catch (Throwable e) {
            BRLogger.e(e, "No third-party plugins found");
            weltaNiaPlatform = new WeltaNiaPlatform();
        }
        return weltaNiaPlatform;
    }

    static void setOnEvent(BREventListener listener) {
        // Duplicates are checked with equals, so the same listener is never added twice and never
        // notified twice per event.
        if (!getInstance().listeners.contains(listener)) {
            getInstance().listeners.add(listener);
        }
    }

    static void removeEvent(BREventListener listener) {
        // Removing a listener that was never added does nothing.
        getInstance().listeners.remove(listener);
    }

    public static void setChannel(WeltaNiaPlatform platform) {
        getInstance().channel = platform;
    }

    public static Application getContext() {
        return getInstance().application;
    }

    public static WeltaNiaPlatform getChannel() {
        return getInstance().channel;
    }

    public ProviderAction getProvider() {
        return provider;
    }

    /**
     * The runnable, or null, is passed to BRUISplash.onShow on the main thread 100 ms later.
     */
    private void onSplash(Runnable runnable) {
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                BRUISplash.onShow(runnable);
            }
        }, 100);
    }

    public void onFloating(final Activity activity, final boolean show) {
        // Compares against the shared flag instead of asking the channel. Example: pause and stop
        // both request false, and the stop call only logs "Repeat false".
        if (show == WeltaNiaData.getFloatShowing()) {
            BRLogger.d("[onFloating] Repeat %s", String.valueOf(show));
            return;
        }
        BRLogger.d("[onFloating] %s", String.valueOf(show));
        // The flag is updated before the work is posted, so a second identical call made before
        // doFloating runs is also skipped.
        WeltaNiaData.getInstance().setFloatShowing(show);
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // activity is null when the call comes from onLoginEnd or onLogoutEnd; the channel
                // receives that null.
                getChannel().doFloating(activity, show);
            }
        });
    }

    void showProtocol() {
        onSplash(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // Called before Application-level init, the context may still be missing, so it is
                // resolved here inside the splash callback.
                if (BRUtils.isEmpty(getContext())) {
                    setContext(BRUtils.invokeApp());
                }
                if (BRShared.getInstance().isAgreeProtocol()) {
                    // If the protocol was already accepted, the channel is skipped and listeners
                    // get success with an empty message straight away.
                    onProtocolEnd(WeltaNiaState.success(""));
                } else {
                    getChannel().onProtocol();
                }
            }
        });
    }

    public void onProtocolEnd(final WeltaNiaState state) {
        BRLogger.d("[onProtocolEnd] (%s)", state.getCode());
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : listeners) {
                    listener.onProtocolEnd(state);
                }
            }
        });
    }

    void onInit() {
        onSplash(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // The active event is sent with the current top activity before any check, even
                // when the app id or key later turn out to be missing.
                getProvider().feedActive(BRLifecycle.getTopActivity());
                if (BRUtils.isEmpty(getContext())) {
                    setContext(BRUtils.invokeApp());
                }
                // If either value is empty, the only button on the error dialog exits the app, so
                // initialization cannot continue.
                if (BRUtils.isEmpty(WeltaNiaData.getAppId()) || BRUtils.isEmpty(WeltaNiaData.getAppKey())) {
                    BRUIConfirm.error(getContext().getString(R.string.weltania_params_empty))
                            .onPositive(R.string.weltania_close_text, customHolder -> BRUtils.exitApp())
                            .onShow();
                } else {
                    new BRUIInitialize().onShow();
                }
            }
        });
    }

    public void onInitEnd(final WeltaNiaState state) {
        BRLogger.d("[onInitEnd] (%s)", state.getCode());
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : listeners) {
                    listener.onInitFinished(state);
                }
            }
        });
    }

    void onLogin(final boolean autoLogin) {
        // Until the init result exists, the call reschedules itself every 500 ms with the same
        // autoLogin value, with no limit on retries.
        if (BRUtils.isEmpty(WeltaNiaData.getInitResult())) {
            BRUtils.mainThread(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    onLogin(autoLogin);
                }
            }, 500);
            return;
        }
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // With an update pending, doLogin waits until the update dialog is dismissed.
                if (WeltaNiaData.getInitResult().hasUpdate()) {
                    new BRUIUpdate() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            super.onDismiss(dialogInterface);
                            getChannel().doLogin(autoLogin);
                        } //不更新也能继续
                    }.onShow();
                } else {
                    getChannel().doLogin(autoLogin);
                }
            }
        });
    }

    public void onLoginEnd(final WeltaNiaState state, final WeltaNiaUser login) {
        BRLogger.d("[onLoginEnd] (%s) %s", state.getCode(), BRJson.toJson(login));
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // Listeners are notified before the float changes. The float is then set to match
                // WeltaNiaData.isLogged(), with no activity, and only on success.
                for (BREventListener listener : listeners) {
                    listener.onLoginFinished(state, login);
                }
                if (state.getCode() == WeltaNiaState.Code.success) {
                    onFloating(null, WeltaNiaData.isLogged());
                }
            }
        });
    }

    void onUpRole(final WeltaNiaRole role) {
        if (!WeltaNiaData.isLogged()) {
            BRUtils.shortToast(getContext().getString(R.string.weltania_not_login));
            return;
        }
        // A role is rejected when either id is empty or the literal "0". Example: serverId "0"
        // with roleId "123" shows the long toast and opens no dialog.
        if (TextUtils.isEmpty(role.getServerId()) || TextUtils.isEmpty(role.getRoleId()) ||
                TextUtils.equals(role.getServerId(), "0") || TextUtils.equals(role.getRoleId(), "0")) {
            BRUtils.longToast(getContext().getString(R.string.weltania_role_invalid));
            return;
        }
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                new BRUIUpRole(role).onShow();
            }
        });
    }

    public void onUpRoleEnd(final WeltaNiaState state, final WeltaNiaRole role) {
        BRLogger.d("[onUpRoleEnd] (%s) %s", state.getCode(), BRJson.toJson(role));
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : listeners) {
                    listener.onUpRoleFinished(state, role);
                }
            }
        });
    }

    void onPay(final WeltaNiaPay pay) {
        // Only the login state is checked here; the pay fields are not validated before
        // BRUIPayment opens.
        if (!WeltaNiaData.isLogged()) {
            BRUtils.shortToast(getContext().getString(R.string.weltania_not_login));
            return;
        }
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                new BRUIPayment(pay).onShow();
            }
        });
    }

    public void onPayEnd(final WeltaNiaState state, final WeltaNiaPay pay) {
        BRLogger.d("[onPayEnd] (%s) %s", state.getCode(), BRJson.toJson(pay));
        // On success the purchase is reported on the calling thread before listeners are notified.
        // The account comes from the most recent SQLite record, or "" when none exists.
        if (state.isSuccess()) {
            String account = "";
            BRSQLite.Account db = BRSQLite.lastRecent();
            if (db != null) {
                account = db.account;
            }
            // The price must be a whole-number string. Example: "6" is reported as 6, while "6.00"
            // throws NumberFormatException before the listeners run.
            getProvider().feedPurchase(true, Integer.parseInt(pay.getProductPrice()),
                    account, pay.getOrderNum(), pay.getProductName());
        }
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : listeners) {
                    listener.onPayFinished(state, pay);
                }
            }
        });
    }

    void onLogout() {
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                new BRUILogout().onShow();
            }
        });
    }

    public void onLogoutEnd(final WeltaNiaState state) {
        BRLogger.d("[onLogoutEnd] (%s)", state.getCode());
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : listeners) {
                    listener.onLogoutFinished(state);
                }
                // After a successful logout, isLogged() decides whether the float is shown or
                // hidden, in the same way as after login.
                if (state.getCode() == WeltaNiaState.Code.success) {
                    onFloating(null, WeltaNiaData.isLogged());
                }
            }
        });
    }

    void onExit() {
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                getChannel().onExit();
            }
        });
    }

    public void onExitEnd(final WeltaNiaState state) {
        BRLogger.d("[onExitEnd] (%s)", state.getCode());
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                for (BREventListener listener : listeners) {
                    listener.onExitFinished(state);
                }
                // Listeners hear the exit result first; the app is closed only on success.
                if (state.getCode() == WeltaNiaState.Code.success) {
                    BRUtils.exitApp();
                }
            }
        });
    }

    public void onPermission(BRUIPermission.Permission[] permissions, BRValueListener<BRUIPermission.Permission[]> listener
            , boolean autoReturn) {
        // The context is resolved first, so a permission request works even before SDK
        // initialization.
        if (BRUtils.isEmpty(getContext())) {
            setContext(BRUtils.invokeApp());
        }
        BRUIPermission.request(permissions, listener, autoReturn);
    }

    // "loading" marks a request in flight; callers poll every 500 ms until the OAID is known
    synchronized void getOAID(final BROAIDListener listener) {
        if (TextUtils.equals(WeltaNiaData.getDeviceOAID(), "loading")) {
            BRUtils.mainThread(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    getOAID(listener);
                }
            }, 500);
        } else if (BRUtils.isNotEmpty(WeltaNiaData.getDeviceOAID())) {
            // A null listener leaves the OAID cached for later callers without delivering it.
            if (BRUtils.isNotEmpty(listener)) {
                listener.onFinished(WeltaNiaData.getDeviceOAID());
            }
        } else {
            // Setting "loading" before the query makes calls that arrive during the query wait
            // instead of starting their own.
            WeltaNiaData.getInstance().setDeviceOAID("loading");
            MdidSdkCore.InitSdk25(application, true, (boolean isSupport, IdSupplier supplier) -> {
                String oaid;
                if (BRUtils.isEmpty(supplier.getOAID())) {
                    // An empty result is stored as "unknown". That value is non-empty, so later
                    // calls deliver it and never query again.
                    oaid = "unknown";
                } else {
                    oaid = supplier.getOAID();
                }
                WeltaNiaData.getInstance().setDeviceOAID(oaid);
                BRLogger.d("[getOAIDEnd] %s", oaid);
                // Calling itself again after storing the value goes down the non-empty branch,
                // which delivers the OAID to the original listener.
                getOAID(listener);
            });
        }
    }

    WeltaNiaData getSdkData() {
        return WeltaNiaData.getInstance();
    }

    void onConfiguration(Configuration newConfig) {
        // Configuration changes are passed only to BRLifecycle.
        BRLifecycle.getInstance().onConfiguration(newConfig);
    }
}
