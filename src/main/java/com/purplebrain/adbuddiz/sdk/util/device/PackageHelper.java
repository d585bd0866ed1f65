/*
 * Answers whether a package is installed by asking PackageManager for its info. A null name or a
 * NameNotFoundException gives false; other exceptions propagate.
 */
package com.purplebrain.adbuddiz.sdk.util.device;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageHelper {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
