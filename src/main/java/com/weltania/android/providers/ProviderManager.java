/*
 * Toutiao AppLog implementation of ProviderAction. feedInit stores the application context, and
 * feedActive uses it to read the app id and channel from manifest meta-data and initialise AppLog.
 * Later resume, pause, register and purchase calls go to AppLog and GameReportHelper. Because
 * feedActive relies on the stored context, feedInit has to run first.
 */
package com.weltania.android.providers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.convert.hume.readapk.HumeSDK;
import com.bytedance.applog.game.GameReportHelper;

public class ProviderManager extends ProviderAction{

    /**
     * Set only by feedInit and read only by feedActive.
     */
    private Context context = null;

    @Override
    public void debug(boolean isDebug) {

    }

    @Override
    public String getProviderName() {
        return BuildConfig.FLAVOR;
    }


    @Override
    public void feedInit(Context app) {
        context = app;
    }

    @Override
    public void feedActive(Activity activity) {

        try {
            // Any failure in this block is caught below and only logged, leaving AppLog
            // uninitialised. That includes a null context when feedInit has not run, or a missing
            // meta-data key.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            //从配置文件中读取头条的APPID,CHANNEL配置
            String appId = applicationInfo.metaData.getString("toutiao_appid").replace("APPID_","");
            // Both meta-data values have their prefix stripped, so APPID_123 would become 123 and
            // CHANNEL_x would become x.
            String channel = applicationInfo.metaData.getString("toutiao_channel").replace("CHANNEL_","");

            InitConfig config = new InitConfig(appId, channel);
            config.setUriConfig(0);
            config.setEnablePlay(true);
            config.setImeiEnable(false);
            config.setAutoTrackEnabled(false);

            config.setLogEnable(true);
            AppLog.setEncryptAndCompress(false);
            AppLog.init(context, config); // 初始化头条SDK
            Log.i("Logger.GLOBAL_TAG", "Read Toutiao SDK info, id:" + appId + "channel:" + channel);
            // Right after init, the current activity is reported as resumed, so AppLog counts the
            // activity that triggered initialisation as active.
            onResume(activity);
        }catch (Exception e){
            Log.e("Logger.GLOBAL_TAG", "Toutiao SDK not initialised", e);
        }
    }

    @Override
    public void onResume(Activity activity) {
        //SDK活跃统计接口，需添加在onResume()方法下
        AppLog.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        //SDK活跃统计接口，需添加在onPause()方法下
        AppLog.onPause(activity);
    }

    @Override
    public void feedRegister(String method, String userId, boolean successful) {

        Log.i("Logger.GLOBAL_TAG", "Register post to toutiao");
        // userId is not forwarded; only the method and the success flag reach GameReportHelper.
        GameReportHelper.onEventRegister(method, successful);
    }

    @Override
    public void feedPurchase(boolean paymentSuccess, int price, String account, String orderNum, String productName) {

        Log.i("Logger.GLOBAL_TAG", "Report purchase to toutiao");
        // price is divided by 100 with integer division before reporting, so 1999 becomes 19. The
        // currency is fixed and the quantity is always 1.
        GameReportHelper.onEventPurchase("",productName,"",  1, null, "¥", paymentSuccess, price / 100);
    }

    @Override
    public String getProviderChannel(Context context) {
        // The channel is returned even when empty; WeltaNiaPlatform adopts it only when it is
        // non-empty.
        String readChannel = HumeSDK.getChannel(context);
        if (!TextUtils.isEmpty(readChannel)){
            Log.i("Logger.GLOBAL_TAG", "toutiao channel: "+readChannel);
        }
        return readChannel;
    }

}
