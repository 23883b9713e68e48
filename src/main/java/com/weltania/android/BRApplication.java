package com.weltania.android;

import android.app.Application;
import android.content.res.Configuration;

import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.utils.BRUtils;

/**
 * Starts the SDK with the process. A host's proxy application may drive this object without it
 * being the running application, so the SDK is always given the process's real Application,
 * whose activity lifecycle callbacks the system delivers.
 */
public class BRApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        WeltaNiaApi.getInstance().setContext(getRunningApp());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WeltaNiaApi.getInstance().onConfiguration(newConfig);
    }

    /**
     * The running application found by reflection (this object when it is the app itself), else
     * the one behind the base context the host attached.
     */
    private Application getRunningApp() {
        Application app = BRUtils.invokeApp();
        if (BRUtils.isEmpty(app) && BRUtils.isNotEmpty(getBaseContext())) {
            app = (Application) getBaseContext().getApplicationContext();
        }
        return app;
    }
}
