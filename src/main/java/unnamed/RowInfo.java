package unnamed;

/**
 * One row of a ContactInfo2 reader, also the context of a CallNotifier.
 */
public interface RowInfo {
}
