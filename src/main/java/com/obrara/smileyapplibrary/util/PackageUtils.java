/*
 * Tells whether an app is installed by asking the PackageManager for its info; a null name and a
 * NameNotFoundException both give false.
 */
package com.obrara.smileyapplibrary.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about the apps installed on the device.
 */
public class PackageUtils {

    public static boolean isInstalledOn(Context context, String packageName) {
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
