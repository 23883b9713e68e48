// Stand-in for the host framework's resource lookup (com.galletra.sdk.channel.utils.ResUtil).
package com.galletra.sdk.channel.utils;

import android.content.Context;

public class ResUtil {

    /** The style id of name in the app's package, 0 when there is none. */
    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
