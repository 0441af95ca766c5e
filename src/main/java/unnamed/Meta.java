package unnamed;

/**
 * Meta data of a ContactInfo2 reader.
 */
public interface Meta {
}
