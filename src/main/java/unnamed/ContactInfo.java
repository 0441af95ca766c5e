package unnamed;

/**
 * One imported number of a contact source: the contact's name and the number as stored.
 */
public class ContactInfo {
    private final String name;
    private final String number;

    public ContactInfo(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
