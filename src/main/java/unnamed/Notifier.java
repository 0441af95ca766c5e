package unnamed;

/**
 * Base of CallNotifier.
 */
public interface Notifier {
}
