/*
 * Describes a contact source: a type from a fixed set, a name, and a list of name-and-number
 * entries. Each type carries a title resource, a label key for looking up text, and three color
 * resources. fromName maps a stored name back to a type and falls back to Local. Entries can be
 * given at construction or added one at a time, and the list is created on the first add.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ContactSource {
    public enum ContactSourceType {
        /**
         * Local has no primary or secondary color and holds -1 in their place.
         */
        Local("Local", R.string.ph_preferences_source_local, "android.r2.1.preferences.add.contact.source.local", -1, -1, R.color.window_color_dark),
        GoogleContacts("Google Contacts", R.string.ph_preferences_source_google_contacts, "android.r2.1.preferences.add.contact.source.google", R.color.c_b2b558, R.color.c_91a43c, R.color.c_728029),
        MicrosoftExchange("MicrosoftExchange", R.string.ph_preferences_source_microsoft_exchange, "android.r2.1.preferences.add.contact.source.exchange", R.color.c_71abc9, R.color.c_488cbd, R.color.c_3d75a0),
        LDAP("LDAP", R.string.ph_preferences_source_ldap, "android.r2.1.preferences.add.contact.source.ldap", R.color.c_768dcc, R.color.c_5a71bc, R.color.c_4b609f),
        ActiveDirectory("ActiveDirectory", R.string.ph_preferences_source_active_directory, "android.r2.1.preferences.add.contact.source.active.directory", R.color.c_d89b55, R.color.c_d38039, R.color.c_c4711e);

        private String displayName;
        private int titleRes;
        private String labelKey;
        private int primaryColor;
        private int secondaryColor;
        private int accentColor;

        ContactSourceType(String displayName, int titleRes, String labelKey, int primaryColor, int secondaryColor, int accentColor) {
            this.displayName = displayName;
            this.titleRes = titleRes;
            this.labelKey = labelKey;
            this.primaryColor = primaryColor;
            this.secondaryColor = secondaryColor;
            this.accentColor = accentColor;
        }

        /**
         * Compares against each constant's name() ignoring case, not against its display name. So
         * "ldap" gives LDAP, while "Google Contacts" with a space, null, or any unknown text gives
         * Local.
         */
        public static ContactSourceType fromName(String name) {
            if (GoogleContacts.name().equalsIgnoreCase(name)) {
                return GoogleContacts;
            } else if (LDAP.name().equalsIgnoreCase(name)) {
                return LDAP;
            } else if (MicrosoftExchange.name().equalsIgnoreCase(name)) {
                return MicrosoftExchange;
            } else if (ActiveDirectory.name().equalsIgnoreCase(name)) {
                return ActiveDirectory;
            } else {
                return Local;
            }
        }

        public int getTitleRes() {
            return this.titleRes;
        }

        public String getLabelKey() {
            return this.labelKey;
        }

        public int getPrimaryColor() {
            return primaryColor;
        }

        public int getSecondaryColor() {
            return secondaryColor;
        }

        public int getAccentColor() {
            return accentColor;
        }
    }

    private ContactSourceType sourceType;
    private String name;

    /**
     * Stays null until the first addEntry when the constructor was given null. getEntries returns
     * this same list.
     */
    private List<ContactInfo> entries;

    public ContactSource(ContactSourceType sourceType, String name, List<ContactInfo> entries) {
        this.sourceType = sourceType;
        this.name = name;
        this.entries = entries;
    }

    public ContactSourceType getSourceType() {
        return sourceType;
    }

    /**
     * The list is created lazily so a source built with null entries can still take additions.
     */
    public void addEntry(String name, String number) {
        if (entries == null) {
            entries = new ArrayList<>();
        }

        entries.add(new ContactInfo(name, number));
    }

    public String getName() {
        return name;
    }

    public List<ContactInfo> getEntries() {
        return entries;
    }
}
