/*
 * Notifier that also supplies a row context and a string id.
 */
package unnamed;

public interface CallNotifier extends Notifier{

    RowInfo getContext();

    String getId();
}
