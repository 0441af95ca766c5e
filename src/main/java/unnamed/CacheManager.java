/*
 * Keeps an in-memory, process-wide cache of per-country translation dictionaries, twelve lists of
 * account settings and a few preference values, and mirrors each of them into app-private storage.
 * Every list follows the same cycle. Its getter returns the field and loads the matching
 * serialized file only while the field is null. Its setter replaces the field and then writes the
 * file, or deletes the file when given null. Dictionaries live in a concurrent map keyed by
 * country code and reach callers through getTranslation and getText, which fall back to the key or
 * to a string resource. Country code, username, channel id and network headers are kept in
 * encrypted preferences instead of files.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.ixvoza.onm.application.OneNetMobile;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simple cache manager backed by internal files and preferences.
 */
public final class CacheManager
{
	/**
	 * Simple class name, so log entries from this class are tagged "CacheManager".
	 */
	private final String tag = getClass().getSimpleName();
	
	/**
	 * Holds one dictionary per country code exactly as passed in. The backing file name
	 * upper-cases the code, so "pt" and "PT" share one file but get separate entries here.
	 * ConcurrentHashMap refuses null values, which is why setDictionary removes an entry rather
	 * than storing null.
	 */
	private final ConcurrentHashMap<String, Map<String, String>> dictionaries = new ConcurrentHashMap<String, Map<String, String>>();
	/**
	 * Each list below is null until it is first read or set. Null means "not loaded yet", so while
	 * no file exists a getter retries the file read on every call.
	 */
	private List<AbsenceSchedule> absenceReasons;
	private List<ProfileInfo> callerIds;
	private List<PreferenceState> callsWaiting;
	private List<ContactDetails> callsForward;
	private List<TimedRecord> doNotDisturbs;
	private List<ContentItem> extensions;
	private List<Attachment> followUs;
	private List<Section> huntGroups;
	private List<Option> ringsBack;
	private List<Document> ringControls;
	private List<Person> managers;
	private List<Person> secretaries;
	
	/**
	 * Cached copy of the encrypted USERNAME preference. When this is null or empty, getUsername
	 * reads the preference again.
	 */
	private String username = null;
	/**
	 * Negative inputs are stored as -1. Each setter also writes the stored value to a plain long
	 * preference.
	 */
	private long revisionEn = -1, revisionPt = -1;
	/**
	 * Filled lazily from the encrypted COUNTRY_CODE preference by getCountryCode. getTranslation
	 * reads this field directly, so until setCountryCode or getCountryCode has run, every lookup
	 * returns the key unchanged.
	 */
	private String countryCode = null;
	
	/**
	 * Singleton pattern access method.
	 *
	 * @return the CacheManager instance
	 */
	public static CacheManager getInstance()
	{
		// The JVM initializes the holder class on this first call, so the instance is created
		// lazily and exactly once, even when several threads make the first call at the same time.
		return InstanceHolder.instance;
	}

	/**
	 * Private so that InstanceHolder holds the only instance. Starting with an empty map and null
	 * lists makes every getter load from storage on first use.
	 */
	private CacheManager()
	{
		dictionaries.clear();
		
		absenceReasons = null;
		callerIds = null;
		callsWaiting = null;
		callsForward = null;
		doNotDisturbs = null;
		extensions = null;
		followUs = null;
		huntGroups = null;
		ringsBack = null;
		
		ringControls = null;
		managers = null;
		secretaries = null;
		
		TraceLog.logDebug("Manager", tag, "CacheManager", null);
	}
	
