/*
 * Singleton that turns app requests into Intents for ContentsService, keeps a table of the
 * commands it has sent, and routes the service's replies to at most two registered listeners. Each
 * request method derives a command id from the command constant, the static session timestamp and
 * an MD5 of its inputs; if that id is still in the table it returns the id without starting the
 * service again, otherwise it stores a copy of the intent extras and starts the service. Replies
 * come back through a ResultReceiver bound to the Handler of the thread that first calls
 * getInstance. onCommandResult then uses a ResultResolver category to wait, request a new session,
 * resubmit or fail retryable commands, or report completion. The session timestamp is part of
 * every id and is renewed when the last listener unregisters, after all pending commands are
 * cancelled.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.ixvoza.onm.application.OneNetMobile;
import com.ixvoza.onm.service.ContentsService;
import com.ixvoza.onm.service.ThreadedService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Request methods fill one shared table of in-flight commands on caller threads, and receiver
 * callbacks drain it on the handler thread. The table is a ConcurrentHashMap and the listener and
 * receiver fields are volatile, so each side sees the other's writes.
 */
public final class ContentsManager {
	/**
	 * Every callback goes to listenerA first and then to listenerB, and an empty slot is skipped.
	 * Callbacks that come through the receiver run on the Handler's thread. transmitResults and
	 * resubmitPendingCommands call listeners on whatever thread invokes them.
	 */
	public interface CommandListener {
		/**
		 * Sent only for ids still present in the pending table. The bundle it carries has already
		 * had its class loader set.
		 */
		public void onCommandInitiated(Bundle extras);
		/**
		 * Carries either the service's own result bundle or, from transmitResults, the stored
		 * request extras with a rebuilt result and status -7.
		 */
		public void onCommandCompleted(Bundle extras);
		/**
		 * Fired after resubmission. newId can equal oldId, because the old entry is removed before
		 * the same inputs are hashed again.
		 */
		public void onCommandUpdatedID(String oldId, String newId);
		/**
		 * Fired after the pending table has been emptied, so no id sent before the clear remains
		 * pending.
		 */
		public void onServiceStopped();
	}
	
	/**
	 * The JVM initializes this holder class on first access, so the instance is created lazily on
	 * the first getInstance call, exactly once, without explicit locking.
	 */
	static class SingletonHolder {
		public static final ContentsManager instance = new ContentsManager();
	}
	
	/**
	 * The first call must come from a thread with a Looper, because the instance's field
	 * initializer runs new Handler() on the calling thread. Every later onReceiveResult then runs
	 * on that thread.
	 */
	public static ContentsManager getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Part of every command id and sent as the TIMESTAMP extra. It holds the class load time until
	 * the last listener unregisters. At that point it is set to the current time after all pending
	 * commands are cancelled, so ids built afterwards differ from earlier ones even for identical
	 * inputs.
	 */
	public static volatile long sessionTimestamp = System.currentTimeMillis();
	private final String logTag = getClass().getSimpleName();
	/**
	 * Maps command id to PendingCommand. An entry exists from just before startService until the
	 * command completes, is cancelled, or the service reports it stopped, and isPending reads it
	 * to drop duplicate requests. Its iterators allow removal during iteration, which cancelAll,
	 * transmitResults and resubmitPendingCommands all do.
	 */
	private ConcurrentHashMap<String, PendingCommand> pendingCommands = new ConcurrentHashMap<String, PendingCommand>();
	/**
	 * Put into each command intent so the service can report back. Because it is built with new
	 * Handler() when the singleton is created, onReceiveResult runs on that thread's Looper, and
	 * the synchronized handlers it calls run one at a time.
	 */
	private volatile CommandReceiver resultReceiver = new CommandReceiver(new Handler());
	/**
	 * Maps a result to an integer category. onCommandResult acts on 2 through 6 and treats any
	 * other value as a normal completion.
	 */
	private ResultResolver resultClassifier = new ResultResolver();
	/**
	 * Two independent slots, each holding at most one listener. Registering replaces the current
	 * one. When both slots are empty, unregistration cancels all commands and renews the session
	 * timestamp.
	 */
	private volatile CommandListener listenerA = null, listenerB = null;
	
	/**
	 * Initialize a new empty <code>ContentsManager</code> static singleton instance.
	 * <p>This constructor is private to prevent instantiation by other classes.</p>
	 */
	private ContentsManager() {
		// Runs once, from SingletonHolder's static initializer, after the field initializers
		// above, so the receiver, classifier and map exist before any method can be called.
		super();
		TraceLog.logDebug("Manager", logTag, "ContentsManager", null);
	}
	
	/**
	 * Builds ids for the XML requests. The id is the command and timestamp in plain text, then an
	 * uppercased 32-character MD5 of the signature and extras. Example: a command constant of 7,
	 * timestamp 1000, signature "s" and extras {k="v"} hash the text "s;k=v;", giving "7:1000:"
	 * followed by that digest. Only Integer, String and String[] values feed the hash, so bundles
	 * that differ only in other value types produce the same id.
	 */
	private String buildCommandId(int command, long timestamp, String sessionId, Bundle params) {
		StringBuilder builder = new StringBuilder();
		builder.append(command).append(":").append(timestamp);
		
		StringBuilder values = new StringBuilder();
		// A null signature adds nothing to the hashed text, while an empty one still adds the
		// separator, so the two hash differently.
		if(sessionId!=null) {
			values.append(sessionId);
			values.append(";");
		}
		
		if(params!=null) {
			// The hashed text follows keySet iteration order, so identical contents give identical
			// ids only while that order is stable.
			for(String key : params.keySet()) {
				Object value = params.get(key);
				if(value instanceof Integer) {
					values.append(key).append("=").append(params.getInt(key));
					values.append(";");
				} else if(value instanceof String) {
					values.append(key).append("=").append(params.getString(key));
					values.append(";");
				} else if(value instanceof String[]) {
					// Each array element becomes its own key=item pair: ["a","b"] under key t adds
					// "t=a;t=b;". A null element is appended as the text "null".
					String[] array = params.getStringArray(key);
					for(String item : array) {
						values.append(key).append("=").append(item);
						values.append(";");
					}
				}
			}
		}
		
		// If the helper returns fewer than 32 characters, zeros are prepended until the length is
		// 32; for example, a 30-character result gains "00". A result of 32 or more characters is
		// left unchanged because the loop runs zero times.
		String checksum = StringUtil.md5(values.toString());
		StringBuilder safe = new StringBuilder( checksum );
		for(int k=32-checksum.length(); k > 0; k--) {
			safe.insert(0, "0");
		}
		checksum = safe.toString().toUpperCase();
		builder.append(":").append(checksum);
		
		return builder.toString();
	}
	
