package unnamed;

/**
 * Result of a PermissionManager request: true only when every permission asked for is granted.
 */
public interface PermissionCallback {

    void onResult(boolean granted);
}
