/*
 * Static helpers for a settings screen. They map service and policy error ids to string resource
 * ids, build result holders that carry a status code, a message and a session id, and apply change
 * requests to in-memory lists of settings records. Most apply and set methods read string values
 * from the Bundle returned by an ItemList's getExtras, locate the record matching the "terminal"
 * value, change it in place, and return true only when a change was handled. findTerminal is the
 * shared lookup that applyDestinationUpdate and applyRingingMode use to resolve names against the
 * known ContentItem list. getDisplayText, removeMatchingEntries and reorderByPosition prepare such
 * terminal lists for display. The only state these helpers read is the CacheManager singleton,
 * which supplies text templates.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ServiceUtil {
    /**
     * Passed as the second argument of each TraceLog.logError call in this class, always together
     * with the fixed "Util" value.
     */
    private static final String TAG = "aod";
    
    /**
     * Maps a service error id to a string resource id by case-insensitive comparison, so "svc0001"
     * and "SVC0001" give the same resource. Because each test calls equalsIgnoreCase on the
     * literal, a null id does not throw; it simply matches no branch.
     */
    public static int getServiceResId(String id) {
        if ("SVC0001".equalsIgnoreCase(id)) {
            return R.string.error_svc0001;
        } else if ("SVC0002".equalsIgnoreCase(id)) {
            return R.string.error_svc0002;
        } else if ("SVC0004".equalsIgnoreCase(id)) {
            return R.string.error_svc0004;
        } else if ("SVC0900".equalsIgnoreCase(id)) {
            return R.string.error_svc0900;
        } else if ("SVC0901".equalsIgnoreCase(id)) {
            return R.string.error_svc0901;
        } else if ("SVC0902".equalsIgnoreCase(id)) {
            return R.string.error_svc0902;
        } else if ("SVC0903".equalsIgnoreCase(id)) {
            return R.string.error_svc0903;
        } else if ("SVC3501".equalsIgnoreCase(id)) {
            return R.string.error_svc3501;
        } else if ("SVC3502".equalsIgnoreCase(id)) {
            return R.string.error_svc3502;
        } else if ("SVC3570".equalsIgnoreCase(id)) {
            return R.string.error_svc3570;
        } else if ("SVC3571".equalsIgnoreCase(id)) {
            return R.string.error_svc3571;
        } else if ("SVC3591".equalsIgnoreCase(id)) {
            return R.string.error_svc3591;
        } else if ("SVC3590".equalsIgnoreCase(id)) {
            return R.string.error_svc3590;
        } else if ("SVC3580".equalsIgnoreCase(id)) {
            return R.string.error_svc3580;
        }
        // Reached for null, empty or unlisted ids; callers get 0 as the not-found value instead of
        // a resource id.
        return 0;
    }
    
    /**
     * The item id is -1 when no item is given, so -1 marks a record without a source item. The
     * other create methods for result holders follow the same rule.
     */
    public static EmptyItemHolder createEmptyItemHolder(GenericItem<?> item, int statusCode, String title) {
        EmptyItemHolder record = new EmptyItemHolder();
        record.setStatusCode(statusCode);
        record.setStatusMessage(title);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    /**
     * Linear scan that returns the first non-null ContentItem whose name equals userInput ignoring
     * case. It returns null when either argument is null, the list is empty or nothing matches.
     * For example, "Mobile" returns an entry named "mobile" even if a later entry is named
     * "MOBILE"; the later one is never reached. Null entries are skipped rather than dereferenced.
     */
    public static ContentItem findTerminal(String userInput, List<ContentItem> terminalList) {
        if (userInput != null && terminalList != null) {
            int dataCount = terminalList.size();
            for (int i = 0; i < dataCount; ++i) {
                ContentItem contentItem = terminalList.get(i);
                if (contentItem != null) {
                    
                    String itemName = contentItem.getName();
                    if (userInput.equalsIgnoreCase(itemName)) {
                        return contentItem;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Builds the label for a caller-id entry from its path. For "ePhone" and "lync" (any case), it
     * loads a text template from CacheManager by key and string resource id, then puts the
     * description in place of the placeholder. Any other path, including null, uses the entry
     * name. A null entry gives null.
     */
    public static String getDisplayText(CallerIdEntry callerIdEntry) {
        String displayText = null;
        if (callerIdEntry != null) {
            CacheManager cacheManager = CacheManager.getInstance();
            String packageName = callerIdEntry.getPath();
            if ("ePhone".equalsIgnoreCase(packageName)) {
                String shortCode = callerIdEntry.getDescription();
                String template = cacheManager.getText("android.r2.ephone.shortcode", R.string.android_r2_ephone_shortcode);
                // String.replace substitutes every occurrence, so a template "Code _shortCode_"
                // with description "123" gives "Code 123". The description must be non-null here,
                // because String.replace throws NullPointerException for a null replacement.
                displayText = template.replace("_shortCode_", shortCode);
            } else if ("lync".equalsIgnoreCase(packageName)) {
                String shortCode = callerIdEntry.getDescription();
                String template = cacheManager.getText("android.r2.collaboration.shortcode", R.string.android_r2_collaboration_shortcode);
                displayText = template.replace("_shortCode_", shortCode);
            } else {
                displayText = callerIdEntry.getName();
            }
        }
        return displayText;
    }
    
    /**
     * Same selection as the CallerIdEntry overload, applied to a ContentItem. A new path type or
     * template key has to be added to both overloads to keep their labels consistent.
     */
    public static String getDisplayText(ContentItem contentItem) {
        String displayText = null;
        if (contentItem != null) {
            CacheManager cacheManager = CacheManager.getInstance();
            String packageName = contentItem.getPath();
            if ("ePhone".equalsIgnoreCase(packageName)) {
                String shortCode = contentItem.getDescription();
                String template = cacheManager.getText("android.r2.ephone.shortcode", R.string.android_r2_ephone_shortcode);
                displayText = template.replace("_shortCode_", shortCode);
            } else if ("lync".equalsIgnoreCase(packageName)) {
                String shortCode = contentItem.getDescription();
                String template = cacheManager.getText("android.r2.collaboration.shortcode", R.string.android_r2_collaboration_shortcode);
                displayText = template.replace("_shortCode_", shortCode);
            } else {
                displayText = contentItem.getName();
            }
        }
        return displayText;
    }
    
    /**
     * For each non-null terminal, removes at most one Option from rbwfContentList: the first whose
     * label matches the terminal name under StringUtil.isEqualNonNull. When the terminal's path is
     * "fix" in any case, the matching option stays. The list is changed in place, and a null list
     * on either side leaves everything untouched.
     */
    public static void removeMatchingEntries(List<Option> rbwfContentList, List<ContentItem> terminalList) {
        if (rbwfContentList != null && terminalList != null) {
            int phoneNumberOptionCount = terminalList.size();
            for (int k = 0; k < phoneNumberOptionCount; ++k) {
                ContentItem contentItem = terminalList.get(k);
                if (contentItem != null) {
                    String phoneNumber = contentItem.getName();
                    
                    // Re-read for every terminal because earlier removals shrink the list.
                    int itemCount = rbwfContentList.size();
                    for (int i = 0; i < itemCount; ++i) {
                        Option option = rbwfContentList.get(i);
                        if (option != null) {
                            String label = option.getLabel();
                            boolean match = StringUtil.isEqualNonNull(phoneNumber, label);
                            if (match) {
                                String packageName = contentItem.getPath();
                                if ("fix".equalsIgnoreCase(packageName)) {
                                    break; // Entries of type "fix" are kept.
                                } else {
                                    // Breaking right after remove(i) stops the inner loop from
                                    // indexing past the shortened list with its stale itemCount.
                                    // It also means one terminal removes only one option. Example:
                                    // labels [A, B, A] and a single terminal A of path "mobile"
                                    // leave [B, A].
                                    rbwfContentList.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Applies an absence change to the first schedule in itemList, chosen by the
     * "controllerAction" extra. "changestatus" sets the active flag from "absenceStatus".
     * "changereason" approves each detail whose note equals "absenceReason" ignoring case, clears
     * approval on every other detail, and flags the schedule when one matched. Only these two
     * actions return true; a missing or unknown action returns false. itemList must hold at least
     * one schedule, since get(0) is read before the action is checked.
     */
    public static boolean applyAbsenceUpdate(List<AbsenceSchedule> itemList, ItemList extras) {
        if (itemList != null && extras != null) {
            Bundle arguments = extras.getExtras();
            if (arguments != null) {
                AbsenceSchedule absenceItem = itemList.get(0);
                String controllerAction = arguments.getString("controllerAction");
                if ("changestatus".equalsIgnoreCase(controllerAction)) {
                    String absenceStatus = arguments.getString("absenceStatus");
                    // Only "true" in any letter case gives true; null, "false", "1" or "yes" all
                    // set the schedule inactive.
                    boolean newStatus = "true".equalsIgnoreCase(absenceStatus);
                    absenceItem.setActive(newStatus);
                } else if ("changereason".equalsIgnoreCase(controllerAction)) {
                    String absenceReason = arguments.getString("absenceReason");
                    List<AbsenceDetail> detailList = absenceItem.getEntries();
                    if (detailList != null && absenceReason != null) {
                        int itemCount = detailList.size();
                        for (int i = 0; i < itemCount; ++i) {
                            AbsenceDetail detailItem = detailList.get(i);
                            // setFlagged is only ever set to true here and never cleared, so a
                            // schedule flagged by an earlier call stays flagged even when the new
                            // reason matches no note.
                            if (absenceReason.equalsIgnoreCase(detailItem.getNote())) {
                                absenceItem.setFlagged(true);
                                detailItem.setApproved(true);
                            } else {
                                detailItem.setApproved(false);
                            }
                        }
                    } else {
                        // Returns before any detail is touched, so a null reason leaves the
                        // existing approvals as they were.
                        return false;
                    }
                } else {
                    return false;
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Finds the first attachment whose title matches the "terminal" extra. For "changestatus" it
     * sets the cached flag from "newStatus"; for "changedestination" it stores the resolved
     * destination in the MIME-type field and sets cached to true. It returns true as soon as that
     * attachment is handled. It returns false when no title matches or the action is unknown, and
     * in that case nothing changes.
     */
    public static boolean applyDestinationUpdate(List<Attachment> itemList, List<ContentItem> terminalList, ItemList extras) {
        if (itemList != null && extras != null) {
            Bundle arguments = extras.getExtras();
            if (arguments != null) {
                String controllerAction = arguments.getString("controllerAction");
                String terminal = arguments.getString("terminal");
                String newStatus = arguments.getString("newStatus");
                String newDestination = arguments.getString("newDestination");
                
                int dataCount = itemList.size();
                for (int i = 0; i < dataCount; ++i) {
                    Attachment attachment = itemList.get(i);
                    boolean terminalMatch = StringUtil.isEqualNonNull(terminal, attachment.getTitle());
                    if (terminalMatch) {
                        if ("changestatus".equalsIgnoreCase(controllerAction)) {
                            boolean currentStatus = "true".equalsIgnoreCase(newStatus);
                            attachment.setCached(currentStatus);
                        } else if ("changedestination".equalsIgnoreCase(controllerAction)) {
                            String destination = newDestination;
                            // Resolves the requested destination against the known terminals. An
                            // "ePhone" terminal is stored by its description, any other matching
                            // terminal by its stored name, and an unmatched value (or a null
                            // terminalList) is stored as received. Example: "MOBILE" matching a
                            // terminal named "Mobile" of another path stores "Mobile".
                            ContentItem contentItem = findTerminal(destination, terminalList);
                            if (contentItem != null) {
                                String packageName = contentItem.getPath();
                                if ("ePhone".equalsIgnoreCase(packageName)) {
                                    destination = contentItem.getDescription();
                                } else {
                                    destination = contentItem.getName();
                                }
                            }
                            attachment.setMimeType(destination);
                            // A destination change always switches the entry on as well, whatever
                            // its earlier cached state.
                            attachment.setCached(true);
                        } else {
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Policy counterpart of getServiceResId: same case-insensitive matching, and 0 for a null or
     * unknown id.
     */
    public static int getPolicyResId(String id) {
        if ("POL0002".equalsIgnoreCase(id)) {
            return R.string.error_pol0002;
        } else if ("POL0900".equalsIgnoreCase(id)) {
            return R.string.error_pol0900;
        } else if ("POL0901".equalsIgnoreCase(id)) {
            return R.string.error_pol0901;
        } else if ("POL0902".equalsIgnoreCase(id)) {
            return R.string.error_pol0902;
        } else if ("POL0903".equalsIgnoreCase(id)) {
            return R.string.error_pol0903;
        } else if ("POL0904".equalsIgnoreCase(id)) {
            return R.string.error_pol0904;
        } else if ("POL0905".equalsIgnoreCase(id)) {
            return R.string.error_pol0905;
        } else if ("POL0906".equalsIgnoreCase(id)) {
            return R.string.error_pol0906;
        } else if ("POL0907".equalsIgnoreCase(id)) {
            return R.string.error_pol0907;
        } else if ("POL0908".equalsIgnoreCase(id)) {
            return R.string.error_pol0908;
        } else if ("POL0909".equalsIgnoreCase(id)) {
            return R.string.error_pol0909;
        }
        return 0;
    }
    
    /**
     * Built like createEmptyItemHolder. Status code and message are stored exactly as passed, with
     * no check; only the session id is taken from the item.
     */
    public static KeyValueHolder createKeyValueHolder(GenericItem<?> item, int statusCode, String description) {
        KeyValueHolder record = new KeyValueHolder();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    /**
     * Returns a new list of the terminals in terminalList, with those named in positionInfo moved
     * to the 1-based position held in each LineItem's quantity. Moves run in positionInfo order,
     * each as a remove and an insert, so a later move can shift a terminal placed earlier.
     * Terminals that are not named keep their relative order. The input list itself is not
     * modified. A null terminalList gives an empty result; a null positionInfo gives an unchanged
     * copy.
     */
    public static List<ContentItem> reorderByPosition(List<LineItem> positionInfo, List<ContentItem> terminalList) {
        List<ContentItem> arrangement = new ArrayList<ContentItem>();
        List<ContentItem> copyTerminalList = new ArrayList<ContentItem>();
        if (terminalList != null) {
            copyTerminalList.addAll(terminalList);
        }
        
        int phoneNumberOptionCount = 0;
        if (positionInfo != null) {
            phoneNumberOptionCount = positionInfo.size();
        }
        
        for (int k = 0; k < phoneNumberOptionCount; ++k) {
            LineItem lineItem = positionInfo.get(k);
            if (lineItem != null) {
                String phoneNumber = lineItem.getName();
                
                // The size never changes during a move, so maxItemIndex stays valid for every line
                // item.
                int itemCount = copyTerminalList.size();
                int maxItemIndex = itemCount-1;
                for (int i = 0; i < itemCount; ++i) {
                    ContentItem contentItem = copyTerminalList.get(i);
                    if (contentItem != null) {
                        String terminal = contentItem.getName();
                        boolean match = StringUtil.isEqualNonNull(phoneNumber, terminal);
                        if (match) {
                            int quantity = lineItem.getQuantity();
                            // Converts the 1-based quantity to an index. Quantity 0, a negative
                            // value, or a value above the list size fails the range check. The
                            // terminal then stays put, and the scan continues, so a later terminal
                            // with the same name is tested too.
                            int position = quantity-1;
                            if (position >= 0 && position <= maxItemIndex) {
                                // Example: [A, B, C] with C at quantity 1 removes index 2 to give
                                // [A, B], then inserts at 0 to give [C, A, B]. The break stops the
                                // scan from continuing over the shifted list.
                                copyTerminalList.remove(i);
                                copyTerminalList.add(position, contentItem);
                                break;
                            }
                        }
                    }
                }
            }
        }
        arrangement.addAll(copyTerminalList);
        return arrangement;
    }
    
    /**
     * Updates the first profile whose title equals the "terminal" extra ignoring case. When
     * "anonymous" is "true" in any case, the profile is set active and its subtitle is kept. Any
     * other value sets it inactive and stores "newCallerID" as subtitle, even if that value is
     * null. Returns true once a profile is updated. A null terminal is logged and returns false,
     * as does a terminal with no matching title.
     */
    public static boolean setCallerId(List<ProfileInfo> itemList, ItemList extras) {
        if (itemList != null && extras != null) {
            Bundle arguments = extras.getExtras();
            if (arguments != null) {
                String terminal = arguments.getString("terminal");
                String anonymous = arguments.getString("anonymous");
                String newCallerID = arguments.getString("newCallerID");
                if (terminal != null) {
                    int itemCount = itemList.size();
                    for (int i = 0; i < itemCount; ++i) {
                        ProfileInfo profileItem = itemList.get(i);
                        String title = profileItem.getTitle();
                        boolean terminalMatch = terminal.equalsIgnoreCase(title);
                        if (terminalMatch) {
                            if ("true".equalsIgnoreCase(anonymous)) {
                                profileItem.setActive(true);
                            } else {
                                profileItem.setActive(false);
                                profileItem.setSubtitle(newCallerID);
                            }
                            return true;
                        }
                    }
                } else {
                    TraceLog.logError("Util", TAG, "setCallerID", "Terminal is null.");
                }
            }
        }
        return false;
    }
    
    /**
     * Rewrites the first Document in itemList from the "ringingMode" string and the "RT" and "RO"
     * string arrays. The title becomes the mode. The tags become line items for each RT entry that
     * names a known terminal, and the items are built the same way from RO. Returns true when the
     * document, the mode and both arrays are present; otherwise it returns false and nothing is
     * changed. itemList must hold at least one element, because get(0) is read before the document
     * is null-checked.
     */
    public static boolean applyRingingMode(List<Document> itemList, List<ContentItem> terminalList, ItemList extras) {
        if (itemList != null && extras != null) {
            Bundle arguments = extras.getExtras();
            if (arguments != null) {
                String ringingMode = arguments.getString("ringingMode");
                String[] ringingTerminalList = arguments.getStringArray("RT");
                String[] ringingOptionlList = arguments.getStringArray("RO");
                Document document = itemList.get(0);
                // -1 marks a missing array so it can be told apart from an empty one. An empty
                // array (count 0) passes the check below; it then yields an empty list and
                // published false.
                int ringingTerminalCount = (ringingTerminalList != null) ? ringingTerminalList.length : -1;
                int ringingOptionCount = (ringingOptionlList != null) ? ringingOptionlList.length : -1;
                if (document != null && ringingMode != null && ringingTerminalCount != -1 && ringingOptionCount != -1) {
                    // True only when both arrays have at least one entry; the "| false" does not
                    // change the result. Example: RT of length 2 and RO of length 0 give false.
                    boolean published = (ringingTerminalCount > 0 | false) & (ringingOptionCount > 0);
                    document.setPublished(published);
                    
                    document.setTitle(ringingMode);
                    
                    List<LineItem> ringingTerminalContent = new ArrayList<LineItem>();
                    // The position comes from the array index, not from how many entries were
                    // kept, so unknown terminals leave gaps. Example: RT ["A", "X", "B"] with X
                    // unknown yields A at position 1 and B at position 3.
                    for (int i = 0; i < ringingTerminalCount; ++i) {
                        String terminal = ringingTerminalList[i];
                        ContentItem matchingTerminal = ServiceUtil.findTerminal(terminal, terminalList);
                        if (matchingTerminal != null) {
                            LineItem lineItem = new LineItem();
                            // The name is stored as received, not in the matched terminal's
                            // spelling; only the type comes from the matched terminal.
                            lineItem.setName(terminal);
                            lineItem.setQuantity(i+1); // Position.
                            lineItem.setNote(matchingTerminal.getPath()); // Type.
                            ringingTerminalContent.add(lineItem);
                        }
                    }
                    document.setTags(ringingTerminalContent);
                    
                    List<LineItem> ringingOptionContent = new ArrayList<LineItem>();
                    // RO is processed the same way into a separate list, with positions counted
                    // from 1 again.
                    for (int i = 0; i < ringingOptionCount; ++i) {
                        String terminal = ringingOptionlList[i];
                        ContentItem matchingTerminal = ServiceUtil.findTerminal(terminal, terminalList);
                        if (matchingTerminal != null) {
                            LineItem lineItem = new LineItem();
                            lineItem.setName(terminal);
                            lineItem.setQuantity(i+1); // Position.
                            lineItem.setNote(matchingTerminal.getPath()); // Type.
                            ringingOptionContent.add(lineItem);
                        }
                    }
                    document.setItems(ringingOptionContent);

                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Same construction as the other holder builders: a new instance each call, with the session
     * id -1 when no item is given.
     */
    public static TimestampedWrapper createTimestampedWrapper(GenericItem<?> item, int statusCode, String description) {
        TimestampedWrapper record = new TimestampedWrapper();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    /**
     * Sets the archived flag of the first preference state whose label equals the "terminal" extra
     * ignoring case. The flag is true only when "callWaitingStatus" is "true" in any case. Returns
     * true on a match. A null terminal is logged and, like no match, returns false.
     */
    public static boolean setCallWaiting(List<PreferenceState> itemList, ItemList extras) {
        if (itemList != null && extras != null) {
            Bundle arguments = extras.getExtras();
            if (arguments != null) {
                String callWaitingStatus = arguments.getString("callWaitingStatus");
                String terminal = arguments.getString("terminal");
                if (terminal != null) {
                    int itemCount = itemList.size();
                    for (int i = 0; i < itemCount; ++i) {
                        PreferenceState preferenceItem = itemList.get(i);
                        String label = preferenceItem.getLabel();
                        boolean terminalMatch = terminal.equalsIgnoreCase(label);
                        if (terminalMatch) {
                            boolean currentStatus = "true".equalsIgnoreCase(callWaitingStatus);
                            preferenceItem.setArchived(currentStatus);
                            return true;
                        }
                    }
                } else {
                    TraceLog.logError("Util", TAG, "setCallWaiting", "Terminal is null.");
                }
            }
        }
        return false;
    }
    
    public static SectionHolder createSectionHolder(GenericItem<?> item, int statusCode, String description) {
        SectionHolder record = new SectionHolder();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    /**
     * Applies a call-forward change to the first contact whose display name equals the "terminal"
     * extra ignoring case. "cfType" picks which nested object gets the new status and destination:
     * "cfu" the address, "cfna" the account, "cfb" the phone and "cfnr" the email. The chosen
     * object must exist on the contact, because it is used directly. Returns true when a known
     * type was applied. An unknown type for a matching contact returns false with nothing changed.
     */
    public static boolean setCallForward(List<ContactDetails> itemList, ItemList extras) {
        if (itemList != null && extras != null) {
            Bundle arguments = extras.getExtras();
            if (arguments != null) {
                String newStatus = arguments.getString("newStatus");
                String terminal = arguments.getString("terminal");
                String newDestination = arguments.getString("newDestination");
                String cfType = arguments.getString("cfType");
                // The terminal is checked before the type, so when both are null only the terminal
                // message is logged.
                if (terminal != null) {
                    if (cfType != null) {
                        int itemCount = itemList.size();
                        for (int i = 0; i < itemCount; ++i) {
                            ContactDetails contactInfo = itemList.get(i);
                            String displayName = contactInfo.getDisplayName();
                            boolean terminalMatch = terminal.equalsIgnoreCase(displayName);
                            if (terminalMatch) {
                                if ("cfu".equalsIgnoreCase(cfType)) {
                                    boolean currentStatus = "true".equalsIgnoreCase(newStatus);
                                    PostalInfo cfuDetails = contactInfo.getAddress();
                                    cfuDetails.setPrimary(currentStatus);
                                    // The destination is stored as received and may be null; the
                                    // flag is true only for "true" in any case.
                                    cfuDetails.setValue(newDestination);
                                } else if ("cfna".equalsIgnoreCase(cfType)) {
                                    boolean currentStatus = "true".equalsIgnoreCase(newStatus);
                                    AccountInfo cfnrDetails = contactInfo.getAccount();
                                    cfnrDetails.setEnabled(currentStatus);
                                    cfnrDetails.setName(newDestination);
                                } else if ("cfb".equalsIgnoreCase(cfType)) {
                                    boolean currentStatus = "true".equalsIgnoreCase(newStatus);
                                    PhoneInfo cfbDetails = contactInfo.getPhone();
                                    cfbDetails.setPrimary(currentStatus);
                                    cfbDetails.setNumber(newDestination);
                                } else if ("cfnr".equalsIgnoreCase(cfType)) {
                                    boolean currentStatus = "true".equalsIgnoreCase(newStatus);
                                    EmailInfo cfnrDetails = contactInfo.getEmail();
                                    cfnrDetails.setPrimary(currentStatus);
                                    cfnrDetails.setAddress(newDestination);
                                } else {
                                    return false;
                                }
                                return true;
                            }
                        }
                    } else {
                        TraceLog.logError("Util", TAG, "setCallForward", "Call Type is null.");
                    }
                } else {
                    TraceLog.logError("Util", TAG, "setCallForward", "Terminal is null.");
                }
            }
        }
        return false;
    }
    
    /**
     * Another holder builder following the shared pattern; only the holder type differs.
     */
    public static ContactDetailsListWrapper createContactDetailsListWrapper(GenericItem<?> item, int statusCode, String description) {
        ContactDetailsListWrapper record = new ContactDetailsListWrapper();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    /**
     * Handles two actions on the first timed record whose title matches "terminal". "changestatus"
     * toggles the record. "updatefeature" switches it on with the flag combination chosen by
     * "type" and an optional new progress from "duration". Returns true once the matching record
     * is handled, and false for an unknown action or when no title matches.
     */
    public static boolean applyFeatureUpdate(List<TimedRecord> itemList, ItemList extras) {
        if (itemList != null && extras != null) {
            Bundle arguments = extras.getExtras();
            if (arguments != null) {
                String controllerAction = arguments.getString("controllerAction");
                String terminal = arguments.getString("terminal");
                
                int dataCount = itemList.size();
                for (int i = 0; i < dataCount; ++i) {
                    TimedRecord timedState = itemList.get(i);
                    boolean terminalMatch = StringUtil.isEqualNonNull(terminal, timedState.getTitle());
                    if (terminalMatch) {
                        if ("changestatus".equalsIgnoreCase(controllerAction)) {
                            boolean enabled = timedState.isEnabled();
                            long progress = 0;
                            // The toggle sets enabled, pinned and hidden together from the old
                            // enabled value and resets progress: switching off gives 0, switching
                            // on gives 240. The three flags move as one even if pinned or hidden
                            // differed from enabled before.
                            if (enabled) {
                                timedState.setEnabled(false);
                                timedState.setPinned(false);
                                timedState.setHidden(false);
                                progress = 0;
                            } else {
                                timedState.setEnabled(true);
                                timedState.setPinned(true);
                                timedState.setHidden(true);
                                progress = 240;
                            }
                            timedState.setProgress(progress);
                        } else if ("updatefeature".equalsIgnoreCase(controllerAction)) {
                            String duration = arguments.getString("duration");
                            String type = arguments.getString("type");
                            // An invalid duration still counts as handled.
                            if ("all".equalsIgnoreCase(type)) {
                                // Only results above -1 are stored. A duration that converts to
                                // the -1 default keeps the current progress, while a converted 0
                                // is stored.
                                long progress = StringUtil.toLong(duration, -1);
                                boolean everywhere = true;
                                timedState.setEnabled(true);
                                timedState.setPinned(everywhere);
                                timedState.setHidden(everywhere);
                                if (progress > -1) {
                                    timedState.setProgress(progress);
                                }
                            } else if ("offnet".equalsIgnoreCase(type)) {
                                long progress = StringUtil.toLong(duration, -1);
                                boolean nowhere = true;
                                boolean work = false;
                                timedState.setEnabled(true);
                                timedState.setPinned(nowhere);
                                timedState.setHidden(work);
                                if (progress > -1) {
                                    timedState.setProgress(progress);
                                }
                            } else if ("onnet".equalsIgnoreCase(type)) {
                                long progress = StringUtil.toLong(duration, -1);
                                boolean nowhere = true;
                                boolean work = true;
                                timedState.setEnabled(true);
                                // nowhere == false evaluates to false, so "onnet" clears pinned.
                                timedState.setPinned(nowhere == false);
                                timedState.setHidden(work);
                                if (progress > -1) {
                                    timedState.setProgress(progress);
                                }
                            } else {
                                long progress = StringUtil.toLong(duration, -1);
                                timedState.setEnabled(true);
                                if (progress > -1) {
                                    timedState.setProgress(progress);
                                }
                            }
                        } else {
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public static PreferenceStateListWrapper createPreferenceStateListWrapper(GenericItem<?> item, int statusCode, String description) {
        PreferenceStateListWrapper record = new PreferenceStateListWrapper();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    /**
     * Within the first section whose title matches "terminal", sets the required flag on every
     * item whose name matches "groupID", from "groupStatus". Returns true only when that section
     * had at least one such item. Later sections with the same title are not searched, even when
     * the first one had no matching item.
     */
    public static boolean setGroupStatus(List<Section> itemList, ItemList extras) {
        boolean result = false;
        if (itemList != null && extras != null) {
            Bundle arguments = extras.getExtras();
            if (arguments != null) {
                String terminal = arguments.getString("terminal");
                String groupID = arguments.getString("groupID");
                String groupStatus = arguments.getString("groupStatus");
                int itemCount = itemList.size();
                for (int i = 0; i < itemCount; ++i) {
                    Section section = itemList.get(i);
                    boolean terminalMatch = StringUtil.isEqualNonNull(terminal, section.getTitle());
                    if (terminalMatch) {
                        List<SectionItem> options = section.getItems();
                        int itemSize = 0;
                        if (options != null) {
                            itemSize = options.size();
                        }
                        // Set inside the loop without breaking, so duplicate group ids in one
                        // section are all updated.
                        boolean groupMatch = false;
                        for (int j = 0; j < itemSize; ++j) {
                            SectionItem sectionOption = options.get(j);
                            boolean groupMatch2 = StringUtil.isEqualNonNull(groupID, sectionOption.getName());
                            if (groupMatch2) {
                                boolean groupStatus2 = "true".equalsIgnoreCase(groupStatus);
                                sectionOption.setRequired(groupStatus2);
                                groupMatch = true;
                            }
                        }
                        result = groupMatch;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    public static RecordListHolder createRecordListHolder(GenericItem<?> item, int statusCode, String description) {
        RecordListHolder record = new RecordListHolder();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    /**
     * Finds the first non-null person whose name matches "terminal" and who has at least one
     * non-null contact entry, then updates only that first non-null contact. "managerStatus" sets
     * primary from "managerPrivacy", "receptionMode" sets enabled from "managerScreening", and
     * "screeningStatus" sets verified from "screeningStatus". Returns true on a name match even
     * when the action is missing or unknown and nothing changes.
     */
    public static boolean setManagerSettings(List<Person> itemList, ItemList extras) {
        boolean result = false;
        if (itemList != null && extras != null) {
            Bundle arguments = extras.getExtras();
            if (arguments != null) {
                String terminal = arguments.getString("terminal");
                int dataCount = itemList.size();
                for (int i = 0; i < dataCount; ++i) {
                    Person person = itemList.get(i);
                    if (person != null) {
                        List<ContactDetails2> content = person.getContacts();
                        int contentSize = 0;
                        if (content != null) {
                            contentSize = content.size();
                        }
                        for (int j = 0; j < contentSize; ++j) {
                            ContactDetails2 contactDetails = content.get(j);
                            if (contactDetails != null) {
                                // The name check does not depend on the contact, so it gives the
                                // same answer for each one. Because it sits inside the contact
                                // loop, a person with no non-null contact never counts as matched.
                                String name = person.getName();
                                boolean terminalMatch = StringUtil.isEqualNonNull(terminal, name);
                                if (terminalMatch) {
                                    result = true;
                                    String controllerAction = arguments.getString("controllerAction");
                                    if ("managerStatus".equalsIgnoreCase(controllerAction)) {
                                        boolean managerPrivacy = "true".equalsIgnoreCase(arguments.getString("managerPrivacy"));
                                        contactDetails.setPrimary(managerPrivacy);
                                    } else if ("receptionMode".equalsIgnoreCase(controllerAction)) {
                                        boolean managerScreening = "true".equalsIgnoreCase(arguments.getString("managerScreening"));
                                        contactDetails.setEnabled(managerScreening);
                                    } else if ("screeningStatus".equalsIgnoreCase(controllerAction)) {
                                        boolean screeningStatus = "true".equalsIgnoreCase(arguments.getString("screeningStatus"));
                                        contactDetails.setVerified(screeningStatus);
                                    }
                                    // Stops after the first updated contact; the outer check on
                                    // result then ends the person loop too.
                                    break;
                                }
                            }
                        }
                        if (result) {
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Holder builder with the shared rule: the session id comes from the item, or -1 when the item
     * is null.
     */
    public static ContentListHolder createContentListHolder(GenericItem<?> item, int statusCode, String description) {
        ContentListHolder record = new ContentListHolder();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    /**
     * Same search as setManagerSettings, limited to the "receptionMode" and "screeningStatus"
     * actions. "managerStatus", like any other action, is not applied here but still returns true
     * on a name match.
     */
    public static boolean setScreeningSettings(List<Person> itemList, ItemList extras) {
        boolean result = false;
        if (itemList != null && extras != null) {
            Bundle arguments = extras.getExtras();
            if (arguments != null) {
                String terminal = arguments.getString("terminal");
                int dataCount = itemList.size();
                for (int i = 0; i < dataCount; ++i) {
                    Person person = itemList.get(i);
                    if (person != null) {
                        List<ContactDetails2> content = person.getContacts();
                        int contentSize = 0;
                        if (content != null) {
                            contentSize = content.size();
                        }
                        for (int j = 0; j < contentSize; ++j) {
                            ContactDetails2 contactDetails2 = content.get(j);
                            if (contactDetails2 != null) {
                                String name = person.getName();
                                boolean numberMatch = StringUtil.isEqualNonNull(terminal, name);
                                if (numberMatch) {
                                    result = true;
                                    String controllerAction = arguments.getString("controllerAction");
                                    if ("receptionMode".equalsIgnoreCase(controllerAction)) {
                                        boolean managerScreening = "true".equalsIgnoreCase(arguments.getString("managerScreening"));
                                        contactDetails2.setEnabled(managerScreening);
                                    } else if ("screeningStatus".equalsIgnoreCase(controllerAction)) {
                                        boolean screeningStatus = "true".equalsIgnoreCase(arguments.getString("screeningStatus"));
                                        contactDetails2.setVerified(screeningStatus);
                                    }
                                    break;
                                }
                            }
                        }
                        if (result) {
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    public static ProjectDataHolder createProjectDataHolder(GenericItem<?> item, int statusCode, String description) {
        ProjectDataHolder record = new ProjectDataHolder();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    /**
     * Sets the active flag of the first option whose label matches "terminal"; the flag is true
     * only when "rbwfStatus" is "true" ignoring case. Returns true on a match, and false when no
     * label matches or extras are missing. Entries must be non-null, since each label is read
     * directly.
     */
    public static boolean setRbwfStatus(List<Option> itemList, ItemList extras) {
        boolean result = false;
        if (itemList != null && extras != null) {
            Bundle arguments = extras.getExtras();
            if (arguments != null) {
                String terminal = arguments.getString("terminal");
                String rbwfStatus = arguments.getString("rbwfStatus");
                int dataCount = itemList.size();
                for (int i = 0; i < dataCount; ++i) {
                    Option option = itemList.get(i);
                    String label = option.getLabel();
                    boolean labelMatch = StringUtil.isEqualNonNull(terminal, label);
                    if (labelMatch) {
                        boolean enabled = "true".equalsIgnoreCase(rbwfStatus);
                        option.setActive(enabled);
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    public static EntryListWrapper createEntryListWrapper(GenericItem<?> item, int statusCode, String description) {
        EntryListWrapper record = new EntryListWrapper();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    public static SectionListWrapper createSectionListWrapper(GenericItem<?> item, int statusCode, String description) {
        SectionListWrapper record = new SectionListWrapper();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    public static StaffWrapper createStaffWrapper(GenericItem<?> item, int statusCode, String description) {
        StaffWrapper record = new StaffWrapper();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    public static OptionListWrapper createOptionListWrapper(GenericItem<?> item, int statusCode, String description) {
        OptionListWrapper record = new OptionListWrapper();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    public static ListItemWrapper createListItemWrapper(GenericItem<?> item, int statusCode, String description) {
        ListItemWrapper record = new ListItemWrapper();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    /**
     * Holder builder following the shared pattern: status code and message are stored unchanged,
     * and the session id comes from the item or is -1.
     */
    public static PlaceholderHolder createPlaceholderHolder(GenericItem<?> item, int statusCode, String description) {
        PlaceholderHolder record = new PlaceholderHolder();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    public static NamedKeyValueHolder createNamedKeyValueHolder(GenericItem<?> item, int statusCode, String description) {
        NamedKeyValueHolder record = new NamedKeyValueHolder();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
    /**
     * Like every holder builder here, returns a fresh instance with only status code, message and
     * session id set; all other fields are left as the constructor sets them.
     */
    public static ItemListWrapper createItemListWrapper(GenericItem<?> item, int statusCode, String description) {
        ItemListWrapper record = new ItemListWrapper();
        record.setStatusCode(statusCode);
        record.setStatusMessage(description);
        
        long itemId = (item != null) ? item.getSessionId() : -1;
        record.setSessionId(itemId);
        
        return record;
    }
    
}
