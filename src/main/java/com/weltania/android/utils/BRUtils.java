/*
 * Shared helpers for the SDK: main-thread dispatch, empty checks and text formatting, screen
 * units, small UI actions, access to the application and its activities, asset and APK reading,
 * and HTTP. Most helpers reach Android through getContext, which prefers the SDK's context and
 * falls back to the running application found by reflection. Requests go from httpGet or httpPost
 * into httpRequest. It asks the listener whether to proceed, merges and signs the fields with
 * signFields, and queues the call on the shared OkHttp client, whose answer the listener handles.
 */
package com.weltania.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.weltania.android.core.BRLifecycle;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.event.BRHttpListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;

public class BRUtils {

    /**
     * A Runnable whose failure goes to onFailure instead of the thread.
     */
    public abstract static class Worker implements Runnable {

        /**
         * Being final, run cannot be overridden to skip the catch. Any Throwable from onRunning,
         * Errors included, goes to onFailure instead of ending the thread.
         */
        @Override
        public final void run() {
            try {
                onRunning();
            } catch (Throwable e) {
                onFailure(e);
            }
        }

        protected abstract void onRunning() throws Throwable;

        /**
         * By default a failure is only logged; override to react to it.
         */
        protected void onFailure(Throwable e) {
            BRLogger.e(e, "Worker failed");
        }
    }

    //Threads--------------------------------------------------------------------------------------

    public static boolean isMainThread() {
        // myLooper is null on a thread without a looper, so such a thread counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void mainThread(Worker worker) {
        if (isMainThread()) {
            // On the main thread the worker runs inside the caller's call, before mainThread
            // returns; from other threads it runs later.
            worker.run();
        } else {
            new Handler(Looper.getMainLooper()).post(worker);
        }
    }

    public static void mainThread(Worker worker, long delayMs) {
        // Always posts, even from the main thread, so the worker runs no sooner than delayMs
        // later.
        new Handler(Looper.getMainLooper()).postDelayed(worker, delayMs);
    }

    //Values---------------------------------------------------------------------------------------

