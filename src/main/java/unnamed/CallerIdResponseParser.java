/*
 * Builds a SectionHolder from a caller-ID JSON response by walking Jackson tokens with a level
 * counter. The levels are: 0 at the root, 1 inside callerId, 2 inside the callerIdItemList array,
 * 3 inside one item, 4 inside that item's callersList array, and 5 inside one caller. parseValue
 * handles object members and parseField handles array elements, the two recursing into each other.
 * startField and endField bracket each followed container, creating a ProfileInfo or CallerIdEntry
 * and its list on entry and attaching them to their parent on exit. reset must run before a parse
 * because the in-progress objects live in fields.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CallerIdResponseParser extends AbstractParser {
    private SectionHolder response;
    private ProfileInfo selection;
    private List<ProfileInfo> selections;
    private CallerIdEntry callerEntry;
    private List<CallerIdEntry> callers;

    @Override
    protected void reset() {
        // Clears the level and every in-progress object so the instance can be reused; a new
        // SectionHolder is created, leaving an earlier result untouched.
        dumpEnabled = false;
        response = new SectionHolder();
        selection = null;
        selections = null;
        callerEntry = null;
        callers = null;
        nestingLevel = 0;
    }

    /**
     * Consumes members up to the END_OBJECT of the current object; a null token means the input
     * ended early, and checked exceptions leave through $rethrow because the method declares none.
     */
    @Override
    protected int parseValue(final JsonParser jp) {
        try {
            for (; ; ) {
                JsonToken jToken = jp.nextToken();
                if (jToken == JsonToken.END_OBJECT) {
                    break;
                }
                if (jToken == null) {
                    throw new JsonParseException("Token may not be null", jp.getTokenLocation());
                }
                dumpToken(jp);

                if (jToken == JsonToken.VALUE_STRING) {
                    applyStringField(jp.getCurrentName(), jp.getText());
                    continue;
                } else if (jToken == JsonToken.VALUE_NUMBER_INT) {
                    applyNumberField(jp.getCurrentName(), jp.getBigIntegerValue());
                    continue;
                } else if (jToken == JsonToken.VALUE_TRUE || jToken == JsonToken.VALUE_FALSE) {
                    applyBooleanField(jp.getCurrentName(), jp.getBooleanValue());
                    continue;
                } else if (jToken == JsonToken.START_ARRAY) {
                    // Arrays are followed inside callerId, and inside an item only for
                    // callersList; that name check ensures startField raises the level to 4 before
                    // parseField runs. At level 1 an array with another name stays at level 1, so
                    // parseField skips its objects.
                    if (nestingLevel == 1 || (nestingLevel == 3
                            && "callersList".equalsIgnoreCase(jp.getCurrentName()))) {
                        startField(jp.getCurrentName());
                        parseField(jp);
                    } else {
                        jp.skipChildren();
                        continue;
                    }
                } else if (jToken == JsonToken.START_OBJECT) {
                    // Only root objects are entered here; deeper objects are either reached as
                    // array elements through parseField or skipped whole.
                    if (nestingLevel == 0) {
                        startField(jp.getCurrentName());
                        parseValue(jp);
                    } else {
                        jp.skipChildren();
                        continue;
                    }
                } else {
                    continue;
                }
                // Jackson gives the closing token the name of the field that opened the container,
                // so endField compares against the same name startField did.
                endField(jp.getCurrentName());
            }
            dumpToken(jp);
        } catch (Throwable $ex) {
            throw $rethrow($ex);
        }
        return nestingLevel;
    }

    private void applyStringField(String fieldName, String value) {
        if (StringUtil.isEmpty(value)) {
            value = null;
        }
        if (nestingLevel == 0) {
            if ("statusCode".equalsIgnoreCase(fieldName)) {
                response.setStatusCode(value);
            } else if ("statusMessage".equalsIgnoreCase(fieldName)) {
                response.setStatusMessage(value);
            } else if ("sessionID".equalsIgnoreCase(fieldName)) {
                response.setSessionId(value);
            }
        } else if (nestingLevel == 3) {
            // Inside an item, msisdn and callerSelected go to the ProfileInfo; at level 5 the same
            // msisdn name fills the CallerIdEntry instead.
            if ("msisdn".equalsIgnoreCase(fieldName)) {
                selection.setTitle(value);
            } else if ("callerSelected".equalsIgnoreCase(fieldName)) {
                selection.setSubtitle(value);
            }
        } else if (nestingLevel == 5) {
            if ("msisdn".equalsIgnoreCase(fieldName)) {
                callerEntry.setMsisdn(value);
            } else if ("shortCode".equalsIgnoreCase(fieldName)) {
                callerEntry.setShortCode(value);
            } else if ("type".equalsIgnoreCase(fieldName)) {
                callerEntry.setType(value);
            }
        }
    }

    private void applyNumberField(String fieldName, BigInteger value) {
        if (nestingLevel == 0) {
            if ("statusCode".equalsIgnoreCase(fieldName)) {
                // intValue and longValue keep only the low bits, so oversized numbers wrap rather
                // than fail.
                response.setStatusCode(value.intValue());
            } else if ("sessionID".equalsIgnoreCase(fieldName)) {
                response.setSessionId(value.longValue());
            }
        }
    }

    private void applyBooleanField(String fieldName, boolean value) {
        // Booleans are read only on items, where anonymous, status and visible set three separate
        // flags.
        if (nestingLevel == 3) {
            if ("anonymous".equalsIgnoreCase(fieldName)) {
                selection.setActive(value);
            } else if ("status".equalsIgnoreCase(fieldName)) {
                selection.setHidden(value);
            } else if ("visible".equalsIgnoreCase(fieldName)) {
                selection.setPinned(value);
            }
        }
    }

    private void startField(String fieldName) {
        if (nestingLevel == 0) {
            if ("callerId".equalsIgnoreCase(fieldName)) {
                nestingLevel++;
            }
        } else if (nestingLevel == 1) {
            if ("callerIdItemList".equalsIgnoreCase(fieldName)) {
                nestingLevel++;
                selections = new ArrayList<>();
            }
        } else if (nestingLevel == 2) {
            // Array elements have no name, so levels 2 and 4 accept any object and start a new
            // item or caller.
            nestingLevel++;
            selection = new ProfileInfo();
        } else if (nestingLevel == 3) {
            if ("callersList".equalsIgnoreCase(fieldName)) {
                nestingLevel++;
                callers = new ArrayList<>();
            }
        } else if (nestingLevel == 4) {
            nestingLevel++;
            callerEntry = new CallerIdEntry();
        }
    }

    private void endField(String fieldName) {
        if (nestingLevel == 1) {
            if ("callerId".equalsIgnoreCase(fieldName)) {
                nestingLevel--;
            }
        } else if (nestingLevel == 2) {
            if ("callerIdItemList".equalsIgnoreCase(fieldName)) {
                nestingLevel--;
                // An existing SectionItems is reused, and its items are replaced by the collected
                // list.
                SectionItems sectionItems = response.getValue();
                if (sectionItems == null) {
                    sectionItems = new SectionItems();
                }
                sectionItems.setItems(selections);
                response.setValue(sectionItems);
                selections = null;
            }
        } else if (nestingLevel == 3) {
            nestingLevel--;
            if (selection != null) {
                selections.add(selection);
                selection = null;
            }
        } else if (nestingLevel == 4) {
            // Closing callersList drops back to the item level and attaches the callers to the
            // open selection, which is still set because level 3 has not ended yet.
            if ("callersList".equalsIgnoreCase(fieldName)) {
                nestingLevel--;
                selection.setEntries(callers);
                callers = null;
            }
        } else if (nestingLevel == 5) {
            // Level 5 ends without a name check because array elements have none; the caller is
            // appended to the list of the enclosing item.
            nestingLevel--;
            if (callerEntry != null) {
                callers.add(callerEntry);
                callerEntry = null;
            }
        }
    }

    /**
     * Consumes array elements up to END_ARRAY, turning each object into an item at level 2 or a
     * caller at level 4 through startField, parseValue and endField; other objects are skipped and
     * scalars ignored.
     */
    @Override
    protected int parseField(final JsonParser jp) throws IOException {
        for (; ; ) {
            JsonToken jToken = jp.nextToken();
            if (jToken == JsonToken.END_ARRAY) {
                break;
            }
            if (jToken == null) {
                throw new JsonParseException("Token may not be null", jp.getTokenLocation());
            }
            dumpToken(jp);

            if (jToken == JsonToken.START_OBJECT) {
                if (nestingLevel == 2 || nestingLevel == 4) {
                    startField(jp.getCurrentName());
                    parseValue(jp);
                    endField(jp.getCurrentName());
                } else {
                    jp.skipChildren();
                    continue;
                }
            }
        }
        dumpToken(jp);
        return nestingLevel;
    }

    public SectionHolder getResponse() {
        return response;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException $rethrow(Throwable t) throws T {
        throw ((T) t);
    }
}
