/*
 * Runs a network diagnostic dialog and builds its report as one HTML string. It shows the
 * connection mode, then probes two public URLs and three service base URLs one after another. For
 * each, it resolves the host on a worker pool, appends the IP with its inner digits masked, then
 * times an HTTP GET and appends the delay coloured by how long it took. Each check's listener
 * starts the next one, and all of them append to the shared htmlMessage. The overridden dismiss()
 * does nothing, so the dialog closes only through super.dismiss(), from the close button or the
 * back key.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络检测弹窗
 */
public class BRUINetCheck extends BRUIConfirm {

    /**
     * Starts true, so setHtmlMessage drops any update before onShow; onDismiss sets it back to
     * true to stop late callbacks from touching the view.
     */
    private boolean isDismissed = true;
    /**
     * Cached pool that runs the blocking DNS lookups off the main thread; onDismiss shuts it down.
     */
    private ExecutorService threads;
    /**
     * Report text that is rebuilt from scratch on each run; callbacks append to it on the main
     * thread.
     */
    private String htmlMessage;
    private TextView message;

    public BRUINetCheck() {
        super(R.string.weltania_checknet_title);
        setCanceledOnTouchOutside(false);
        threads = Executors.newCachedThreadPool();
        this.message = findViewById(R.id.brMessage);
        this.message.setGravity(Gravity.START);
        // Text size in pixels is the user font scale times 14sp converted to px.
        this.message.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltaNiaData.getFontScale() * BRUtils.sp2px(14));
        // 绑定 重试 / 关闭 按钮事件
        onNegative(R.string.weltania_retry_text, t -> onStartCheckServer());
        // Calls super.dismiss() because this class's own dismiss() is a no-op.
        onPositive(R.string.weltania_close_text, s -> super.dismiss());
    }

    /**
     * 检测是否按了BACK键
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Closes through super.dismiss() for the same reason, then still passes the key to the
        // base handler.
        if (key == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            super.dismiss();
        }
        return super.onKeyDown(key, event);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Lets setHtmlMessage write again after the dialog becomes visible.
        isDismissed = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared before the pool shuts down so queued main-thread updates find the dialog closed;
        // shutdown lets running lookups finish but accepts no new tasks.
        isDismissed = true;
        threads.shutdown();
        super.onDismiss(dialog);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        // Every time the dialog is shown it starts a fresh check run.
        onStartCheckServer();
    }

    @Override
    public void dismiss() {
        // 仅允许通过关闭按钮或返回键关闭
    }

    /**
     * 设置消息
     * @param html
     */
    private void setHtmlMessage(String html) {
        // Ignores updates while the dialog is not showing, because results from the worker and the
        // HTTP callbacks can arrive after it closes.
        if(isDismissed) return;
        message.setText(Html.fromHtml(html));
    }

    /**
     * 开始 Server 检测
     */
    private void onStartCheckServer() {

        // 标题
        htmlMessage = this.buildMessageTitle("网络连接");
        // Assigning here discards the previous report, so a retry starts with an empty report.
        setHtmlMessage((htmlMessage += buildMessageValue(BRUtils.getNetWorkMode())));

        // 百度 HTTP 検査
        htmlMessage += buildMessageTitle("<br/>网络测试");
        // Each check starts only inside the previous check's listener, so the checks run strictly
        // in order; the Boolean value is not read.
        onCheckServerState("http://m.baidu.com/", done -> {

            // 百度 HTTPS 検査
            htmlMessage += buildMessageTitle("<br/>网络测试");
            onCheckServerState("https://m.baidu.com/", done1 -> {

                // 手机服务 IP 検査
                htmlMessage += buildMessageTitle("<br/>服务测试");
                onCheckServerState(WeltaNiaData.getUserPhone(""), done2 -> {

                    // 用户服务 IP 検査
                    htmlMessage += buildMessageTitle("<br/>服务测试");
                    onCheckServerState(WeltaNiaData.getUserApi(""), done3 -> {

                        // 支付服务 IP 検査
                        htmlMessage += buildMessageTitle("<br/>服务测试");
                        // The last listener is empty, which ends the chain.
                        onCheckServerState(WeltaNiaData.getPayPhone(""), done4 -> {});

                    });
                });
            });
        });
    }

    /**
     * 网络 IP 解析 検査
     * @param urlString
     */
    private void onCheckServerState(final String urlString, BRValueListener<Boolean> listener) {
        // Runs on the pool because InetAddress.getByName blocks on DNS, which Android forbids on
        // the main thread.
        threads.execute(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                final String URL_REGEX = "^http[s]?://";
                final String IP_REGEX = "(?<=\\d)\\d(?=\\d)"; // IP 匿名化正则
                final String host = urlString.replaceAll(URL_REGEX, "").replaceAll("[:/].*$", ""); // without port or path
                final String ip = InetAddress.getByName(host).getHostAddress().replaceAll(IP_REGEX, "*").replaceAll("(?<=\\d)\\d", "*");
                BRUtils.mainThread(new BRUtils.Worker() {
                    @Override
                    protected void onRunning() throws Throwable {
                        htmlMessage += ip + "... ";
                        setHtmlMessage(htmlMessage);
                    }
                });
                // The delay is timed only after the lookup succeeds; a failed lookup goes to
                // onFailure below and the delay is never timed.
                onCheckServerDelay(urlString, listener);
            }

            @Override
            protected void onFailure(Throwable e) {
                super.onFailure(e);
                BRUtils.mainThread(new BRUtils.Worker() {
                    @Override
                    protected void onRunning() throws Throwable {
                        htmlMessage += "UNKNOWN... -1";
                        setHtmlMessage(htmlMessage);
                        // A failed lookup still reports to the listener so the remaining checks
                        // run.
                        listener.onValue(true);
                    }
                });
            }
        });
    }

    /**
     * 网络延时 検査
     * @param urlString
     */
    private void onCheckServerDelay(String urlString, BRValueListener<Boolean> listener) {
        // The timer starts before the request, and the elapsed time is read inside the main-thread
        // task. The figure therefore includes the wait for the main thread as well as the network
        // time.
        final long start = System.currentTimeMillis();
        BRUtils.httpGet(urlString, null, new BRHttpListener() {
            @Override
            public boolean isNetworkActive(BRValueListener<BRUIConfirm> retry) {
                return true; // the check measures each server, network or not
            }

            @Override
            protected void onFailure(Throwable e, String message) {
                BRLogger.e(e, message);
                BRUtils.mainThread(new BRUtils.Worker() {
                    @Override
                    protected void onRunning() throws Throwable {
                        long timeUsed = System.currentTimeMillis() - start;
                        // A failed request is marked with a leading "-", for example "-2300ms"
                        // shown in red.
                        htmlMessage += "-" + buildMessageDelay(timeUsed);
                        setHtmlMessage(htmlMessage);
                        listener.onValue(true);
                    }
                });
            }

            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRUtils.mainThread(new BRUtils.Worker() {
                    @Override
                    protected void onRunning() throws Throwable {
                        long timeUsed = System.currentTimeMillis() - start;
                        htmlMessage += buildMessageDelay(timeUsed);
                        setHtmlMessage(htmlMessage);
                        listener.onValue(true);
                    }
                });
            }
        });
    }


    /**
     * 内容 Title
     */
    private String buildMessageTitle(String value) {
        // Wraps a label in orange and ends it with a full-width colon.
        return String.format("<font color='#FF9800'>%s：</font>", value);
    }

    /**
     * 内容 Value
     */
    private String buildMessageValue(String value) {
        return String.format("<font color='white'>%s</font>", value);
    }

    /**
     * 内容 Delay
     */
    private String buildMessageDelay(long timeUsed) {
        // For example, 850 ms gives <font color='#00CD00'>850ms</font>.
        return String.format("<font color='%s'>%sms</font>", fmtDelayColor(timeUsed), timeUsed);
    }

    /**
     * 延时格式化颜色
     * @param timeUsed
     * @return
     */
    private String fmtDelayColor(long timeUsed) {
        // Both bounds are inclusive: 1000 is green, 1001 to 2000 is yellow, and 2001 or more is
        // red.
        if(timeUsed <= 1000) {
            return "#00CD00"; // LIGHTGREEN("延时不超过 1秒")
        }else if (timeUsed <= 2000) {
            return "#e0aa21"; // YELLOW("延时不超过 2秒")
        }else {
            return "#EE2C2C"; // RED("延时大于 2秒")
        }
    }

}
