/*
 * Forwards drawable lookup to Context.getDrawable, which needs API level 21 or later.
 */
package com.weltania.android.widget.pager.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompatApi21 {

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
