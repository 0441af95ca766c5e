/*
 * Looks up phone contacts in the Android contacts provider and merges them with results from
 * ContactCallDatabase. findContact runs synchronously: it short-circuits for the current user's
 * own number, takes the first provider match, then folds server matches into it. searchContacts is
 * asynchronous: it builds a CursorLoader and hands it to the callback, then starts the load. When
 * the load completes, it de-duplicates the local rows, merges the server results and delivers the
 * list through the callback.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

public class ContactLookup {

    /**
     * Returns null for a null number, and also when neither the provider nor the server produces a
     * match.
     */
    public static ContactEntry2 findContact(Context context, String number) {
        final ContactEntry2 contactEntry;
        ContactEntry2 result = null;

        if (number == null)
            return null;

        // The untrimmed input is kept for comparison with the user's own number. The trimmed copy
        // drives both the provider query and the server search.
        final String originalNumber = number;
        number = number.trim();

        // make sure current user doesn't get thru
        final CacheManager cache = CacheManager.getInstance();

        final String systemNumber = cache.getUsername();
        final String normalizedNumber = StringUtil.normalizePhoneNumberNoPlus(originalNumber);

        // When the normalized input equals the cached username, a local entry labelled with the
        // cache's text for the "you" key is returned and no query is made.
        if (systemNumber.equals(normalizedNumber)) {
            final String caption = cache.getText("android.r2.1.you", R.string.label_you);
            return new ContactEntry2(caption, number, ContactSource.ContactSourceType.Local);
        }

        final Uri allContacts = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        final String phoneNoColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;

        final String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        // Holds one argument for each of the eight ? placeholders in the selection below. The two
        // counts must stay equal, or the provider query fails.
        final String[] arguments = { number, number, number, number, number, number, number, number };
        // Matches the stored number and the normalized number as they are, and also with spaces or
        // a leading '+' removed. For example, a stored "555 1234" matches the input "5551234"
        // through the replace-space clause.
        final String queryArguments = phoneNoColumn + " = ? " +
                " OR replace(" + phoneNoColumn + ", '\\ ', '') = ? " +
                " OR replace(" + phoneNoColumn + ", ' ', '') = ? " +
                " OR replace(" + phoneNoColumn + ", '+', '') = ? " +
                " OR replace(" + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + ", '+', '') = ? " +
                " OR " + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " = ? " +
                " OR replace(" + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + ", '\\ ', '') = ? " +
                " OR replace(" + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + ", ' ', '') = ? ";

        // Runs on the calling thread. A null sort order leaves row order to the provider.
        final Cursor cursor = context.getContentResolver().query(allContacts, projection, queryArguments, arguments, null);

        try {
            // all contacts from address book...
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first matching row is used, even when several contacts share the
                // number.
                cursor.moveToFirst();

                final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                final String foundNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Whitespace is stripped so the stored number can be compared with server numbers
                // the same way.
                final String clearNumber = foundNumber.replaceAll("\\s+","").trim();

                contactEntry = new ContactEntry2(name, clearNumber, ContactSource.ContactSourceType.Local);
                result = contactEntry;
            }

            // The server search always runs in exact (non-fuzzy) mode here.
            final List<ContactSource> serverContacts = ContactCallDatabase.getInstance().searchContacts(number.trim(), false);

            if (serverContacts != null) {
                for (int i = 0; i < serverContacts.size(); i++) {
                    final List<ContactInfo> contacts = serverContacts.get(i).getEntries();

                    if (contacts != null && !contacts.isEmpty()) {
                        for (ContactInfo source : contacts) {
                            String foundNumber = source.getNumber();
                            final String clearNumber = foundNumber.replaceAll("\\s+", "").trim();

                            // A server entry whose number equals the current result's normalized
                            // number, directly or after removing spaces, dashes and '+', only adds
                            // its source type as a category. Any other server entry replaces the
                            // result, so the last non-matching entry is the one returned.
                            if (result != null && (clearNumber.equals(result.getNormalizedNumber()) || clearNumber.replace(" ", "").replace("-", "").replace("+", "").equals(result.getNormalizedNumber()))) {
                                result.addCategory(serverContacts.get(i).getSourceType());
                            } else {
                                result = new ContactEntry2(source.getName(), clearNumber, serverContacts.get(i).getSourceType());
                            }
                        }
                    }
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even if the server search throws.
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * onLoaderCreated is called once, before loading starts. onContactsFound is called once, when
     * loading completes.
     */
    public interface LookupCallback {
        void onLoaderCreated(CursorLoader loader);
        void onContactsFound(List<ContactEntry2> contacts);
    }

    /**
     * phoneNo must be non-null, because trim() is called on it directly. fuzzySearch chooses
     * between substring LIKE matching, which also matches display names, and exact equality.
     */
    public static void searchContacts(final Context context, final String phoneNo, final boolean fuzzySearch, final LookupCallback callback) {
        final List<ContactEntry2> contactList = new ArrayList<>();

        final String phoneNoNormalized = phoneNo.trim();

        final String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        final String queryArguments;
        final String[] selectionArgs;

        if (fuzzySearch) {
            // Each of the seven placeholders gets the trimmed input wrapped in '%' wildcards,
            // giving a substring match. The seven arguments line up with the seven ? in the
            // selection below.
            selectionArgs = new String[] { "%" + phoneNoNormalized + "%", "%" + phoneNoNormalized + "%", "%" + phoneNoNormalized + "%",
                    "%" + phoneNoNormalized + "%", "%" + phoneNoNormalized + "%", "%" + phoneNoNormalized + "%", "%" + phoneNoNormalized + "%" };

            queryArguments = ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ? " +
                    " OR replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", '\\ ', '') LIKE ? " +
                    " OR replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", ' ', '') LIKE ? " +
                    " OR " + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " LIKE ? " +
                    " OR replace(" + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + ", '\\ ', '') LIKE ? " +
                    " OR replace(" + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + ", ' ', '') LIKE ? " +
                    " OR " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? ";
        } else {
            // Exact mode compares only the raw and normalized number columns, so two arguments are
            // needed.
            queryArguments = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? " +
                 " OR " + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " = ? ";

            selectionArgs = new String[] { phoneNoNormalized, phoneNoNormalized };
        }

        final CursorLoader loader = new CursorLoader(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, queryArguments, selectionArgs, null);
        // The caller receives the loader before the listener is registered and loading begins.
        callback.onLoaderCreated(loader);

        loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        // loop thru found contacts...
                        while (cursor.moveToNext()) {
                            final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            final String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String clearNumber = number.replaceAll("\\s+", "").trim();

                            if (!contactList.isEmpty()) {
                                boolean isContactExist = false;

                                for (ContactEntry2 contactEntry: contactList) {
                                    // A row counts as a duplicate if it has the same name and same
                                    // number (raw or whitespace-stripped), or, regardless of name,
                                    // if stripping spaces, dashes and '+' yields an existing
                                    // entry's normalized number. For example, with an entry whose
                                    // normalized number is "15551234", the row "+1 555-1234"
                                    // becomes "+1555-1234", then "15551234", and is skipped.
                                    if ((contactEntry.getName().equals(name) &&
                                            (contactEntry.getNormalizedNumber().equals(number) ||
                                                    contactEntry.getNormalizedNumber().equals(clearNumber))) ||
                                                    contactEntry.getNormalizedNumber().equals(clearNumber.replace(" ", "").replace("-", "").replace("+", ""))) {
                                        isContactExist = true;
                                    }
                                }

                                if (!isContactExist) {
                                    final ContactEntry2 contactEntry = new ContactEntry2(name, clearNumber, ContactSource.ContactSourceType.Local);
                                    contactList.add(contactEntry);
                                }
                            } else {
                                final ContactEntry2 contactEntry = new ContactEntry2(name, clearNumber, ContactSource.ContactSourceType.Local);
                                contactList.add(contactEntry);
                            }
                        }
                    }

                    // Server results use the same fuzzy flag as the provider query and are fetched
                    // only after the local rows are collected.
                    final List<ContactSource> serverContacts = ContactCallDatabase.getInstance().searchContacts(phoneNo.trim(), fuzzySearch);

                    if (serverContacts != null) {
                        for (int i = 0; i < serverContacts.size(); i++) {
                            final List<ContactInfo> contacts = serverContacts.get(i).getEntries();

                            if (contacts != null && !contacts.isEmpty()) {
                                for (ContactInfo source : contacts) {
                                    final String number = source.getNumber();
                                    final String clearNumber = number.replaceAll("\\s+", "").trim();

                                    boolean isContactExist = false;

                                    for (ContactEntry2 contact : contactList) {
                                        // Every local entry whose number matches gets the server
                                        // source type as a category, so one server entry can tag
                                        // several entries. Only server entries that match nothing
                                        // are appended.
                                        if (clearNumber.equals(contact.getNormalizedNumber()) || clearNumber.replace(" ", "").replace("-", "").replace("+", "").equals(contact.getNormalizedNumber())) {
                                            contact.addCategory(serverContacts.get(i).getSourceType());
                                            isContactExist = true;
                                        }
                                    }

                                    if (!isContactExist) {
                                        final ContactEntry2 contactEntry = new ContactEntry2(source.getName(), clearNumber, serverContacts.get(i).getSourceType());
                                        contactList.add(contactEntry);
                                    }
                                }
                            }
                        }
                    }

                } finally {

                    if (cursor != null)
                        cursor.close();

                    // Called in finally, so the callback receives whatever list was built even
                    // when merging throws.
                    callback.onContactsFound(contactList);
                }
            }
        });

        // Starts the query. The listener registered above then handles the single completion.
        loader.startLoading();
    }

}
