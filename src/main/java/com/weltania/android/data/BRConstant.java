/*
 * Collects fixed values shared across the SDK. It holds fallbacks that WeltaNiaData returns when
 * _environment lacks an entry, the asset JSON file names, and the RSA public key that setSdkSign
 * uses to decrypt the "Sign" field. It also holds config key names, version fields, consent
 * wording, and in Api the relative endpoint paths that are appended to the configured hosts.
 */
package com.weltania.android.data;

public interface BRConstant {

    long autoLoginDelay = 3000;

    int floatingSize = 48;

    /**
     * WeltaNiaData.getSdkPlatform returns this when setSdkPlatform has not been called.
     */
    String sdkPlatform = "yxchannelmain";

    /**
     * WeltaNiaData.getPaymentCode returns this when setPaymentCode has not been called.
     */
    String paymentCode = "boRan";

    String channelJson = "weltania_channel.json";

    String signJson = "weltania_sign_config.json";

    String configJson = "weltania_config.json";

    /**
     * setSdkSign decrypts with this public key, so signed payloads must be encrypted with the
     * matching private key.
     */
    String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXVfYj8uxD08XhVbHOCMRW2FmY21PdAokpnWB1HNCDn4TBu7N/eNvV6MRgGAZyhFAq3okPy4FMVLCP7YX8bt/kU1kkQT2su0+m6wTivkMD6WIpij8nJjLuhk2HHeMptzfwdFecfGNnDYSzCUqUCzkB/ghBfqZQl5o31ttlwIYlyQIDAQAB";

    /**
     * These equal the map keys that WeltaNiaData uses for the app ID and key.
     */
    String appId = "AppId";

    String appKey = "AppKey";

    String jsInterface = "appAndroidJS";

    int versionCode = 941;

    String versionName = "9.4.1";

    /**
     * Both titles appear word for word inside protocol below.
     */
    String[] protocols = {"《隐私政策》", "《用户协议》"};

    String protocol = "在此特别提醒您在注册成为用户之前，请认真阅读本《隐私政策》与《用户协议》，确保您充分理解本协议中各条款。请您审慎阅读并选择接受或不接受本协议。您的注册、登录、使用等行为将视为对本协议的接受，并同意接受本协议《各项条款的约束》。";

    /**
     * Each path starts with a slash and holds no host.
     */
    interface Api {
        String uploadRole = "/game_role";       //用户角色
        String channelLog = "/login/platform";  //登注日志
        String initSdk = "/init";               //SDK初始化
        String regCodeNum = "/reg/get_phone";   //注册手机验证码
        String regPhone = "/reg/auth_phone";    //手机号码注册
        String regAccount = "/reg/user_name";   //用户注册
        String userLogin = "/login/user";       //用户登录
        String userLogout = "/logout";          //用户退出
        String authLogin = "/login/auth";       //认证登录
        String crashCommit = "/crash";          //崩溃日志
        String trumpets = "/trumpet/list";      //账户列表
        String addTrumpet = "/trumpet/add";     //添加小号
        String setTrumpet = "/trumpet/set_remark"; //注释小号
        String logTrumpet = "/trumpet/check";   //登录小号
        String reqRedirect = "/handle_request"; //执行跳转
        String productPay = "/game/init";       //产品支付
        String sdkIdentify = "/game/sdk/identify"; //实名认证
        String bindPhone = "/info/phone_bind/auth_code"; //绑定手机
        String setIdentify = "/info/identify_set"; //提交审核
        String bindCode = "/info/phone_bind/get_code"; //绑定验证码
    }
}
