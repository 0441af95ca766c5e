package unnamed;

/**
<<<<<<< HEAD
 * Marker for objects that notify about calls.
=======
 * Base of CallNotifier.
>>>>>>> contacts
 */
public interface Notifier {
}
