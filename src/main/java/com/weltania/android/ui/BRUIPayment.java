/*
 * Drives a purchase: once its loading dialog is shown, it posts an order for the given pay object
 * to the pay service. On success it copies the server's amount and order number into the pay
 * object by reflection and merges the saved role details into it. It then either hands the payment
 * to the channel or opens a web-view dialog on the returned URL. That web page reports its outcome
 * through JavaScript bridge methods, which pass a success, cancel or error state to the channel.
 * On failure an error dialog offers cancel, which reports a cancelled payment to the core, or
 * retry, which restarts the payment through the API.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import okhttp3.Response;
import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.core.WeltaNiaCore;
import com.weltania.android.core.WeltaNiaData;
import com.weltania.android.data.BRConstant;
import com.weltania.android.data.BROrderResult;
import com.weltania.android.data.BRResponse;
import com.weltania.android.event.BRHttpListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.lang.reflect.Field;

/**
 * 支付 UI
 */
public class BRUIPayment extends BRUILoading {

    private BRUIWebView payWebView;
    /**
     * The reference is final, but its fields are rewritten by reflection (price, order number and
     * role details) as the flow goes on.
     */
    private final WeltaNiaPay pay;

    public BRUIPayment(WeltaNiaPay pay) {
        super(R.string.weltania_order_create);
        setCanceledOnTouchOutside(false);
        this.pay = pay;
    }

    @Override
    public void onShow() {
        super.onShow();
        // An order is posted each time the dialog is shown.
        onCreateOrder();
    }

    /**
     * 创建订单
     */
    private void onCreateOrder() {
        BRUtils.httpPost(WeltaNiaData.getPayPhone(BRConstant.Api.productPay), new BRHashMap()
                .put("extInfo", pay.getExtInfo())
                .put("product", pay.getProductName())
                .put("productId", pay.getProductId())
                .put("orderMoneyFen", pay.getProductPrice())
                .put("serverId", pay.getServerId())
                .put("roleId", pay.getRoleId())
                .put("roleName", pay.getRoleName())
                .put("payWayCode", WeltaNiaData.getPaymentCode()), new BRHttpListener(this) {
            @Override
            protected void onFailure(Throwable e, String message) {
                super.onFailure(e, message);
                onCreateFailure(e, message);
            }
            @Override
            protected void onSuccess(Response response) throws Throwable {
                BRResponse brResponse = checkSuccess(response);
                BROrderResult result = new BROrderResult();
                BRJson.toBean(brResponse.getData(), result);
                // The server's amount replaces productPrice, so the channel and the web page see
                // the server's figure. Field names must match exactly.
                setReflectParam(result, "orderMoneyFen", pay, "productPrice");
                setReflectParam(result, "orderNum", pay, "orderNum");
                onCreateSuccess(result);
            }
        });
    }

    /**
     * 属性反射赋值
     * @param bean  实体
     * @param key   源属性
     * @param pay   支付实体
     * @param param 目标属性
     */
    private void setReflectParam(Object bean, String key, Object pay, String param) {
        try {
            // getDeclaredField finds only fields declared on the class itself, not inherited ones;
            // any failure is logged and the target keeps its old value.
            Field sourceField = bean.getClass().getDeclaredField(key);
            sourceField.setAccessible(true);
            Field targetField = pay.getClass().getDeclaredField(param);
            targetField.setAccessible(true);
            targetField.set(pay, sourceField.get(bean));
        }catch (Throwable e) {
            BRLogger.e(e, "Order assignment failed");
        }
    }

    /**
     * 订单生成失败
     * @param e
     * @param message
     */
    private void onCreateFailure(Throwable e, String message) {
        // Retry goes back through WeltaNiaApi.onPay with the same pay object, which starts a new
        // flow instead of reposting from this dialog.
        BRUIConfirm.error(message)
                .onNegative(R.string.weltania_cancel_text,confirm -> {
                    WeltaNiaCore.getInstance().onPayEnd(WeltaNiaState.cancel(""), pay);
                })
                .onPositive(R.string.weltania_retry_text,confirm -> {
                    WeltaNiaApi.getInstance().onPay(pay);
                })
                .onShow();
    }

