package unnamed;

/**
 * Thrown by the ContactInfo2 readers when a contact's data cannot be read.
 */
public class ContactDataException extends Exception {
}
