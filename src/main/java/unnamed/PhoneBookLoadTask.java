package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads starred contacts that have a phone number, each with its numbers, off the main thread.
 * Each node goes to the listener as soon as it is read, and the full list follows when the task
 * completes.
 */
public class PhoneBookLoadTask extends AsyncTask<Void, SearchableNode, List<SearchableNode>> {

	public interface Listener {
		void onContactLoaded(SearchableNode node);
		void onContactsLoaded(List<SearchableNode> nodes);
	}

	protected String logTag = getClass().getSimpleName();

	private ContentResolver contentResolver;
	private Listener listener;
	/**
	 * Checked inside both cursor loops, because cancel(true) only interrupts the thread and does
	 * not stop a cursor iteration.
	 */
	private volatile boolean cancelled;

	public PhoneBookLoadTask(Context context, Listener listener) {
		this.contentResolver = context.getContentResolver();
		this.listener = listener;
		this.cancelled = false;
	}

	private List<PhoneEntry> getPhoneNumbers(ContentResolver contentResolver, String contactId) {
		List<PhoneEntry> numbers = new ArrayList<>();
		if (contactId != null) {
			Cursor cursor = null;
			try {
				String[] columns = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL };
				String[] args = new String[] { contactId };
				cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", args, null);
				if (cursor != null) {
					// Phone.DATA and Phone.NUMBER name the same column, so this index reads the
					// NUMBER value from the projection.
					int dataIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
					int typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int labelIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
					if (cursor.moveToFirst()) {
						do {
							if (this.cancelled) break;
							String data = cursor.getString(dataIndex);
							int type = cursor.getInt(typeIndex);
							String label = cursor.getString(labelIndex);
							// Spaces are stripped from numbers and empty numbers are skipped.
							// Number type and label are kept as read.
							if (!StringUtil.isEmpty(data)) numbers.add(new PhoneEntry(data.replaceAll(" ", ""), type, label));
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception ex) {
				TraceLog.logError("Task", this.logTag, "loadMarkedPhoneBook", ex);
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		return numbers;
	}

	protected List<SearchableNode> loadContacts(Void... params) {
		List<SearchableNode> contacts = new ArrayList<>();
		String[] columns = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.PHOTO_URI };
		// HAS_PHONE_NUMBER and STARRED are both matched against 1.
		String[] args = new String[] { "1", "1" };
		Cursor cursor = null;
		try {
			// starred contacts that have a phone number
			cursor = this.contentResolver.query(ContactsContract.Contacts.CONTENT_URI, columns, ContactsContract.Contacts.HAS_PHONE_NUMBER + "=? AND " + ContactsContract.Contacts.STARRED + "=?", args, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
			if (cursor != null) {
				int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				int thumbIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
				int photoIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
				if (cursor.moveToFirst()) {
					boolean isValid;
					String name;
					do {
						if (this.cancelled) break;
						String contactId = cursor.getString(idIndex);
						name = cursor.getString(nameIndex);
						String thumb = cursor.getString(thumbIndex);
						String photo = cursor.getString(photoIndex);
						// Rows without an id or a display name are skipped.
						isValid = !StringUtil.isEmpty(contactId) & !StringUtil.isEmpty(name);
						if (isValid) {
							SearchableNode node = new SearchableNode(contactId, name, thumb, photo);
							// One phone query runs per contact, before the node is published, so
							// listeners already see its numbers.
							List<PhoneEntry> numbers = getPhoneNumbers(this.contentResolver, contactId);
							node.setChildren(numbers);
							contacts.add(node);
							publishProgress(node);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			TraceLog.logError("Task", this.logTag, "loadMarkedPhoneBook", ex);
		} finally {
			if (cursor != null) cursor.close();
		}
		return contacts;
	}

	/**
	 * After cancel, AsyncTask calls onCancelled instead of onPostExecute, so onContactsLoaded is
	 * not delivered. Nodes published earlier may already have reached onContactLoaded.
	 */
	public void cancelTask() {
		this.cancelled = true;
		cancel(true);
	}

	protected void notifyResult(List<SearchableNode> nodes) {
		if (this.listener != null) this.listener.onContactsLoaded(nodes);
	}

	/**
	 * Runs on the main thread. publishProgress is always called with exactly one node, so only
	 * values[0] is read.
	 */
	protected void notifyProgress(SearchableNode... values) {
		super.onProgressUpdate(values);
		SearchableNode node = values[0];
		if (this.listener != null) this.listener.onContactLoaded(node);
	}

	@Override
	protected List<SearchableNode> doInBackground(Void... params) {
		return loadContacts(params);
	}

	@Override
	protected void onPostExecute(List<SearchableNode> result) {
		notifyResult(result);
	}

	@Override
	protected void onProgressUpdate(SearchableNode... values) {
		notifyProgress(values);
	}

}
