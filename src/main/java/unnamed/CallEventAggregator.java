/*
 * Receives call-control event messages, sends each to a handler chosen by its event-type string,
 * and keeps a concurrent map from call id to TrackedCall that the handlers create, update,
 * re-state or remove. Each handler rebuilds the event XML with XmlEvent.toXml and parses it with
 * CallEventParser, CallMetadataParser, EventDataParser or EventDataParser2, depending on the
 * event. Ringing, conference-connected, update and transferred events also build a CallInfo from
 * caller metadata and contact lookups and store it through ContactCallDatabase; the ringing one is
 * also kept as lastCallInfo. Callers read state back through getCalls, and the single instance
 * comes from getInstance.
 */
package unnamed;

import android.util.Log;

import com.ixvoza.onm.application.OneNetMobile;
import com.ixvoza.onm.service.incall.OverlaysService;
import unnamed.CallRecord.CallState;
import unnamed.ContactSource.ContactSourceType;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CallEventAggregator {
   // SubscriptionInfo object
    protected SubscriptionInfo subscriptionInfo;
    /**
     * Set only by ringing events with a non-empty cli, read through getLastCallInfo and reset to
     * null by clearLastCallInfo.
     */
    private CallInfo lastCallInfo;

    protected final String tag = getClass().getSimpleName();

    /**
     * Keyed by the call id parsed from the event XML, while each TrackedCall stores the event
     * message's call id, so the key and the stored id can differ.
     */
    private final ConcurrentHashMap<String, TrackedCall> trackedCalls = new ConcurrentHashMap<String, TrackedCall>();

    /**
     * Private, so the only instance is the one SingletonHolder creates when getInstance is first
     * used.
     */
    private CallEventAggregator() {
        Log2.debug(tag, "[WebEventsAggregator]");
    }

    public static CallEventAggregator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Static internal Singleton class Initialization
     */
    //The JVM takes care of the synchronization
    static class SingletonHolder {
        public static final CallEventAggregator INSTANCE = new CallEventAggregator();
    }

    /**
     * A number is looked up in ContactLookup only when StringUtil.isEmpty reports it non-empty; a
     * missing contact or name leaves "" for that side, and an empty cli also becomes "".
     * Participants are a new list of the caller contact's categories, or null when there is no
     * caller contact or it has no categories. The timestamp is the current time in FULL_FORMAT.
     * For Conference the destination moves into the from fields and the to fields are cleared, so
     * to 200/"Desk" gives from 200/"Desk" and to "". The participants still come from the original
     * caller contact.
     */
    private CallInfo buildCallInfo(CallMetadata callMetadata, CallInfo.CallType type) {
        String from = callMetadata.getFrom();
        String to = callMetadata.getTo();
        String cli = callMetadata.getCli();
        if (StringUtil.isEmpty(cli)) {
            cli = "";
        }
        ContactEntry2 fromContact = null;
        if (!StringUtil.isEmpty(from)) {
            fromContact = ContactLookup.findContact(OneNetMobile.getContext(), from);
        }
        ContactEntry2 toContact = null;
        if (!StringUtil.isEmpty(to)) {
            toContact = ContactLookup.findContact(OneNetMobile.getContext(), to);
        }
        String fromName = "";
        String toName = "";
        List<ContactSourceType> participants = null;
        if (fromContact != null) {
            if (!StringUtil.isEmpty(fromContact.getName())) {
                fromName = fromContact.getName();
            }
            if (fromContact.getCategories() != null) {
                participants = new ArrayList<ContactSourceType>();
                participants.addAll(fromContact.getCategories());
            }
        }
        if (toContact != null) {
            if (!StringUtil.isEmpty(toContact.getName())) {
                toName = toContact.getName();
            }
        }
        // A conference only reports the destination side
        if(type.equals(CallInfo.CallType.Conference)){
            from = to;
            fromName = toName;
            to = "";
            toName = "";
        }

        return new CallInfo(callMetadata.getCallId(), from, to, fromName, toName, cli,
                CallInfo.FULL_FORMAT.format(Calendar.getInstance().getTime()), participants, type);
    }


    // Utility method for formatting participants log messages
    private String formatParticipantsLog(String message, String state, int participants, String uri) {
        return String.format("%s [%s] Participants:[%d] State:[%s]", message, state, participants, uri);
    }

    // Utility method for formatting call log messages
    private String formatCallLog(String message, String state, String callId, String callState) {
        return String.format("%s [%s] Call ID:[%s] State:[%s] ", message, state, callId, callState);
    }

    /**
     * A null message or an empty event type only logs an error. Type strings are compared
     * case-insensitively with CallEventType constant names, so "callringingevent" selects the
     * ringing handler. The first matching branch wins. Every constant has a branch, so only
     * strings that match no constant reach the warning. Disconnected and missed share one handler,
     * hold and held share another, and six types share the general update handler.
     */
    private void dispatchEvent(EventMessage eventMessage) {
        XmlEvent xmlEvent = (eventMessage != null) ? eventMessage.getData() : null;
        String eventType = (eventMessage != null) ? eventMessage.getEventType() : null;

        if (StringUtil.isEmpty(eventType)) {
            // No event type - log and exit
            Log2.error(tag, "[handleOnProcessMessage] No Event Type");
        }
        else if (CallEventType.CallDisconnectedEvent.name().equalsIgnoreCase(eventType) ||
                CallEventType.MissedCallEvent.name().equalsIgnoreCase(eventType)) {
            // Handle call event removal for disconnected and missed call events
            handleCallDisconnected(xmlEvent);
        }
        else if (CallEventType.CallHoldEvent.name().equalsIgnoreCase(eventType) ||
                CallEventType.CallHeldEvent.name().equalsIgnoreCase(eventType)) {
            // Handle call event updates for hold and held events
            handleCallEventDisconnected(eventMessage, xmlEvent);
        }
        else if (CallEventType.CallRingingEvent.name().equalsIgnoreCase(eventType)) {
            // Handle ringing calls
            handleCallEventRinging(eventMessage, xmlEvent);
        }
        else if (CallEventType.CallSubscriptionEvent.name().equalsIgnoreCase(eventType)) {
            // Handle subscription events
            handleCallSubscriptionEvent(eventMessage, xmlEvent);
        }
        else if (CallEventType.CallTransferredEvent.name().equalsIgnoreCase(eventType)) {
            // Handle transferred calls
            handleCallTransferredEvent(xmlEvent);
        }
        else if(CallEventType.CallTransferringEvent.name().equalsIgnoreCase(eventType)){
            handleCallEventTransferring(xmlEvent);
        }
        else if(CallEventType.FailedEvent.name().equalsIgnoreCase(eventType)){
            // Handle failed events
            handleFailedEvent(xmlEvent);
        }
        else if(CallEventType.ConferenceAddEvent.name().equalsIgnoreCase(eventType)){
            // Handle conference add events
            handleConferenceAddEvent(xmlEvent);
        }
        else if (CallEventType.CallingEvent.name().equalsIgnoreCase(eventType) ||
                CallEventType.CallEstablishedEvent.name().equalsIgnoreCase(eventType) ||
                CallEventType.CallUpdateEvent.name().equalsIgnoreCase(eventType) ||
                CallEventType.ConferenceConnectedEvent.name().equalsIgnoreCase(eventType) ||
                CallEventType.ConferenceRemoveParticipantEvent.name().equalsIgnoreCase(eventType) ||
                CallEventType.ConferenceRemoveEvent.name().equalsIgnoreCase(eventType)) {
            // Handle general call event updates
            handleCallEventUpdated(eventMessage, xmlEvent);
        }
        else {
            // Log unhandled event type
            Log2.warn(tag, "[handleOnProcessMessage] Not Handled Type: " + eventType);
        }
    }

    /**
     * Parses the XML again after handleCallDisconnected has already parsed it, and removes the map
     * entry for the parsed call id. A null parse result leaves the map unchanged. A null call id
     * makes ConcurrentHashMap.remove throw, and that exception, like any other here, is printed by
     * the catch and does not propagate.
     */
    private void handleCallEventRemoval(XmlEvent xmlEvent) {
        if (xmlEvent == null) {
            return;
        }
        try {
            // Parse eventData and save into a CallRecord object
            String xmlDescription = xmlEvent.toXml();
            CallEventParser parser = new CallEventParser();
            CallRecord callDetails = parser.parse(xmlDescription);
            if (callDetails != null) {
                // Disconnected
                String callId = callDetails.getCallId();
                trackedCalls.remove(callId);

                Log2.debug(tag, formatCallLog("[handleCallEventRemoval]", "Cleared",
                        callId, callDetails.getState().getLabel()));
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The only place this class writes a CallInfo out; each CallInfo goes to the
     * ContactCallDatabase singleton through setCallLog.
     */
    private void reportCallInfo(CallInfo info){
        ContactCallDatabase storage = ContactCallDatabase.getInstance();
        storage.setCallLog(info);

    }

    /**
     * Raises each of the five times in newCallDetails to the value in oldCallDetails when that value
     * is larger, and never lowers one. For example, a start time of 100 against 250 becomes 250,
     * while 300 against 250 stays 300.
     */
    private void mergeCallTimes(CallRecord newCallDetails, CallRecord oldCallDetails) {
        long startTime = newCallDetails.getStartTime();
        long oldStartTime = oldCallDetails.getStartTime();
        if(oldStartTime > startTime){
            newCallDetails.setStartTime(oldStartTime);
        }
        long answerTime = newCallDetails.getAnswerTime();
        long oldAnswerTime = oldCallDetails.getAnswerTime();
        if(oldAnswerTime > answerTime){
            newCallDetails.setAnswerTime(oldAnswerTime);
        }

        long connectingTime = newCallDetails.getConnectingTime();
        long oldConnectingTime = oldCallDetails.getConnectingTime();
        if(oldConnectingTime > connectingTime){
            newCallDetails.setConnectingTime(oldConnectingTime);
        }

        long disconnectTime = newCallDetails.getDisconnectTime();
        long oldDisconnectTime = oldCallDetails.getDisconnectTime();
        if(oldDisconnectTime > disconnectTime){
            newCallDetails.setDisconnectTime(oldDisconnectTime);
        }

        long releaseTime = newCallDetails.getReleaseTime();
        long oldReleaseTime = oldCallDetails.getReleaseTime();
        if(oldReleaseTime > releaseTime){
            newCallDetails.setReleaseTime(oldReleaseTime);
        }


    }

    /**
     * Compares the first remote party's user id with commandId using StringUtil.isEqualNonNull. A
     * null TrackedCall, null details, or a missing or empty remote-party list gives false, so
     * getCalls keeps such entries.
     */
    private boolean isOwnCall(TrackedCall trackedCall, String commandId){
        boolean rightId = false;
        if (trackedCall != null) {
            CallRecord callDetails = trackedCall.getCallDetails();
            if (callDetails != null) {
                RemoteParty callerFrom = null;
                if ((callDetails.getRemoteParties() != null) &&
                        !callDetails.getRemoteParties().isEmpty()) {
                    callerFrom = callDetails.getRemoteParties().get(0);
                }
                if (callerFrom != null) {
                    rightId = StringUtil.isEqualNonNull(callerFrom.getUserId(), commandId);
                }
            }
        }

        return rightId;
    }
    /**
     * Parses the same XML twice, once as a CallRecord and once as CallMetadata. Only
     * conference-connected and call-update types store a CallInfo, as Conference and Transfer
     * respectively. The other types routed here, and ringing events forwarded by
     * handleCallEventRinging, only update the map. A call id not yet in the map gets a new
     * TrackedCall. An existing entry has its id and details replaced, and earlier timestamps are
     * carried forward by mergeCallTimes.
     */
    private void handleCallEventUpdated(EventMessage eventMessage, XmlEvent xmlEvent) {
        if (xmlEvent == null) {
            return;
        }
        try {
            // Parse eventData and save into a CallRecord object
            String xmlDescription = xmlEvent.toXml();
            CallEventParser parser = new CallEventParser();
            CallRecord callDetails = parser.parse(xmlDescription);

            CallMetadataParser metadataParser = new CallMetadataParser();
            CallMetadata callMetadata = metadataParser.parse(xmlDescription);
            if(callMetadata != null){
                // eventMessage is non-null here because dispatchEvent only routes messages whose
                // event type is non-empty.
                if(CallEventType.ConferenceConnectedEvent.name().equalsIgnoreCase(eventMessage.getEventType())){
                    CallInfo info = buildCallInfo(callMetadata, CallInfo.CallType.Conference);
                    reportCallInfo(info);
                }else if(CallEventType.CallUpdateEvent.name().equalsIgnoreCase(eventMessage.getEventType())){
                    CallInfo info = buildCallInfo(callMetadata, CallInfo.CallType.Transfer);
                    reportCallInfo(info);
                }
            }


            // Use callId information
            if (callDetails != null) {
                String callId = callDetails.getCallId();
                TrackedCall existingCall = trackedCalls.get(callId);
                if (existingCall == null) {
                    String eventMessageCallId = eventMessage.getCallId();
                    TrackedCall newCall = new TrackedCall();
                    // The stored id comes from the event message, while the map key is the id
                    // parsed from the XML.
                    newCall.setCallId(eventMessageCallId);
                    CallRecord newCallDetails = ParcelUtil.copyParcelable(
                            callDetails, CallRecord.CREATOR);
                    newCall.setCallDetails(newCallDetails);
                    trackedCalls.put(callId, newCall);

                    Log2.debug(tag, formatCallLog("[handleCallEventUpdated]", "Tracked",
                            callId, newCallDetails.getState().getLabel()));
                }
                else {
                    existingCall.setCallId(eventMessage.getCallId());
                    CallRecord newCallDetails = ParcelUtil.copyParcelable(
                            callDetails, CallRecord.CREATOR);
                    if (newCallDetails != null) {
                        // The new record goes into the entry before mergeCallTimes raises its
                        // times, so the merge changes the tracked entry directly. For example, an
                        // earlier answer time of 500 survives an update that reports 0.
                        CallRecord oldCallDetails = existingCall.getCallDetails();
                        existingCall.setCallDetails(newCallDetails);
                        if (oldCallDetails != null) {
                            mergeCallTimes(newCallDetails, oldCallDetails);
                        }
                    }

                    Log2.debug(tag, formatCallLog("[handleCallEventUpdated]", "Updated",
                            callId, newCallDetails.getState().getLabel()));

                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Marks every call in the snapshot that is already in the map as Transferring and skips the
     * rest. That state matters later: the hold handler does not overwrite it with Hold, and the
     * disconnect handler does not remove a call in it.
     */
    private void handleCallEventTransferring(XmlEvent xmlEvent) {
        if(xmlEvent == null){
            return;
        }

        try{
            //parse eventData and save into a CallSnapshot Object
            String xmlDescription = xmlEvent.toXml();
            EventDataParser parser = new EventDataParser();
            CallSnapshot callSnapshot = parser.parse(xmlDescription);
            if(callSnapshot != null){
                List<CallRecord> calls = callSnapshot.getCalls();
                // A null call list counts as zero calls, so the loop is skipped; the same guard
                // appears in the other snapshot handlers.
                int callsCount = (calls != null) ? calls.size() : 0;
                for(int i =0; i < callsCount; ++i){
                    CallRecord callRecordDetails = calls.get(i);
                    String callId = callRecordDetails.getCallId();
                    TrackedCall existingCall = trackedCalls.get(callId);
                    if(existingCall != null){
                        existingCall.getCallDetails().setState(CallState.Transferring);
                        Log2.debug(tag, formatCallLog("[handleCallEventTransferring]", "Cleared",
                                callId, existingCall.getCallDetails().getState().getLabel()));
                    }
                }
            }
        }catch(Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Only metadata with a non-empty cli produces a HuntGroup CallInfo, which is stored and also
     * kept as lastCallInfo. If CallStateListener then reports an active call, the overlay service
     * starts with CALL_INCOMING and the listener's phone number. The event is then passed to
     * handleCallEventUpdated so the ringing call gets tracked, even when the metadata is null. An
     * exception before that call skips the tracking as well.
     */
    private void handleCallEventRinging(EventMessage eventMessage, XmlEvent xmlEvent) {
        if (xmlEvent == null) {
            return;
        }
        try {
            // Parse eventData and save into a CallMetadata object
            String xmlDescription = xmlEvent.toXml();
            CallMetadataParser parser = new CallMetadataParser();
            CallMetadata callMetadata = parser.parse(xmlDescription);


            if(callMetadata != null){
                String cli = callMetadata.getCli();
                if (!StringUtil.isEmpty(cli)) {
                    lastCallInfo = buildCallInfo(callMetadata, CallInfo.CallType.HuntGroup);
                    reportCallInfo(lastCallInfo);
                    if (CallStateListener.isInCall()) {
                        String number = CallStateListener.getInstance().getPhoneNumber();
                        OverlayHelper.startOverlaysService(OneNetMobile.getContext(), OverlaysService.CALL_INCOMING, number);
                    }
                }
                Log.d(tag, "[handleCallEventRinging callId[" + callMetadata.getCallId() +"]");
            }
            // Track the ringing call like any other call update
            handleCallEventUpdated(eventMessage, xmlEvent);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets each call in the snapshot that is already tracked to Active. Calls that are not tracked
     * are skipped, not added, and no CallInfo is produced.
     */
    private void handleConferenceAddEvent(XmlEvent xmlEvent) {
        if (xmlEvent == null) {
            return;
        }

        try {
            //parse eventData and save into a CallSnapshot Object
            String xmlDescription = xmlEvent.toXml();
            EventDataParser parser = new EventDataParser();
            CallSnapshot callSnapshot = parser.parse(xmlDescription);
            if (callSnapshot != null) {
                List<CallRecord> calls = callSnapshot.getCalls();
                int callsCount = (calls != null) ? calls.size() : 0;
                for (int i = 0; i < callsCount; ++i) {
                    CallRecord callRecordDetails = calls.get(i);
                    String callId = callRecordDetails.getCallId();
                    TrackedCall existingCall = trackedCalls.get(callId);
                    if(existingCall != null ){
                        existingCall.getCallDetails().setState(CallState.Active);
                        Log2.debug(tag, formatCallLog("[handleConferenceAddEvent]", "Cleared",
                                callId, existingCall.getCallDetails().getState().getLabel()));
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs for hold and held events and moves the tracked call to Hold unless it is Transferring.
     * The parsed call id must already be in the map; otherwise the lookup returns null, the
     * exception is printed by the catch and no log line is written. The log line shows the state
     * from the event XML, not the tracked state.
     */
    private void handleCallEventDisconnected(EventMessage eventMessage, XmlEvent xmlEvent) {
        if (xmlEvent == null) {
            return;
        }
        try{
            // Parse eventData and save into a CallRecord object
            String xmlDescription = xmlEvent.toXml();
            CallEventParser parser = new CallEventParser();
            CallRecord callDetails = parser.parse(xmlDescription);
            if (callDetails != null) {
                String callId = callDetails.getCallId();
                if(trackedCalls.get(callId).getCallDetails().getState() != CallState.Transferring){
                    trackedCalls.get(callId).getCallDetails().setState(CallState.Hold);
                }

                Log2.debug(tag, formatCallLog("[handleCallEventDisconnected]", "Cleared",
                        callId, callDetails.getState().getLabel()));
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }


    }

    /**
     * Uses EventDataParser2, which returns a CallList instead of the snapshot the other handlers
     * use. For each tracked call it sets FailedEvent and copies the operation error and response
     * metadata onto the tracked record. It sets the type to ConferenceCall when the error's
     * operation type is addParticipant or removeParticipant, compared case-insensitively.
     */
    private void handleFailedEvent(XmlEvent xmlEvent) {
        if(xmlEvent==null){
            return;
        }

        try{
            //parse eventData and save into a CallList Object

            String xmlDescription = xmlEvent.toXml();
            EventDataParser2 parser = new EventDataParser2();
            CallList callList = parser.parse(xmlDescription);
            if(callList != null){
                List<CallRecord> calls = callList.getCalls();
                int callsCount = (calls != null) ? calls.size() : 0;
                for (int i =0; i < callsCount; ++i){
                    CallRecord callRecordDetails = calls.get(i);
                    String callId = callRecordDetails.getCallId();
                    TrackedCall existingCall = trackedCalls.get(callId);
                    if(existingCall != null){
                        existingCall.getCallDetails().setState(CallState.FailedEvent);
                        // Once an operation error is present its operation type must be non-null;
                        // if it is null, the exception ends the loop and is printed by the catch.
                        if(callRecordDetails.getOperationError() != null && (callRecordDetails.getOperationError().getOperationType().equalsIgnoreCase("addParticipant") || callRecordDetails.getOperationError().getOperationType().equalsIgnoreCase("removeParticipant"))){
                            existingCall.getCallDetails().setType("ConferenceCall");
                        }
                        // Copied even when null, so a failure reported without an error clears any
                        // earlier error on the tracked record.
                        existingCall.getCallDetails().setOperationError(callRecordDetails.getOperationError());
                        existingCall.getCallDetails().setResponseMetadata(callRecordDetails.getResponseMetadata());
                        Log2.debug(tag, formatCallLog("[handleFailedEvent]", "Cleared",
                                callId, existingCall.getCallDetails().getState().getLabel()));
                    }
                }
            }
        } catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Sets each tracked call in the snapshot to Transferred. For each such call it parses the same
     * XML again as CallMetadata and stores a Transfer CallInfo, so a snapshot with two tracked
     * calls stores two CallInfo entries built from the same metadata. Calls that are not tracked
     * produce nothing. Because the state is no longer Transferring, a later disconnect removes the
     * call.
     */
    private void handleCallTransferredEvent(XmlEvent xmlEvent) {
        if (xmlEvent == null) {
            return;
        }
        try{
            //parse eventData and save into a CallSnapshot Object
            String xmlDescription = xmlEvent.toXml();
            EventDataParser parser = new EventDataParser();
            CallSnapshot callSnapshot = parser.parse(xmlDescription);
            if(callSnapshot != null){
                List<CallRecord> calls = callSnapshot.getCalls();
                int callsCount = (calls != null) ? calls.size() : 0;
                for (int i =0; i < callsCount; ++i){
                    CallRecord callRecordDetails = calls.get(i);
                    String callId = callRecordDetails.getCallId();
                    TrackedCall existingCall = trackedCalls.get(callId);
                    if(existingCall != null){
                        existingCall.getCallDetails().setState(CallState.Transferred);
                        CallMetadataParser callMetadataParser = new CallMetadataParser();
                        CallMetadata callMetadata = callMetadataParser.parse(xmlDescription);
                        if(callMetadata != null){
                            CallInfo info = buildCallInfo(callMetadata, CallInfo.CallType.Transfer);
                            reportCallInfo(info);
                        }
                        Log2.debug(tag, formatCallLog("[handleCallTransferredEvent]", "Cleared",
                                callId, existingCall.getCallDetails().getState().getLabel()));
                    }
                }
            }
        }catch(Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Handles disconnected and missed events. A call still in Transferring stays in the map; a
     * call in any other state has the original XmlEvent passed to handleCallEventRemoval, which
     * removes it. The call id must already be tracked; otherwise the lookup throws and the catch
     * prints the exception without removing anything.
     */
    private void handleCallDisconnected(XmlEvent xmlEvent) {
        if (xmlEvent == null) {
            return;
        }
        try {
            // Parse eventData and save into a CallRecord object
            String xmlDescription = xmlEvent.toXml();
            CallEventParser parser = new CallEventParser();
            CallRecord callDetails = parser.parse(xmlDescription);
            if (callDetails != null) {
                // Disconnected
                String callId = callDetails.getCallId();
                if(trackedCalls.get(callId).getCallDetails().getState() != CallState.Transferring){
                    handleCallEventRemoval(xmlEvent);
                }

                Log2.debug(tag, formatCallLog("[handleCallEventDisconnected]", "Cleared",
                        callId, callDetails.getState().getLabel()));
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The entry point for incoming messages. It is synchronized on the instance, so calls through
     * this method are dispatched one at a time. The ProcessMessageHook argument is not read.
     */
    public synchronized void onProcessMessage(ProcessMessageHook processMessage, EventMessage eventMessage) {
        dispatchEvent(eventMessage);
        Log2.debug(tag, "[hookOnProcessMessage]");
    }


    /**
     * Puts each non-null record from the snapshot into the map under its own call id, so it
     * replaces any existing entry without merging times. Every new entry takes the event message's
     * call id. Map entries for calls missing from the snapshot are left as they are. When the
     * snapshot carries conference data, subscriptionInfo is replaced with a new object built from
     * it.
     */
    public void handleCallSubscriptionEvent(EventMessage eventMessage, XmlEvent xmlEvent) {
        if (xmlEvent == null) {
            return;
        }
        try {
            //parse eventData and save into a CallSnapshot Object
            String xmlDescription = xmlEvent.toXml();
            EventDataParser parser = new EventDataParser();
            CallSnapshot callSnapshot = parser.parse(xmlDescription);

            // Iterate calls
            if (callSnapshot != null) {
                List<CallRecord> calls = callSnapshot.getCalls();
                int callsCount = (calls != null) ? calls.size() : 0;
                for (int p = 0; p < callsCount; ++p) {
                    CallRecord callRecordDetails = calls.get(p);
                    if (callRecordDetails != null) {

                        // Store it
                        String resourceUri = eventMessage.getCallId();
                        TrackedCall resource = new TrackedCall();
                        resource.setCallId(resourceUri);
                        CallRecord callDetails = ParcelUtil.copyParcelable(
                                callRecordDetails, CallRecord.CREATOR);
                        resource.setCallDetails(callDetails);
                        String callId = callDetails.getCallId();
                        trackedCalls.put(callId, resource);

                        Log2.debug(tag, formatCallLog("[handleCallSubscriptionEvent]", "Tracked",
                                callId, callDetails.getState().getLabel()));
                    }
                }


                // Get conference data
                ConferenceInfo conferenceData = callSnapshot.getConference();
                if (conferenceData != null) {

                    // Store it
                    String resourceUri = eventMessage.getCallId();
                    SubscriptionInfo resource = new SubscriptionInfo();
                    resource.setSubscriptionId(resourceUri);
                    ConferenceInfo subscriptionData = ParcelUtil.copyParcelable(
                            conferenceData, ConferenceInfo.CREATOR);
                    resource.setSubscriptionData(subscriptionData);
                    subscriptionInfo = resource;
                    // The member count of the copied conference data, or 0 when the copy is null;
                    // the member list itself must be non-null.
                    int usersCount = (subscriptionData != null) ? subscriptionData.getMembers().size() : 0;
                    Log2.debug(tag, formatParticipantsLog("[handleCallSubscriptionEvent]", "Tracked",
                            usersCount, subscriptionData.getUri()));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Removes by map key, which is the id parsed from the event XML, not the event message id
     * stored inside the TrackedCall. The remove is skipped on an empty map. An unknown id leaves
     * the map unchanged, and a null id on a non-empty map makes ConcurrentHashMap throw.
     */
    public void removeCall(String callId) {
        if(trackedCalls != null){
            if(!trackedCalls.isEmpty()){
                trackedCalls.remove(callId);
            }
        }
    }
    /**
     * Builds a new list on every call. It asks WebChannelSupervisor for the command id once and
     * leaves out entries that isOwnCall matches. Each kept entry passes through
     * ParcelUtil.copyParcelable before it is added. The list follows the map's iteration order,
     * not the order in which calls arrived.
     */
    public List<TrackedCall> getCalls() {


        List<TrackedCall> cloneList = new ArrayList<>();
        String commandId = WebChannelSupervisor.getInstance().getCommandId();
        Set<String> keys = ((AbstractMap<String, TrackedCall>) trackedCalls).keySet();
        for(String key : keys){
            TrackedCall trackedCall = trackedCalls.get(key);
            if(!isOwnCall(trackedCall,commandId)){
                TrackedCall clone = ParcelUtil.copyParcelable(trackedCall, TrackedCall.CREATOR);
                cloneList.add(clone);
            }
        }
        return cloneList;
    }

    /**
     * Returns the CallInfo from the last ringing event with a cli until clearLastCallInfo resets
     * it; a later such ringing event replaces it.
     */
    public CallInfo getLastCallInfo() {
        return lastCallInfo;
    }
    public void clearLastCallInfo() {
        lastCallInfo = null;
    }

    /**
     * The constant names are the strings dispatchEvent matches, ignoring case, so renaming a
     * constant changes which incoming event types are recognised.
     */
    public enum CallEventType {
        CallingEvent,
        CallDisconnectedEvent,
        CallEstablishedEvent,
        CallHoldEvent,
        CallHeldEvent,
        CallRingingEvent,
        CallSubscriptionEvent,
        CallTransferredEvent,
        CallTransferringEvent,
        CallUpdateEvent,
        ConferenceAddEvent,
        ConferenceConnectedEvent,
        ConferenceRemoveEvent,
        ConferenceRemoveParticipantEvent,
        FailedEvent,
        MissedCallEvent
    }



}
