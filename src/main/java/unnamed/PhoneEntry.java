package unnamed;

/**
 * One phone number of a device contact, with its Phone.TYPE and Phone.LABEL.
 */
public class PhoneEntry {
    private final String number;
    private final int type;
    private final String label;

    public PhoneEntry(String number, int type, String label) {
        this.number = number;
        this.type = type;
        this.label = label;
    }

    /**
     * Case-insensitive substring match on the number; a null number or query never matches.
     */
    public boolean matchesQuery(String query) {
        return this.number != null && query != null && this.number.toLowerCase().contains(query.toLowerCase());
    }
}