	/**
	 * Pattern for the ApiRequest commands. The id comes from buildCommandId, and only when it is
	 * not pending is an intent sent with the command, id, receiver, timestamp, the request under
	 * HTTP.SETTINGS and the local extras under EXTRAS. These keys differ from the PARAMETERS and
	 * ARGUMENTS keys that resubmitPendingCommands reads, and that method has no case for this
	 * command. The Context comes from getAppContext, so callers pass none.
	 */
	private String createStandardCallSubscription(ApiRequest settings, Bundle extras) {
		Context context = getAppContext();
		// Read once, so the id and the TIMESTAMP extra use the same value even if an
		// unregistration resets the static field during this call.
		long timestamp = sessionTimestamp;
		// buildSignature is called on settings, so a null request throws NullPointerException
		// before anything is queued.
		String commandId = buildCommandId(ContentsService.COMMAND_CREATE_STANDARD_CALL_SUBSCRIPTION, timestamp, settings.buildSignature(), extras);
		// If an identical subscription is still pending, the existing id is returned and no intent
		// is sent.
		boolean queued = isPending(commandId);
		
		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_CREATE_STANDARD_CALL_SUBSCRIPTION);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestamp);
			serviceIntent.putExtra("com.ixvoza.onm.HTTP.SETTINGS", settings);
			serviceIntent.putExtra("com.ixvoza.onm.EXTRAS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			// The stored copy keeps the request and extras for later reporting. It drops the
			// receiver, which copyIntentExtras removes.
			command.extras = copyIntentExtras(serviceIntent);
			// The entry is registered before startService, so an identical call made in the
			// meantime is deduplicated and the service's initiated report finds the id.
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		Log.d(logTag, "[createStandardCallSubscription] Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	/**
	 * Maps action to a command. Exactly "addParticipant" (case-sensitive equals) selects the add
	 * command, and any other non-null string, including "AddParticipant", selects the remove
	 * command. A null action throws NullPointerException at the equals call.
	 */
	private String addConferenceCallParticipant(ApiRequest settings, Bundle extras, String action) {
		Context context = getAppContext();
		int command;
		if(action.equals("addParticipant")) {
			command = ContentsService.COMMAND_ADD_CONFERENCE_CALL_PARTICIPANT;
		} else {
			command = ContentsService.COMMAND_REMOVE_CONFERENCE_CALL_PARTICIPANT;
		}
		long timestamp = sessionTimestamp;
		// The command constant is part of the id prefix, so an add and a remove with the same body
		// and extras get different ids and are not deduplicated against each other.
		String commandId = buildCommandId(command, timestamp, settings.buildSignature(), extras);
		boolean queued = isPending(commandId);
		
		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", command);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestamp);
			serviceIntent.putExtra("com.ixvoza.onm.HTTP.SETTINGS", settings);
			serviceIntent.putExtra("com.ixvoza.onm.EXTRAS", extras);
			
			// Named command_ because command already holds the int constant in this scope.
			PendingCommand command_ = new PendingCommand();
			command_.retryable = false;
			command_.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command_);
			context.startService(serviceIntent);
		}
		Log2.info(logTag, "[addConferenceCallParticipant] Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	/**
	 * Handles SERVICE_COMMAND_INITIATED. It synchronizes on the manager like the other receiver
	 * handlers, so it never interleaves with onCommandResult removing the same id.
	 */
	private synchronized void onCommandInitiated2(Bundle extras) {
		// A report without a bundle carries no id and is ignored.
		if(extras == null) return;
		// Sets this class's loader on the bundle so that Parcelable values from the app's own
		// classes, such as GenericItem results, can be unmarshalled when they are read.
		extras.setClassLoader( ContentsManager.class.getClassLoader() );
		
		String commandId = extras.getString("com.ixvoza.onm.service.COMMAND.ID");
		// A report for an id that was cancelled or cleared after its intent was sent is logged but
		// not forwarded.
		boolean queued = (commandId!=null) && (pendingCommands.containsKey(commandId));
		
		if(queued) {
			if(listenerA!=null) listenerA.onCommandInitiated(extras);
			if(listenerB!=null) listenerB.onCommandInitiated(extras);
		}
		TraceLog.logDebug("Manager", logTag, "onCommandInitiated", "Command ID:["+commandId+"]["+pendingCommands.size()+"]");
	}
	
	/**
	 * Same flow as createStandardCallSubscription, using the blind transfer command. The id hashes
	 * the request signature and the local extras, so repeating a transfer with the same XML while
	 * the first is pending returns the first id.
	 */
	private String transferStandardCallBlinded(ApiRequest settings, Bundle extras) {
		Context context = getAppContext();
		long timestamp = sessionTimestamp;
		String commandId = buildCommandId(ContentsService.COMMAND_TRANSFER_STANDARD_CALL_BLINDED, timestamp, settings.buildSignature(), extras);
		boolean queued = isPending(commandId);
		
		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_TRANSFER_STANDARD_CALL_BLINDED);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestamp);
			serviceIntent.putExtra("com.ixvoza.onm.HTTP.SETTINGS", settings);
			serviceIntent.putExtra("com.ixvoza.onm.EXTRAS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		Log2.info(logTag, "[transferStandardCallBlinded] Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	/**
	 * Forwards the service's bundle unchanged. From onCommandResult it runs under the manager's
	 * monitor, and because the listener fields are volatile it sees the latest registrations.
	 */
	private void notifyCommandCompleted(Bundle extras) {
		if(listenerA!=null) listenerA.onCommandCompleted(extras);
		if(listenerB!=null) listenerB.onCommandCompleted(extras);
	}
	
	/**
	 * Consultative transfer variant. It differs from the blind one only in its command constant,
	 * which keeps their ids apart even for equal XML.
	 */
	private String transferStandardCallConsult(ApiRequest settings, Bundle extras) {
		Context context = getAppContext();
		long timestamp = sessionTimestamp;
		String commandId = buildCommandId(ContentsService.COMMAND_TRANSFER_STANDARD_CALL_CONSULT, timestamp, settings.buildSignature(), extras);
		boolean queued = isPending(commandId);
		
		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_TRANSFER_STANDARD_CALL_CONSULT);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestamp);
			serviceIntent.putExtra("com.ixvoza.onm.HTTP.SETTINGS", settings);
			serviceIntent.putExtra("com.ixvoza.onm.EXTRAS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		Log2.info(logTag, "[transferStandardCallConsult] Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	/**
	 * Handles SERVICE_STOPPED. It drops every entry without sending cancel intents, unlike
	 * cancelAll. Later reports for those ids are therefore not forwarded as initiated, and in
	 * onCommandResult they find no entry.
	 */
	private synchronized void onServiceStopped2() {
		pendingCommands.clear();
		if(listenerA!=null) listenerA.onServiceStopped();
		if(listenerB!=null) listenerB.onServiceStopped();
		// The logged count is normally 0. It is higher only if a request method added an entry
		// between the clear and this line.
		TraceLog.logDebug("Manager", logTag, "onServiceStopped", "Commands:["+pendingCommands.size()+"]");
	}
	
	/**
	 * Handles SERVICE_COMMAND_COMPLETED; the result's category decides what happens to this
	 * command, and sometimes to all retryable ones. Category 2 keeps it pending, and 3 keeps it
	 * and requests a new session. Category 4 drops it and requests a new session, 5 drops it and
	 * resubmits retryables, and 6 drops it and fails retryables. Anything else drops it and
	 * reports completion.
	 */
	private synchronized void onCommandResult(Bundle extras) {
		if(extras == null) return;
		extras.setClassLoader( ContentsManager.class.getClassLoader() );
		// The application context, not one carried by the result, starts the session, cancel and
		// resubmit requests issued below.
		Context context = getAppContext();
		
		String commandId = extras.getString("com.ixvoza.onm.service.COMMAND.ID");
		// Classified before the lookup, so even a result with no id or an unknown id can trigger a
		// new session, a resubmission or transmitResults.
		int category = resultClassifier.resolve(context, commandId, extras);
		PendingCommand command = null;
		if(commandId!=null) {
			command = pendingCommands.get(commandId);
		}
		
		// Records the latest code and message on the entry; with no result item they become -1 and
		// null. transmitResults later passes these values to the ServiceUtil builders.
		if(command!=null) {
			GenericItem result = (GenericItem) extras.getParcelable("com.ixvoza.onm.service.RESULT");
			command.resultMessage = (result!=null)? result.getStatusMessage() : null;
			command.resultCode = (result!=null)? result.getStatusCode() : -1;
			
			// Categories 2 and 3 mark the command retryable. This is the only way an entry becomes
			// eligible for resubmitPendingCommands or transmitResults.
			switch(category) {
			case 2:
			case 3:
				command.retryable = true;
				break;
			default:
				break;
			}
		}
		
		switch(category) {
		// Nothing is removed and no listener is called. The entry stays pending, so identical
		// requests keep being deduplicated until a later report.
		case 2:
			/* still pending, wait for the next report */
			break;
		// Removes the command, then falls through to the session request, so a command classified
		// 4 is not resubmitted later.
		case 4:
			pendingCommands.remove(commandId);
			/* falls through */
		case 3:
			// For 3 the entry stays, now marked retryable. getNewSession is deduplicated like any
			// other request, so several such results in a row queue one session request, as long
			// as it is still pending and the endpoint has not changed.
			getNewSession(context);
			break;
		// The reporting command is removed first, so resubmitPendingCommands does not see it, and
		// every retryable entry is then reissued under a possibly new id.
		case 5:
			pendingCommands.remove(commandId);
			resubmitPendingCommands(context);
			break;
		// Removes the reporting command, then cancels every retryable entry and reports each to
		// the listeners as completed, with items rebuilt from this result.
		case 6:
			pendingCommands.remove(commandId);
			transmitResults(context, extras);
			break;
		// Normal completion: the entry is removed, and listeners receive the service's bundle. A
		// null id is skipped because ConcurrentHashMap throws on null keys.
		default:
			if(commandId!=null) pendingCommands.remove(commandId);
			notifyCommandCompleted(extras);
			TraceLog.logDebug("Manager", logTag, "onCommandCompleted", "Command ID:["+commandId+"]["+pendingCommands.size()+"]");
			break;
		}
	}
	
	/**
	 * Requests validation of the PIN given in the parameters. If a command with the 
	 * same identifier is already pending, it is not started again.
	 * @param context The Context to use (can't be NULL).
	 * @param params The HTTP parameters.
	 * @param extras Local parameters that are not posted.
	 * @return The command identifier.
	 */
	protected String sendConfirmPin(Context context, Bundle params, Bundle extras) {
		// Follows the same steps as every JSON request method here: snapshot the timestamp, pick
		// endpoint and proxy by Wi-Fi state, hash the id, and start the service only if that id is
		// not pending. This one posts form data to validatepin.json with Constants.unsetValue as
		// the session id.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		// The same snapshot goes into the id and the TIMESTAMP extra, so the two agree even if an
		// unregistration resets the static field mid-call.
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		// Appears in clear in the id prefix and is sent under SESSION.ID.
		String sessionId = Constants.unsetValue;
		
		// UTF-8, form-encoded POST settings, sent under CONFIG. The read requests in this class
		// send no CONFIG extra.
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		// Endpoint and proxy both follow the current Wi-Fi state, and the URL feeds the id hash.
		// If the two endpoints differ, the same request made on and off Wi-Fi gets two ids and is
		// not deduplicated across the switch.
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/validatepin.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_CONFIRM_PIN, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_CONFIRM_PIN);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			// The stored copy keeps PARAMETERS and ARGUMENTS, which resubmitPendingCommands reads
			// back to call this method again.
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "confirmPIN", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	/**
	 * Copies the extras of the given intent, leaving out the receiver, result and status entries.
	 * @param external The intent sent to <code>ContentsService</code> (may be NULL).
	 * @return A new bundle with the remaining extras, empty if the intent was NULL.
	 * @see #buildCommandIdForRequest
	 */
	protected Bundle copyIntentExtras(Intent external) {
		Bundle result = new Bundle();
		// A null intent yields the empty bundle created above.
		if(external!=null) {
			Bundle working = external.getExtras();
			// Copies the intent's mappings into a new bundle, so the removals below leave the
			// intent itself unchanged when it goes to startService with its receiver.
			result = new Bundle(working);
			// Resubmission builds a new intent that adds the current receiver, and transmitResults
			// hands this copy to listeners, so the live receiver is not kept here.
			result.remove("com.ixvoza.onm.service.RECEIVER");
			// Removed so that only transmitResults writes RESULT and STATUS into the stored copy.
			result.remove("com.ixvoza.onm.service.RESULT");
			result.remove("com.ixvoza.onm.service.STATUS");
		}
		return result;
	}
	
	/**
	 * Builds the identifier of a request from the command, the timestamp, the session 
	 * and a hash of the URL, parameters and extras.
	 * @param command The execution command.
	 * @param timestamp The session timestamp.
	 * @param sessionId The session string.
	 * @param url The command specific remote endpoint.
	 * @param params The HTTP parameters.
	 * @param extras Local parameters (if any).
	 * @return A hash-based identifier.
	 * @see #copyIntentExtras
	 */
	protected String buildCommandIdForRequest(int command, long timestamp, String sessionId, String url, Bundle params, Bundle extras) {
		// Id for the JSON requests: command, timestamp and session id in clear, then a
		// 32-character uppercased MD5 of URL, parameters and extras. Example: command constant 3,
		// timestamp 1000, session "-1", URL "u", params {a="1"} and extras {n=2} hash
		// "u;a=1;n=2;", giving "3:1000:-1:" followed by the digest. A null session id prints as
		// "null" in the prefix.
		StringBuilder builder = new StringBuilder();
		builder.append(command).append(":").append(timestamp).append(":").append(sessionId);
		
		StringBuilder values = new StringBuilder();
		// A null URL adds nothing to the hashed text.
		if(url!=null) {
			values.append(url);
			values.append(";");
		}
		
		// Parameters count only when they are String or String[]. An Integer parameter is ignored
		// here, although buildCommandId counts Integers.
		if(params!=null) {
			for(String key : params.keySet()) {
				Object value = params.get(key);
				if(value instanceof String) {
					values.append(key).append("=").append(params.getString(key));
					values.append(";");
				} else if(value instanceof String[]) {
					String[] array = params.getStringArray(key);
					for(String item : array) {
						values.append(key).append("=").append(item);
						values.append(";");
					}
				}
			}
		}
		
		if(extras!=null) {
			for(String key : extras.keySet()) {
				Object value = extras.get(key);
				// Integer and String entries append key=value and drop through to the shared
				// separator below. Arrays add their own separators and skip it, and every other
				// type adds nothing.
				if(value instanceof Integer) {
					values.append(key).append("=").append(extras.getInt(key));
				} else if(value instanceof String) {
					values.append(key).append("=").append(extras.getString(key));
				} else if(value instanceof String[]) {
					String[] array = extras.getStringArray(key);
					for(String item : array) {
						values.append(key).append("=").append(item);
						values.append(";");
					}
					continue;
				} else {
					continue;
				}
				// Reached only for Integer and String values.
				values.append(";");
			}
		}
		
		// Same padding as buildCommandId: a digest shorter than 32 characters gets leading zeros,
		// and the result is uppercased.
		String checksum = StringUtil.md5(values.toString());
		StringBuilder safe = new StringBuilder( checksum );
		for(int k=32-checksum.length(); k > 0; k--) {
			safe.insert(0, "0");
		}
		String padded = safe.toString();
		builder.append(":").append(padded.toUpperCase());
		
		return builder.toString();
	}
	
	/**
	 * Reads checksession.json with the unset session id and no CONFIG extra. fetchCheckSession
	 * passes two empty bundles, so all such calls in one timestamp period on one endpoint share an
	 * id, and only the first starts the service until it leaves the table.
	 */
	protected String sendCheckSession(Context context, Bundle params, Bundle extras) {
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/checksession.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_CHECK_SESSION_ID, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_CHECK_SESSION_ID);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "checkSessionID", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	/**
	 * Requests a new session by validating the login with the given credentials 
	 * (either of them may be NULL).
	 * @param context The Context to use (can't be NULL).
	 * @param username The username for authentication request.
	 * @param password The password for authentication request.
	 * @return The command identifier.
	 */
	protected String getNewSessionId(Context context, String username, String password) {
		// Each credential is added only when non-null, so getNewSession's call with two nulls
		// sends an empty parameter bundle.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		
		Bundle params = new Bundle();
		if(username!=null) {
			params.putString("username", username);
		}
		if(password!=null) {
			params.putString("password", password);
		}
		
		// A fresh empty bundle, so the id hashes only the URL and whichever credentials are
		// present.
		Bundle extras = new Bundle();
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/validatelogin.json";
		
		// Same endpoint as getAuthentication but a different command constant, so the two never
		// deduplicate against each other.
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_NEW_SESSION_ID, timestampSession, "-1", serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_NEW_SESSION_ID);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", "-1");
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getNewSessionID", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	public String setManagerStatus(Context context, String action, boolean status, String terminal) {
		// Null checks run in the order context, action, terminal, and the first null decides the
		// exception message. action matches one of three names, ignoring case. Each match writes
		// profile, controllerAction and terminal, plus one flag key set to "true" or "false". An
		// unmatched action still sends a request, with an empty parameter bundle.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		} else if(action==null) {
			throw new NullPointerException("Action may not be null");
		} else if(terminal==null) {
			throw new NullPointerException("MSISDN may not be null");
		}
		
		Bundle args = new Bundle();
		if("managerStatus".equalsIgnoreCase(action)) {
			args.putString("profile", "manager");
			args.putString("controllerAction", "managerStatus");
			// The status goes under a key that depends on the action: managerPrivacy here,
			// managerScreening or screeningStatus in the branches below.
			args.putString("managerPrivacy", Boolean.toString(status));
			args.putString("terminal", terminal);
		} else if("receptionMode".equalsIgnoreCase(action)) {
			args.putString("profile", "manager");
			args.putString("controllerAction", "receptionMode");
			args.putString("managerScreening", Boolean.toString(status));
			args.putString("terminal", terminal);
		} else if("screeningStatus".equalsIgnoreCase(action)) {
			args.putString("profile", "manager");
			args.putString("controllerAction", "screeningStatus");
			args.putString("screeningStatus", Boolean.toString(status));
			args.putString("terminal", terminal);
		}
		
		return setManager(context, args, new Bundle());
	}
	
	public String setSecretaryMode(Context context, String action, boolean status, String terminal, String managerCode) {
		// Same shape as setManagerStatus, but with profile "secretary" and managerCode in every
		// branch. Only receptionMode and screeningStatus are recognised, and any other action
		// sends an empty parameter bundle. String.valueOf(boolean) gives the same "true" or
		// "false" text as Boolean.toString.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		} else if(action==null) {
			throw new NullPointerException("Action may not be null");
		} else if(terminal==null) {
			throw new NullPointerException("MSISDN may not be null");
		} else if(managerCode==null) {
			throw new NullPointerException("Manager code may not be null");
		}
		
		Bundle args = new Bundle();
		if("receptionMode".equalsIgnoreCase(action)) {
			args.putString("profile", "secretary");
			args.putString("controllerAction", "receptionMode");
			args.putString("managerScreening", String.valueOf(status));
			args.putString("managerCode", managerCode);
			args.putString("terminal", terminal);
		} else if("screeningStatus".equalsIgnoreCase(action)) {
			args.putString("profile", "secretary");
			args.putString("controllerAction", "screeningStatus");
			args.putString("screeningStatus", String.valueOf(status));
			args.putString("managerCode", managerCode);
			args.putString("terminal", terminal);
		}
		
		return setSecretary(context, args, new Bundle());
	}
	
	public String setRingingControl(Context context, String ringingMode, String[] RT, String[] RO) {
		// Only context is required, and each of the three values is added only when non-null, so a
		// call with all three null sends an empty parameter bundle. The arrays go under keys RT
		// and RO, and each element becomes its own key=value pair in the id hash.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		Bundle args = new Bundle();
		if(ringingMode!=null) {
			args.putString("ringingMode", ringingMode);
		}
		if(RT!=null) {
			args.putStringArray("RT", RT);
		}
		if(RO!=null) {
			args.putStringArray("RO", RO);
		}
		
		return setRingControl(context, args, new Bundle());
	}
	
	public String setCallWaitingStatus(Context context, boolean callWaitingStatus, String terminal) {
		// Sends callWaitingStatus as "true" or "false" together with the terminal through
		// setCallWaiting.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		} else if(terminal==null) {
			throw new NullPointerException("MSISDN may not be null");
		}
		
		Bundle args = new Bundle();
		args.putString("callWaitingStatus", (callWaitingStatus)? "true" : "false");
		args.putString("terminal", terminal);
		
		return setCallWaiting(context, args, new Bundle());
	}
	
	public String setDoNotDisturbFeature(Context context, boolean changeStatus, String terminal, long duration, boolean off_net, boolean on_net) {
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		} else if(terminal==null) {
			throw new NullPointerException("MSISDN may not be null");
		}
		
		Bundle args = new Bundle();
		// changeStatus true sends only controllerAction changestatus and terminal, ignoring
		// duration and the flags. Otherwise updatefeature adds duration when it is above 0, plus a
		// type from the flags: both flags give "all", off_net alone "offnet", on_net alone
		// "onnet", and neither gives no type key. Example: false, 30, true, false sends duration
		// "30" and type "offnet".
		if(changeStatus) {
			args.putString("controllerAction", "changestatus");
			args.putString("terminal", terminal);
		} else {
			args.putString("controllerAction", "updatefeature");
			args.putString("terminal", terminal);
			if(duration>0) {
				args.putString("duration", Long.toString(duration));
			}
			if(off_net && on_net) {
				args.putString("type", "all");
			} else if(off_net) {
				args.putString("type", "offnet");
			} else if(on_net) {
				args.putString("type", "onnet");
			}
		}
		
		return setDoNotDisturb(context, args, new Bundle());
	}
	
	public String setCallerIdAnonymous(Context context, boolean anonymous, String terminal, String newCallerId) {
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		} else if(terminal==null) {
			throw new NullPointerException("MSISDN may not be null");
		}
		
		Bundle args = new Bundle();
		// anonymous true sends only the flag and terminal. newCallerId is sent only when anonymous
		// is false and the value is non-null.
		if(anonymous) {
			args.putString("anonymous", "true");
			if(terminal!=null) {
				args.putString("terminal", terminal);
			}
		} else {
			args.putString("anonymous", "false");
			if(terminal!=null) {
				args.putString("terminal", terminal);
			}
			if(newCallerId!=null) {
				args.putString("newCallerID", newCallerId);
			}
		}
		
		return setCallerID(context, args, new Bundle());
	}
	
	public String setAbsenceStatus(Context context, boolean changeStatus, boolean newStatus, String absenceReason) {
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		Bundle args = new Bundle();
		// absenceStatus is sent in both branches. changereason adds absenceReason only when
		// non-null, and changestatus ignores it.
		if(changeStatus) {
			args.putString("controllerAction", "changestatus");
			args.putString("absenceStatus", Boolean.toString(newStatus));
		} else {
			args.putString("controllerAction", "changereason");
			args.putString("absenceStatus", Boolean.toString(newStatus));
			if(absenceReason!=null) {
				args.putString("absenceReason", absenceReason);
			}
		}
		
		return setAbsenceReason(context, args, new Bundle());
	}
	
	public String setFollowMeDestination(Context context, boolean changeStatus, boolean newStatus, String terminal, 
			String newDestination) {
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		Bundle args = new Bundle();
		// Unlike in the call forward setter, terminal is optional here and added only when
		// non-null. newDestination is sent only with changedestination.
		if(changeStatus) {
			args.putString("controllerAction", "changestatus");
			args.putString("newStatus", Boolean.toString(newStatus));
			if(terminal!=null) {
				args.putString("terminal", terminal);
			}
		} else {
			args.putString("controllerAction", "changedestination");
			args.putString("newStatus", String.valueOf(newStatus));
			if(terminal!=null) {
				args.putString("terminal", terminal);
			}
			if(newDestination!=null) {
				args.putString("newDestination", newDestination);
			}
		}
		
		return setFollowMe(context, args, new Bundle());
	}
	
	public String setCallForwardFeature(Context context, boolean changeStatus, boolean newStatus, String cfType, 
			String terminal, String newDestination) {
		if (context == null) {
			// Requires terminal and cfType, checked after context in that order. Both branches
			// send newStatus, cfType and terminal, and changedestination adds newDestination when
			// non-null.
			throw new NullPointerException("Context may not be null");
		} else if(terminal==null) {
			throw new NullPointerException("MSISDN may not be null");
		} else if(cfType==null) {
			throw new NullPointerException("Call Type may not be null");
		}
		
		Bundle args = new Bundle();
		if(changeStatus) {
			args.putString("controllerAction", "changestatus");
			args.putString("newStatus", Boolean.toString(newStatus));
			args.putString("cfType", cfType);
			args.putString("terminal", terminal);
		} else {
			args.putString("controllerAction", "changedestination");
			args.putString("newStatus", Boolean.toString(newStatus));
			args.putString("cfType", cfType);
			args.putString("terminal", terminal);
			if(newDestination!=null) {
				args.putString("newDestination", newDestination);
			}
		}
		
		return setCallForward(context, args, new Bundle());
	}
	
	public String activateFeatures(Context context, String[] PCI) {
		// The array goes under FEATURE and is sent through getFeatures, a form POST to the
		// features endpoint. Each element is hashed separately into the id.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		} else if(PCI==null) {
			throw new NullPointerException("Features may not be null");
		}
		
		Bundle args = new Bundle();
		if(PCI!=null) {
			args.putStringArray("FEATURE", PCI);
		}
		
		return getFeatures(context, args, new Bundle());
	}
	
	/**
	 * Initialize BLIND transfer XML request.
	 * @param refId Reference ID for object to be transfered.
	 * @param transfer Number to be forwarded.
	 * @param target Destination.
	 * @return The unique ID of the request (the new one, or the previous one if still pending).
	 */
	public String startBlindTransfer(String refId, String transfer, String target) {
		// Builds the ApiRequest from the proxy host URL, the Wi-Fi-dependent proxy, the device
		// headers and the XML body under BODY, sent as UTF-8 application/xml. The local extras are
		// empty, so the id depends only on the command, the timestamp and the request's signature.
		String url = WebChannelUrls.getProxyHostUrl();
		ApiRequest request = new ApiRequest();
		request.setUrl(url);
		String proxyUrl = NetworkHelper.getProxyUrl(NetworkHelper.isWifiAvailable(OneNetMobile.getContext()));
		if(proxyUrl!=null) request.setProxyUrl(proxyUrl);
		request.setHeaders(NetworkHelper.createDeviceBundle());
		String xmlBody = XmlBuilder.buildBlindTransferXml(refId, transfer, target);
		Log.d(logTag, "Blind transfer body:\n"+xmlBody);
		request.putBodyParam("BODY", xmlBody);
		request.setCharset("UTF-8");
		request.setContentType("application/xml");
		request.setProtocolVersion(0);
		Bundle localExtras = new Bundle();
		return transferStandardCallBlinded(request, localExtras);
	}
	
	public String createCallSubscription(String eventSet, String duration, String delta, String targetCallId) {
		// Same request shape as the transfers, except the URL comes from the event set and is
		// applied only when non-null. The XML is built from the event set, delta and target call
		// id.
		String url = WebChannelUrls.getServerNameUrl(eventSet);
		String xmlBody = XmlBuilder.buildSubscriptionXml(eventSet, delta, targetCallId);
		ApiRequest request = new ApiRequest();
		if(url!=null) request.setUrl(url);
		String proxyUrl = NetworkHelper.getProxyUrl(NetworkHelper.isWifiAvailable(OneNetMobile.getContext()));
		if(proxyUrl!=null) request.setProxyUrl(proxyUrl);
		request.setHeaders(NetworkHelper.createDeviceBundle());
		request.putBodyParam("BODY", xmlBody);
		request.setCharset("UTF-8");
		request.setContentType("application/xml");
		request.setProtocolVersion(0);
		Bundle localExtras = new Bundle();
		return createStandardCallSubscription(request, localExtras);
	}
	
	/**
	 * Registers the given CommandListener as the first receiver of command callbacks.
	 * @param listener any CommandListener that should receive callbacks.
	 */
	public synchronized void registerListenerA(CommandListener listener) {
		// Registering the current listener again does nothing, and a different one replaces the
		// old without any callback. Passing null empties the slot without the cancellation that
		// unregisterListenerA performs.
		if(listenerA != listener) {
			listenerA = listener;
			TraceLog.logDebug("Manager", logTag, "registerA", listener);
		}
	}
	
	public void cancelAll(Context context) {
		// Not synchronized, so it can run alongside request methods and receiver callbacks. Each
		// key is removed, and only if this call did the removal is the service sent a
		// COMMAND_CANCEL intent carrying just the command and id. Entries added during the loop
		// may or may not be visited.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		for(String commandId : pendingCommands.keySet()) {
			PendingCommand command = pendingCommands.remove(commandId);
			// remove returns null when another path removed the id first, in which case no cancel
			// intent is sent.
			if(command!=null) {
				Intent service = new Intent(context, ContentsService.class);
				service.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_CANCEL);
				service.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
				context.startService(service);
			}
			TraceLog.logDebug("Manager", logTag, "cancel", "Command ID:["+commandId+"]");
		}
	}
	
	/**
	 * Cancels every retryable pending command and reports it to the listeners as 
	 * completed, with a result derived from the one in the given extras.
	 * @param context The Context to use (can't be NULL).
	 * @param extras The result extras of the command that triggered this.
	 * @see #cancelAll
	 * @see #cancelCommand
	 */
	public void transmitResults(Context context, Bundle extras) {
		// extras must be non-null. The result item it holds may be null and is passed as is to
		// each builder.
		GenericItem result = (GenericItem) extras.getParcelable("com.ixvoza.onm.service.RESULT");
		for(String commandId : pendingCommands.keySet()) {
			PendingCommand command = pendingCommands.get(commandId);
			// Only entries marked retryable by a category 2 or 3 result are affected; all others
			// stay pending.
			if(command!=null && command.retryable) {
				// Cancelled first, so the entry leaves the table and the service is asked to abort
				// whether or not any listener exists.
				cancelCommand(context, commandId);
				
				// Without listeners the cancellation stands, but nothing is built or reported.
				if(listenerA==null && listenerB==null) {
					continue;
				}
				
				// The command's own last code and message, which the builder chosen below combines
				// with the triggering result.
				int code = command.resultCode;
				String status = command.resultMessage;
				// In this labelled block, the default case breaks out and skips both puts. Command
				// types not listed therefore reach listeners with the stored extras and no RESULT
				// or STATUS.
				transform: {
					GenericItem transformed;
					// Keyed on the COMMAND int saved in the stored copy.
					switch(command.extras.getInt("com.ixvoza.onm.service.COMMAND")) {
					case ContentsService.COMMAND_CHECK_SESSION_ID:
						transformed = ServiceUtil.createEmptyItemHolder(result, code, status);
						break;
					case ContentsService.COMMAND_GET_AUTHENTICATION:
						transformed = ServiceUtil.createKeyValueHolder(result, code, status);
						break;
					case ContentsService.COMMAND_GET_LANGUAGES:
						transformed = ServiceUtil.createTimestampedWrapper(result, code, status);
						break;
					case ContentsService.COMMAND_SET_ABSENCE_REASON:
					case ContentsService.COMMAND_SET_CALLER_ID:
					case ContentsService.COMMAND_SET_CALL_FORWARD:
					case ContentsService.COMMAND_SET_CALL_WAITING:
					case ContentsService.COMMAND_SET_DO_NOT_DISTURB:
					case ContentsService.COMMAND_SET_FOLLOW_ME:
					case ContentsService.COMMAND_SET_HUNT_GROUPS:
					case ContentsService.COMMAND_SET_MANAGER:
					case ContentsService.COMMAND_SET_SECRETARY:
					case ContentsService.COMMAND_SET_RING_BACK:
					case ContentsService.COMMAND_SET_RING_CONTROL:
						// All the listed setters share one list wrapper, while each getter has its
						// own builder.
						transformed = ServiceUtil.createItemListWrapper(result, code, status);
						break;
					case ContentsService.COMMAND_GET_CALLER_ID:
						transformed = ServiceUtil.createSectionHolder(result, code, status);
						break;
					case ContentsService.COMMAND_GET_CALL_FORWARD:
						transformed = ServiceUtil.createContactDetailsListWrapper(result, code, status);
						break;
					case ContentsService.COMMAND_GET_CALL_WAITING:
						transformed = ServiceUtil.createPreferenceStateListWrapper(result, code, status);
						break;
					case ContentsService.COMMAND_GET_DO_NOT_DISTURB:
						transformed = ServiceUtil.createRecordListHolder(result, code, status);
						break;
					case ContentsService.COMMAND_GET_EXTENSIONS:
						transformed = ServiceUtil.createContentListHolder(result, code, status);
						break;
					case ContentsService.COMMAND_GET_FEATURES:
						transformed = ServiceUtil.createProjectDataHolder(result, code, status);
						break;
					case ContentsService.COMMAND_GET_FOLLOW_ME:
						transformed = ServiceUtil.createEntryListWrapper(result, code, status);
						break;
					case ContentsService.COMMAND_GET_HUNT_GROUPS:
						transformed = ServiceUtil.createSectionListWrapper(result, code, status);
						break;
					case ContentsService.COMMAND_GET_MANAGER_SECRETARY:
						transformed = ServiceUtil.createStaffWrapper(result, code, status);
						break;
					case ContentsService.COMMAND_GET_RING_BACK:
						transformed = ServiceUtil.createOptionListWrapper(result, code, status);
						break;
					case ContentsService.COMMAND_GET_RING_CONTROL:
						transformed = ServiceUtil.createListItemWrapper(result, code, status);
						break;
					case ContentsService.COMMAND_REQUEST_PIN:
						transformed = ServiceUtil.createPlaceholderHolder(result, code, status);
						break;
					case ContentsService.COMMAND_CONFIRM_PIN:
						transformed = ServiceUtil.createNamedKeyValueHolder(result, code, status);
						break;
					default:
						break transform;
					}
					// The stored copy is changed in place, and status -7 is written alongside the
					// rebuilt item.
					command.extras.putParcelable("com.ixvoza.onm.service.RESULT", transformed);
					command.extras.putInt("com.ixvoza.onm.service.STATUS", -7);
				}
				
				if(listenerA!=null) listenerA.onCommandCompleted(command.extras);
				if(listenerB!=null) listenerB.onCommandCompleted(command.extras);
				TraceLog.logDebug("Manager", logTag, "transmit", "Command ID:["+commandId+"]");
			}
		}
	}
	
	/**
	 * Removes the pending command with the given identifier and, if it was pending, 
	 * asks the service to abort it.
	 * @param context The Context to use (can't be NULL).
	 * @param commandId The unique identifier for the command to cancel.
	 * @return Always false.
	 * @see #transmitResults
	 * @see #resubmitPendingCommands
	 */
	public boolean cancelCommand(Context context, String commandId) {
		// context is checked first, so a null context throws even when commandId is null. A null
		// id does nothing. For any other id the entry is removed, and a COMMAND_CANCEL intent is
		// sent only if an entry was there; the log line runs either way. The return value is false
		// in every case, so it does not show whether anything was cancelled.
		if(context!=null) {
			if(commandId!=null) {
				PendingCommand command = pendingCommands.remove(commandId);
				if(command!=null) {
					Intent service = new Intent(context, ContentsService.class);
					service.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_CANCEL);
					service.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
					context.startService(service);
				}
				TraceLog.logDebug("Manager", logTag, "cancel", "Command ID:["+commandId+"]");
			}
		} else {
			throw new NullPointerException("Context may not be null");
		}
		return false;
	}
	
	/**
	 * Checks whether a command with the given identifier is pending.
	 * @param commandId the unique identifier of the command.
	 * @return True if the command is pending, false otherwise (also for NULL).
	 */
	public boolean isPending(String commandId) {
		// The answer holds only at the moment of the call; a result callback or a cancel can
		// remove the id right afterwards.
		return (commandId!=null)? pendingCommands.containsKey(commandId) : false;
	}
	
	protected Context getAppContext() {
		// Supplies the context for the XML commands and for the session, cancel and resubmit
		// requests started from result handling.
		return OneNetMobile.getContext();
	}
	
	protected String getAuthentication(Context context, Bundle params, Bundle extras) {
		// Sends no CONFIG extra and uses session "-1", like getNewSessionId and getLanguages. The
		// caller's parameters carry the credentials into the id hash, so different credentials
		// give different ids.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/validatelogin.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_AUTHENTICATION, timestampSession, "-1", serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_AUTHENTICATION);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", "-1");
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getAuthentication", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	public String setLanguage(Context context, String language) {
		// Passes the language as a parameter to getLanguages, so fetching and setting use one
		// command type and differ only in the hashed parameters.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		} else if(language==null) {
			throw new NullPointerException("Language may not be null");
		}
		
		Bundle args = new Bundle();
		args.putString("language", language);
		
		return getLanguages(context, args, new Bundle());
	}
	
	/**
	 * Authenticates to the remote service with the given credentials (either of 
	 * them may be NULL). If a command with the same identifier is already pending, 
	 * it is not started again.
	 * @param context The context to use (can't be NULL).
	 * @param username The unique identifier for the user.
	 * @param password The user password.
	 * @return The command identifier.
	 */
	public String loginWithCredentials(Context context, String username, String password) {
		// Differs from getNewSessionId only in its command constant, so a login and a session
		// renewal with the same credentials are tracked as separate entries.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		Bundle params = new Bundle();
		if(username!=null) {
			params.putString("username", username);
		}
		if(password!=null) {
			params.putString("password", password);
		}
		
		return getAuthentication(context, params, new Bundle());
	}
	
	public String setRingBackStatus(Context context, boolean rbwfStatus, String terminal) {
		// Sends rbwfStatus as "true" or "false" with the terminal through setRingBack.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		} else if(terminal==null) {
			throw new NullPointerException("MSISDN may not be null");
		}
		
		Bundle args = new Bundle();
		args.putString("rbwfStatus", Boolean.toString(rbwfStatus));
		args.putString("terminal", terminal);
		
		return setRingBack(context, args, new Bundle());
	}
	
	public String setGroupStatus(Context context, boolean groupStatus, String terminal, String groupId) {
		// Requires terminal and groupId after context. Sends groupStatus, terminal and groupID
		// through setHuntGroups.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		} else if(terminal==null) {
			throw new NullPointerException("MSISDN may not be null");
		} else if(groupId==null) {
			throw new NullPointerException("Group ID may not be null");
		}
		
		Bundle args = new Bundle();
		args.putString("groupStatus", Boolean.toString(groupStatus));
		args.putString("terminal", terminal);
		args.putString("groupID", groupId);
		
		return setHuntGroups(context, args, new Bundle());
	}

	public String startConsultativeTransfer(String refId, String transfer, String target) {
		// Mirrors startBlindTransfer, except that the URL is set only when non-null and the XML
		// builder takes transfer and target before refId.
		String url = WebChannelUrls.getProxyHostUrl();
		ApiRequest request = new ApiRequest();
		if(url!=null) request.setUrl(url);
		String proxyUrl = NetworkHelper.getProxyUrl(NetworkHelper.isWifiAvailable(OneNetMobile.getContext()));
		if(proxyUrl!=null) request.setProxyUrl(proxyUrl);
		request.setHeaders(NetworkHelper.createDeviceBundle());
		String xmlBody = XmlBuilder.buildAssistedTransferXml(transfer, target, refId);
		Log.d(logTag, "Consultative transfer body:\n"+xmlBody);
		request.putBodyParam("BODY", xmlBody);
		request.setCharset("UTF-8");
		request.setContentType("application/xml");
		request.setProtocolVersion(0);
		Bundle localExtras = new Bundle();
		return transferStandardCallConsult(request, localExtras);
	}

	public String startConferenceCall(String targetCallId, String currentCallId, String addCallId, String action) {
		// Posts to the proxy user URL. The local extras carry the call ids: EXTRA.ID1 only when
		// targetCallId is non-empty, and EXTRA.ID2 in every case, entering the id hash when
		// non-null. action chooses add or remove in addConferenceCallParticipant and must be
		// non-null.
		String url = WebChannelUrls.getProxyUserUrl();
		ApiRequest request = new ApiRequest();
		request.setUrl(url);
		String proxyUrl = NetworkHelper.getProxyUrl(NetworkHelper.isWifiAvailable(OneNetMobile.getContext()));
		if(proxyUrl!=null) request.setProxyUrl(proxyUrl);
		request.setHeaders(NetworkHelper.createDeviceBundle());
		String xmlBody = XmlBuilder.buildConferenceXml(targetCallId, currentCallId, addCallId, action);
		Log.d(logTag, "Start conference body:\n"+xmlBody);
		request.putBodyParam("BODY", xmlBody);
		request.setCharset("UTF-8");
		request.setContentType("application/xml");
		request.setProtocolVersion(0);
		Bundle params = new Bundle();
		// A null or empty target id leaves EXTRA.ID1 out, so it also leaves the id hash.
		if(!StringUtil.isEmpty(targetCallId)) {
			params.putString("com.ixvoza.onm.EXTRA.ID1", targetCallId);
		}
		params.putString("com.ixvoza.onm.EXTRA.ID2", addCallId);
		return addConferenceCallParticipant(request, params, action);
	}
	
	/**
	 * Unregisters the first listener if it is the given one. When no listener 
	 * remains, all pending commands are cancelled and the session timestamp is reset.
	 * @param listener the CommandListener to unregister.
	 */
	public synchronized void unregisterListenerA(CommandListener listener) {
		// Compares by identity. Passing null while slot A is already empty still matches, so if
		// slot B is also empty the call cancels everything and renews the timestamp.
		if(listenerA == listener) {
			listenerA = null;
			if(listenerB==null) {
				cancelAll(getAppContext());
				// Renewed after cancelAll, so ids built from now on differ from any id the service
				// may still report.
				sessionTimestamp = System.currentTimeMillis();
			}
			TraceLog.logDebug("Manager", logTag, "unregisterA", listener);
		}
	}
	
	/**
	 * Stops the <code>ContentsService</code>.
	 * @param context The context to use (can't be NULL).
	 */
	public void stopService(Context context) {
		// Stopping does not touch the pending table here. The table is cleared only by
		// onServiceStopped2, when a SERVICE_STOPPED report arrives.
		if(context!=null) {
			Intent intent = new Intent(context, ContentsService.class);
			context.stopService(intent);
			TraceLog.logDebug("Manager", logTag, "stopService", null);
		}
		else {
			throw new NullPointerException("Context may not be null");
		}
	}
	
	public String fetchCheckSession(Context context) {
		// Wrapper with empty bundles. Repeated calls in one timestamp period return the same id
		// while the first check is pending.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		return sendCheckSession(context, new Bundle(), new Bundle());
	}
	
	protected String getLanguages(Context context, Bundle params, Bundle extras) {
		// Reads languages.json with session "-1" and no CONFIG extra. setLanguage reaches the same
		// command with a language parameter.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/languages.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_LANGUAGES, timestampSession, "-1", serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_LANGUAGES);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", "-1");
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getLanguages", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	public String requestPinForNumber(Context context, String MSISDN) {
		// Sends the number under msisdnRequest to requestpin.json through requestPin.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		} else if(MSISDN==null) {
			throw new NullPointerException("MSISDN may not be null");
		}
		
		Bundle args = new Bundle();
		args.putString("msisdnRequest", MSISDN);
		
		return requestPin(context, args, new Bundle());
	}
	
	public String confirmPin(Context context, String MSISDN, String pin) {
		// Sends msisdnRequest and pin through sendConfirmPin. Both are hashed into the id, so a
		// second attempt with a different PIN is not deduplicated against the first.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		} else if(MSISDN==null) {
			throw new NullPointerException("MSISDN may not be null");
		} else if(pin==null) {
			throw new NullPointerException("PIN code may not be null");
		}
		
		Bundle args = new Bundle();
		args.putString("msisdnRequest", MSISDN);
		args.putString("pin", pin);
		
		return sendConfirmPin(context, args, new Bundle());
	}
	
	/**
	 * Registers the given CommandListener as the second receiver of command callbacks.
	 * @param listener any CommandListener that should receive callbacks.
	 */
	public synchronized void registerListenerB(CommandListener listener) {
		// Same rules as registerListenerA, applied to slot B.
		if(listenerB != listener) {
			listenerB = listener;
			TraceLog.logDebug("Manager", logTag, "registerB", listener);
		}
	}
	
	public String fetchExtensions(Context context) {
		// Reads extensioninfo.json with empty bundles.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		return getExtensions(context, new Bundle(), new Bundle());
	}
	
	protected String setAbsenceReason(Context context, Bundle params, Bundle extras) {
		// Form POST to absencereason.json. The parameters built by setAbsenceStatus are hashed
		// into the id and kept in the stored copy for resubmission.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/absencereason.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_SET_ABSENCE_REASON, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_SET_ABSENCE_REASON);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "setAbsenceReason", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	/**
	 * Unregisters the second listener if it is the given one. When no listener 
	 * remains, all pending commands are cancelled and the session timestamp is reset.
	 * @param listener the CommandListener to unregister.
	 */
	public synchronized void unregisterListenerB(CommandListener listener) {
		// Runs under the same monitor as the receiver callbacks, so no result handler can run
		// between clearing the slot and cancelling the table.
		if(listenerB == listener) {
			listenerB = null;
			if(listenerA==null) {
				cancelAll(getAppContext());
				sessionTimestamp = System.currentTimeMillis();
			}
			TraceLog.logDebug("Manager", logTag, "unregisterB", listener);
		}
	}
	
	public String fetchHuntGroups(Context context) {
		// Reads groups.json, the endpoint that setGroupStatus writes under a different command
		// constant.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		return getHuntGroups(context, new Bundle(), new Bundle());
	}
	
	protected String getCallerID(Context context, Bundle params, Bundle extras) {
		// Read counterpart of setCallerID on callerid.json, with no CONFIG extra. The different
		// command constant keeps their ids apart.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/callerid.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_CALLER_ID, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_CALLER_ID);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getCallerID", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	public String fetchManagerSecretary(Context context) {
		// Reads managersecretary.json, the endpoint that setManager and setSecretary also post to.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		return getManagerSecretary(context, new Bundle(), new Bundle());
	}
	
	protected String setCallerID(Context context, Bundle params, Bundle extras) {
		// Form POST of the parameters from setCallerIdAnonymous. Resubmission calls it again with
		// the stored parameters and extras.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/callerid.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_SET_CALLER_ID, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_SET_CALLER_ID);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "setCallerID", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	/**
	 * Requests a new session without credentials.
	 * @param context The Context to use (can't be NULL).
	 * @return The command identifier.
	 */
	public String getNewSession(Context context) {
		// Called by onCommandResult for categories 3 and 4 with the application context. The null
		// check still applies to direct callers.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		return getNewSessionId(context, null, null);
	}
	
	protected String getCallsForward(Context context, Bundle params, Bundle extras) {
		// Reads callforward.json with the unset session id. setCallForward posts to the same URL
		// under a different command constant.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/callforward.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_CALL_FORWARD, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_CALL_FORWARD);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getCallsForward", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String setCallForward(Context context, Bundle params, Bundle extras) {
		// Form POST of the parameters from setCallForwardFeature to callforward.json.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/callforward.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_SET_CALL_FORWARD, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_SET_CALL_FORWARD);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "setCallForward", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	public void resubmitPendingCommands(Context context) {
		// Not synchronized itself, but from onCommandResult it runs under the manager's monitor.
		// For each retryable entry it cancels first. Then, if a listener exists and the command
		// type has a case below, it rebuilds the request from the stored parameters and extras and
		// reports the old and new ids.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		for(String commandId : pendingCommands.keySet()) {
			PendingCommand command = pendingCommands.get(commandId);
			if(command!=null && command.retryable) {
				// Cancelling first removes the old id, so a rebuilt request that hashes to the
				// same id is not skipped as a duplicate. The service also receives a cancel for
				// the old id before the new intent.
				cancelCommand(context, commandId);
				
				// With no listeners the command is only cancelled, not reissued.
				if(listenerA==null && listenerB==null) {
					continue;
				}
				TraceLog.logDebug("Manager", logTag, "resubmit", "Command ID:["+commandId+"]");
				
				String newCommandId;
				// Only the JSON request methods set these two keys.
				Bundle params = command.extras.getBundle("com.ixvoza.onm.service.http.PARAMETERS");
				Bundle extras = command.extras.getBundle("com.ixvoza.onm.service.extra.ARGUMENTS");
				// The rebuilt request takes the current timestamp and the current Wi-Fi endpoint,
				// either of which can change the id.
				switch(command.extras.getInt("com.ixvoza.onm.service.COMMAND")) {
				case ContentsService.COMMAND_CHECK_SESSION_ID:
					newCommandId = sendCheckSession(context, params, extras);
					break;
				case ContentsService.COMMAND_GET_AUTHENTICATION:
					newCommandId = getAuthentication(context, params, extras);
					break;
				case ContentsService.COMMAND_GET_LANGUAGES:
					newCommandId = getLanguages(context, params, extras);
					break;
				case ContentsService.COMMAND_SET_ABSENCE_REASON:
					newCommandId = setAbsenceReason(context, params, extras);
					break;
				case ContentsService.COMMAND_GET_CALLER_ID:
					newCommandId = getCallerID(context, params, extras);
					break;
				case ContentsService.COMMAND_SET_CALLER_ID:
					newCommandId = setCallerID(context, params, extras);
					break;
				case ContentsService.COMMAND_GET_CALL_FORWARD:
					newCommandId = getCallsForward(context, params, extras);
					break;
				case ContentsService.COMMAND_SET_CALL_FORWARD:
					newCommandId = setCallForward(context, params, extras);
					break;
				case ContentsService.COMMAND_GET_CALL_WAITING:
					newCommandId = getCallWaiting(context, params, extras);
					break;
				case ContentsService.COMMAND_SET_CALL_WAITING:
					newCommandId = setCallWaiting(context, params, extras);
					break;
				case ContentsService.COMMAND_GET_DO_NOT_DISTURB:
					newCommandId = getDoNotDisturb(context, params, extras);
					break;
				case ContentsService.COMMAND_SET_DO_NOT_DISTURB:
					newCommandId = setDoNotDisturb(context, params, extras);
					break;
				case ContentsService.COMMAND_GET_EXTENSIONS:
					newCommandId = getExtensions(context, params, extras);
					break;
				case ContentsService.COMMAND_GET_FEATURES:
					newCommandId = getFeatures(context, params, extras);
					break;
				case ContentsService.COMMAND_GET_FOLLOW_ME:
					newCommandId = getFollowMe(context, params, extras);
					break;
				case ContentsService.COMMAND_SET_FOLLOW_ME:
					newCommandId = setFollowMe(context, params, extras);
					break;
				case ContentsService.COMMAND_GET_HUNT_GROUPS:
					newCommandId = getHuntGroups(context, params, extras);
					break;
				case ContentsService.COMMAND_SET_HUNT_GROUPS:
					newCommandId = setHuntGroups(context, params, extras);
					break;
				case ContentsService.COMMAND_GET_MANAGER_SECRETARY:
					newCommandId = getManagerSecretary(context, params, extras);
					break;
				case ContentsService.COMMAND_SET_MANAGER:
					newCommandId = setManager(context, params, extras);
					break;
				case ContentsService.COMMAND_SET_SECRETARY:
					newCommandId = setSecretary(context, params, extras);
					break;
				case ContentsService.COMMAND_GET_RING_BACK:
					newCommandId = getRingBack(context, params, extras);
					break;
				case ContentsService.COMMAND_SET_RING_BACK:
					newCommandId = setRingBack(context, params, extras);
					break;
				case ContentsService.COMMAND_GET_RING_CONTROL:
					newCommandId = getRingControl(context, params, extras);
					break;
				case ContentsService.COMMAND_SET_RING_CONTROL:
					newCommandId = setRingControl(context, params, extras);
					break;
				case ContentsService.COMMAND_REQUEST_PIN:
					newCommandId = requestPin(context, params, extras);
					break;
				case ContentsService.COMMAND_CONFIRM_PIN:
					newCommandId = sendConfirmPin(context, params, extras);
					break;
				default:
					// Types without a case are cancelled without replacement, and listeners get no
					// id update for them.
					continue;
				}
				// Both listeners receive the pair. If the rebuilt request matched an id still
				// pending, that id came back without a new intent being started.
				if(listenerA!=null) listenerA.onCommandUpdatedID(commandId, newCommandId);
				if(listenerB!=null) listenerB.onCommandUpdatedID(commandId, newCommandId);
			}
		}
	}

	protected String getCallWaiting(Context context, Bundle params, Bundle extras) {
		// Reads callwaiting.json with no CONFIG extra. Each call snapshots the timestamp and picks
		// the endpoint afresh.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/callwaiting.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_CALL_WAITING, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_CALL_WAITING);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getCallWaiting", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String setCallWaiting(Context context, Bundle params, Bundle extras) {
		// Form POST to callwaiting.json with the parameters hashed. Repeating the same value while
		// a request is pending sends one request, but true followed by false sends two.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/callwaiting.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_SET_CALL_WAITING, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_SET_CALL_WAITING);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "setCallWaiting", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String getDoNotDisturb(Context context, Bundle params, Bundle extras) {
		// Reads donotdisturb.json with the unset session id and no CONFIG extra.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/donotdisturb.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_DO_NOT_DISTURB, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_DO_NOT_DISTURB);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getDoNotDisturb", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String setDoNotDisturb(Context context, Bundle params, Bundle extras) {
		// Form POST to donotdisturb.json. The duration arrives as a string, so it is hashed as
		// text.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/donotdisturb.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_SET_DO_NOT_DISTURB, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_SET_DO_NOT_DISTURB);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "setDoNotDisturb", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String getExtensions(Context context, Bundle params, Bundle extras) {
		// Reads extensioninfo.json. fetchExtensions calls it with empty bundles, and resubmission
		// with the stored ones.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/extensioninfo.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_EXTENSIONS, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_EXTENSIONS);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getExtensions", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String getFeatures(Context context, Bundle params, Bundle extras) {
		// Unlike the other read requests, this one attaches the form POST CONFIG. activateFeatures
		// reaches it with a FEATURE array.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/features.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_FEATURES, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_FEATURES);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getFeatures", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String getFollowMe(Context context, Bundle params, Bundle extras) {
		// Reads followme.json with no CONFIG extra.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/followme.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_FOLLOW_ME, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_FOLLOW_ME);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getFollowMe", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String setFollowMe(Context context, Bundle params, Bundle extras) {
		// Form POST to followme.json with the parameters from setFollowMeDestination.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/followme.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_SET_FOLLOW_ME, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_SET_FOLLOW_ME);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "setFollowMe", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String getHuntGroups(Context context, Bundle params, Bundle extras) {
		// Reads groups.json with no CONFIG extra.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/groups.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_HUNT_GROUPS, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_HUNT_GROUPS);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getHuntGroups", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String setHuntGroups(Context context, Bundle params, Bundle extras) {
		// Form POST to groups.json with the three values from setGroupStatus.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/groups.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_SET_HUNT_GROUPS, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_SET_HUNT_GROUPS);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "setHuntGroups", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String getManagerSecretary(Context context, Bundle params, Bundle extras) {
		// Reads managersecretary.json with no CONFIG extra.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/managersecretary.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_MANAGER_SECRETARY, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_MANAGER_SECRETARY);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getManagerSecretary", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String setManager(Context context, Bundle params, Bundle extras) {
		// Form POST to managersecretary.json. It shares the URL with setSecretary, and the
		// different command constant keeps their ids apart.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/managersecretary.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_SET_MANAGER, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_SET_MANAGER);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "setManager", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String setSecretary(Context context, Bundle params, Bundle extras) {
		// Form POST to managersecretary.json with the secretary profile parameters, including
		// managerCode.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/managersecretary.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_SET_SECRETARY, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_SET_SECRETARY);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "setSecretary", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String getRingBack(Context context, Bundle params, Bundle extras) {
		// Reads rbwf.json with no CONFIG extra.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/rbwf.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_RING_BACK, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_RING_BACK);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getRingBack", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String setRingBack(Context context, Bundle params, Bundle extras) {
		// Form POST to rbwf.json with the parameters from setRingBackStatus.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/rbwf.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_SET_RING_BACK, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_SET_RING_BACK);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "setRingBack", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String getRingControl(Context context, Bundle params, Bundle extras) {
		// Reads ringingcontrol.json with no CONFIG extra.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/ringingcontrol.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_GET_RING_CONTROL, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_GET_RING_CONTROL);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "getRingControl", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String setRingControl(Context context, Bundle params, Bundle extras) {
		// Form POST to ringingcontrol.json. Each element of the two arrays is hashed separately
		// into the id.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/ringingcontrol.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_SET_RING_CONTROL, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_SET_RING_CONTROL);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "setRingControl", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	protected String requestPin(Context context, Bundle params, Bundle extras) {
		// Form POST to requestpin.json. A repeated request for the same number while the first is
		// pending returns the first id.
		if (context == null) {
			throw new NullPointerException("Context may not be null");
		}
		
		long timestampSession = sessionTimestamp;
		String simSerial = DeviceUtil.getSimSerialId(context, "");
		String sessionId = Constants.unsetValue;
		
		RequestConfig httpSettings = new RequestConfig();
		httpSettings.setCharset(RequestConfig.CHARSET_UTF8);
		httpSettings.setMethod(RequestConfig.METHOD_POST);
		httpSettings.setContentType(RequestConfig.CONTENT_TYPE_FORM);
		boolean isWifi = NetworkHelper.isWifiAvailable(context);
		String serverUrl = NetworkHelper.getEndpointUrl(isWifi);
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		serverUrl += "/requestpin.json";
		
		String commandId = buildCommandIdForRequest(ContentsService.COMMAND_REQUEST_PIN, timestampSession, sessionId, serverUrl, params, extras);
		boolean queued = isPending(commandId);

		if(!queued) {
			Intent serviceIntent = new Intent(context, ContentsService.class);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_REQUEST_PIN);
			serviceIntent.putExtra("com.ixvoza.onm.service.COMMAND.ID", commandId);
			serviceIntent.putExtra("com.ixvoza.onm.service.RECEIVER", resultReceiver);
			serviceIntent.putExtra("com.ixvoza.onm.service.TIMESTAMP", timestampSession);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SESSION.ID", sessionId);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.SERVER", serverUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.URL.PROXY", proxyUrl);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.PARAMETERS", params);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.CONFIG", httpSettings);
			serviceIntent.putExtra("com.ixvoza.onm.service.http.SIM.CARD.ID", simSerial);
			serviceIntent.putExtra("com.ixvoza.onm.service.extra.ARGUMENTS", extras);
			
			PendingCommand command = new PendingCommand();
			command.retryable = false;
			command.extras = copyIntentExtras(serviceIntent);
			pendingCommands.put(commandId, command);
			context.startService(serviceIntent);
		}
		TraceLog.logDebug("Manager", logTag, "requestPIN", "Command ID:["+commandId+"] Exists:["+queued+"]");
		return commandId;
	}
	
	/**
	 * Per-id record kept in pendingCommands. It is an inner class with a private constructor, so
	 * only this manager creates records, and the outer code reads the private fields directly.
	 */
	final class PendingCommand {
		/**
		 * Copy of the intent extras without receiver, result and status. It supplies the command
		 * type, parameters and extras for resubmission and transmission.
		 */
		private Bundle extras = new Bundle();
		/**
		 * Set true by a category 2 or 3 result and never set back to false on an existing entry.
		 */
		private boolean retryable = false;
		private String resultMessage = null;
		/**
		 * Stays -1 until a result arrives, and becomes -1 again when a result has no item.
		 */
		private int resultCode = -1;
		
		private PendingCommand() {}
	}
	
	/**
	 * Passed inside each command intent. The service sends back a code and a bundle, which are
	 * delivered on the Handler's thread.
	 */
	class CommandReceiver extends ResultReceiver {
		public CommandReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Codes other than the three handled here are ignored.
			switch(resultCode) {
			case ThreadedService.SERVICE_COMMAND_INITIATED:
				onCommandInitiated2(resultData);
				break;
			case ThreadedService.SERVICE_COMMAND_COMPLETED:
				onCommandResult(resultData);
				break;
			case ThreadedService.SERVICE_STOPPED:
				onServiceStopped2();
				break;
			default:
				break;
			}
		}
	}
}