	/**
	 * Persists or erases one country's dictionary file. An empty code is only logged and no file
	 * is touched.
	 */
	private void saveDictionary(String countryCode, Map<String, String> dictionary)
	{
		if (StringUtil.isEmpty(countryCode)==true)
		{
			TraceLog.logError("Manager", tag, "saveDictionary", "Country code may not be null");
		}
		else
		{
			final Context context = OneNetMobile.getContext();
			// Example: the code "pt" gives the file name "dict_PT.ser".
			final String fileName = "dict_".concat(countryCode.toUpperCase()).concat(".ser");
			
			// A null dictionary deletes the file, so a later loadDictionary for that code returns
			// null.
			if (dictionary != null)
			{
				InternalStorage.saveObjectToInternalFiles(context, fileName, dictionary);
			}
			else
			{
				InternalStorage.deleteFromInternalFiles(context, fileName);
			}
		}
	}
	
	/**
	 * Returns null when the code is empty, the file is missing, or the stored object is not a Map.
	 */
	private Map<String, String> loadDictionary(String countryCode)
	{
		Map<String, String> dictionary = null;
		
		if (StringUtil.isEmpty(countryCode)==true)
		{
			TraceLog.logError("Manager", tag, "loadDictionary", "Country code may not be null");
		}
		else
		{
			final Object data = InternalStorage.readObjectFromInternalFiles(OneNetMobile.getContext(), "dict_".concat(countryCode.toUpperCase()).concat(".ser"));
			
			if (data instanceof Map<?,?>)
			{
				try
				{
					// The cast is unchecked because of erasure: entries are not type-checked here,
					// only when a caller reads them as strings.
					dictionary = (Map<String, String>) data;
				}
				
				catch (Exception e)
				{
					TraceLog.logError("Manager", tag, "loadDictionary", e);
				}
			}
		}
		
		return dictionary;
	}
	
	/**
	 * Same save-or-delete pattern as the other list savers. File numbers are fixed per list: 01
	 * absence reasons, 02 caller ids, 03 calls waiting, 04 calls forward, 05 do-not-disturb, 06
	 * extensions, 07 follow-us, 08 hunt groups, 09 rings back, 10 ring controls, 11 managers, 12
	 * secretaries. Renaming one leaves data already stored under the old name unread.
	 */
	private void saveAbsenceReasons(List<AbsenceSchedule> reasons)
	{
		final Context context = OneNetMobile.getContext();
		
		if (reasons != null)
		{
			InternalStorage.saveObjectToInternalFiles(context, "data_01.ser", reasons);
		}
		else
		{
			InternalStorage.deleteFromInternalFiles(context, "data_01.ser");
		}
	}
	
	/**
	 * Returns null when the file is missing or holds something other than a List. As in every list
	 * loader, element types are not checked by the cast.
	 */
	private List<AbsenceSchedule> loadAbsenceReasons()
	{
		List<AbsenceSchedule> reasons = null;
		final Object data = InternalStorage.readObjectFromInternalFiles(OneNetMobile.getContext(), "data_01.ser");
		
		if (data instanceof List<?>)
		{
			try
			{
				reasons = (List<AbsenceSchedule>) data;
			}
			
			catch (Exception e)
			{
				TraceLog.logError("Manager", tag, "loadAbsenceReasons", e);
			}
		}
		
		return reasons;
	}
	
	private void saveCallerIds(List<ProfileInfo> callerIds)
	{
		final Context context = OneNetMobile.getContext();
		
		if (callerIds != null)
		{
			InternalStorage.saveObjectToInternalFiles(context, "data_02.ser", callerIds);
		}
		else
		{
			InternalStorage.deleteFromInternalFiles(context, "data_02.ser");
		}
	}
	
	private List<ProfileInfo> loadCallerIds()
	{
		List<ProfileInfo> callerIds = null;
		final Object data = InternalStorage.readObjectFromInternalFiles(OneNetMobile.getContext(), "data_02.ser");
		
		if (data instanceof List<?>)
		{
			try
			{
				callerIds = (List<ProfileInfo>) data;
			}
			
			catch (Exception e)
			{
				TraceLog.logError("Manager", tag, "loadCallerIDs", e);
			}
		}
		
		return callerIds;
	}
	
