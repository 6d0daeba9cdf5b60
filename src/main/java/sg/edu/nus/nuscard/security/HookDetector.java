/*
 * Reports whether signs of a runtime hooking tool are present. isDeviceHooked runs three probes
 * and stops at the first positive: running-service process names containing a fixed substring, a
 * successful TCP connection to a fixed port on the loopback address, and known hooking-framework
 * class and method names on the current thread's stack. The port and stack probes log and swallow
 * their own failures, so an error there counts as not detected.
 */
package sg.edu.nus.nuscard.security;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

/**
 *   Class that works on detecting any hooks
 */
public class HookDetector {

    private static final String logTag = "c";

    public static boolean isDeviceHooked(Context mContext) {
        return hasFridaProcess(mContext) || isFridaPortOpen(mContext)
                || hasHookFrameworkInStack(mContext);
    }

    private static boolean hasFridaProcess(Context mContext) {
        boolean found = false;

        // At most 300 running services are examined, and the loop keeps going after a match.
        List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(300);
        if (services != null) {
            for (int i = 0; i < services.size(); i++) {
                if (services.get(i).process.contains("frida")) {
                    found = true;
                }
            }
        }

        return found;
    }

    private static boolean isFridaPortOpen(Context mContext) {
        Integer fridaPort = 27042;
        boolean open = false;

        try {
            // StrictMode is relaxed for the current thread so the blocking socket connect is not
            // rejected on the main thread. The relaxed policy stays in place after the method
            // returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            Socket s = new Socket("127.0.0.1", fridaPort);
            open = true;
            Log.e(logTag, "Port " + fridaPort + "is opened!");
            s.close();
        } catch (IOException e) {
            // A refused connection arrives here as an IOException and means the port is closed.
            Log.d(logTag, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }
        return open;
    }

    private static boolean hasHookFrameworkInStack(Context mContext) {
        boolean hooked = false;

        int zygoteCount = 0;
        try {
            // Throwing and catching an exception captures the current call stack without any real
            // error.
            throw new Exception();
        } catch (Exception e) {
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                try {
                    // A second ZygoteInit frame on the stack is treated as a sign of hooking.
                    // ++zygoteCount runs only after a class-name match, so the count tracks only
                    // those frames.
                    if (stackTraceElement.getClassName().equals("com.android.internal.os.ZygoteInit") && (
                            (++zygoteCount == 2))) {
                        hooked = true;
                        Log.e("HookDetection", "Substrate is active on the device.");
                    }
                    if (stackTraceElement.getClassName().equals("com.saurik.substrate.MS$2") && (stackTraceElement.getMethodName().equals("invoked"))) {
                        hooked = true;
                        Log.e("HookDetection", "A method on the stack trace has been hooked using Substrate.");
                    }
                    if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") && (stackTraceElement.getMethodName().equals("main"))) {
                        hooked = true;
                        Log.e("HookDetection", "Xposed is active on the device.");
                    }
                    if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") && (stackTraceElement.getMethodName().equals("handleHookedMethod"))) {
                        hooked = true;
                        Log.e("HookDetection", "A method on the stack trace has been hooked using Xposed.");
                    }
                } catch (Exception e1) {
                    Log.e(logTag, e1.getMessage(), e1);
                }
            }
        }

        return hooked;
    }

}
