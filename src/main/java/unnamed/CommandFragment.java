/*
 * Turns results from the shared ContentsManager singleton into typed callbacks, and sends requests
 * to it on behalf of the screen. onCreate and onStart register this instance as a command
 * listener, and onDestroy removes it. When a command completes, onCommandCompleted unpacks the
 * result Bundle and drops it if its timestamp differs from ContentsManager.sessionTimestamp.
 * Otherwise it switches on the command code, casts the payload to the type that command expects
 * and calls one hook. The request methods pass the context from getContext() where they need one
 * and return ContentsManager's string, which isValidCommand can check against the pending
 * commands.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ixvoza.onm.activity.credentials.CredentialsActivity;
import com.ixvoza.onm.service.ContentsService;

/**
 * Subclasses override only the hooks they care about. The public feature hooks by default only
 * write the command id and status to TraceLog, while most protected call-control hooks do nothing
 * at all.
 */
public abstract class CommandFragment extends ErrorHandlingActivity implements ContentsManager.CommandListener {

    /**
     * Receives COMMAND_END_STANDARD_CALL results. The payload is the String result, or null when
     * the result is missing or is not a String.
     */
    protected void onStringResult(String s, int i, String s1) {}
    /**
     * Every onSet* hook receives an ItemListWrapper, or null when castResult rejects the payload.
     * By default it ignores that payload and logs only the id and status, so a subclass must
     * override it to act on the outcome.
     */
    public void onSetRingControl(String s, int i, ItemListWrapper itemListWrapper) { TraceLog.logDebug("Fragment", logTag, "onSetRingControl", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onSetCallForward(String s, int i, ItemListWrapper itemListWrapper) { TraceLog.logDebug("Fragment", logTag, "onSetCallForward", "Command ID:[" + s + "] Status:[" + i + "]");}
    protected void onStatusResult(String s, int i, GroupParcel groupParcel) {}
    protected void onListResult(String s, int i, RecordInfo recordInfo) {}
    protected void onStringPairListResult(String s, int i, String s1, String s2) {}
    /**
     * Uses the same ContentsManager.startConferenceCall entry point as sendAddParticipant; the
     * only difference is the action string "removeParticipant" passed as the fourth argument.
     */
    protected String sendRemoveParticipant(String s, String s1, String s2) {
        return ContentsManager.getInstance().startConferenceCall(s, s1, s2, "removeParticipant");
    }
    public void onSetFollowMe(String s, int i, ItemListWrapper itemListWrapper) { TraceLog.logDebug("Fragment", logTag, "onSetFollowMe", "Command ID:[" + s + "] Status:[" + i + "]");}
    protected void onCallListResult(String s, int i, StringPairParcel stringPairParcel) {}
    protected void onArrayResult(String s, int i, CallLog[] callLogsArray) {}
    public void onSetDoNotDisturb(String s, int i, ItemListWrapper itemListWrapper) { TraceLog.logDebug("Fragment", logTag, "onSetDoNotDisturb", "Command ID:[" + s + "] Status:[" + i + "]");}
    /**
     * Unlike the other default hooks, this writes straight to android.util.Log at debug level with
     * logTag, not through TraceLog.
     */
    protected void onCometHeartbeat(String s, int i) {
        Log.d(logTag, "[onCometHeartbeat] Command id: [" + s + "] Status code: [" + i + "]");
    }
    public void onSetAbsenceReason(String s, int i, ItemListWrapper itemListWrapper) { TraceLog.logDebug("Fragment", logTag, "onSetAbsenceReason", "Command ID:[" + s + "] Status:[" + i + "]");}
    /**
     * Receives COMMAND_HOLD_CONFERENCE_CALL results, which carry only the command id and status
     * and no payload.
     */
    protected void onCancelled(String s, int i) {}
    /**
     * Only the first argument goes through StringUtil.stripInternationalPrefix. The second is
     * forwarded unchanged, after the context.
     */
    public String confirmPin(String s, String s1) {
        return ContentsManager.getInstance().confirmPin(
            getContext(),
            StringUtil.stripInternationalPrefix(s),
            s1
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens here and again in onCreate. In this class the only unregister call
        // is in onDestroy.
        ContentsManager cm = ContentsManager.getInstance();
        cm.registerListenerA(this);
    }

    public void onSetManager(String s, int i, ItemListWrapper itemListWrapper) { TraceLog.logDebug("Fragment", logTag, "onSetManager", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onGetHuntGroups(String s, int i, SectionListWrapper sectionListWrapper) { TraceLog.logDebug("Fragment", logTag, "onGetHuntGroups", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onSetHuntGroups(String s, int i, ItemListWrapper itemListWrapper) { TraceLog.logDebug("Fragment", logTag, "onSetHuntGroups", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onSetSecretary(String s, int i, ItemListWrapper itemListWrapper) { TraceLog.logDebug("Fragment", logTag, "onSetSecretary", "Command ID:[" + s + "] Status:[" + i + "]");}
    protected void onStringUpdate(String s, int i, String s1) {}
    public void onSetCallerID(String s, int i, ItemListWrapper itemListWrapper) { TraceLog.logDebug("Fragment", logTag, "onSetCallerID", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onSetRingBack(String s, int i, ItemListWrapper itemListWrapper) { TraceLog.logDebug("Fragment", logTag, "onSetRingBack", "Command ID:[" + s + "] Status:[" + i + "]");}
    protected String startConsultativeTransfer(String s, String s1, String s2) {
        // Argument order is rotated for ContentsManager: s2 goes first, then s, then s1. Keep
        // the order if the parameters change.
        return ContentsManager.getInstance().startConsultativeTransfer(s2, s, s1);
    }
    protected String startBlindTransfer(String s, String s1, String s2) {
        // Unlike the other requests, this one passes no context.
        return ContentsManager.getInstance().startBlindTransfer(s, s1, s2);
    }

    /**
     * Every result arrives as one Bundle. The command code, id, status, timestamp and payload are
     * read from fixed keys, and some commands also read a nested EXTRAS bundle.
     */
    @Override
    public void onCommandCompleted(Bundle bundle) {
        // The payload is read untyped. Each case below casts it to its own expected type, so a
        // payload of the wrong type becomes null and does not throw.
        Object o = bundle.get("com.ixvoza.onm.service.RESULT");
        String commandId = bundle.getString("com.ixvoza.onm.service.COMMAND.ID");
        // A Bundle with no status yields -1, so hooks can tell a missing status from a real code.
        int status = bundle.getInt("com.ixvoza.onm.service.STATUS", -1);
        // A missing timestamp defaults to 0, so such a Bundle is dispatched only while
        // ContentsManager.sessionTimestamp is also 0. For example, if sessionTimestamp is 1700, a
        // Bundle without a timestamp gives l = 0, valid = false, and no hook runs.
        long l = bundle.getLong("com.ixvoza.onm.service.TIMESTAMP", 0);
        // Only results carrying the manager's current timestamp are dispatched
        boolean valid = l == ContentsManager.sessionTimestamp;

        if (valid) {
            // A Bundle with no command code gets COMMAND_UNKNOWN, which matches no case and falls
            // to default, so it is ignored.
            int command = bundle.getInt("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_UNKNOWN);
            switch (command) {
                case ContentsService.COMMAND_CHECK_SESSION_ID: {
                    // The profile and feature cases use castResult. Their hooks may receive null
                    // when the service sent nothing or sent an object of another class.
                    onCheckSessionID(commandId, status, castResult(o, EmptyItemHolder.class));
                    break;
                }
                case ContentsService.COMMAND_GET_AUTHENTICATION: {
                    onGetAuthentication(commandId, status, castResult(o, KeyValueHolder.class));
                    break;
                }
                case ContentsService.COMMAND_GET_LANGUAGES: {
                    onGetLanguages(commandId, status, castResult(o, TimestampedWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_SET_ABSENCE_REASON: {
                    onSetAbsenceReason(commandId, status, castResult(o, ItemListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_GET_CALLER_ID: {
                    onGetCallerID(commandId, status, castResult(o, SectionHolder.class));
                    break;
                }
                case ContentsService.COMMAND_SET_CALLER_ID: {
                    onSetCallerID(commandId, status, castResult(o, ItemListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_GET_CALL_FORWARD: {
                    onGetCallsForward(commandId, status, castResult(o, ContactDetailsListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_SET_CALL_FORWARD: {
                    onSetCallForward(commandId, status, castResult(o, ItemListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_GET_CALL_WAITING: {
                    onGetCallsWaiting(commandId, status, castResult(o, PreferenceStateListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_SET_CALL_WAITING: {
                    onSetCallsWaiting(commandId, status, castResult(o, ItemListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_GET_DO_NOT_DISTURB: {
                    onGetDoNotDisturb(commandId, status, castResult(o, RecordListHolder.class));
                    break;
                }
                case ContentsService.COMMAND_SET_DO_NOT_DISTURB: {
                    onSetDoNotDisturb(commandId, status, castResult(o, ItemListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_GET_EXTENSIONS: {
                    onGetExtensions(commandId, status, castResult(o, ContentListHolder.class));
                    break;
                }
                case ContentsService.COMMAND_GET_FEATURES: {
                    onGetFeatures(commandId, status, castResult(o, ProjectDataHolder.class));
                    break;
                }
                case ContentsService.COMMAND_GET_FOLLOW_ME: {
                    onGetFollowMe(commandId, status, castResult(o, EntryListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_SET_FOLLOW_ME: {
                    onSetFollowMe(commandId, status, castResult(o, ItemListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_GET_HUNT_GROUPS: {
                    onGetHuntGroups(commandId, status, castResult(o, SectionListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_SET_HUNT_GROUPS: {
                    onSetHuntGroups(commandId, status, castResult(o, ItemListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_GET_MANAGER_SECRETARY: {
                    onGetManagerSecretary(commandId, status, castResult(o, StaffWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_SET_MANAGER: {
                    onSetManager(commandId, status, castResult(o, ItemListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_SET_SECRETARY: {
                    onSetSecretary(commandId, status, castResult(o, ItemListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_GET_RING_BACK: {
                    onGetRingBack(commandId, status, castResult(o, OptionListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_SET_RING_BACK: {
                    onSetRingBack(commandId, status, castResult(o, ItemListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_GET_RING_CONTROL: {
                    onGetRingControl(commandId, status, castResult(o, ListItemWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_SET_RING_CONTROL: {
                    onSetRingControl(commandId, status, castResult(o, ItemListWrapper.class));
                    break;
                }
                case ContentsService.COMMAND_REQUEST_PIN: {
                    onRequestPIN(commandId, status, castResult(o, PlaceholderHolder.class));
                    break;
                }
                case ContentsService.COMMAND_CONFIRM_PIN: {
                    onConfirmPIN(commandId, status, castResult(o, NamedKeyValueHolder.class));
                    break;
                }
                case ContentsService.COMMAND_CREATE_STANDARD_CALL_SUBSCRIPTION: {
                    // The call-control cases cast with ParcelUtil.castIfInstance instead of
                    // castResult. Hook names do not follow command names here, so pick the hook
                    // from this switch: for example, REMOVE_STANDARD_CALL_SUBSCRIPTION goes to
                    // onCallListResult.
                    onCallResult(commandId, status, ParcelUtil.castIfInstance(o, StringPairParcel.class));
                    break;
                }
                case ContentsService.COMMAND_REMOVE_STANDARD_CALL_SUBSCRIPTION: {
                    onCallListResult(commandId, status, ParcelUtil.castIfInstance(o, StringPairParcel.class));
                    break;
                }
                case ContentsService.COMMAND_GET_STANDARD_CALL: {
                    RecordInfo ri = ParcelUtil.castIfInstance(o, RecordInfo.class);
                    onListResult(commandId, status, ri);
                    break;
                }
                case ContentsService.COMMAND_END_STANDARD_CALL: {
                    String s1 = ParcelUtil.castIfInstance(o, String.class);
                    onStringResult(commandId, status, s1);
                    break;
                }
                case ContentsService.COMMAND_HOLD_STANDARD_CALL: {
                    // For hold, the value passed on is not the RESULT payload but EXTRA.ID1 from
                    // the nested EXTRAS bundle. If that bundle is absent, the hook gets null.
                    Bundle bnd = bundle.getBundle("com.ixvoza.onm.EXTRAS");
                    Object val = bnd != null ? bnd.get("com.ixvoza.onm.EXTRA.ID1"): null;
                    onCallSelected(commandId, status, ParcelUtil.castIfInstance(val, String.class));
                    break;
                }
                case ContentsService.COMMAND_TALK_STANDARD_CALL: {
                    Bundle bnd = bundle.getBundle("com.ixvoza.onm.EXTRAS");
                    Object val = bnd != null ? bnd.get("com.ixvoza.onm.EXTRA.ID1"): null;
                    onStringEvent(commandId, status, ParcelUtil.castIfInstance(val, String.class));
                    break;
                }
                // Blind and consultative transfers both pass EXTRA.ID1 and EXTRA.ID2 from EXTRAS,
                // in that order. Each value is null when the bundle or the key is missing, so
                // either or both strings can be null.
                case ContentsService.COMMAND_TRANSFER_STANDARD_CALL_BLINDED: {
                    Bundle bnd = bundle.getBundle("com.ixvoza.onm.EXTRAS");
                    Object val1 = bnd != null ? bnd.get("com.ixvoza.onm.EXTRA.ID1"): null;
                    Object val2 = bnd != null ? bnd.get("com.ixvoza.onm.EXTRA.ID2"): null;
                    onStringPairListResult(commandId, status, ParcelUtil.castIfInstance(val1, String.class), ParcelUtil.castIfInstance(val2, String.class));
                    break;
                }
                case ContentsService.COMMAND_TRANSFER_STANDARD_CALL_CONSULT: {
                    Bundle bnd = bundle.getBundle("com.ixvoza.onm.EXTRAS");
                    Object val1 = bnd != null ? bnd.get("com.ixvoza.onm.EXTRA.ID1"): null;
                    Object val2 = bnd != null ? bnd.get("com.ixvoza.onm.EXTRA.ID2"): null;
                    onStringPairResult(commandId, status, ParcelUtil.castIfInstance(val1, String.class), ParcelUtil.castIfInstance(val2, String.class));
                    break;
                }
                case ContentsService.COMMAND_RETRIEVE_STANDARD_CALL: {
                    onDetailResult(commandId, status, ParcelUtil.castIfInstance(o, TextPairParcel.class));
                    break;
                }
                case ContentsService.COMMAND_GET_CONFERENCE_CALL: {
                    GroupParcel gp = ParcelUtil.castIfInstance(o, GroupParcel.class);
                    onStatusResult(commandId, status, gp);
                    break;
                }
                case ContentsService.COMMAND_NEW_CONFERENCE_CALL: {
                    GroupParcel gp2 = ParcelUtil.castIfInstance(o, GroupParcel.class);
                    onStatusListResult(commandId, status, gp2);
                    break;
                }
                // The end, hold and talk conference commands carry no payload. They go to
                // onAcknowledged, onCancelled and onRejected in that order, with only the id and
                // status.
                case ContentsService.COMMAND_END_CONFERENCE_CALL: {
                    onAcknowledged(commandId, status);
                    break;
                }
                case ContentsService.COMMAND_HOLD_CONFERENCE_CALL: {
                    onCancelled(commandId, status);
                    break;
                }
                case ContentsService.COMMAND_TALK_CONFERENCE_CALL: {
                    onRejected(commandId, status);
                    break;
                }
                // Adding a participant gets two strings from EXTRAS. The other participant
                // commands below read only EXTRA.ID1 and route to separate single-string hooks.
                case ContentsService.COMMAND_ADD_CONFERENCE_CALL_PARTICIPANT: {
                    Bundle bnd = bundle.getBundle("com.ixvoza.onm.EXTRAS");
                    Object val1 = bnd != null ? bnd.get("com.ixvoza.onm.EXTRA.ID1"): null;
                    Object val2 = bnd != null ? bnd.get("com.ixvoza.onm.EXTRA.ID2"): null;
                    onCallbackStringPair(commandId, status, ParcelUtil.castIfInstance(val1, String.class), ParcelUtil.castIfInstance(val2, String.class));
                    break;
                }
                case ContentsService.COMMAND_REMOVE_CONFERENCE_CALL_PARTICIPANT: {
                    Bundle bnd = bundle.getBundle("com.ixvoza.onm.EXTRAS");
                    Object val = bnd != null ? bnd.get("com.ixvoza.onm.EXTRA.ID1"): null;
                    onStringUpdate(commandId, status, ParcelUtil.castIfInstance(val, String.class));
                    break;
                }
                case ContentsService.COMMAND_SET_CONFERENCE_PARTICIPANT_MUTE: {
                    Bundle bnd = bundle.getBundle("com.ixvoza.onm.EXTRAS");
                    Object val = bnd != null ? bnd.get("com.ixvoza.onm.EXTRA.ID1"): null;
                    onCallbackString(commandId, status, ParcelUtil.castIfInstance(val, String.class));
                    break;
                }
                case ContentsService.COMMAND_END_CONFERENCE_PARTICIPANT_MUTE: {
                    Bundle bnd = bundle.getBundle("com.ixvoza.onm.EXTRAS");
                    Object val = bnd != null ? bnd.get("com.ixvoza.onm.EXTRA.ID1"): null;
                    onFollowMeString(commandId, status, ParcelUtil.castIfInstance(val, String.class));
                    break;
                }
                case ContentsService.COMMAND_SET_CONFERENCE_PARTICIPANT_DEAF: {
                    Bundle bnd = bundle.getBundle("com.ixvoza.onm.EXTRAS");
                    Object val = bnd != null ? bnd.get("com.ixvoza.onm.EXTRA.ID1"): null;
                    onHuntGroupString(commandId, status, ParcelUtil.castIfInstance(val, String.class));
                    break;
                }
                case ContentsService.COMMAND_END_CONFERENCE_PARTICIPANT_DEAF: {
                    Bundle bnd = bundle.getBundle("com.ixvoza.onm.EXTRAS");
                    Object val = bnd != null ? bnd.get("com.ixvoza.onm.EXTRA.ID1"): null;
                    onManagerString(commandId, status, ParcelUtil.castIfInstance(val, String.class));
                    break;
                }
                case ContentsService.COMMAND_GET_CALL_LOGS: {
                    // The payload is cast as a whole CallLog[] array, not element by element, so
                    // onArrayResult gets either that array or null.
                    CallLog[] cls = ParcelUtil.castIfInstance(o, CallLog[].class);
                    onArrayResult(commandId, status, cls);
                    break;
                }
                case ContentsService.COMMAND_COMET_HEARTBEAT: {
                    onCometHeartbeat(commandId, status);
                    break;
                }
                // Unrecognised command codes are dropped silently, but the trace line below still
                // records them.
                default:
                    break;
            }
        }

        // This runs for every completion, dispatched or not. Accepted shows the timestamp check,
        // so results dropped as stale can be found in the trace by their command id.
        TraceLog.logDebug("Fragment", logTag, "onCommandCompleted", "Command ID:[" + commandId + "] Status:[" + status + "] Accepted:[" + valid + "]");
    }

    protected void onCallSelected(String s, int i, String s1) {}
    protected void onRejected(String s, int i) {}
    public void onSetCallsWaiting(String s, int i, ItemListWrapper itemListWrapper) { TraceLog.logDebug("Fragment", logTag, "onSetCallsWaiting", "Command ID:[" + s + "] Status:[" + i + "]");}

    protected void onStringPairResult(String s, int i, String s1, String s2) {}
    protected void onStringEvent(String s, int i, String s1) {}
    protected void onCallbackString(String s, int i, String s1) {}
    /**
     * Asks ContentsManager to check the current session. The reply comes back through
     * COMMAND_CHECK_SESSION_ID to onCheckSessionID.
     */
    public String fetchCheckSession() {
        return ContentsManager.getInstance().fetchCheckSession(getContext());
    }
    public String setGroupStatus(boolean b, String s, String s1) {
        return ContentsManager.getInstance().setGroupStatus(getContext(), b, s, s1);
    }
    public String setRingBackStatus(boolean b, String s) {
        return ContentsManager.getInstance().setRingBackStatus(getContext(), b, s);
    }
    /**
     * Same call as sendRemoveParticipant, with the action string "addParticipant".
     */
    protected String sendAddParticipant(String s, String s1, String s2) {
        return ContentsManager.getInstance().startConferenceCall(s, s1, s2, "addParticipant");
    }
    protected void onFollowMeString(String s, int i, String s1) {}
    protected void onStatusListResult(String s, int i, GroupParcel groupParcel) {}
    protected void onAcknowledged(String s, int i) {}
    public String loginWithCredentials() {
        // Logs in with both id and value null, so whatever ContentsManager.loginWithCredentials
        // does for null arguments decides the outcome.
        return loginWithCredentials(null, null);
    }
    public void onGetDoNotDisturb(String s, int i, RecordListHolder doNotDisturbHolder) { TraceLog.logDebug("Fragment", logTag, "onGetDoNotDisturb", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onGetExtensions(String s, int i, ContentListHolder contentListHolder) { TraceLog.logDebug("Fragment", logTag, "onGetExtensions", "Command ID:[" + s + "] Status:[" + i + "]");}
    public String setLanguage(String s) {
        return ContentsManager.getInstance().setLanguage(getContext(), s);
    }
    public void onGetCallerID(String s, int i, SectionHolder sectionHolder) { TraceLog.logDebug("Fragment", logTag, "onGetCallerID", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onGetManagerSecretary(String s, int i, StaffWrapper staffWrapper) { TraceLog.logDebug("Fragment", logTag, "onGetManagerSecretary", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onGetRingBack(String s, int i, OptionListWrapper optionListWrapper) { TraceLog.logDebug("Fragment", logTag, "onGetRingBack", "Command ID:[" + s + "] Status:[" + i + "]");}
    protected void onCallResult(String s, int i, StringPairParcel stringPairParcel) {}
    protected void onDetailResult(String s, int i, TextPairParcel textPairParcel) {}
    /**
     * Returns ContentsManager.isPending for the given id. It only asks whether the command is
     * still pending and does not inspect the id itself.
     */
    public boolean isValidCommand(String s) {
        return ContentsManager.getInstance().isPending(s);
    }

    /**
     * With Wi-Fi and a saved time it checks the session. With Wi-Fi but no saved time it
     * switches to the credentials screen and finishes this one. Without Wi-Fi it falls back to
     * loginWithCredentials. All returned strings are discarded.
     */
    public void refreshOrRedirect() {
        Context context = getContext();
        if (NetworkHelper.isWifiAvailable(context)) {
            if (this.hasSavedTime()) {
                this.fetchCheckSession();
            } else {
                controller.switchActivity(CredentialsActivity.class);
                // The credentials screen is started before this one is finished. The Wi-Fi branch
                // does this only when hasSavedTime is false.
                controller.finishIt();
            }
        } else {
            // Without Wi-Fi this always logs in with null id and value, whatever hasSavedTime
            // returns.
            this.loginWithCredentials();
        }
    }
    public void onCheckSessionID(String s, int i, EmptyItemHolder emptyItemHolder) { TraceLog.logDebug("Fragment", logTag, "onCheckSessionID", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onGetAuthentication(String s, int i, KeyValueHolder keyValueHolder) { TraceLog.logDebug("Fragment", logTag, "onGetAuthentication", "Command ID:[" + s + "] Status:[" + i + "]");}
    protected void onHuntGroupString(String s, int i, String s1) {}
    protected void onManagerString(String s, int i, String s1) {}

    /**
     * Class.isInstance is false for null, so a missing payload returns null and does not throw. A
     * payload of the wrong class also returns null and does not raise ClassCastException. For
     * example, a String passed with ItemListWrapper.class gives null.
     */
    protected <T> T castResult(Object o, Class<T> type) {
        return type.isInstance(o) ? type.cast(o): null;
    }

    /**
     * Like the other setters below, this adds the context from getContext() in front of the
     * caller's arguments, keeps their order and returns ContentsManager's string.
     */
    public String setManagerStatus(String s, boolean b, String s1) {
        return ContentsManager.getInstance().setManagerStatus(getContext(), s, b, s1);
    }

    public String setSecretaryMode(String s, boolean b, String s1, String s2) {
        return ContentsManager.getInstance().setSecretaryMode(getContext(), s, b, s1, s2);
    }

    /**
     * The keys and values arrays are passed on as given; this method does not check their lengths
     * or pairing.
     */
    public String setRingingControl(String action, String[] keys, String[] values) {
        return ContentsManager.getInstance().setRingingControl(getContext(), action, keys, values);
    }

    public String setCallWaitingStatus(boolean enabled, String tag) {
        return ContentsManager.getInstance().setCallWaitingStatus(getContext(), enabled, tag);
    }

    /**
     * The duration and the two trailing flags go to ContentsManager unchanged; no range is checked
     * here.
     */
    public String setDoNotDisturbFeature(boolean enabled, String field, long durationMs, boolean k1, boolean k2) {
        return ContentsManager.getInstance().setDoNotDisturbFeature(getContext(), enabled, field, durationMs, k1, k2);
    }

    public String setCallerIdAnonymous(boolean enabled, String field, String value) {
        return ContentsManager.getInstance().setCallerIdAnonymous(getContext(), enabled, field, value);
    }

    public String setAbsenceStatus(boolean enabledA, boolean enabledB, String tag) {
        return ContentsManager.getInstance().setAbsenceStatus(getContext(), enabledA, enabledB, tag);
    }

    public String setFollowMeDestination(boolean enabledA, boolean enabledB, String key1, String key2) {
        return ContentsManager.getInstance().setFollowMeDestination(getContext(), enabledA, enabledB, key1, key2);
    }

    public String setCallForwardFeature(boolean enabled, boolean active, String id, String extra, String tag) {
        return ContentsManager.getInstance().setCallForwardFeature(getContext(), enabled, active, id, extra, tag);
    }

    /**
     * The params array is forwarded as is, with the context in front.
     */
    public String activateFeatures(String[] params) {
        return ContentsManager.getInstance().activateFeatures(getContext(), params);
    }

    /**
     * Only logs the new command id. A subclass that needs to know when a request starts overrides
     * this method.
     */
    @Override
    public void onCommandInitiated(Bundle bundle) {
        String commandId = bundle.getString("com.ixvoza.onm.service.COMMAND.ID");
        TraceLog.logDebug("Fragment", logTag, "onCommandInitiated", "Command ID:[" + commandId + "]");
    }

    /**
     * Logs the old id, then the new id. Ids a subclass stored earlier keep the old value unless it
     * overrides this method.
     */
    @Override
    public void onCommandUpdatedID(String oldId, String newId) {
        TraceLog.logDebug("Fragment", logTag, "onCommandUpdatedID", "Command ID:[" + oldId + "][" + newId + "]");
    }

    /**
     * Logs with a null message; there is no default reaction to the service stopping.
     */
    @Override
    public void onServiceStopped() {
        TraceLog.logDebug("Fragment", logTag, "onServiceStopped", null);
    }

    public String requestPinForNumber(String extension) {
        // Same prefix stripping as confirmPin, so both requests see the same key form.
        String stripped = StringUtil.stripInternationalPrefix(extension);
        return ContentsManager.getInstance().requestPinForNumber(getContext(), stripped);
    }

    /**
     * The reply comes back through COMMAND_GET_EXTENSIONS to onGetExtensions.
     */
    public String fetchExtensions() {
        return ContentsManager.getInstance().fetchExtensions(getContext());
    }

    /**
     * The public no-argument overload is the only caller in this class, so id and value are always
     * null here.
     */
    private String loginWithCredentials(String id, String value) {
        Context context = getContext();
        return ContentsManager.getInstance().loginWithCredentials(context, id, value);
    }

    protected void onCallbackStringPair(String s, int i, String s1, String s2) {}
    /**
     * Hunt group data arrives through COMMAND_GET_HUNT_GROUPS at onGetHuntGroups, with a
     * SectionListWrapper or null.
     */
    public String fetchHuntGroups() {
        return ContentsManager.getInstance().fetchHuntGroups(getContext());
    }
    /**
     * The reply is dispatched from COMMAND_GET_MANAGER_SECRETARY to onGetManagerSecretary as a
     * StaffWrapper.
     */
    public String fetchManagerSecretary() {
        return ContentsManager.getInstance().fetchManagerSecretary(getContext());
    }

    /**
     * Like the other onGet* hooks, this logs only the id and status by default and ignores the
     * payload.
     */
    public void onGetLanguages(String s, int i, TimestampedWrapper timestampedWrapper) { TraceLog.logDebug("Fragment", logTag, "onGetLanguages", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onGetCallsForward(String s, int i, ContactDetailsListWrapper contactDetailsListWrapper) { TraceLog.logDebug("Fragment", logTag, "onGetCallsForward", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onGetCallsWaiting(String s, int i, PreferenceStateListWrapper preferenceStateListWrapper) { TraceLog.logDebug("Fragment", logTag, "onGetCallsWaiting", "Command ID:[" + s + "] Status:[" + i + "]");}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass is initialised first, so the loading indicator is hidden and the listener
        // registered only after super.onCreate has run.
        super.onCreate(savedInstanceState);
        controller.hideLoad();
        ContentsManager.getInstance().registerListenerA(this);
    }

    /**
     * onRequestPIN and onConfirmPIN are reached through COMMAND_REQUEST_PIN and
     * COMMAND_CONFIRM_PIN. Their payloads are cast to PlaceholderHolder and NamedKeyValueHolder.
     */
    public void onRequestPIN(String s, int i, PlaceholderHolder placeholderHolder) { TraceLog.logDebug("Fragment", logTag, "onRequestPIN", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onConfirmPIN(String s, int i, NamedKeyValueHolder namedKeyValueHolder) { TraceLog.logDebug("Fragment", logTag, "onConfirmPIN", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onGetFollowMe(String s, int i, EntryListWrapper entryListWrapper) { TraceLog.logDebug("Fragment", logTag, "onGetFollowMe", "Command ID:[" + s + "] Status:[" + i + "]");}
    public void onGetFeatures(String s, int i, ProjectDataHolder projectDataHolder) { TraceLog.logDebug("Fragment", logTag, "onGetFeatures", "Command ID:[" + s + "] Status:[" + i + "]");}
    /**
     * Receives COMMAND_GET_RING_CONTROL results cast to ListItemWrapper; the matching set command
     * goes to onSetRingControl with an ItemListWrapper.
     */
    public void onGetRingControl(String s, int i, ListItemWrapper listItemWrapper) { TraceLog.logDebug("Fragment", logTag, "onGetRingControl", "Command ID:[" + s + "] Status:[" + i + "]");}


    @Override
    public void onDestroy() {
        // This instance is removed from ContentsManager's listeners before the superclass teardown
        // runs.
        ContentsManager.getInstance().unregisterListenerA(this);
        super.onDestroy();
    }
}
