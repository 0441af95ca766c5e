/*
 * Builds a ContactDetailsListWrapper from a call-forward JSON response by walking Jackson tokens
 * with an explicit level counter. The levels are: 0 at the root, 1 inside callForward, 2 inside
 * the callForwardItemList array, 3 inside one item, and 4 to 7 inside its cfb, cfna, cfnr or cfu
 * object. parseValue handles object members and parseField handles array elements; scalar values
 * go to apply methods that choose a setter from the level and the field name. startField and
 * endField bracket every followed container, creating the target object on entry and attaching it
 * to its parent on exit. In-progress objects are held in fields, so reset must precede each parse.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CallForwardResponseParser extends AbstractParser {
    private ContactDetailsListWrapper response;
    /**
     * Each is non-null only while its container is open: the item for levels 3 to 7, and each of
     * the four detail objects only at its own level.
     */
    private ContactDetails callForwardItem;
    private List<ContactDetails> callForwardItems;
    private PhoneInfo callForwardBusy;
    private AccountInfo callForwardNoAnswer;
    private EmailInfo callForwardNotReachable;
    private PostalInfo callForwardUnconditional;

    @Override
    protected void reset() {
        // Clears every in-progress reference and the level so the instance can parse another
        // response; response is replaced, so a result returned earlier is not written to by the
        // next parse.
        dumpEnabled = false;
        callForwardItem = null;
        callForwardItems = null;
        callForwardBusy = null;
        callForwardNoAnswer = null;
        callForwardNotReachable = null;
        callForwardUnconditional = null;
        response = new ContactDetailsListWrapper();
        nestingLevel = 0;
    }

    /**
     * Consumes members up to the END_OBJECT of the current object, whose START_OBJECT is already
     * consumed; a null token means the input ended early. Scalars are applied and the loop moves
     * on, while followed containers fall through to endField.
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
                    // Arrays are followed only inside callForward; startField raises the level
                    // only for callForwardItemList, so any other array there is walked at level 1,
                    // where parseField skips all its objects.
                    if (nestingLevel == 1) {
                        startField(jp.getCurrentName());
                        parseField(jp);
                    } else {
                        jp.skipChildren();
                        continue;
                    }
                } else if (jToken == JsonToken.START_OBJECT) {
                    // Objects are followed at the root and inside an item or its detail objects;
                    // at level 1 they are skipped, and level 2 objects arrive as array elements
                    // through parseField instead.
                    switch (nestingLevel) {
                        case 0:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            startField(jp.getCurrentName());
                            // Still being at level 3 means startField matched none of cfb, cfna,
                            // cfnr or cfu, so the unknown object is skipped and endField is not
                            // called; endField at level 3 would otherwise close the item itself
                            // and drop the level to 2.
                            if (nestingLevel == 3) {
                                jp.skipChildren();
                                continue;
                            }
                            parseValue(jp);
                            break;
                        default:
                            jp.skipChildren();
                            continue;
                    }
                } else {
                    continue;
                }
                // Jackson gives the closing token the name of the field that opened the container,
                // so endField sees the same name startField matched.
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
            // At level 3 the setters target the item itself; levels 4 to 7 each fill their own
            // detail object from destination, id and type.
            if ("msisdn".equalsIgnoreCase(fieldName)) {
                callForwardItem.setDisplayName(value);
            }
        } else if (nestingLevel == 4) {
            if ("destination".equalsIgnoreCase(fieldName)) {
                callForwardBusy.setNumber(value);
            } else if ("id".equalsIgnoreCase(fieldName)) {
                callForwardBusy.setLabel(value);
            } else if ("type".equalsIgnoreCase(fieldName)) {
                callForwardBusy.setNormalizedNumber(value);
            }
        } else if (nestingLevel == 5) {
            if ("destination".equalsIgnoreCase(fieldName)) {
                callForwardNoAnswer.setName(value);
            } else if ("id".equalsIgnoreCase(fieldName)) {
                callForwardNoAnswer.setType(value);
            } else if ("type".equalsIgnoreCase(fieldName)) {
                callForwardNoAnswer.setDomain(value);
            }
        } else if (nestingLevel == 6) {
            if ("destination".equalsIgnoreCase(fieldName)) {
                callForwardNotReachable.setAddress(value);
            } else if ("id".equalsIgnoreCase(fieldName)) {
                callForwardNotReachable.setLabel(value);
            } else if ("type".equalsIgnoreCase(fieldName)) {
                callForwardNotReachable.setNormalizedAddress(value);
            }
        } else if (nestingLevel == 7) {
            if ("destination".equalsIgnoreCase(fieldName)) {
                callForwardUnconditional.setValue(value);
            } else if ("id".equalsIgnoreCase(fieldName)) {
                callForwardUnconditional.setLabel(value);
            } else if ("type".equalsIgnoreCase(fieldName)) {
                callForwardUnconditional.setNormalizedValue(value);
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
        } else if (nestingLevel == 5 && "timeout".equalsIgnoreCase(fieldName)) {
            // timeout is read only inside cfna and stored through setId.
            callForwardNoAnswer.setId(value.longValue());
        }
    }

    private void applyBooleanField(String fieldName, boolean value) {
        // status maps to a different setter per level, so the same JSON flag lands on the item or
        // on whichever detail object is open.
        if (nestingLevel == 3) {
            if ("status".equalsIgnoreCase(fieldName)) {
                callForwardItem.setPrimary(value);
            } else if ("visible".equalsIgnoreCase(fieldName)) {
                callForwardItem.setVerified(value);
            }
        } else if (nestingLevel == 4) {
            if ("status".equalsIgnoreCase(fieldName)) {
                callForwardBusy.setPrimary(value);
            }
        } else if (nestingLevel == 5) {
            if ("status".equalsIgnoreCase(fieldName)) {
                callForwardNoAnswer.setEnabled(value);
            }
        } else if (nestingLevel == 6) {
            if ("status".equalsIgnoreCase(fieldName)) {
                callForwardNotReachable.setPrimary(value);
            }
        } else if (nestingLevel == 7 && "status".equalsIgnoreCase(fieldName)) {
            callForwardUnconditional.setPrimary(value);
        }
    }

    /**
     * Raises the level only when the opening name is expected at the current level; an
     * unrecognised name leaves the level unchanged, which parseValue checks at level 3. Array
     * elements carry no name, so level 2 accepts any object as a new item.
     */
    private void startField(String fieldName) {
        if (nestingLevel == 0) {
            if ("callForward".equalsIgnoreCase(fieldName)) {
                nestingLevel++;
            }
        } else if (nestingLevel == 1) {
            if ("callForwardItemList".equalsIgnoreCase(fieldName)) {
                nestingLevel++;
                callForwardItems = new ArrayList<>();
            }
        } else if (nestingLevel == 2) {
            nestingLevel++;
            callForwardItem = new ContactDetails();
        } else if (nestingLevel == 3) {
            // each forwarding kind has its own level
            if ("cfb".equalsIgnoreCase(fieldName)) {
                nestingLevel = 4;
                callForwardBusy = new PhoneInfo();
            } else if ("cfna".equalsIgnoreCase(fieldName)) {
                nestingLevel = 5;
                callForwardNoAnswer = new AccountInfo();
            } else if ("cfnr".equalsIgnoreCase(fieldName)) {
                nestingLevel = 6;
                callForwardNotReachable = new EmailInfo();
            } else if ("cfu".equalsIgnoreCase(fieldName)) {
                nestingLevel = 7;
                callForwardUnconditional = new PostalInfo();
            }
        }
    }

    /**
     * Undoes startField: it lowers the level and hands the finished object to its parent only when
     * the closing name matches. Detail levels return straight to 3, since each sits directly
     * inside an item.
     */
    private void endField(String fieldName) {
        if (nestingLevel == 1) {
            if ("callForward".equalsIgnoreCase(fieldName)) {
                nestingLevel--;
            }
        } else if (nestingLevel == 2) {
            if ("callForwardItemList".equalsIgnoreCase(fieldName)) {
                nestingLevel--;
                // An existing ContactDetailsList is reused; the collected items replace its
                // details when the array closes.
                ContactDetailsList list = response.getValue();
                if (list == null) {
                    list = new ContactDetailsList();
                }
                list.setDetails(callForwardItems);
                response.setValue(list);
                callForwardItems = null;
            }
        } else if (nestingLevel == 3) {
            // Level 3 ends without a name check because list elements have no name; the finished
            // item is appended to the list being built.
            nestingLevel--;
            if (callForwardItem != null) {
                callForwardItems.add(callForwardItem);
                callForwardItem = null;
            }
        } else if (nestingLevel == 4) {
            if ("cfb".equalsIgnoreCase(fieldName)) {
                nestingLevel = 3;
                callForwardItem.setPhone(callForwardBusy);
                callForwardBusy = null;
            }
        } else if (nestingLevel == 5) {
            if ("cfna".equalsIgnoreCase(fieldName)) {
                nestingLevel = 3;
                callForwardItem.setAccount(callForwardNoAnswer);
                callForwardNoAnswer = null;
            }
        } else if (nestingLevel == 6) {
            if ("cfnr".equalsIgnoreCase(fieldName)) {
                nestingLevel = 3;
                callForwardItem.setEmail(callForwardNotReachable);
                callForwardNotReachable = null;
            }
        } else if (nestingLevel == 7) {
            if ("cfu".equalsIgnoreCase(fieldName)) {
                nestingLevel = 3;
                callForwardItem.setAddress(callForwardUnconditional);
                callForwardUnconditional = null;
            }
        }
    }

    /**
     * Consumes array elements up to END_ARRAY; each object at level 2 becomes one ContactDetails
     * through startField, parseValue and endField, while objects at other levels are skipped and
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

    public ContactDetailsListWrapper getResponse() {
        return response;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException $rethrow(Throwable t) throws T {
        throw ((T) t);
    }
}
