package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixvoza.onm.service.incall.OverlaysService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared listener that turns call-state changes into overlay commands: CALL_OUTGOING for
 * off-hook without ringing, CALL_INCOMING for the first ringing call and CALL_WAITING for a further
 * one. After ringing, off-hook sends CALL_ANSWERED with one tracked call and CALL_IGNORED with
 * several. Idle sends CALL_FINISHED.
 */
public class CallStateListener extends PhoneStateListener {
	
	private String phoneNumber;
	private String pendingNumber;
	
	private static boolean inCall = false;
	protected final String tag = getClass().getSimpleName();
	
	private final ConcurrentHashMap<String, Bundle> activeCalls =
			new ConcurrentHashMap<String, Bundle>();
	
	protected Context context = null;
	private volatile boolean listening = false;
	
	private CallStateListener() {
		TraceLog.logDebug("Adapter", tag, "CallsStateAdapter", null);
	}
	
	/**
	 * Created on the first getInstance. Class initialisation makes this thread-safe.
	 */
	static class Holder {
		public static final CallStateListener INSTANCE = new CallStateListener();
	}
	
	public static CallStateListener getInstance() {
		return Holder.INSTANCE;
	}
	
	private void sendCommand(final int aState, final String aPhoneNumber) {
		TraceLog.logDebug("Adapter", tag, "sendCommand", aState + ":" + aPhoneNumber);
		OverlayHelper.startOverlaysService(context, aState, aPhoneNumber);
	}
	
	private void onRinging(String aPhoneNumber) {
		inCall = true;
		int callState;
		
		phoneNumber = aPhoneNumber;
		
		// ConcurrentHashMap rejects null keys, so an unknown number is tracked as "N/A".
		// phoneNumber keeps the raw value.
		if (aPhoneNumber == null) {
			aPhoneNumber = "N/A";
		}
		
		// Checked before the put so the first call gets CALL_INCOMING. A number that rings again adds no new
		// entry.
		if (activeCalls.isEmpty()) {
			/* first incoming call */
			activeCalls.put(aPhoneNumber, Bundle.EMPTY);
			callState = OverlaysService.CALL_INCOMING;
		} else {
			/* any subsequent incoming call */
			activeCalls.put(aPhoneNumber, Bundle.EMPTY);
			callState = OverlaysService.CALL_WAITING;
		}
		
		sendCommand(callState, aPhoneNumber);
		pendingNumber = aPhoneNumber;
	}
	
	private void onOffHook(String aPhoneNumber) {
		inCall = false;
		if (StringUtil.isEmpty(pendingNumber)) {
			/* off-hook without a preceding ringing state */
			sendCommand(OverlaysService.CALL_OUTGOING, pendingNumber);
		} else {
			if (activeCalls.size() == 1) {
				/* only one call tracked */
				sendCommand(OverlaysService.CALL_ANSWERED, pendingNumber);
			} else {
				/* several calls tracked */
				sendCommand(OverlaysService.CALL_IGNORED, pendingNumber);
			}
		}
		// Cleared so that a later off-hook without ringing sends 1.
		pendingNumber = null;
	}
	
	private void onIdle(String aPhoneNumber) {
		inCall = false;
		activeCalls.clear();
		sendCommand(OverlaysService.CALL_FINISHED, aPhoneNumber);
		pendingNumber = null;
	}
	
	/**
	 * this method is used to initiate local listener
	 * 
	 * @param aContext application context
	 */
	public synchronized void start(final Context aContext) {
		if (aContext == null) {
			return;
		}
		// Only the first non-null context registers; later calls are ignored.
		if (!listening) {
			listening = true;
			context = aContext;
			TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
			// Drops any earlier registration of this listener before subscribing to call state.
			tm.listen(this, PhoneStateListener.LISTEN_NONE);
			tm.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	/**
	 * tells UI if we are in any active call
	 * @return true if we are in call
	 */
	public static boolean isInCall() {
		return inCall;
	}
	
	@Override
	public synchronized void onCallStateChanged(int state, String aPhoneNumber) {
		super.onCallStateChanged(state, aPhoneNumber);
		
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			onIdle(aPhoneNumber);
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			onRinging(aPhoneNumber);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			onOffHook(aPhoneNumber);
			break;
		default:
			inCall = false;
			break;
		}
		
		TraceLog.logDebug("Adapter", tag, "onCallStateChanged", state + ":" + aPhoneNumber + ":" + activeCalls.size());
	}
	
}