    /**
     * Null, empty text, an empty collection, map or array.
     */
    public static boolean isEmpty(Object value) {
        // Any other object counts as not empty, including zero and whitespace-only text: " "
        // returns false.
        if (value == null) {
            return true;
        } else if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        } else if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        } else if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        } else if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static String fmtNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * Joins a base address and a path with one "/"; an absolute uri is returned as it is.
     */
    public static String fmtUrl(String base, String uri) {
        base = fmtNull(base);
        uri = fmtNull(uri);
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return uri;
        } else if (uri.isEmpty()) {
            return base;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (uri.startsWith("/") ? uri : "/" + uri);
    }

    /**
     * A message for the user from an exception.
     */
    public static String fmtError(Throwable e) {
        // Checks run in order, so a SocketTimeoutException gets the timeout message before the
        // IOException check. An unrecognised exception gives its own message, or else a fixed text
        // with its class's simple name.
        if (e == null) {
            return "未知错误";
        } else if (e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof NoRouteToHostException) {
            return "网络连接失败，请检查网络后重试";
        } else if (e instanceof SocketTimeoutException || "timeout".equals(e.getMessage())) {
            return "网络连接超时，请稍后重试";
        } else if (e instanceof SSLException) {
            return "网络安全连接失败，请稍后重试";
        } else if (e instanceof JSONException) {
            return "数据解析失败，请稍后重试";
        } else if (e instanceof IOException && "Canceled".equals(e.getMessage())) {
            return "请求已取消";
        } else if (isNotEmpty(e.getMessage())) {
            return e.getMessage();
        }
        return "未知错误(" + e.getClass().getSimpleName() + ")";
    }

    public static String randStr(int length) {
        final String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        // Each character is drawn at random from 36 lower-case letters and digits; a length of 0
        // gives "".
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String getLongMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(fmtNull(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF keeps negative bytes from printing as a long "ffffff.." run.
                // Each byte gives exactly two digits, so 16 bytes make 32.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (Throwable e) {
            // Any digest failure becomes an unchecked exception, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    //Screen---------------------------------------------------------------------------------------

    private static DisplayMetrics getMetrics() {
        Context context = getContext();
        // Before any context exists, the system resources supply the default display's metrics.
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: at density 1.5,
        // 3dp is 4.5 and gives 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getMetrics()) + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getMetrics()) + 0.5f);
    }

    public static int getScreenW() {
        return getMetrics().widthPixels;
    }

    public static int getScreenH() {
        return getMetrics().heightPixels;
    }

    public static boolean isPortrait() {
        // A square screen counts as landscape.
        return getScreenH() > getScreenW();
    }

    //UI-------------------------------------------------------------------------------------------

    public static void shortToast(String message) {
        BRToast.bottomShort(message);
    }

    public static void longToast(String message) {
        BRToast.bottomLong(message);
    }

    public static void setOnClick(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard to show; the request is a toggle, so its effect depends on the
        // keyboard's current state.
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void setClipboard(String text) {
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Opens the address in the browser from the top activity, or from the application as a new task.
     */
    public static void openBrowser(String url) {
        if (isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Context context = getTopActivity();
            // Without an activity the intent starts from a non-activity context, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context == null) {
                context = getContext();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            // A failure such as no app able to open the address is logged and otherwise ignored.
            BRLogger.e(e, "Open browser failed: %s", url);
        }
    }

    public static void setKeepScreen(boolean keep) {
        Activity activity = getTopActivity();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (keep) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * BRLifecycle's exceptions become null here, so callers only need a null check.
     */
    private static Activity getTopActivity() {
        try {
            return BRLifecycle.getTopActivity();
        } catch (Throwable e) {
            BRLogger.w(e, "No top activity");
            return null;
        }
    }

    //Application----------------------------------------------------------------------------------

    /**
     * The SDK's context, or the running application before the SDK has one.
     */
    static Context getContext() {
        Context context = WeltaNiaCore.getContext();
        // Reflection is the fallback, so the result can still be null when both sources fail.
        return context != null ? context : invokeApp();
    }

    public static Application invokeApp() {
        try {
            Class<?> thread = Class.forName("android.app.ActivityThread");
            // ActivityThread.currentApplication is not public API and is reached by reflection;
            // any failure returns null.
            return (Application) thread.getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            BRLogger.w(e, "Failed to reflect Application");
            return null;
        }
    }

    /**
     * The resumed activity among those the process's ActivityThread holds, or null.
     */
    public static Activity invokeActivity() {
        try {
            Class<?> thread = Class.forName("android.app.ActivityThread");
            Object current = thread.getMethod("currentActivityThread").invoke(null);
            Field field = thread.getDeclaredField("mActivities");
            field.setAccessible(true);
            // The first record that is not paused wins, so when several are resumed the map's
            // iteration order decides.
            for (Object record : ((Map<?, ?>) field.get(current)).values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    Field activity = record.getClass().getDeclaredField("activity");
                    activity.setAccessible(true);
                    return (Activity) activity.get(record);
                }
            }
        } catch (Throwable e) {
            BRLogger.w(e, "Failed to reflect Activity");
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String name = null;
        // From Android P the name comes from the public API. Earlier, or when that name is empty,
        // the running processes are scanned for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (isEmpty(name)) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null && manager.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        // A process whose name cannot be found is taken as the main one.
        return isEmpty(name) || TextUtils.equals(name, context.getPackageName());
    }

    public static String getAppName() {
        Context context = getContext();
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * Ends every activity and then the process.
     */
    public static void exitApp() {
        // The activities are cleared first, and then the process is killed.
        BRLifecycle.getInstance().clearActivities();
        Process.killProcess(Process.myPid());
    }

    /**
     * The SDK's own folder inside the application's files.
     */
    public static File getWorkspace() {
        // The folder is not created here, so a caller must create it before writing into it.
        return new File(getContext().getFilesDir(), "weltania");
    }

    /**
     * The asset's text, or "" when it is missing.
     */
    public static String readAssetsString(String name) {
        try (InputStream in = getContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            BRLogger.d("No assets %s: %s", name, e.getMessage());
            return "";
        }
    }

    /**
     * Copies the asset with the file's name into the file.
     */
    public static void copyAssetsFile(Context context, File file) throws IOException {
        // The asset is looked up by the file's name alone, so a file ".../x/a.dat" reads the asset
        // "a.dat". An existing file is overwritten.
        try (InputStream in = context.getAssets().open(file.getName());
             OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // The loop stops at end of stream, where read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * The value of the id-value pair with this id in the APK Signing Block of the installed apk
     * (a Walle channel JSON gives its "channel"), or "" when there is none.
     */
    public static String getApkChannel(Context context, int id) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // End of central directory record: the last one in the final 64 KiB + 22 bytes.
            int tail = (int) Math.min(apk.length(), 0xFFFF + 22);
            ByteBuffer end = read(apk, apk.length() - tail, tail);
            // The tail is read once and scanned backward from the last spot a 22-byte record can
            // start. This allows for a comment after the record, and the record nearest the end is
            // found first.
            for (int eocd = tail - 22; eocd >= 0; eocd--) {
                if (end.getInt(eocd) != 0x06054b50) {
                    continue;
                }
                // Offset 16 of the record holds where the central directory starts, read as an
                // unsigned 32-bit value.
                long directory = end.getInt(eocd + 16) & 0xFFFFFFFFL;
                // The signing block ends right before the central directory: size, "APK Sig Block 42".
                ByteBuffer footer = read(apk, directory - 24, 24);
                // A mismatch means the APK carries no signing block, so there is no channel to
                // read.
                if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) {
                    return "";
                }
                // The stored size counts everything after the block's leading size field, so the
                // block starts at directory - size - 8. Reading from directory - size skips that
                // leading field, and size - 24 bytes stops just before the footer.
                long size = footer.getLong(0);
                ByteBuffer pairs = read(apk, directory - size, (int) (size - 24));
                while (pairs.remaining() >= 12) {
                    // Each pair's 8-byte length counts its 4-byte id plus the value, so the value
                    // is length - 4 bytes: length 20 means a 16-byte value.
                    long length = pairs.getLong();
                    int key = pairs.getInt();
                    if (key == id) {
                        byte[] value = new byte[(int) (length - 4)];
                        pairs.get(value);
                        String text = new String(value, StandardCharsets.UTF_8);
                        // When JSON has no "channel" key, the whole JSON text is returned.
                        return text.startsWith("{") ? new JSONObject(text).optString("channel", text) : text;
                    }
                    // Skips the value of a pair whose id does not match.
                    pairs.position((int) (pairs.position() + length - 4));
                }
                // Only the first end record found is used; an id absent from the block gives "".
                return "";
            }
        } catch (Throwable e) {
            // Any read or parse failure, such as a truncated file, also ends in "".
            BRLogger.d("No apk channel: %s", e.getMessage());
        }
        return "";
    }

    private static ByteBuffer read(RandomAccessFile file, long position, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(position);
        file.readFully(bytes);
        // ZIP records and signing-block fields are little-endian.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    //Network--------------------------------------------------------------------------------------

    private static OkHttpClient okHttp;

    /**
     * The client is created on first use; synchronized, so callers racing on the first call share
     * one client.
     */
    public static synchronized OkHttpClient getOkHttp() {
        if (okHttp == null) {
            okHttp = new OkHttpClient();
        }
        return okHttp;
    }

    public static synchronized void setOkHttp(OkHttpClient client) {
        // Later requests use the new client. Null makes the next getOkHttp build a fresh default
        // client.
        okHttp = client;
    }

    /**
     * "WIFI", "MOBILE" or another connected network's type, "NONE" without one.
     */
    @SuppressWarnings("deprecation")
    public static String getNetWorkMode() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // Another connected network gives its type name in upper case, or "OTHER" when that name
        // is empty.
        return isEmpty(info.getTypeName()) ? "OTHER" : info.getTypeName().toUpperCase();
    }

    public static Call httpGet(String url, BRHashMap params, BRHttpListener listener) {
        return httpRequest(false, url, params, listener);
    }

    public static Call httpPost(String url, BRHashMap params, BRHttpListener listener) {
        return httpRequest(true, url, params, listener);
    }

    /**
     * Sends the caller's fields with the session's common fields, signed; the answer goes to the
     * listener. Null when the request was not sent.
     */
    private static Call httpRequest(boolean post, String url, BRHashMap params, BRHttpListener listener) {
        // The listener decides whether to send now. It gets a callback that re-runs this same
        // request, so it can send it later; the callback's argument is not used.
        if (!listener.isNetworkActive(confirm -> httpRequest(post, url, params, listener))) {
            return null;
        }
        try {
            // The signed fields serve both methods, so GET and POST send the same signed set.
            Map<String, String> fields = signFields(params);
            Request.Builder request = new Request.Builder();
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    form.add(field.getKey(), field.getValue());
                }
                request.url(url).post(form.build());
            } else {
                // HttpUrl.get throws IllegalArgumentException on a malformed address, which the
                // catch below turns into a failure.
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    query.addQueryParameter(field.getKey(), field.getValue());
                }
                request.url(query.build());
            }
            BRLogger.d("%s %s", post ? "POST" : "GET", url);
            Call call = getOkHttp().newCall(request.build());
            // The answer arrives on OkHttp's threads, not on the main thread.
            call.enqueue(listener);
            return call;
        } catch (RuntimeException e) {
            // An address OkHttp cannot use (empty or malformed) ends the request like a failed one.
            listener.onFailure(null, new IOException(e.getMessage(), e));
            return null;
        }
    }

    /**
     * The session's common fields, then the caller's (which win), and "sign": the MD5 of the fields
     * sorted by key as k=v joined by "&amp;", followed by the AppKey.
     */
    static Map<String, String> signFields(BRHashMap params) {
        // TreeMap keeps the keys sorted, which fixes the order of the signed text and also the
        // order of the form or query fields.
        Map<String, String> fields = new TreeMap<>();
        fields.put("appId", fmtNull(WeltaNiaData.getAppId()));
        fields.put("channelCode", fmtNull(WeltaNiaData.getChannelCode()));
        fields.put("platform", fmtNull(WeltaNiaData.getSdkPlatform()));
        fields.put("oaid", fmtNull(WeltaNiaData.getDeviceOAID()));
        fields.put("userToken", fmtNull(WeltaNiaData.getUserToken()));
        fields.put("trumpetToken", fmtNull(WeltaNiaData.getTrumpetToken()));
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                Object value = param.getValue();
                // A null value becomes "" both in the signed text and in the request.
                fields.put(param.getKey(), value == null ? "" : String.valueOf(value));
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            // Values go in unencoded: fields a=1 and b=x give "a=1&b=x", and the AppKey is
            // appended after the last value.
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        // "sign" is put only after the text is built, so it is not part of its own hash, and it
        // replaces any "sign" the caller passed.
        fields.put("sign", getLongMd5(text + WeltaNiaData.getAppKey()));
        return fields;
    }
}