	private void saveCallsForward(List<ContactDetails> callsForward)
	{
		final Context context = OneNetMobile.getContext();
		
		if (callsForward != null)
		{
			// Calls forward use data_04 and calls waiting use data_03, which is the reverse of the
			// order the methods appear in.
			InternalStorage.saveObjectToInternalFiles(context, "data_04.ser", callsForward);
		}
		else
		{
			InternalStorage.deleteFromInternalFiles(context, "data_04.ser");
		}
	}

	private List<ContactDetails> loadCallsForward()
	{
		List<ContactDetails> callsForward = null;
		final Object data = InternalStorage.readObjectFromInternalFiles(OneNetMobile.getContext(), "data_04.ser");

		if (data instanceof List<?>)
		{
			try
			{
				callsForward = (List<ContactDetails>) data;
			}

			catch (Exception e)
			{
				TraceLog.logError("Manager", tag, "loadCallsForward", e);
			}
		}

		return callsForward;
	}
	
	private void saveCallsWaiting(List<PreferenceState> callsWaiting)
	{
		final Context context = OneNetMobile.getContext();
		
		if (callsWaiting != null)
		{
			InternalStorage.saveObjectToInternalFiles(context, "data_03.ser", callsWaiting);
		}
		else
		{
			InternalStorage.deleteFromInternalFiles(context, "data_03.ser");
		}
	}
	
	private List<PreferenceState> loadCallsWaiting()
	{
		List<PreferenceState> callsWaiting = null;
		final Object data = InternalStorage.readObjectFromInternalFiles(OneNetMobile.getContext(), "data_03.ser");

		if (data instanceof List<?>)
		{
			try
			{
				callsWaiting = (List<PreferenceState>) data;
			}

			catch (Exception e)
			{
				TraceLog.logError("Manager", tag, "loadCallsWaiting", e);
			}
		}

		return callsWaiting;
	}
	
	private void saveDoNotDisturbs(List<TimedRecord> doNotDisturbs)
	{
		final Context context = OneNetMobile.getContext();
		
		if (doNotDisturbs != null)
		{
			InternalStorage.saveObjectToInternalFiles(context, "data_05.ser", doNotDisturbs);
		}
		else
		{
			InternalStorage.deleteFromInternalFiles(context, "data_05.ser");
		}
	}

	private List<TimedRecord> loadDoNotDisturbs()
	{
		List<TimedRecord> doNotDisturbs = null;
		final Object data = InternalStorage.readObjectFromInternalFiles(OneNetMobile.getContext(), "data_05.ser");

		if (data instanceof List<?>)
		{
			try
			{
				doNotDisturbs = (List<TimedRecord>) data;
			}

			catch (Exception e)
			{
				TraceLog.logError("Manager", tag, "loadDoNotDisturbs", e);
			}
		}

		return doNotDisturbs;
	}
	
	private void saveExtensions(List<ContentItem> extensions)
	{
		final Context context = OneNetMobile.getContext();
		
		if (extensions != null)
		{
			InternalStorage.saveObjectToInternalFiles(context, "data_06.ser", extensions);
		}
		else
		{
			InternalStorage.deleteFromInternalFiles(context, "data_06.ser");
		}
	}
	
	private List<ContentItem> loadExtensions()
	{
		List<ContentItem> extensions = null;
		final Object data = InternalStorage.readObjectFromInternalFiles(OneNetMobile.getContext(), "data_06.ser");
		
		if (data instanceof List<?>)
		{
			try
			{
				extensions = (List<ContentItem>) data;
			}
			
			catch (Exception e)
			{
				TraceLog.logError("Manager", tag, "loadExtensions", e);
			}
		}
		
		return extensions;
	}
	
	private void saveFollowUs(List<Attachment> followUs)
	{
		final Context context = OneNetMobile.getContext();
		
		if (followUs != null)
		{
			InternalStorage.saveObjectToInternalFiles(context, "data_07.ser", followUs);
		}
		else
		{
			InternalStorage.deleteFromInternalFiles(context, "data_07.ser");
		}
	}
	
