package unnamed;

/**
 * Marker for objects that notify about calls.
 */
public interface Notifier {
}
