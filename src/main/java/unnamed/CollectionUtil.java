/*
 * Static helpers that answer "is there anything usable here" for null-tolerant collections. Each
 * nested check walks an outer list, skips null elements, and counts what the inner lists or fields
 * hold, so a null outer list, a null element or a null inner list all count as zero rather than
 * throwing. The helpers share no state and can be called in any order. A final helper copies a
 * string list into an array.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

@SuppressWarnings({"unused", "SameParameterValue"})
public final class CollectionUtil {
    /**
     * Returns true if the collection is null or contain no items
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    // Sums the entry counts of every non-null schedule and reports whether the total is positive.
    // For example, [null, schedule with 2 entries, schedule with null entries] gives 0 + 2 + 0 =
    // 2, so the result is true.
    public static boolean hasMembers(List<AbsenceSchedule> location) {
        int locationCount = location != null ? location.size() : 0;

        int numValidSchedules = 0;

        for (int i = 0; i < locationCount; i++) {
            AbsenceSchedule schedule = location.get(i);
            if (schedule != null) {
                List<AbsenceDetail> members = schedule.getEntries();
                numValidSchedules += (members != null ? members.size() : 0);
            }
        }

        return numValidSchedules > 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && collection.size() > 0;
    }

    // Same counting pattern as hasMembers, applied to the entry lists of non-null profiles.
    public static boolean hasItems(List<ProfileInfo> profileInfo) {
        int profileCount = profileInfo != null ? profileInfo.size() : 0;

        int numValidItems = 0;

        for (int i = 0; i < profileCount; i++) {
            ProfileInfo profile = profileInfo.get(i);
            if (profile != null) {
                List<CallerIdEntry> profileData = profile.getEntries();
                numValidItems += (profileData != null ? profileData.size() : 0);
            }
        }

        return numValidItems > 0;
    }

    // Same counting pattern, applied to the item lists of non-null sections.
    public static boolean hasEntries(List<Section> entries) {
        int numEntries = entries != null ? entries.size() : 0;

        int numValidEntries = 0;

        for (int i = 0; i < numEntries; i++) {
            Section entry = entries.get(i);
            if (entry != null) {
                List<SectionItem> items = entry.getItems();
                numValidEntries += (items != null ? items.size() : 0);
            }
        }

        return numValidEntries > 0;
    }

    // Unlike the size-based helpers, this counts individual non-null details, so a person whose
    // contact list is [null, null] contributes 0 rather than 2.
    public static boolean hasNonNullRecords(List<Person> contacts) {
        int numNonNullRecords = 0;
        int numContacts = contacts != null ? contacts.size() : 0;

        for (int j = 0; j < numContacts; j++) {
            Person contact = contacts.get(j);

            if (contact != null) {
                List<ContactDetails2> contactInfo = contact.getContacts();

                int numContactInfo = contactInfo != null ? contactInfo.size() : 0;
                for (int i = 0; i < numContactInfo; i++) {
                    if (contactInfo.get(i) != null)
                        numNonNullRecords += 1;
                }
            }
        }

        return numNonNullRecords > 0;
    }

    // A detail counts only when both its city and its zip pass the StringUtil.isEmpty check
    // negatively. Because the two results are combined with &=, one empty field is enough to
    // reject the record.
    public static boolean hasCompleteRecords(List<Person> contacts) {
        int numCompleteRecords = 0;
        int numContacts = contacts != null ? contacts.size() : 0;

        for (int j = 0; j < numContacts; j++) {
            Person contact = contacts.get(j);

            if (contact != null) {
                List<ContactDetails2> contactInfo = contact.getContacts();

                int numContactInfo = contactInfo != null ? contactInfo.size() : 0;
                for (int i = 0; i < numContactInfo; i++) {
                    ContactDetails2 details = contactInfo.get(i);

                    if (details != null) {
                        final String city = details.getCity();
                        final String zip = details.getZip();

                        boolean isComplete = true;

                        isComplete &= !StringUtil.isEmpty(city);
                        isComplete &= !StringUtil.isEmpty(zip);

                        if (isComplete) {
                            numCompleteRecords++;
                        }
                    }
                }
            }
        }

        return numCompleteRecords > 0;
    }

    // Counts items that are non-null and have a non-null source, so a list holding only
    // source-less items returns false.
    public static boolean hasAttachments(List<ContentItem> contactItems) {
        int attachmentCount = contactItems != null ? contactItems.size() : 0;

        int numAttachments = 0;

        for (int i = 0; i < attachmentCount; i++) {
            ContentItem attachment = contactItems.get(i);

            if (attachment != null && attachment.getSource() != null)
                numAttachments++;
        }

        return numAttachments > 0;
    }

    // Never returns null: a null or empty list yields a zero-length array. Because the target
    // array is sized exactly to the list, List.toArray fills it in place and does not allocate a
    // new one.
    public static String[] toStringArray(List<String> strings) {
        int numElements = strings != null ? strings.size() : 0;
        String[] values = new String[numElements];

        if (numElements > 0)
            strings.toArray(values);

        return values;
    }
}
