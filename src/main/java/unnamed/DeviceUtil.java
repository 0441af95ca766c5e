/*
 * Helpers over Android system services: package version lookup, showing and hiding the soft
 * keyboard, SDK level checks, a SIM identifier and the resource locale. Each lookup catches
 * exceptions and returns a fallback value (null, -1 or the given id) instead of throwing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * Utility methods that have to do with the device
 *
 */

public class DeviceUtil {

    private static final String logTag = "aoj";

    public static String getVersionName(Context context, String packageName) {
        // Remains null if the package isn't installed or the lookup throws.
        String versionName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionName = info.versionName;
        } catch (Exception e) {
            // The error is logged with a null exception, so the cause is not recorded.
            TraceLog.logError("Util", logTag, "getVersionName()", null);
        }
        return versionName;
    }

    public static void showKeyboard(Context aContext, View aView) {
        if (aContext == null || aView == null) {
            return;
        }
        Object service = aContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // instanceof also rejects a null service, so a missing input method manager is a silent
        // no-op.
        if (!(service instanceof InputMethodManager)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) service;
        imm.showSoftInput(aView, 0);
    }

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static int getVersionCode(Context context, String packageName) {
        // -1 marks failure; the value read is the int versionCode field of PackageInfo.
        int versionCode = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionCode = info.versionCode;
        } catch (Exception e) {
            TraceLog.logError("Util", logTag, "getVersionCode()", null);
        }
        return versionCode;
    }

    public static void hideKeyboard(Context aContext, View aView) {
        if (aContext == null || aView == null) {
            return;
        }
        Object service = aContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!(service instanceof InputMethodManager)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) service;
        // Hiding needs the view's window token rather than the view itself.
        imm.hideSoftInputFromWindow(aView.getWindowToken(), 0);
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimSerialId(Context context, String imsiId) {
        // imsiId is the fallback for a SIM that is not ready, a thrown exception such as a missing
        // permission, or a null serial.
        String result = imsiId;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = telephonyManager.getSimState();
            if (state == TelephonyManager.SIM_STATE_READY) {
                // From Android Q on, the result is the default subscription id as a decimal
                // string, not a SIM serial.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    result = String.valueOf(SubscriptionManager.getDefaultSubscriptionId());
                } else {
                    result = telephonyManager.getSimSerialNumber();
                }
            }
        } catch (Exception e) {
            TraceLog.logError("Util", logTag, "getSimCardSerialID()", null);
        }

        // Guarantees a non-null result whenever imsiId is non-null.
        if (result == null) {
            result = imsiId;
        }
        return result;
    }


    /**
     * Sets the locale for the resources in the context
     */
    public static void setLocale(final Context context, final String locale) {
        if (context != null && locale != null) {
            final Resources resources = context.getResources();
            // The whole lowercased string becomes the language, so "pt_PT" gives the language
            // "pt_pt" with no country part.
            final Locale targetLocale = new Locale(locale.toLowerCase());
            // This also changes the process-wide default locale, which affects SimpleDateFormat in
            // DateUtil and other default-locale formatting.
            Locale.setDefault(targetLocale);
            final Configuration configuration = resources.getConfiguration();
            configuration.locale = targetLocale;
            // Writes the changed configuration back into the shared Resources of this context.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
