/*
 * Holds a contact's name, a phone number stripped of spaces, dashes and plus signs, the source
 * categories the contact came from, and a visibility flag.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ContactEntry2
{
    private String name;
    private String normalizedNumber;
    private List<ContactSource.ContactSourceType> categories;
    private boolean visible;

    public ContactEntry2(String name, String normalizedNumber, ContactSource.ContactSourceType category)
    {
        // Entries made with this constructor are visible.
        this(name, normalizedNumber, category, true);
    }

    public ContactEntry2(String name, String normalizedNumber, ContactSource.ContactSourceType category, boolean visible)
    {
        this.name = name;
        // For example, "+49 151-123" becomes "49151123". Other characters such as parentheses are
        // kept. A null number throws NullPointerException here.
        this.normalizedNumber = normalizedNumber.replace(" ", "").replace("-", "").replace("+", "");
        this.categories = new ArrayList<>();
        // The list starts with just the given category. addCategory appends more and does not skip
        // duplicates.
        this.categories.add(category);
        this.visible = visible;
    }

    public String getName()
    {
        return this.name;
    }

    public void addCategory(ContactSource.ContactSourceType category)
    {
        this.categories.add(category);
    }

    public String getNormalizedNumber()
    {
        return this.normalizedNumber;
    }

    public List<ContactSource.ContactSourceType> getCategories()
    {
        // Returns the live list, so any change a caller makes also changes this entry.
        return this.categories;
    }

    public boolean isVisible()
    {
        return visible;
    }
}