    /**
     * 订单生成成功
     * @param result
     */
    private void onCreateSuccess(BROrderResult result) {
        // 组装角色信息
        mergeRoleInfoToPay(WeltaNiaData.getSdkRole(), pay);

        // 启动渠道支付
        if (result.isChannelPayment()) {
            // Role details were already merged above, so the channel receives the completed pay
            // object and the web page is never opened.
            WeltaNiaCore.getChannel().onPayment(pay);
            return;
        }

        // 命中走网页支付
        payWebView = new BRUIWebView(getString(R.string.weltania_payment_title)) {

            @Override
            protected void setWindowAttrs(WindowManager.LayoutParams attributes) {
                super.setWindowAttrs(attributes);
                // A square screen counts as portrait here, so the dialog sits at the bottom right.
                if(BRUtils.getScreenW() > BRUtils.getScreenH() && BRUIFloating.getInstance()
                        .isEdgeAsLeft()) {
                    attributes.gravity = Gravity.BOTTOM|Gravity.LEFT; // 左下角(横屏且悬浮球靠左)
                }else {
                    attributes.gravity = Gravity.BOTTOM|Gravity.RIGHT; // 右下角
                }
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                // Cancelling the dialog is reported the same way as the page's cancel code 2,
                // using the current orderNum.
                gamePayFinishJS(pay.getOrderNum(), 2);
            }

            /**
             * 检测是否按了BACK键
             */
            @Override
            public boolean onKeyDown(int key, KeyEvent event) {
                // Consumes the back key so the payment page cannot be left with it.
                if (key == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) return true;
                return super.onKeyDown(key, event);
            }

            // Called from page JavaScript. WebView invokes bridge methods on a background thread,
            // which is why the dismissal and the reporting are posted to the main thread.
            @JavascriptInterface
            public void gamePayFinishJS(String orderNum, int payState) {
                BRLogger.d("%s %d", orderNum, payState);
                try {
                    // The order number sent by the page replaces the pay object's own; if
                    // reflection fails, only a warning is logged and the old number stays.
                    Field orderNumField = pay.getClass().getDeclaredField("orderNum");
                    orderNumField.setAccessible(true);
                    orderNumField.set(pay, orderNum);
                } catch (Throwable e) {
                    BRLogger.w(e, "订单赋值错误!");
                }
                BRUtils.mainThread(new BRUtils.Worker() {
                    @Override
                    protected void onRunning() throws Throwable {
                        payWebView.dismiss();
                        // Maps the page's code: 1 is success, 2 is cancel, and any other value is
                        // an error.
                        if (payState == 1) {
                            WeltaNiaCore.getChannel().doPayment(WeltaNiaState.success(""), pay);
                        } else if (payState == 2) {
                            WeltaNiaCore.getChannel().doPayment(WeltaNiaState.cancel(""), pay);
                        } else {
                            WeltaNiaCore.getChannel().doPayment(WeltaNiaState.error(""), pay);
                        }
                    }
                });
            }

            @JavascriptInterface
            public void hideCloseButtonJS() {
                BRLogger.d("");
                BRUtils.mainThread(new BRUtils.Worker() {
                    @Override
                    protected void onRunning() throws Throwable {
                        // Makes the web dialog non-cancelable, so the onCancel path above can no
                        // longer fire.
                        setCancelable(false);
                    }
                });
            }

        };
        payWebView.setCanceledOnTouchOutside(false);
        payWebView.loadUrl(result.getPaymentUrl()).onShow();
    }

    /**
     * 角色信息合并
     * @param role
     * @param pay
     */
    private void mergeRoleInfoToPay(WeltaNiaRole role, WeltaNiaPay pay) {
        // If either role or pay is empty, nothing is merged.
        if (BRUtils.isEmpty(role) || BRUtils.isEmpty(pay)) return;
        try {
            // Walks every field of the pay class. The role ID, role name and server ID are skipped
            // so the values used in the order stay unchanged, and roleEvent is always forced to
            // other.
            for (Field payField : BRJson.getAllFields(pay.getClass())) {
                String name = payField.getName();
                if (TextUtils.equals(name, "roleId")) continue;
                if (TextUtils.equals(name, "roleName")) continue;
                if (TextUtils.equals(name, "serverId")) continue;
                payField.setAccessible(true);
                if (TextUtils.equals(name, "roleEvent")) {
                    payField.set(pay, WeltaNiaRole.Event.other);
                    continue;
                }
                Field roleField;
                try {
                    // Pay fields with no same-named field declared on the role class are left
                    // untouched.
                    roleField = role.getClass().getDeclaredField(name);
                } catch (Throwable e) {
                    BRLogger.d("Get failed：%s", e.getMessage());
                    continue;
                }
                roleField.setAccessible(true);
                Object value = payField.get(pay);
                // Enum fields are always overwritten from the role. Other fields are replaced only
                // when their text is "0" or "无", which is treated as unset; for example a pay
                // level of 0 takes the role's level, while 5 is kept.
                if (value.getClass().isEnum()) {
                    payField.set(pay, roleField.get(role));
                } else {
                    String text = String.valueOf(payField.get(pay));
                    if (TextUtils.equals(text, "0") || TextUtils.equals(text, "无")) {
                        payField.set(pay, roleField.get(role));
                    }
                }
            }
            BRLogger.d("%s", BRJson.toJson(pay));
        }catch (Throwable e) {
            BRLogger.e(e, "Merge failed");
        }
    }

}
