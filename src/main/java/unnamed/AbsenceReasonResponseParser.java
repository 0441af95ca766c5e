/*
 * Turns a JSON response into an AbsenceItem by walking Jackson tokens by hand, with nestingLevel
 * tracking the position in the expected shape: 0 at the root, 1 inside absenceReason, 2 inside its
 * absenceReasonStatusList array, and 3 inside one element of that array. parseValue reads object
 * members and parseField reads array elements, and each calls the other for nested containers.
 * Scalar values go to apply methods that pick a setter from the level and the field name.
 * startField and endField bracket every followed container, so the level and the partly built
 * objects change together. reset must run before each parse, and getResponse returns the result
 * afterwards.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class AbsenceReasonResponseParser extends AbstractParser {
    /**
     * Created fresh by reset; the other three fields hold the container now being filled and are
     * null outside it.
     */
    private AbsenceItem response;
    private AbsenceSchedule absenceReason;
    private List<AbsenceDetail> entries;
    private AbsenceDetail entry;

    @Override
    protected void reset() {
        // Clears all in-progress state so the instance can parse another response; the level must
        // restart at 0 because every apply method keys on it.
        dumpEnabled = false;
        response = new AbsenceItem();
        absenceReason = null;
        entries = null;
        entry = null;
        nestingLevel = 0;
    }

    /**
     * Consumes tokens through the END_OBJECT of the current object, whose START_OBJECT is already
     * consumed; a null token means the input ended early. Checked exceptions leave through
     * $rethrow because the method declares none.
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
                    // startField raises the level to 2 only for absenceReasonStatusList, so an
                    // array with another name is walked at level 1, where parseField skips all its
                    // objects.
                    if (nestingLevel == 1) {
                        startField(jp.getCurrentName());
                        parseField(jp);
                    } else {
                        jp.skipChildren();
                        continue;
                    }
                } else if (jToken == JsonToken.START_OBJECT) {
                    // Deeper objects are skipped whole, so their members never reach the apply
                    // methods.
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
                // so endField matches the same name startField saw.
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
        } else if (nestingLevel == 1) {
            if ("updateID".equalsIgnoreCase(fieldName)) {
                absenceReason.setLabel(value);
            }
        } else if (nestingLevel == 3) {
            if ("id".equalsIgnoreCase(fieldName)) {
                entry.setType(value);
            } else if ("reason".equalsIgnoreCase(fieldName)) {
                entry.setNote(value);
            }
        }
    }

    private void applyNumberField(String fieldName, BigInteger value) {
        if (nestingLevel == 0) {
            if ("statusCode".equalsIgnoreCase(fieldName)) {
                // intValue and longValue keep only the low bits of the BigInteger, so oversized
                // numbers wrap rather than fail.
                response.setStatusCode(value.intValue());
            } else if ("sessionID".equalsIgnoreCase(fieldName)) {
                response.setSessionId(value.longValue());
            }
        }
    }

    private void applyBooleanField(String fieldName, boolean value) {
        if (nestingLevel == 1) {
            if ("status".equalsIgnoreCase(fieldName)) {
                absenceReason.setActive(value);
            } else if ("visible".equalsIgnoreCase(fieldName)) {
                absenceReason.setFlagged(value);
            }
        } else if (nestingLevel == 3 && "status".equalsIgnoreCase(fieldName)) {
            entry.setApproved(value);
        }
    }

    private void startField(String fieldName) {
        if (nestingLevel == 0) {
            if ("absenceReason".equalsIgnoreCase(fieldName)) {
                nestingLevel++;
                absenceReason = new AbsenceSchedule();
            }
        } else if (nestingLevel == 1) {
            if ("absenceReasonStatusList".equalsIgnoreCase(fieldName)) {
                nestingLevel++;
                entries = new ArrayList<>();
            }
        } else if (nestingLevel == 2) {
            // Array elements carry no field name, so level 2 accepts any object as a new entry.
            nestingLevel++;
            entry = new AbsenceDetail();
        }
    }

    private void endField(String fieldName) {
        if (nestingLevel == 1) {
            if ("absenceReason".equalsIgnoreCase(fieldName)) {
                nestingLevel--;
                // An existing AbsenceValue is reused; the schedule is attached only once its
                // object closes.
                AbsenceValue absenceValue = response.getValue();
                if (absenceValue == null) {
                    absenceValue = new AbsenceValue();
                }
                absenceValue.setSchedule(absenceReason);
                response.setValue(absenceValue);
                absenceReason = null;
            }
        } else if (nestingLevel == 2) {
            if ("absenceReasonStatusList".equalsIgnoreCase(fieldName)) {
                nestingLevel--;
                absenceReason.setEntries(entries);
                entries = null;
            }
        } else if (nestingLevel == 3) {
            // Level 3 ends without a name check because elements have no name; the finished entry
            // joins the list.
            nestingLevel--;
            if (entry != null) {
                entries.add(entry);
                entry = null;
            }
        }
    }

    /**
     * Consumes elements through END_ARRAY; at level 2 each object becomes one AbsenceDetail via
     * startField, parseValue and endField, while other objects are skipped and scalars ignored.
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
                if (nestingLevel == 2) {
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

    public AbsenceItem getResponse() {
        return response;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException $rethrow(Throwable t) throws T {
        throw ((T) t);
    }
}
