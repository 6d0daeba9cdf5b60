package sg.edu.nus.nuscard.security;

import android.content.Context;

/**
 * Tells whether the app was installed from the Google Play Store.
 */
public class InstallerChecker {

    public static boolean isInstalledFromPlayStore(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return "com.android.vending".equals(installer);
    }
}
