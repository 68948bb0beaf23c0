/*
 * Helpers that show a toast with the given text on an activity, one for a short display and one
 * for a long display.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.app.Activity;
import android.widget.Toast;

public final class ToastUtil {
    public static void createToast(String text, Activity root) {
        Toast.makeText(root, text, Toast.LENGTH_SHORT).show();
    }

    public static void createLongToast(String text, Activity root) {
        Toast.makeText(root, text, Toast.LENGTH_LONG).show();
    }
}
