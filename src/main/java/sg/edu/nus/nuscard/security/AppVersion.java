/*
 * Looks up the app's own PackageInfo and returns either its version code or its version name. A
 * missing package for the app's own name is rethrown as an IllegalStateException, so callers need
 * not handle a checked exception.
 */
package sg.edu.nus.nuscard.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the app's version from its package info.
 */
public class AppVersion {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getVersion(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }
}
