package com.melvaro.minecraftpe.minecraftpeservers.util;

import android.app.Activity;
import android.app.Fragment;

public final class FragmentUtil {

    /**
     * Removes the fragment shown under the tag, if any, so that it can be shown again.
     */
    public static void removeFrag(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
