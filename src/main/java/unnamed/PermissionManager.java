package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks a fragment's user for runtime permissions. A request whose permissions are all granted
 * answers at once; otherwise the answer comes when the fragment forwards
 * onRequestPermissionsResult here.
 */
public final class PermissionManager {

    private static final String logTag = PermissionManager.class.getSimpleName();
    private static final AtomicInteger nextRequestCode = new AtomicInteger(1);
    private static final Map<Integer, Request> pendingRequests = new ConcurrentHashMap<>();

    private PermissionManager() {
    }

    public static Request newRequest() {
        return new Request();
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        Request request = pendingRequests.remove(requestCode);
        if (request == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        TraceLog.logDebug("Permission", logTag, "onRequestPermissionsResult", granted);
        if (request.callback != null) {
            request.callback.onResult(granted);
        }
    }

    public static class Request {

        private Permission[] permissions = new Permission[0];
        private PermissionCallback callback;

        private Request() {
        }

        public Request withPermissions(Permission[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request withCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public void request(Fragment fragment) {
            Context context = fragment.getContext();
            List<String> missing = new ArrayList<>();
            for (Permission permission : permissions) {
                if (context == null || ContextCompat.checkSelfPermission(context, permission.getName())
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission.getName());
                }
            }
            if (missing.isEmpty()) {
                if (callback != null) {
                    callback.onResult(true);
                }
                return;
            }
            int requestCode = nextRequestCode.getAndIncrement() & 0xff;
            pendingRequests.put(requestCode, this);
            fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }
}
