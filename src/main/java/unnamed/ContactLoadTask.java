/*
 * Loads the device contacts that have a phone number on a background thread and reports them to a
 * Listener. doInBackground walks the contacts sorted by display name, ignoring case, and fetches
 * each contact's numbers with a second query. It hands each finished node to publishProgress,
 * which reaches onContactLoaded on the UI thread, and the full list then reaches onContactsLoaded
 * through onPostExecute. cancelLoading stops both loops through a flag and also cancels the task.
 * A cancelled AsyncTask calls onCancelled instead of onPostExecute, so onContactsLoaded is not
 * called after a cancel.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactLoadTask extends AsyncTask<Void, SearchableNode, List<SearchableNode>> {
   /**
    * cancelLoading writes this on the caller's thread and the loops read it on the worker thread;
    * volatile makes the write visible there, so each loop stops at its next row.
    */
   private volatile boolean cancelled;

   protected String tag = getClass().getSimpleName();

    /**
     * May be null; both deliver methods check it before calling.
     */
    private Listener listener;
    private ContentResolver resolver;

    public interface Listener {
        void onContactLoaded(SearchableNode node);
        void onContactsLoaded(List<SearchableNode> contacts);
    }

    public ContactLoadTask(Context context, Listener listener) {
        resolver = context.getContentResolver();
        this.listener = listener;
    }

    /**
     * Returns one contact's numbers with every space removed, so "+1 555 0100" becomes
     * "+15550100"; dashes and other separators are kept. Empty numbers are skipped. A null id
     * gives an empty list without any query, and a cancel or an exception returns the entries read
     * so far.
     */
    private List<PhoneEntry> loadPhoneBook(final ContentResolver resolver, String contactID) {
        List<PhoneEntry> entries = new ArrayList<>();

        if (contactID != null) {
            Cursor emails = null;

            try {
                final String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL };
                final String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
                final String[] selectionArgs = { contactID };
                emails = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);

                if (emails != null) {
                    final int phoneIndex = emails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    final int phoneTypeIndex = emails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    final int phoneLabelIndex = emails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);

                    //Try to move to 1-st position and verify this is possible
                    if (emails.moveToFirst()) {
                        do {
                            if (cancelled)
                                break;

                            final String phoneNumber = emails.getString(phoneIndex);
                            final int phoneType = emails.getInt(phoneTypeIndex);
                            final String phoneLabel = emails.getString(phoneLabelIndex);

                            if (!StringUtil.isEmpty(phoneNumber))
                                entries.add(new PhoneEntry(phoneNumber.replaceAll(" ", ""), phoneType, phoneLabel));
                        } while (emails.moveToNext());
                    }
                }
            }  catch (Exception err) {
                TraceLog.logError("Task", tag, "loadSystemPhoneBook", err);
            }
            finally {
                if (emails != null)
                    emails.close();
            }
        }

        return entries;
    }

    /**
     * Only contacts flagged with a phone number are queried. Rows with an empty id or name are
     * skipped. Each kept contact gets its number list before it is published, so listeners see
     * complete nodes; a contact whose numbers all come back empty is still added with an empty
     * child list. An exception returns the contacts collected so far.
     */
    protected List<SearchableNode> loadContacts(Void... params) {
        List<SearchableNode> contacts = new ArrayList<>();

        final String[] projection = new String[] {
                ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.PHOTO_URI };

        final String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=?";
        final String[] selectionArgs = new String[] {
                "1"
        };

        final String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";

        Cursor contactsCursor = null;

        try {
            contactsCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            if (contactsCursor != null) {
                final int idIndex = contactsCursor.getColumnIndex(ContactsContract.Contacts._ID);
                final int nameIndex = contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                final int photoThumbnailUriIndex = contactsCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                final int photoUriIndex = contactsCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);

                //Try to move to 1-st position and verify this is possible
                if (contactsCursor.moveToFirst()) {
                    do {
                        if (cancelled)
                            break;

                        final String contactID = contactsCursor.getString(idIndex);
                        final String contactName = contactsCursor.getString(nameIndex);
                        final String photoThumbnailUri = contactsCursor.getString(photoThumbnailUriIndex);
                        final String photoUri = contactsCursor.getString(photoUriIndex);

                        if (!(TextUtils.isEmpty(contactID) | TextUtils.isEmpty(contactName))) {
                            SearchableNode user = new SearchableNode(contactID, contactName, photoThumbnailUri, photoUri);
                            List<PhoneEntry> entries = loadPhoneBook(resolver, contactID);
                            user.setChildren(entries);

                            contacts.add(user);
                            // The same node also stays in the returned list, so the listener
                            // receives it twice: once here and once in the final list.
                            publishProgress(user);
                        }

                    } while (contactsCursor.moveToNext());
                }
            }
        }  catch (Exception err) {
            TraceLog.logError("Task", tag, "loadSystemPhoneBook", err);
        }
        finally {
            if (contactsCursor != null)
                contactsCursor.close();
        }

        return contacts;
    }

    /**
     * The flag ends the loops between rows, and cancel(true) also interrupts the worker thread and
     * prevents onPostExecute from running.
     */
    public void cancelLoading() {
        cancelled = true;
        this.cancel(true);
    }

    protected void deliverContacts(List<SearchableNode> contacts) {
        if (listener != null)
            listener.onContactsLoaded(contacts);
    }

    /**
     * Reads only the first node, because publishProgress is always called with exactly one node.
     */
    protected void deliverProgress(SearchableNode... context) {
        super.onProgressUpdate(context);

        final SearchableNode contact = context[0];

        if (listener != null)
            listener.onContactLoaded(contact);
    }

    @Override
    protected List<SearchableNode> doInBackground(Void... params) {
        return loadContacts(params);
    }

    @Override
    protected void onPostExecute(List<SearchableNode> contacts) {
        deliverContacts(contacts);
    }

    @Override
    protected void onProgressUpdate(SearchableNode... context) {
        deliverProgress(context);
    }
}
