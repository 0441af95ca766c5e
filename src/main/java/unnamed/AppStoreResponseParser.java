/*
 * Fills a KeyValueHolder from a flat JSON object. The status code, status message and session ID
 * go to the holder, while applicationStoreURI and msisdn become the key and value of one shared
 * KeyValue. Nested objects and arrays are skipped whole and boolean values are ignored. This class
 * never moves nestingLevel from the 0 set by reset, so every recognised field is read at the root.
 * reset must run before a parse because it creates the holder that getResponse returns.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;

public class AppStoreResponseParser extends AbstractParser {
    private KeyValueHolder keyValueHolder;

    @Override
    protected void reset() {
        dumpEnabled = false;
        keyValueHolder = new KeyValueHolder();
        nestingLevel = 0;
    }

    @Override
    protected int parseValue(final JsonParser jp) {
        // Reads members until the object's END_OBJECT; a null token means the input ended early,
        // and checked exceptions escape through $rethrow since the method declares none.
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
                } else if (jToken == JsonToken.VALUE_NUMBER_INT) {
                    applyNumberField(jp.getCurrentName(), jp.getBigIntegerValue());
                } else if (jToken == JsonToken.START_ARRAY) {
                    jp.skipChildren();
                } else if (jToken == JsonToken.START_OBJECT) {
                    jp.skipChildren();
                }
            }
            dumpToken(jp);
        } catch (Throwable $ex) {
            throw $rethrow($ex);
        }
        return nestingLevel;
    }

    private void applyStringField(String fieldName, String value) {
        // Empty text is stored as null rather than as an empty string.
        if (StringUtil.isEmpty(value)) {
            value = null;
        }
        if (nestingLevel == 0) {
            KeyValue keyValue;
            if ("statusCode".equalsIgnoreCase(fieldName)) {
                keyValueHolder.setStatusCode(value);
            } else if ("statusMessage".equalsIgnoreCase(fieldName)) {
                keyValueHolder.setStatusMessage(value);
            } else if ("sessionID".equalsIgnoreCase(fieldName)) {
                keyValueHolder.setSessionId(value);
            } else if ("applicationStoreURI".equalsIgnoreCase(fieldName)) {
                // The KeyValue is created lazily and reused, so applicationStoreURI and msisdn
                // fill one pair in either order; a later duplicate of either field overwrites its
                // half.
                keyValue = keyValueHolder.getValue();
                if (keyValue == null) {
                    keyValue = new KeyValue();
                }
                keyValue.setKey(value);
                keyValueHolder.setValue(keyValue);
            } else if ("msisdn".equalsIgnoreCase(fieldName)) {
                keyValue = keyValueHolder.getValue();
                if (keyValue == null) {
                    keyValue = new KeyValue();
                }
                keyValue.setValue(value);
                keyValueHolder.setValue(keyValue);
            }
        }
    }

    private void applyNumberField(String fieldName, BigInteger value) {
        if (nestingLevel == 0) {
            if ("statusCode".equalsIgnoreCase(fieldName)) {
                // intValue and longValue keep only the low bits, so oversized numbers wrap instead
                // of failing.
                keyValueHolder.setStatusCode(value.intValue());
            } else if ("sessionID".equalsIgnoreCase(fieldName)) {
                keyValueHolder.setSessionId(value.longValue());
            }
        }
    }

    /**
     * Walks an array to its END_ARRAY, skipping each object and ignoring scalars, so no element
     * contributes to the holder.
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
                jp.skipChildren();
            }
        }
        dumpToken(jp);
        return nestingLevel;
    }

    public KeyValueHolder getResponse() {
        return keyValueHolder;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException $rethrow(Throwable t) throws T {
        throw ((T) t);
    }
}