	private List<Attachment> loadFollowUs()
	{
		List<Attachment> followUs = null;
		final Object data = InternalStorage.readObjectFromInternalFiles(OneNetMobile.getContext(), "data_07.ser");
			
		if (data instanceof List<?>)
		{
			try
			{
				followUs = (List<Attachment>) data;
			}
			
			catch (Exception e)
			{
				TraceLog.logError("Manager", tag, "loadFollowUs", e);
			}
		}
		
		return followUs;
	}
	
	private void saveHuntGroups(List<Section> huntGroups)
	{
		final Context context = OneNetMobile.getContext();
		
		if (huntGroups != null)
		{
			InternalStorage.saveObjectToInternalFiles(context, "data_08.ser", huntGroups);
		}
		else
		{
			InternalStorage.deleteFromInternalFiles(context, "data_08.ser");
		}
	}
	
	private List<Section> loadHuntGroups()
	{
		List<Section> huntGroups = null;
		final Object data = InternalStorage.readObjectFromInternalFiles(OneNetMobile.getContext(), "data_08.ser");
			
		if (data instanceof List<?>)
		{
			try
			{
				huntGroups = (List<Section>) data;
			}
			
			catch (Exception e)
			{
				TraceLog.logError("Manager", tag, "loadHuntGroups", e);
			}
		}
		
		return huntGroups;
	}
	
	private void saveRingsBack(List<Option> ringsBack)
	{
		final Context context = OneNetMobile.getContext();
		
		if (ringsBack != null)
		{
			InternalStorage.saveObjectToInternalFiles(context, "data_09.ser", ringsBack);
		}
		else
		{
			InternalStorage.deleteFromInternalFiles(context, "data_09.ser");
		}
	}
	
	private List<Option> loadRingsBack()
	{
		List<Option> ringsBack = null;
		final Object data = InternalStorage.readObjectFromInternalFiles(OneNetMobile.getContext(), "data_09.ser");
			
		if (data instanceof List<?>)
		{			
			try
			{
				ringsBack = (List<Option>) data;
			}
			
			catch (Exception e)
			{
				TraceLog.logError("Manager", tag, "loadRingsBack", e);
			}
		}
		
		return ringsBack;
	}
	
	private void saveRingControls(List<Document> ringControls)
	{
		final Context context = OneNetMobile.getContext();
		
		if (ringControls != null)
		{
			InternalStorage.saveObjectToInternalFiles(context, "data_10.ser", ringControls);
		}
		else
		{
			InternalStorage.deleteFromInternalFiles(context, "data_10.ser");
		}
	}
	
	private List<Document> loadRingControls()
	{
		List<Document> ringControls = null;
		final Object data = InternalStorage.readObjectFromInternalFiles(OneNetMobile.getContext(), "data_10.ser");
			
		if (data instanceof List<?>)
		{			
			try
			{
				ringControls = (List<Document>) data;
			}
			
			catch (Exception e)
			{
				TraceLog.logError("Manager", tag, "loadRingControls", e);
			}
		}
		
		return ringControls;
	}
	
	private void saveManagers(List<Person> managers)
	{
		final Context context = OneNetMobile.getContext();
		
		if (managers != null)
		{
			InternalStorage.saveObjectToInternalFiles(context, "data_11.ser", managers);
		}
		else
		{
			InternalStorage.deleteFromInternalFiles(context, "data_11.ser");
		}
	}
	
	private List<Person> loadManagers()
	{
		List<Person> managers = null;
		final Object data = InternalStorage.readObjectFromInternalFiles(OneNetMobile.getContext(), "data_11.ser");
			
		if (data instanceof List<?>)
		{			
			try
			{
				managers = (List<Person>) data;
			}
			
			catch (Exception e)
			{
				TraceLog.logError("Manager", tag, "loadManagers", e);
			}
		}
		
		return managers;
	}
	
