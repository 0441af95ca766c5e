package unnamed;

/**
 * Keeps whether app notifications are wanted; HomeActivity enables it while one of its instances
 * is started.
 */
public final class NotificationsManager {

    private static final NotificationsManager instance = new NotificationsManager();

    private volatile boolean enabled;

    private NotificationsManager() {
    }

    public static NotificationsManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
