/*
 * Reads boolean flags from the app's private "preferences" SharedPreferences file.
 * isOverlayServiceRunning checks the "overlay_service_running" key through the application-wide
 * context and gives false when the key was never written.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvoza.onm.application.OneNetMobile;

public class OverlayPrefs {

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static boolean isOverlayServiceRunning() {
        return getBooleanPreference(
                OneNetMobile.getContext(),
                "overlay_service_running",
                false
        );
    }

    public static boolean getBooleanPreference(final Context context, final String key, final boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }
}
