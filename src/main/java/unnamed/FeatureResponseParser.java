/*
 * Builds a ProjectDataHolder from a JSON response: top-level status fields plus one typed list per
 * feature kind, all stored on the holder's ProjectData. The text is parsed twice.
 * FeatureNameParser first collects the names in "features", then this parser runs and uses the
 * name at each element's position to choose which model object that element's "feature" object
 * fills. parseValue (objects) and parseField (arrays) recurse into each other while openElement
 * and closeElement move nestingLevel through fixed codes: 0 top, 10 the features array, 20 one
 * element, 30–120 in tens for the feature kinds, and nearby codes for their sub-objects and lists.
 * The set*Field methods route each scalar to a setter by current code and key, and closing a level
 * attaches the finished object to its parent and, for a whole feature, to the response.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureResponseParser extends AbstractParser {
    
    /**
     * Static, so shared by all instances. It maps a lower-cased feature name to the case number
     * used in openElement's switch.
     */
    private static Map<String,Integer> featureIds;
    
    /**
     * Static as well. Each parseWithFeatures call replaces it, so it holds the names from the
     * latest first pass, with index i standing for the i-th element of "features".
     */
    private static List<String> featureNames;
    
    /**
     * Every new instance builds a fresh copy of the same ten-entry map in the static field.
     */
    public FeatureResponseParser() {
        featureIds = new HashMap<>();
        featureIds.put("absencereason", 1);
        featureIds.put("callerid", 2);
        featureIds.put("callforward", 3);
        featureIds.put("callwaiting", 4);
        featureIds.put("dnd", 5);
        featureIds.put("extensioninfo", 6);
        featureIds.put("followme", 7);
        featureIds.put("maf", 8);
        featureIds.put("rbwf", 9);
        featureIds.put("ringingcontrol", 10);
    }

    /**
     * Replaced with a new holder by reset; getResponse returns this same object.
     */
    private ProjectDataHolder response;
    /**
     * Counts the elements closed so far inside "features". It is the position looked up in
     * featureNames for the next "feature" object.
     */
    private int featureIndex;

    /**
     * For each feature kind there is a current object and a list. The current object is non-null
     * only between the openElement that creates it and the closeElement that moves it into its
     * list or parent. Per-feature lists live from one reset to the next, while sub-lists such as
     * absenceReasonList exist only while their array is open.
     */
    private AbsenceDetail absenceReason;
    private List<AbsenceDetail> absenceReasonList;
    private AbsenceSchedule absenceReasonStatus;
    private List<AbsenceSchedule> absenceReasonStatusList;

    private PostalInfo callForwardUnconditional;
    private EmailInfo callForwardNotReachable;
    private AccountInfo callForwardNotAnswered;
    private PhoneInfo callForwardBusy;
    private ContactDetails callForward;
    private List<ContactDetails> callForwardList;

    private PreferenceState callWaiting;
    private List<PreferenceState> callWaitingList;

    private CallerIdEntry callerEntry;
    private List<CallerIdEntry> callersList;
    private ProfileInfo callerId;
    private List<ProfileInfo> callerIdList;

    private ContentItem extensionInfo;
    private List<ContentItem> extensionInfoList;

    private TimedRecord doNotDisturb;
    private List<TimedRecord> doNotDisturbList;

    private Attachment followMe;
    private List<Attachment> followMeList;

    /**
     * mafFeature serves both a stand-alone maf feature (level 100) and the mafItem inside
     * extension info (level 81).
     */
    private MafFeature mafFeature;
    private List<MafFeature> mafList;

    private Option rbwfFeature;
    private List<Option> rbwfList;

    /**
     * ringingTrigger fills elements of ringingOrder (level 123) and of ringingTriggers (level
     * 124); the level decides which list receives it on close.
     */
    private LineItem ringingTrigger;
    private List<LineItem> ringingOrderList;
    private List<LineItem> ringingTriggerList;
    private Document ringingControl;
    private List<Document> ringingControlList;
    
    
    /**
     * Returns the switch number for the name at this position, or -1 for a null or unmapped name.
     * An index at or past the size of featureNames throws IndexOutOfBoundsException, which
     * parseValue rethrows unchanged.
     */
    private int featureIdFor(int featureIndex) {
        String featureName = featureNames.get(featureIndex);
        if (featureName != null) {
            // Lower-casing with the default locale makes the match case-insensitive: "CallForward"
            // → "callforward" → 3.
            Integer featureId = featureIds.get(featureName.toLowerCase());
            if (null != featureId) return featureId.intValue();
        }
        return -1;
    }

    /**
     * Values that StringUtil.isEmpty accepts become null first, so every setter below may receive
     * null. Keys match ignoring case. A key unknown at its level, or a level with no branch here
     * such as 10, 20, 31 or 41, drops the value.
     */
    private void setStringField(String key, String value) {
        if (StringUtil.isEmpty(value)) value = null;
        // statusCode and sessionID may arrive as strings here or as integers in setNumberField;
        // both reach the holder.
        if(nestingLevel == 0 ) {
            if ("statusCode".equalsIgnoreCase(key)) response.setStatusCode(value);
            else if ("statusMessage".equalsIgnoreCase(key)) response.setStatusMessage(value);
            else if ("sessionID".equalsIgnoreCase(key)) response.setSessionId(value);
        } else if(nestingLevel == 30) {
            if ("updateID".equalsIgnoreCase(key)) absenceReasonStatus.setLabel(value);
        } else if(nestingLevel == 32) {
            if ("id".equalsIgnoreCase(key)) absenceReason.setType(value);
            else if ("reason".equalsIgnoreCase(key)) absenceReason.setNote(value);
        } else if(nestingLevel == 50) {
            // Strings inside an unrecognised sub-object of a call-forward feature are also read
            // here, because openElement leaves such an object at level 50.
            if ("msisdn".equalsIgnoreCase(key)) callForward.setDisplayName(value);
        } else if(nestingLevel == 51) {
            if ("destination".equalsIgnoreCase(key)) callForwardBusy.setNumber(value);
            else if ("id".equalsIgnoreCase(key)) callForwardBusy.setLabel(value);
            else if ("type".equalsIgnoreCase(key)) callForwardBusy.setNormalizedNumber(value);
        } else if(nestingLevel == 52) {
            if ("destination".equalsIgnoreCase(key)) callForwardNotAnswered.setName(value);
            else if ("id".equalsIgnoreCase(key)) callForwardNotAnswered.setType(value);
            else if ("type".equalsIgnoreCase(key)) callForwardNotAnswered.setDomain(value);
        } else if(nestingLevel == 53) {
            if ("destination".equalsIgnoreCase(key)) callForwardNotReachable.setAddress(value);
            else if ("id".equalsIgnoreCase(key)) callForwardNotReachable.setLabel(value);
            else if ("type".equalsIgnoreCase(key)) callForwardNotReachable.setNormalizedAddress(value);
        } else if(nestingLevel == 54) {
            if ("destination".equalsIgnoreCase(key)) callForwardUnconditional.setValue(value);
            else if ("id".equalsIgnoreCase(key)) callForwardUnconditional.setLabel(value);
            else if ("type".equalsIgnoreCase(key)) callForwardUnconditional.setNormalizedValue(value);
        } else if(nestingLevel == 60) {
            if ("msisdn".equalsIgnoreCase(key)) callWaiting.setLabel(value);
        } else if(nestingLevel == 40) {
            if ("msisdn".equalsIgnoreCase(key)) callerId.setTitle(value);
            else if ("callerSelected".equalsIgnoreCase(key)) callerId.setSubtitle(value);
        } else if(nestingLevel == 42) {
            if ("msisdn".equalsIgnoreCase(key)) callerEntry.setMsisdn(value);
            else if ("shortCode".equalsIgnoreCase(key)) callerEntry.setShortCode(value);
            else if ("type".equalsIgnoreCase(key)) callerEntry.setType(value);
        } else if(nestingLevel == 70) {
            if ("msisdn".equalsIgnoreCase(key)) doNotDisturb.setTitle(value);
            else if ("action".equalsIgnoreCase(key)) doNotDisturb.setSubtitle(value);
            else if ("updateID".equalsIgnoreCase(key)) doNotDisturb.setSummary(value);
        } else if(nestingLevel == 80) {
            if ("msisdn".equalsIgnoreCase(key)) extensionInfo.setName(value);
            else if ("shortCode".equalsIgnoreCase(key)) extensionInfo.setDescription(value);
            else if ("type".equalsIgnoreCase(key)) extensionInfo.setPath(value);
        } else if(nestingLevel == 81) {
            // Same keys as level 100, because both levels fill mafFeature.
            if ("messageDestination".equalsIgnoreCase(key)) mafFeature.setMessageDestination(value);
            else if ("msisdn".equalsIgnoreCase(key)) mafFeature.setMsisdn(value);
            else if ("statusMessage".equalsIgnoreCase(key)) mafFeature.setStatusMessage(value);
        } else if(nestingLevel == 90) {
            if ("msisdn".equalsIgnoreCase(key)) followMe.setTitle(value);
            else if ("destination".equalsIgnoreCase(key)) followMe.setMimeType(value);
        } else if(nestingLevel == 100) {
            if ("messageDestination".equalsIgnoreCase(key)) mafFeature.setMessageDestination(value);
            else if ("msisdn".equalsIgnoreCase(key)) mafFeature.setMsisdn(value);
            else if ("statusMessage".equalsIgnoreCase(key)) mafFeature.setStatusMessage(value);
        } else if(nestingLevel == 110) {
            if ("action".equalsIgnoreCase(key)) rbwfFeature.setValue(value);
            else if ("msisdn".equalsIgnoreCase(key)) rbwfFeature.setLabel(value);
        } else if(nestingLevel == 120) {
            if ("ringingMode".equalsIgnoreCase(key)) ringingControl.setTitle(value);
            else if ("updateID".equalsIgnoreCase(key)) ringingControl.setAuthor(value);
        } else if((nestingLevel == 123) || (nestingLevel == 124)) {
            if ("msisdn".equalsIgnoreCase(key)) ringingTrigger.setName(value);
            else if ("type".equalsIgnoreCase(key)) ringingTrigger.setNote(value);
        }
    }
    
    /**
     * Called only for integer tokens. BigInteger.intValue keeps the low 32 bits, so a statusCode
     * of 4294967496 becomes 200; longValue keeps the low 64 bits.
     */
    private void setNumberField(String key, BigInteger value) {
        if(nestingLevel == 0 ) {
            if ("statusCode".equalsIgnoreCase(key)) response.setStatusCode(value.intValue());
            else if ("sessionID".equalsIgnoreCase(key)) response.setSessionId(value.longValue());
        } else if(nestingLevel == 52) {
            if ("timeout".equalsIgnoreCase(key)) callForwardNotAnswered.setId(value.longValue());
        } else if(nestingLevel == 70) {
            if ("time".equalsIgnoreCase(key)) doNotDisturb.setProgress(value.longValue());
        } else if((nestingLevel == 123) || (nestingLevel == 124)) {
            if ("order".equalsIgnoreCase(key)) ringingTrigger.setQuantity(value.intValue());
        }
    }
    
    /**
     * Booleans at levels with no branch here, such as 80 or 100, are dropped.
     */
    private void setBooleanField(String key, boolean value) {
        if(nestingLevel == 30) {
            if ("status".equalsIgnoreCase(key)) absenceReasonStatus.setActive(value);
            else if ("visible".equalsIgnoreCase(key)) absenceReasonStatus.setFlagged(value);
        } else if(nestingLevel == 32) {
            if ("status".equalsIgnoreCase(key)) absenceReason.setApproved(value);
        } else if(nestingLevel == 50) {
            if ("status".equalsIgnoreCase(key)) callForward.setPrimary(value);
            else if ("visible".equalsIgnoreCase(key)) callForward.setVerified(value);
        } else if(nestingLevel == 51) {
            if ("status".equalsIgnoreCase(key)) callForwardBusy.setPrimary(value);
        } else if(nestingLevel == 52) {
            if ("status".equalsIgnoreCase(key)) callForwardNotAnswered.setEnabled(value);
        } else if(nestingLevel == 53) {
            if ("status".equalsIgnoreCase(key)) callForwardNotReachable.setPrimary(value);
        } else if(nestingLevel == 54) {
            if ("status".equalsIgnoreCase(key)) callForwardUnconditional.setPrimary(value);
        } else if(nestingLevel == 60) {
            if ("status".equalsIgnoreCase(key)) callWaiting.setArchived(value);
            else if ("visible".equalsIgnoreCase(key)) callWaiting.setPinned(value);
            else if ("onNet".equalsIgnoreCase(key)) callWaiting.setHidden(value);
            else if ("offNet".equalsIgnoreCase(key)) callWaiting.setMuted(value);
        } else if(nestingLevel == 40) {
            if ("anonymous".equalsIgnoreCase(key)) callerId.setActive(value);
            else if ("status".equalsIgnoreCase(key)) callerId.setHidden(value);
            else if ("visible".equalsIgnoreCase(key)) callerId.setPinned(value);
        } else if(nestingLevel == 70) {
            if ("status".equalsIgnoreCase(key)) doNotDisturb.setEnabled(value);
            else if ("visible".equalsIgnoreCase(key)) doNotDisturb.setSynced(value);
            else if ("onNet".equalsIgnoreCase(key)) doNotDisturb.setHidden(value);
            else if ("offNet".equalsIgnoreCase(key)) doNotDisturb.setPinned(value);
        } else if(nestingLevel == 90) {
            if ("status".equalsIgnoreCase(key)) followMe.setCached(value);
            else if ("visible".equalsIgnoreCase(key)) followMe.setReadOnly(value);
        } else if(nestingLevel == 110) {
            if ("status".equalsIgnoreCase(key)) rbwfFeature.setActive(value);
            else if ("visible".equalsIgnoreCase(key)) rbwfFeature.setLocked(value);
        } else if(nestingLevel == 120) {
            if ("status".equalsIgnoreCase(key)) ringingControl.setPublished(value);
            else if ("visible".equalsIgnoreCase(key)) ringingControl.setHidden(value);
        }
    }
    
    /**
     * Runs after the parser leaves an entered array or object, with the name Jackson reports at
     * its end token. Levels reached from an array element (20, 32, 42, 123, 124) step back without
     * checking the key. Levels for a named field step back only when the key matches, so a
     * differently named structure closing there leaves the level unchanged.
     */
    private void closeElement(String key) {
        // Only set when a whole "feature" object has been closed
        ProjectData projectData = null;
        if(nestingLevel == 10) {
            if("features".equalsIgnoreCase(key)) nestingLevel = 0;
        } else if(nestingLevel == 20) {
            nestingLevel = 10;
            featureIndex++;
        } else if(nestingLevel == 30) {
            if("feature".equalsIgnoreCase(key)) {
                nestingLevel = 20;
                // Each kind adds the finished object to a list shared by all features of that kind
                // and sets that list on ProjectData again, so after two absencereason features it
                // holds both.
                if(absenceReasonStatus != null) {
                    absenceReasonStatusList.add(absenceReasonStatus);
                    absenceReasonStatus = null;
                }
                // The holder's existing ProjectData is reused when present; a new one is made only
                // for the first closed feature and is stored by the setValue after the chain.
                projectData = response.getValue();
                if(projectData == null) projectData = new ProjectData();
                projectData.setHeaders(absenceReasonStatusList);
            }
        } else if(nestingLevel == 31) {
            if("absenceReasonStatusList".equalsIgnoreCase(key)) {
                nestingLevel = 30;
                // absenceReasonStatus is still set here, because it is cleared only when its
                // feature closes.
                absenceReasonStatus.setEntries(absenceReasonList);
                absenceReasonList = null;
            }
        } else if(nestingLevel == 32) {
            nestingLevel = 31;
            if(absenceReason != null) {
                absenceReasonList.add(absenceReason);
                absenceReason = null;
            }
        } else if(nestingLevel == 50) {
            if("feature".equalsIgnoreCase(key)) {
                nestingLevel = 20;
                if(callForward != null) {
                    callForwardList.add(callForward);
                    callForward = null;
                }
                projectData = response.getValue();
                if(projectData == null) projectData = new ProjectData();
                projectData.setGroups(callForwardList);
            }
        } else if(nestingLevel == 51) {
            if("cfb".equalsIgnoreCase(key)) {
                nestingLevel = 50;
                // Each call-forward sub-object fills one slot on callForward, so a second cfb in
                // the same feature replaces the first.
                callForward.setPhone(callForwardBusy);
                callForwardBusy = null;
            }
        } else if(nestingLevel == 52) {
            if("cfna".equalsIgnoreCase(key)) {
                nestingLevel = 50;
                callForward.setAccount(callForwardNotAnswered);
                callForwardNotAnswered = null;
            }
        } else if(nestingLevel == 53) {
            if("cfnr".equalsIgnoreCase(key)) {
                nestingLevel = 50;
                callForward.setEmail(callForwardNotReachable);
                callForwardNotReachable = null;
            }
        } else if(nestingLevel == 54) {
            if("cfu".equalsIgnoreCase(key)) {
                nestingLevel = 50;
                callForward.setAddress(callForwardUnconditional);
                callForwardUnconditional = null;
            }
        } else if(nestingLevel == 60) {
            if("feature".equalsIgnoreCase(key)) {
                nestingLevel = 20;
                if(callWaiting != null) {
                    callWaitingList.add(callWaiting);
                    callWaiting = null;
                }
                projectData = response.getValue();
                if(projectData == null) projectData = new ProjectData();
                projectData.setSections(callWaitingList);
            }
        } else if(nestingLevel == 40) {
            if("feature".equalsIgnoreCase(key)) {
                nestingLevel = 20;
                if(callerId != null) {
                    callerIdList.add(callerId);
                    callerId = null;
                }
                projectData = response.getValue();
                if(projectData == null) projectData = new ProjectData();
                projectData.setEntries(callerIdList);
            }
        } else if(nestingLevel == 41) {
            if("callersList".equalsIgnoreCase(key)) {
                nestingLevel = 40;
                callerId.setEntries(callersList);
                callersList = null;
            }
        } else if(nestingLevel == 42) {
            nestingLevel = 41;
            if(callerEntry != null) {
                callersList.add(callerEntry);
                callerEntry = null;
            }
        } else if(nestingLevel == 70) {
            if("feature".equalsIgnoreCase(key)) {
                nestingLevel = 20;
                if(doNotDisturb != null) {
                    doNotDisturbList.add(doNotDisturb);
                    doNotDisturb = null;
                }
                projectData = response.getValue();
                if(projectData == null) projectData = new ProjectData();
                projectData.setRecords(doNotDisturbList);
            }
        } else if(nestingLevel == 80) {
            if("feature".equalsIgnoreCase(key)) {
                nestingLevel = 20;
                if(extensionInfo != null) {
                    extensionInfoList.add(extensionInfo);
                    extensionInfo = null;
                }
                projectData = response.getValue();
                if(projectData == null) projectData = new ProjectData();
                projectData.setContents(extensionInfoList);
            }
        } else if(nestingLevel == 81) {
            if("mafItem".equalsIgnoreCase(key)) {
                nestingLevel = 80;
                extensionInfo.setSource(mafFeature);
                mafFeature = null;
            }
        } else if(nestingLevel == 90) {
            if("feature".equalsIgnoreCase(key)) {
                nestingLevel = 20;
                if(followMe != null) {
                    followMeList.add(followMe);
                    followMe = null;
                }
                projectData = response.getValue();
                if(projectData == null) projectData = new ProjectData();
                projectData.setAttachments(followMeList);
            }
        } else if(nestingLevel == 100) {
            if("feature".equalsIgnoreCase(key)) {
                nestingLevel = 20;
                if(mafFeature != null) {
                    mafList.add(mafFeature);
                    mafFeature = null;
                }
                projectData = response.getValue();
                if(projectData == null) projectData = new ProjectData();
                projectData.setIcons(mafList);
            }
        } else if(nestingLevel == 110) {
            if("feature".equalsIgnoreCase(key)) {
                nestingLevel = 20;
                if(rbwfFeature != null) {
                    rbwfList.add(rbwfFeature);
                    rbwfFeature = null;
                }
                projectData = response.getValue();
                if(projectData == null) projectData = new ProjectData();
                projectData.setTags(rbwfList);
            }
        } else if(nestingLevel == 120) {
            if("feature".equalsIgnoreCase(key)) {
                nestingLevel = 20;
                if(ringingControl != null) {
                    ringingControlList.add(ringingControl);
                    ringingControl = null;
                }
                projectData = response.getValue();
                if(projectData == null) projectData = new ProjectData();
                projectData.setLinks(ringingControlList);
            }
        } else if(nestingLevel == 121) {
            if("ringingOrder".equalsIgnoreCase(key)) {
                nestingLevel = 120;
                ringingControl.setItems(ringingOrderList);
                ringingOrderList = null;
            }
        } else if(nestingLevel == 122) {
            if("ringingTriggers".equalsIgnoreCase(key)) {
                nestingLevel = 120;
                ringingControl.setTags(ringingTriggerList);
                ringingTriggerList = null;
            }
        } else if(nestingLevel == 123) {
            nestingLevel = 121;
            if(ringingTrigger != null) {
                ringingOrderList.add(ringingTrigger);
                ringingTrigger = null;
            }
        } else if(nestingLevel == 124) {
            nestingLevel = 122;
            if(ringingTrigger != null) {
                ringingTriggerList.add(ringingTrigger);
                ringingTrigger = null;
            }
        } else {
            // Level 0 and any unlisted code have nothing to close and no ProjectData to store.
            return;
        }
        // Only a closed, recognised feature object sets projectData. featureIndex advances when an
        // element of "features" closes at level 20, whatever it held.
        if(projectData != null) {
            response.setValue(projectData);
        }
    }
    
    /**
     * Mirrors closeElement: each entered array or object moves nestingLevel to a child code and
     * creates the object or list that code fills. Keys match ignoring case. An unmatched key
     * leaves the level unchanged, so the structure is then read at the parent's level.
     */
    private void openElement(String key) {
        if(nestingLevel == 0) {
            if("features".equalsIgnoreCase(key)) {
                nestingLevel = 10;
                // Restarts the count so that the first element maps to featureNames index 0.
                featureIndex = 0;
            }
        } else if(nestingLevel == 10) {
            // Every object in the features array enters level 20; only its "feature" field then
            // picks the kind.
            nestingLevel = 20;
        } else if(nestingLevel == 20) {
            if("feature".equalsIgnoreCase(key)) {
                // Picks the feature level from the name at the same position in the first pass. An
                // unknown or null name leaves level 20. That object's fields then match no setter,
                // and closing it moves straight back to level 10, which counts the element.
                switch (featureIdFor(featureIndex)) {
                    // Case numbers are the featureIds values. For example, featureNames
                    // ["extensionInfo"] makes the first element's feature object level 80 with a
                    // new ContentItem.
                    case 1:
                        nestingLevel = 30;
                        absenceReasonStatus = new AbsenceSchedule();
                        break;
                        
                    case 2:
                        nestingLevel = 40;
                        callerId = new ProfileInfo();
                        break;
                        
                    case 3:
                        nestingLevel = 50;
                        callForward = new ContactDetails();
                        break;
                        
                    case 4:
                        nestingLevel = 60;
                        callWaiting = new PreferenceState();
                        break;
                        
                    case 5:
                        nestingLevel = 70;
                        doNotDisturb = new TimedRecord();
                        break;
                        
                    case 6:
                        nestingLevel = 80;
                        extensionInfo = new ContentItem();
                        break;
                        
                    case 7:
                        nestingLevel = 90;
                        followMe = new Attachment();
                        break;
                        
                    case 8:
                        nestingLevel = 100;
                        mafFeature = new MafFeature();
                        break;
                        
                    case 9:
                        nestingLevel = 110;
                        rbwfFeature = new Option();
                        break;
                        
                    case 10:
                        nestingLevel = 120;
                        ringingControl = new Document();
                        break;
                        
                    default:
                        break;
                }
            }
        } else if(nestingLevel == 30) {
            if("absenceReasonStatusList".equalsIgnoreCase(key)) {
                nestingLevel = 31;
                absenceReasonList = new ArrayList<AbsenceDetail>();
            }
        } else if(nestingLevel == 31) {
            // Any object in absenceReasonStatusList is one AbsenceDetail.
            nestingLevel = 32;
            absenceReason = new AbsenceDetail();
        } else if(nestingLevel == 50) {
            if("cfb".equalsIgnoreCase(key)) {
                nestingLevel = 51;
                callForwardBusy = new PhoneInfo();
            } else if("cfna".equalsIgnoreCase(key)) {
                nestingLevel = 52;
                callForwardNotAnswered = new AccountInfo();
            } else if("cfnr".equalsIgnoreCase(key)) {
                nestingLevel = 53;
                callForwardNotReachable = new EmailInfo();
            } else if("cfu".equalsIgnoreCase(key)) {
                nestingLevel = 54;
                callForwardUnconditional = new PostalInfo();
            }
        } else if(nestingLevel == 40) {
            if("callersList".equalsIgnoreCase(key)) {
                nestingLevel = 41;
                callersList = new ArrayList<CallerIdEntry>();
            }
        } else if(nestingLevel == 41) {
            // As at level 31, every object in callersList becomes one CallerIdEntry.
            nestingLevel = 42;
            callerEntry = new CallerIdEntry();
        } else if(nestingLevel == 80) {
            if("mafItem".equalsIgnoreCase(key)) {
                nestingLevel = 81;
                mafFeature = new MafFeature();
            }
        } else if(nestingLevel == 120) {
            if("ringingOrder".equalsIgnoreCase(key)) {
                nestingLevel = 121;
                ringingOrderList = new ArrayList<LineItem>();
            } else if("ringingTriggers".equalsIgnoreCase(key)) {
                nestingLevel = 122;
                ringingTriggerList = new ArrayList<LineItem>();
            }
        } else if(nestingLevel == 121) {
            // ringingOrder elements go to 123 and ringingTriggers elements to 124, so closeElement
            // knows which list receives ringingTrigger.
            nestingLevel = 123;
            ringingTrigger = new LineItem();
        } else if(nestingLevel == 122) {
            nestingLevel = 124;
            ringingTrigger = new LineItem();
        }
    }

    /**
     * Reads one object's tokens up to its END_OBJECT, including the top-level object at level 0.
     * Scalars go to the set*Field methods by type; only integers are handled as numbers, so floats
     * and JSON null match no branch and are ignored. Any Throwable, including IOException, is
     * rethrown unchanged through sneakyThrow, since this override declares no checked exception.
     */
    @Override
    protected int parseValue(JsonParser parser) {
        
        boolean flag;
        
        try {
            JsonToken token;
            for(flag = true; flag; ) {
                token = parser.nextToken();
                if(token == JsonToken.END_OBJECT) {
                    flag = false;
                    continue;
                }
                if(token == null) {
                    throw new JsonParseException("Token may not be null", parser.getCurrentLocation());
                }
                dumpToken(parser);
                if(token == JsonToken.VALUE_STRING) {
                    setStringField(parser.getCurrentName(), parser.getText());
                    continue;
                }
                if(token == JsonToken.VALUE_NUMBER_INT) {
                    setNumberField(parser.getCurrentName(), parser.getBigIntegerValue());
                    continue;
                }
                if((token == JsonToken.VALUE_TRUE) || (token == JsonToken.VALUE_FALSE)) {
                    setBooleanField(parser.getCurrentName(), parser.getBooleanValue());
                    continue;
                }
                if(token == JsonToken.START_ARRAY) {
                    // Arrays are entered only at levels where openElement knows an array name (0,
                    // 30, 40, 80, 120); anywhere else they are skipped whole and closeElement is
                    // not called.
                    if((nestingLevel == 0) || (nestingLevel == 30)
                            || (nestingLevel == 40) || (nestingLevel == 80)
                            || (nestingLevel == 120)) {
                        openElement(parser.getCurrentName());
                        parseField(parser);
                    } else {
                        parser.skipChildren();
                        continue;
                    }
                    // Runs after parseField returns, so it sees the array's own field name, e.g.
                    // "features", which moves level 10 back to 0.
                    closeElement(parser.getCurrentName());
                    continue;
                }
                if(token == JsonToken.START_OBJECT) {
                    // Objects are entered only for a feature element (20), for the call-forward
                    // sub-objects cfb, cfna, cfnr and cfu (50) and for the extension info mafItem (80).
                    if((nestingLevel == 20) || (nestingLevel == 50)
                            || ((nestingLevel == 80) && "mafItem".equalsIgnoreCase(parser.getCurrentName()))) {
                        openElement(parser.getCurrentName());
                        parseValue(parser);
                    } else {
                        parser.skipChildren();
                        continue;
                    }
                    // Reached only for objects that were entered. After a feature object, this is
                    // where its kind's list is stored on ProjectData.
                    closeElement(parser.getCurrentName());
                }
            }
            dumpToken(parser);
            return nestingLevel;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Per-feature lists start empty so closeElement can add to them; sub-lists stay null until
     * openElement creates them with their array. featureNames and featureIds are static and are
     * not touched here.
     */
    @Override
    protected void reset() {
        dumpEnabled = false;
        featureIndex = 0;
        absenceReason = null;
        absenceReasonList = null;
        absenceReasonStatus = null;
        absenceReasonStatusList = new ArrayList<AbsenceSchedule>();
        callForwardUnconditional = null;
        callForwardNotReachable = null;
        callForwardNotAnswered = null;
        callForwardBusy = null;
        callForward = null;
        callForwardList = new ArrayList<ContactDetails>();
        callWaiting = null;
        callWaitingList = new ArrayList<PreferenceState>();
        callerEntry = null;
        callersList = null;
        callerId = null;
        callerIdList = new ArrayList<ProfileInfo>();
        extensionInfo = null;
        extensionInfoList = new ArrayList<ContentItem>();
        doNotDisturb = null;
        doNotDisturbList = new ArrayList<TimedRecord>();
        followMe = null;
        followMeList = new ArrayList<Attachment>();
        mafFeature = null;
        mafList = new ArrayList<MafFeature>();
        rbwfFeature = null;
        rbwfList = new ArrayList<Option>();
        ringingTrigger = null;
        ringingOrderList = null;
        ringingTriggerList = null;
        ringingControl = null;
        ringingControlList = new ArrayList<Document>();
        response = new ProjectDataHolder();
        nestingLevel = 0;
    }

    @Override
    public void parse(String jsonString) {
        FeatureNameParser featuresParser = new FeatureNameParser();
        featuresParser.parse(jsonString);
        parseWithFeatures(jsonString, featuresParser.getNames());
    }

    protected void parseWithFeatures(String jsonString, List<String> featuresList) {
        // The names are copied into a new list, so a null result from the first pass gives an
        // empty list. Any "feature" object then asks featureIdFor for index 0 of an empty list,
        // which throws IndexOutOfBoundsException.
        featureNames = new ArrayList<String>();
        if(featuresList != null) {
            featureNames.addAll(featuresList);
        }
        super.parse(jsonString);
    }

    /**
     * Walks one array up to its END_ARRAY. Objects are entered only at the levels whose elements
     * openElement turns into items: 10, 31, 41, 121 and 122. Other objects, and scalars at any
     * level, are passed over.
     */
    @Override
    protected int parseField(JsonParser parser) throws IOException {
        boolean flag;
        JsonToken token;
        for(flag = true; flag; ) {
            token = parser.nextToken();
            if(token == JsonToken.END_ARRAY) {
                flag = false;
                continue;
            }
            if(token == null) {
                throw new JsonParseException("Token may not be null", parser.getCurrentLocation());
            }
            dumpToken(parser);
            if(token == JsonToken.START_OBJECT) {
                if((nestingLevel == 10 || nestingLevel == 31)
                        || (nestingLevel == 41) || (nestingLevel == 121)
                        || (nestingLevel == 122)) {
                    openElement(parser.getCurrentName());
                    parseValue(parser);
                    // At these levels the element's close steps back without a key match; at level
                    // 20 it also advances featureIndex.
                    closeElement(parser.getCurrentName());
                } else {
                	 parser.skipChildren();
                }
            }
        }
        dumpToken(parser);
        return nestingLevel;
    }

    /**
     * ProjectData is set on the holder only when a recognised feature object closes.
     */
    public ProjectDataHolder getResponse() {
        return response;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
