/*
 * Stand-in for the CusToast library (custom-styled toasts), which no registry here serves. The
 * app only initialises it once at start; the context and style are kept for the app's lifetime.
 */
package cc.duduhuo.custoast;

import android.content.Context;

public class CusToast {
    public enum Style {
        DEFAULT
    }

    private static Context sContext;
    private static Style sStyle;

    public static void init(Context context, Style style) {
        sContext = context.getApplicationContext();
        sStyle = style;
    }
}