	private void saveSecretaries(List<Person> secretaries)
	{
		final Context context = OneNetMobile.getContext();
		
		if (secretaries != null)
		{
			InternalStorage.saveObjectToInternalFiles(context, "data_12.ser", secretaries);
		}
		else
		{
			InternalStorage.deleteFromInternalFiles(context, "data_12.ser");
		}
	}
	
	private List<Person> loadSecretaries()
	{
		List<Person> secretaries = null;
		final Object data = InternalStorage.readObjectFromInternalFiles(OneNetMobile.getContext(), "data_12.ser");
			
		if (data instanceof List<?>)
		{			
			try
			{
				secretaries = (List<Person>) data;
			}
			
			catch (Exception e)
			{
				TraceLog.logError("Manager", tag, "loadSecretaries", e);
			}
		}
		
		return secretaries;
	}
	
	/**
	 * Decodes a drawable resource into a new bitmap. An id of zero or below returns null without
	 * touching resources.
	 */
	public Bitmap loadBitmap(int id)
	{
		Bitmap bitmap = null;
		final Context context = OneNetMobile.getContext();
		
		if (id > 0)
		{
			try
			{
				// Any exception or OutOfMemoryError during decoding leaves the result null after
				// asking the VM to collect garbage, so callers must handle a null bitmap.
				bitmap = BitmapFactory.decodeResource(context.getResources(), id);
			}
			
			catch (Exception e) { System.gc(); }
			catch (OutOfMemoryError e) { System.gc(); }
		}
		
		return bitmap;
	}
	
	/**
	 * Looks up translated text from the current country's dictionary first, then falls back to an
	 * Android string resource.
	 */
	public String getText(String key, int id)
	{
		String text = getTranslation(key);
		
		// getTranslation returns the key itself when no entry exists, so a match with the key
		// (ignoring case) signals "not translated". For example, "menu_home" with no entry comes
		// back as "menu_home", and a positive id then loads the resource string. An entry whose
		// translation equals its key also falls through to the resource.
		if (text.equalsIgnoreCase(key) == true)
		{
			// A non-positive id keeps the key, or "" for a null key, as the result.
			if (id > 0)
			{
				text = OneNetMobile.getContext().getString(id);
			}
		}
		
		return text;
	}
	
	/**
	 * @param countryCode the country code to set
	 */
	public void setCountryCode(String countryCode)
	{
		final Context context = OneNetMobile.getContext();

		// An empty code sets "PT" in memory only and leaves any stored preference as it was. A
		// non-empty code is both cached and saved.
		if (StringUtil.isEmpty(countryCode)==true)
		{
			this.countryCode = "PT";
		}

		else
		{
			this.countryCode = countryCode;

			PrefsHelper.savePrefEncrypted(context, "COUNTRY_CODE", countryCode);
		}
	}

	/**
	 * @return the country code
	 */
	public String getCountryCode()
	{
		// Loads from preferences only while the field is empty, defaulting to "PT", and writes the
		// value back so the default becomes stored.
		if (StringUtil.isEmpty(countryCode)==true)
		{
			final Context context = OneNetMobile.getContext();
			countryCode = PrefsHelper.loadPrefEncrypted(context, "COUNTRY_CODE", "PT");
			PrefsHelper.savePrefEncrypted(context, "COUNTRY_CODE", countryCode);
		}
		
		return countryCode;
	}
	
