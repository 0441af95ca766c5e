package unnamed;

/**
 * Marker for the context of one row.
 */
public interface RowInfo {
}
