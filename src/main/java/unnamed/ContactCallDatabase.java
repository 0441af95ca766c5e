/*
 * Stores the signed-in user's contacts and call history in a local SQLite file and reads them
 * back, encrypting each column value with CryptoUtil on the way in and decrypting it on the way
 * out. A single instance holds one SQLiteDatabase handle, which getWritableDatabase opens through
 * DatabaseHelper and closeDatabase releases. Every data method reads that field directly, so
 * getWritableDatabase must be called first. Otherwise the call throws inside its own try block,
 * and the public method returns an empty list or false. Contact and call-log rows are tied to the
 * current username from CacheManager, which is stored encrypted in the msisdn column.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvoza.onm.application.OneNetMobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ContactCallDatabase {

	protected String logTag = getClass().getSimpleName();

	/**
	 * Null until getWritableDatabase opens it, and null again after closeDatabase; the data
	 * methods read it without synchronization.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper helper;

	/**
	 * The JVM creates the instance when Holder is first initialized, which happens on the first
	 * getInstance call, and class initialization runs once even when several threads call at the
	 * same time.
	 */
	static class Holder {
		public static final ContactCallDatabase instance = new ContactCallDatabase();
	}

	public static ContactCallDatabase getInstance() {
		return ContactCallDatabase.Holder.instance;
	}

	/**
	 * Only builds the helper; no database file is opened until getWritableDatabase is called.
	 */
	private ContactCallDatabase() {
		Context context = getContext();
		this.helper = new DatabaseHelper(context);
		TraceLog.logDebug("Database", this.logTag, "AdapterDB", null);
	}

	protected Context getContext() {
		return OneNetMobile.getContext();
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		try {
			// Opens the database once and reuses the handle. If opening throws, the field stays
			// null, null is returned, and the next call tries to open it again.
			if (this.database == null) this.database = this.helper.getWritableDatabase();
		} catch (Exception ex) {
			TraceLog.logError("Database", this.logTag, "createDB",ex);
		}
		return this.database;
	}

	/**
	 * Returns the handle it just closed, or null if none was open; a later getWritableDatabase
	 * then opens a fresh handle through the helper.
	 */
	public synchronized SQLiteDatabase closeDatabase() {
		SQLiteDatabase closed = this.database;
		if (closed != null) closed.close();
		this.database = null;
		return closed;
	}

	/**
	 * Lists each distinct pair of source type and account for the current user as a ContactSource
	 * with a null entry list. SQLite applies the distinct filter to the stored encrypted text, so
	 * two rows collapse into one only when their encrypted values are identical.
	 */
	public List<ContactSource> getDistinctAccounts() {
		List<ContactSource> accounts = new ArrayList<ContactSource>();
		Cursor cursor = null;
		try {
			String[] columns = {
				"source_type",
				"account"
			};
			String selection = "msisdn=?";
			// rows are stored with encrypted values, so the key is encrypted too
			String[] args = { CryptoUtil.encrypt(CacheManager.getInstance().getUsername()) };

			cursor = this.database.query(true, "contacts", columns, selection, args, null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						int accountIndex = cursor.getColumnIndex("account");
						int sourceTypeIndex = cursor.getColumnIndex("source_type");

						String account = CryptoUtil.decrypt(cursor.getString(accountIndex));
						String sourceType = CryptoUtil.decrypt(cursor.getString(sourceTypeIndex));
						accounts.add(new ContactSource(ContactSource.ContactSourceType.fromName(sourceType), account, null));
						TraceLog.logDebug("Database", this.logTag, "getDistinctAccounts", "account:[" + account + "] type:[" + sourceType);
					}
				}
			}
		} catch (Exception ex) {
			TraceLog.logError("Database", this.logTag, "getDistinctAccounts", ex);
		} finally {
			if (cursor != null) cursor.close();
		}
		return accounts;
	}

	/**
	 * Reads every contact row of the current user and folds the rows into sources, one per account
	 * and source type, each holding names and numbers as entries. For example, rows (work, a, Ann,
	 * 100) and (work, a, Bob, 200) give one source with two entries. Returns null only when the
	 * query itself throws, because the list is created after the query runs; a failure while
	 * reading rows returns the sources built so far.
	 */
	private List<ContactSource> loadContacts() {
		List<ContactSource> contacts = null;
		Cursor cursor = null;
		try {
			String[] columns = {
					"source_type",
					"account",
					"name",
					"phone_number"
			};
			String selection = "msisdn = ? ";
			// rows are stored with encrypted values, so the key is encrypted too
			String[] args = {CryptoUtil.encrypt(CacheManager.getInstance().getUsername())};
			cursor = this.database.query("contacts", columns, selection, args, null, null, null);

			contacts = new ArrayList<>();
			if (cursor != null) {

				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						int accountIndex = cursor.getColumnIndex("account");
						int nameIndex = cursor.getColumnIndex("name");
						int phoneIndex = cursor.getColumnIndex("phone_number");
						int sourceTypeIndex = cursor.getColumnIndex("source_type");


						String account = CryptoUtil.decrypt(cursor.getString(accountIndex));
						String name = CryptoUtil.decrypt(cursor.getString(nameIndex));
						String phone = CryptoUtil.decrypt(cursor.getString(phoneIndex));
						String sourceType = CryptoUtil.decrypt(cursor.getString(sourceTypeIndex));

						// group the entries by account and source type
						boolean found = false;
						// A source takes the entry when its getName and source type name equal
						// this row's account and source type, ignoring case; each matching source
						// gets the entry, and a new source is created only when none matches.
						for (int index = 0; index < contacts.size(); index++) {
							ContactSource contact = contacts.get(index);
							if (account.equalsIgnoreCase(contact.getName()) && sourceType.equalsIgnoreCase(contact.getSourceType().name())) {
								found = true;
								contact.addEntry(name, phone);
							}
						}

						if (!found) {
							List<ContactInfo> entries = new ArrayList<>();
							entries.add(new ContactInfo(name, phone));
							contacts.add(new ContactSource(ContactSource.ContactSourceType.fromName(sourceType), account, entries));
						}
						TraceLog.logDebug("Database", this.logTag, "getContacts", "account:[" + account + "] name:[" + name + "] phone number:[" + phone);
					}
				}
			}
		} catch (Exception ex) {
			TraceLog.logError("Database", this.logTag, "getContacts",ex);
		} finally {
			if (cursor != null) cursor.close();
		}
		return contacts;
	}

	/**
	 * Matching on name and phone is case-sensitive. Each result is the source holding only the
	 * matching entry. With flexible, a source is added once per matching entry, so it may appear
	 * several times. Otherwise the first exact match ends the search with a single result.
	 */
	public List<ContactSource> searchContacts(String text, boolean flexible) {
		// Decrypts the whole contacts table on every call and treats a null load as no contacts.
		// In flexible mode contains already covers equals, so the text "55" matches the number
		// "5551234", and an empty text matches every entry because every string contains "". In
		// exact mode the text must equal the whole name or number.
		List<ContactSource> contacts = loadContacts();
		List<ContactSource> results = new ArrayList<>();
		if (contacts == null) return results;
		for (ContactSource contact : contacts) {
			for (ContactInfo entry : contact.getEntries()) {
				if (flexible) {
					if (entry.getName().equals(text) || entry.getName().contains(text) || entry.getNumber().equals(text) || entry.getNumber().contains(text)) {
						results.add(new ContactSource(contact.getSourceType(), contact.getName(), new ArrayList<>(Collections.singletonList(entry))));
					}
				} else {
					if (entry.getName().equals(text) || entry.getNumber().equals(text)) {
						results.add(new ContactSource(contact.getSourceType(), contact.getName(), new ArrayList<>(Collections.singletonList(entry))));
						return results;
					}
				}
			}
		}
		return results;
	}

	/**
	 * Turns each call_logs row of the current user into a CallInfo, in no specified order since no
	 * ORDER BY is given. The stored date is parsed with FULL_FORMAT and handed on as SHORT_FORMAT
	 * text. A date that fails to parse throws out of the loop, so the rows read before it are
	 * returned and the remaining rows are dropped.
	 */
	public List<CallInfo> getCallLogs() {
		List<CallInfo> logs = new ArrayList<>();
		Cursor cursor = null;
		try {
			String[] columns = {
					"event_type",
					"date",
					"call_id",
					"sources",
					"primary_msisdn",
					"secondary_msisdn",
					"primary_name",
					"secondary_name",
					"hunt_group_name"
			};
			String selection = "msisdn = ? ";
			String[] args = { CryptoUtil.encrypt(CacheManager.getInstance().getUsername()) };
			cursor = this.database.query("call_logs", columns, selection, args, null, null, null);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						int eventTypeIndex = cursor.getColumnIndex("event_type");
						int dateIndex = cursor.getColumnIndex("date");
						int callIdIndex = cursor.getColumnIndex("call_id");
						int sourcesIndex = cursor.getColumnIndex("sources");
						int primaryMsisdnIndex = cursor.getColumnIndex("primary_msisdn");
						int secondaryMsisdnIndex = cursor.getColumnIndex("secondary_msisdn");
						int primaryNameIndex = cursor.getColumnIndex("primary_name");
						int secondaryNameIndex = cursor.getColumnIndex("secondary_name");
						int huntGroupNameIndex = cursor.getColumnIndex("hunt_group_name");

						String eventTypeString = CryptoUtil.decrypt(cursor.getString(eventTypeIndex));
						String dateString = CryptoUtil.decrypt(cursor.getString(dateIndex));
						Date date = CallInfo.FULL_FORMAT.parse(dateString);
						String date2 = CallInfo.SHORT_FORMAT.format(date);

						String callId = CryptoUtil.decrypt(cursor.getString(callIdIndex));
						String sourcesString = CryptoUtil.decrypt(cursor.getString(sourcesIndex));
						String primaryMsisdn = CryptoUtil.decrypt(cursor.getString(primaryMsisdnIndex));
						String secondaryMsisdn = CryptoUtil.decrypt(cursor.getString(secondaryMsisdnIndex));
						String primaryName = CryptoUtil.decrypt(cursor.getString(primaryNameIndex));
						String secondaryName = CryptoUtil.decrypt(cursor.getString(secondaryNameIndex));
						String huntGroupName = CryptoUtil.decrypt(cursor.getString(huntGroupNameIndex));

						// sources are stored as a ';' separated list of source type names
						List<ContactSource.ContactSourceType> sources = new ArrayList<>();
						if (!StringUtil.isEmpty(sourcesString)) {
							// Trailing separators yield no extra names because Java's split drops
							// trailing empty strings, so "A;B;" gives two source types.
							String[] names = sourcesString.trim().split(";");
							for (String name : names) {
								sources.add(ContactSource.ContactSourceType.fromName(name));
							}
						}
						logs.add(new CallInfo(callId, primaryMsisdn, secondaryMsisdn, primaryName, secondaryName, huntGroupName, date2, sources, CallInfo.CallType.fromName(eventTypeString)));
						Log.d(this.logTag, "getCallLogs:[\n" +
								"call id:[" + callId + "]\n" +
								"primary msisdn:[" + primaryMsisdn + "]\n" +
								"primary name:[" + primaryName + "]\n" +
								"secondary msisdn:[" + secondaryMsisdn + "]\n" +
								"secondary name:[" + secondaryName + "]\n" +
								"date:[" + date2 + "]\n" +
								"hunt group name:[" + huntGroupName + "]\n" +
								"sources:[" + sourcesString + "]\n" +
								"event type:[" + eventTypeString + "] ]");
					}
				}
			}
		} catch (Exception ex) {
			Log.e(this.logTag, "getCallLogs: "+ex);
		} finally {
			if (cursor != null) cursor.close();
		}
		return logs;
	}

	/**
	 * Writes one call row for the current user. The timestamp must be text that
	 * CallInfo.FULL_FORMAT can parse, because getCallLogs reads it back that way, and the
	 * participant names must be a ';' separated list for getCallLogs to split them.
	 */
	public boolean setCallLog(CallInfo log) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();

			values.put("msisdn", CryptoUtil.encrypt(CacheManager.getInstance().getUsername()));
			values.put("event_type", CryptoUtil.encrypt(log.getType().name()));
			values.put("date", CryptoUtil.encrypt(log.getTimestamp()));
			values.put("call_id", CryptoUtil.encrypt(log.getCallId()));
			values.put("sources", CryptoUtil.encrypt(log.getParticipantNames()));
			values.put("primary_msisdn", CryptoUtil.encrypt(log.getFromNumber()));
			values.put("primary_name", CryptoUtil.encrypt(log.getFromName()));
			values.put("secondary_msisdn", CryptoUtil.encrypt(log.getToNumber()));
			values.put("secondary_name", CryptoUtil.encrypt(log.getToName()));
			values.put("hunt_group_name", CryptoUtil.encrypt(log.getDisplayName()));

			// The primary key is (msisdn, call_id, date), so a row whose encrypted user, call id
			// and timestamp equal an existing row replaces that row. insertWithOnConflict returns
			// -1 on error, so only a positive row id counts as success.
			long rowId = this.database.insertWithOnConflict("call_logs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			result = rowId > 0;
			Log.d(this.logTag , "setCallLog:[\n" +
					"event type:["+log.getType().name()+"]\n" +
					"date:["+log.getTimestamp()+"]\n" +
					"call id:["+log.getCallId()+"]\n" +
					"sources:["+log.getParticipantNames()+"]\n" +
					"primary msisdn:["+log.getFromNumber()+"]\n" +
					"primary name:["+log.getFromName()+"]\n" +
					"secondary msisdn:["+log.getToNumber()+"]\n" +
					"secondary name:["+log.getToName()+"]\n" +
					"hunt group:["+log.getDisplayName()+"] ]\n");
		} catch (Exception ex) {
			Log.e(this.logTag, "setCallLog: "+ex);
		}
		return result;
	}

	/**
	 * Every column is part of the primary key. Storing an identical contact again replaces that
	 * row instead of adding a duplicate, while a changed name or number adds a new row and leaves
	 * the old one in place. Returns false when the insert gives -1 or throws.
	 */
	public boolean setContact(String sourceType, String account, String name, String phone) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();

			values.put("msisdn", CryptoUtil.encrypt(CacheManager.getInstance().getUsername()));
			values.put("source_type", CryptoUtil.encrypt(sourceType));
			values.put("account", CryptoUtil.encrypt(account));
			values.put("name", CryptoUtil.encrypt(name));
			values.put("phone_number", CryptoUtil.encrypt(phone));

			long rowId = this.database.insertWithOnConflict("contacts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			result = rowId > 0;
			TraceLog.logDebug("Database", this.logTag, "setContact", "source type:[" + sourceType + "] phone:[" + phone + "] name:[" + name + "] account:[" + account + "]");
		} catch (Exception ex) {
			TraceLog.logError("Database", this.logTag, "setContact", ex);
		}
		return result;
	}

	/**
	 * Removes all rows of one account and source type for the current user. The arguments are
	 * matched against the stored encrypted text, so they must be spelled exactly as they were
	 * given to setContact; a difference in case finds nothing here, although loadContacts groups
	 * such rows together. False covers both no matching rows and an exception.
	 */
	public boolean deleteAccountContacts(String account, String sourceType) {
		boolean result = false;
		try {
			String whereClause = "msisdn=? AND account=? AND source_type=?";
			String[] args = {
					CryptoUtil.encrypt(CacheManager.getInstance().getUsername()),
					CryptoUtil.encrypt(account),
					CryptoUtil.encrypt(sourceType)
			};
			int rows = this.database.delete("contacts", whereClause, args);
			result = rows > 0;
		} catch (Exception ex) {
			TraceLog.logError("Database", this.logTag, "deleteAccountContacts", ex);
		}
		return result;
	}

	/**
	 * Clears the whole hunt_groups table for all users: that table has no msisdn column, and a
	 * null where clause deletes every row. Returns false when the table was already empty.
	 */
	public boolean deleteHuntGroups() {
		boolean result = false;
		try {
			int rows = this.database.delete("hunt_groups", null, null);
			result = rows > 0;
		} catch (Exception ex) {
			TraceLog.logError("Database", this.logTag, "deleteHuntGroups", ex);
		}
		return result;
	}

}