	/**
	 * @return the username
	 */
	public String getUsername()
	{
		// Returns null when nothing has been saved; unlike the country code, the username has no
		// default.
		if (StringUtil.isEmpty(username)==true)
		{
			final Context context = OneNetMobile.getContext();
			username = PrefsHelper.loadPrefEncrypted(context, "USERNAME", null);
		}
		
		return username;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(String username)
	{
		final Context context = OneNetMobile.getContext();
		
		// Null or empty clears both memory and the stored preference, so the next getUsername
		// returns null.
		if (StringUtil.isEmpty(username)==true)
		{
			this.username = null;
			PrefsHelper.removePref(context, "USERNAME");
		}
		else
		{
			this.username = username;
			PrefsHelper.savePrefEncrypted(context, "USERNAME", username);
		}
	}
	
	/**
	 * @return the absenceReasons
	 */
	public List<AbsenceSchedule> getAbsenceReasons()
	{
		// The file is read only while the field is null. The returned list is the cached field
		// itself, so changes made through it reach the file only when a setter is called with it.
		if (absenceReasons == null)
		{
			absenceReasons = loadAbsenceReasons();
		}

		return absenceReasons;
	}

	/**
	 * @param absenceReasons the absenceReasons to set
	 */
	public void setAbsenceReasons(List<AbsenceSchedule> absenceReasons)
	{
		// The field is assigned before the write, so a null argument both empties the cache and
		// deletes data_01.ser.
		this.absenceReasons = absenceReasons;
		saveAbsenceReasons(absenceReasons);
	}
	
	/**
	 * @return the callerIds
	 */
	public List<ProfileInfo> getCallerIds()
	{
		if (callerIds == null)
		{
			callerIds = loadCallerIds();
		}

		return callerIds;
	}

	/**
	 * @param callerIds the callerIds to set
	 */
	public void setCallerIds(List<ProfileInfo> callerIds)
	{
		this.callerIds = callerIds;
		saveCallerIds(callerIds);
	}
	
	/**
	 * @return the callsForward
	 */
	public List<ContactDetails> getCallsForward()
	{
		if (callsForward == null)
		{
			callsForward = loadCallsForward();
		}

		return callsForward;
	}

	/**
	 * @param callsForward the callsForward to set
	 */
	public void setCallsForward(List<ContactDetails> callsForward)
	{
		this.callsForward = callsForward;
		saveCallsForward(callsForward);
	}

	
	/**
	 * @return the callsWaiting
	 */
	public List<PreferenceState> getCallsWaiting()
	{
		if (callsWaiting == null)
		{
			callsWaiting = loadCallsWaiting();
		}

		return callsWaiting;
	}

	/**
	 * @param callsWaiting the callsWaiting to set
	 */
	public void setCallsWaiting(List<PreferenceState> callsWaiting)
	{
		this.callsWaiting = callsWaiting;
		saveCallsWaiting(callsWaiting);
	}
	
	/**
	 * @return the doNotDisturbs
	 */
	public List<TimedRecord> getDoNotDisturbs()
	{
		if (doNotDisturbs == null)
		{
			doNotDisturbs = loadDoNotDisturbs();
		}

		return doNotDisturbs;
	}

	/**
	 * @param doNotDisturbs the doNotDisturbs to set
	 */
	public void setDoNotDisturbs(List<TimedRecord> doNotDisturbs)
	{
		this.doNotDisturbs = doNotDisturbs;
		saveDoNotDisturbs(doNotDisturbs);
	}
	
	/**
	 * @return the extensions
	 */
	public List<ContentItem> getExtensions()
	{
		if (extensions == null)
		{
			extensions = loadExtensions();
		}
		
		return extensions;
	}

	/**
	 * @param extensions the extensions to set
	 */
	public void setExtensions(List<ContentItem> extensions)
	{
		this.extensions = extensions;
		saveExtensions(extensions);
	}

	/**
	 * @return the followUs
	 */
	public List<Attachment> getFollowUs()
	{
		if (followUs == null)
		{
			followUs = loadFollowUs();
		}
		
		return followUs;
	}

	/**
	 * @param followUs the followUs to set
	 */
	public void setFollowUs(List<Attachment> followUs)
	{
		this.followUs = followUs;
		saveFollowUs(followUs);
	}

	/**
	 * @return the huntGroups
	 */
	public List<Section> getHuntGroups()
	{
		if (huntGroups == null)
		{
			huntGroups = loadHuntGroups();
		}
		
		return huntGroups;
	}

	/**
	 * @param huntGroups the huntGroups to set
	 */
	public void setHuntGroups(List<Section> huntGroups)
	{
		this.huntGroups = huntGroups;
		saveHuntGroups(huntGroups);
	}

	/**
	 * @return the ringsBack
	 */
	public List<Option> getRingsBack()
	{
		if (ringsBack == null)
		{
			ringsBack = loadRingsBack();
		}
		
		return ringsBack;
	}

	/**
	 * @param ringsBack the ringsBack to set
	 */
	public void setRingsBack(List<Option> ringsBack)
	{
		this.ringsBack = ringsBack;
		saveRingsBack(ringsBack);
	}
	
	/**
	 * @return the ringControls
	 */
	public List<Document> getRingControls()
	{
		if (ringControls == null)
		{
			ringControls = loadRingControls();
		}
		
		return ringControls;
	}
	
	/**
	 * @param ringControls the ringControls to set
	 */
	public void setRingControls(List<Document> ringControls)
	{
		this.ringControls = ringControls;
		saveRingControls(ringControls);
	}
	
	/**
	 * @return the managers
	 */
	public List<Person> getManagers()
	{
		if (managers == null)
		{
			managers = loadManagers();
		}
		
		return managers;
	}
	
	/**
	 * @param managers the managers to set
	 */
	public void setManagers(List<Person> managers)
	{
		this.managers = managers;
		saveManagers(managers);
	}
	
	/**
	 * @return the secretaries
	 */
	public List<Person> getSecretaries()
	{
		if (secretaries == null)
		{
			secretaries = loadSecretaries();
		}
		
		return secretaries;
	}
	
	/**
	 * @param secretaries the secretaries to set
	 */
	public void setSecretaries(List<Person> secretaries)
	{
		this.secretaries = secretaries;
		saveSecretaries(secretaries);
	}

	/**
	 * @param revision the revision to set
	 */
	public void setRevisionEn(long revision) 
	{
		// Example: -5 and -1 both store -1, while 0 stays 0. The clamped value, not the argument,
		// is saved under REVISION_EN.
		revisionEn = revision < 0 ? -1 : revision;
		
		final Context context = OneNetMobile.getContext();
		PrefsHelper.savePrefLong(context, "REVISION_EN", revisionEn);
	}

	/**
	 * @param revision the revision to set
	 */
	public void setRevisionPt(long revision) 
	{
		// Same clamping as setRevisionEn, saved under REVISION_PT.
		revisionPt = revision < 0 ? -1 : revision;
		
		final Context context = OneNetMobile.getContext();

		PrefsHelper.savePrefLong(context, "REVISION_PT", revisionPt);
	}
	
	/**
	 * Saves channel ID to preferences.
	 *
	 * @param channelId the new channel ID
	 */
	public void saveChannelId(String channelId)
	{
		final Context context = OneNetMobile.getContext();

		// An empty id removes the stored entry, so getChannelId then returns null.
		if (StringUtil.isEmpty(channelId)==true)
		{
			PrefsHelper.removePref(context, "CHANNEL_ID");
		}
		else
		{
			PrefsHelper.savePrefEncrypted(context, "CHANNEL_ID", channelId);
		}
	}

	/**
	 * Returns the saved channel ID.  The result can be null.
	 * 
	 * @return the channel ID
	 */
	public String getChannelId()
	{
		// Reads preferences on every call; nothing is cached in memory.
		final Context context = OneNetMobile.getContext();
		final String channelId = PrefsHelper.loadPrefEncrypted(context, "CHANNEL_ID", null);

		return channelId;
	}

	/**
	 * Saves network headers into preferences.  The input bundle should 
	 * contain string values only.
	 * 
	 * @param headers the headers to save
	 */
	public void saveNetworkHeaders(Bundle headers)
	{
		final Context context = OneNetMobile.getContext();

		if (headers == null)
		{
			PrefsHelper.removePref(context, "NETWORK_HEADERS");
		}
		else
		{
			// Each entry is serialized as "key:value;". For example, {A→"1", B→"2"} gives
			// "A:1;B:2;", in the order of the bundle's key set. A non-string value comes back from
			// getString as null and is saved as the text "null".
			String s = "";
			Iterator<String> i = headers.keySet().iterator();

			while (i.hasNext() == true)
			{
				String key = i.next();
				String value = headers.getString(key);

				s += key + ":" + value + ";";
			}

			PrefsHelper.savePrefEncrypted(context, "NETWORK_HEADERS", s);
		}
	}

	/**
	 * Returns the last saved network headers.
	 * 
	 * @return the saved network headers.
	 */
	public Bundle getNetworkHeaders()
	{
		final Context context = OneNetMobile.getContext();
		final String headers = PrefsHelper.loadPrefEncrypted(context, "NETWORK_HEADERS", null);
		Bundle h = null;

		if (headers != null)
		{
			h = new Bundle();
			// Splitting "A:1;B:2;" on ';' yields "A:1" and "B:2". Trailing empty strings are
			// dropped by split, and any other empty piece is skipped below.
			String[] s = headers.split("\\;");

			for (int i=0; i < s.length; i++)
			{
				String pair = s[i];

				if (pair.length() == 0)
				{
					continue;
				}

				String key = pair.split("\\:")[0];
				// The -1 limit keeps an empty value: "A:" yields key "A" with value "".
				String value = pair.split("\\:", -1)[1];

				h.putString(key, value);
			}
		}

		return h;
	}
	
	/**
	 * Keeps memory and file in step. An empty code is logged and ignored, and a null dictionary
	 * removes the entry from both.
	 */
	public void setDictionary(String countryCode, Map<String, String> dictionary)
	{
		if (StringUtil.isEmpty(countryCode)==true)
		{
			TraceLog.logError("Manager", tag, "setDictionary", "Country code may not be null");
		}
		else
		{
			if (dictionary != null)
			{
				dictionaries.put(countryCode, dictionary);
			}
			else
			{
				dictionaries.remove(countryCode);
			}
			saveDictionary(countryCode, dictionary);
		}
	}
	
	/**
	 * Stores or clears the channel id and the headers in one call. Each part is removed on its own
	 * when empty or null.
	 */
	public void setChannelInfo(String channelId, Bundle headers)
	{
		saveChannelId(channelId);
		saveNetworkHeaders(headers);
	}
	
	/**
	 * Resolution order is the in-memory dictionary, then the file, then the key itself; a null key
	 * yields "".
	 */
	public String getTranslation(String key)
	{
		String text = key != null ? key : "";
		Map<String, String> dictionary = key == null ? null : null;
		
		if (StringUtil.isEmpty(countryCode) == true)
		{
			TraceLog.logError("Manager", tag, "getTextValue", "Country code may not be null");
		}
		else
		{			
			// first in cache
			dictionary = dictionaries.get(countryCode);
			
			if (dictionary == null)
			{
				// second locally from internal file
				dictionary = loadDictionary(countryCode);
			}
			
			if (dictionary != null)
			{
				// Putting the dictionary back caches one that was loaded from file, so later calls
				// skip the file read.
				dictionaries.put(countryCode, dictionary);
			}
			
			if (dictionary != null && key != null)
			{
				text = dictionary.get(key.trim());
				// The lookup uses the trimmed key but the fallback is the original key, so " Save
				// " with no entry returns " Save ".
				text = text == null ? key : text;
			}
		}
		
		// Turns every "%d" into "%s", e.g. "%d calls" becomes "%s calls". String.format then
		// accepts any argument: %s formats an Integer, whereas %d throws for a String.
		if (StringUtil.isEmpty(text)==false && text.contains("%d"))
		{
			Log.d(tag, "Exception avoided: %d changed to %s");
			text = text.replace("%d", "%s");
		}
		
		return text;
	}
	
	/**
	 * Singleton instance holder class.
	 */
	static class InstanceHolder
	{
		/**
		 * Created when InstanceHolder is first initialized, which the first getInstance call
		 * triggers.
		 */
		public static final CacheManager instance = new CacheManager();
	}
}
