/*
 * Reads only the top-level statusCode, statusMessage and sessionID of a JSON response into an
 * EmptyItemHolder, using Jackson's streaming tokens. parseValue reads the fields of one object and
 * skips every nested object or array whole. Nothing in this class moves nestingLevel from the 0
 * that reset sets, so every value counts as top level. reset must run before parsing to create the
 * holder that getResponse returns.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;

public class StatusResponseParser extends AbstractParser {

  private EmptyItemHolder result;

  private void applyStringValue(String name, String value) {
    // Values that StringUtil.isEmpty accepts are stored as null.
    if (StringUtil.isEmpty(value)) value = null;
    if (nestingLevel == 0) {
      if ("statusCode".equalsIgnoreCase(name)) {
        result.setStatusCode(value);
      } else if ("statusMessage".equalsIgnoreCase(name)) {
        result.setStatusMessage(value);
      } else if ("sessionID".equalsIgnoreCase(name)) {
        result.setSessionId(value);
      }
    }
  }

  /**
   * Numeric forms use the holder's numeric setters; a statusCode of 2^32 + 7 narrows to 7 through
   * intValue.
   */
  private void applyIntegerValue(String name, BigInteger value) {
    if (nestingLevel == 0) {
      if ("statusCode".equalsIgnoreCase(name)) {
        result.setStatusCode(value.intValue());
      } else if ("sessionID".equalsIgnoreCase(name)) {
        result.setSessionId(value.longValue());
      }
    }
  }

  @Override
  protected int parseValue(JsonParser parser) {
    try {
      do {
        JsonToken token = parser.nextToken();
        if (token == JsonToken.END_OBJECT)
          break;
        else if (token == null)
          throw new JsonParseException("Token may not be null", parser.getCurrentLocation());
        dumpToken(parser);
        if (token == JsonToken.VALUE_STRING) {
          applyStringValue(parser.getCurrentName(), parser.getValueAsString());
        } else if (token == JsonToken.VALUE_NUMBER_INT) {
          applyIntegerValue(parser.getCurrentName(), parser.getBigIntegerValue());
        } else if (token == JsonToken.START_ARRAY || token == JsonToken.START_OBJECT) {
          parser.skipChildren();
        }
      } while (true);
      dumpToken(parser);
      return nestingLevel;
    } catch (Throwable t) {
      // The unchecked rethrow lets Jackson's IOException propagate unchanged from a method with no
      // throws clause.
      throw rethrow(t);
    }
  }

  @Override
  protected void reset() {
    dumpEnabled = false;
    // A new holder per reset keeps results from separate parses apart.
    result = new EmptyItemHolder();
    nestingLevel = 0;
  }

  @Override
  protected int parseField(JsonParser parser) throws IOException {
    // Walks an array until END_ARRAY, skipping object elements whole; scalar elements are passed
    // over one token at a time.
    do {
      JsonToken token = parser.nextToken();
      if (token == JsonToken.END_ARRAY)
        break;
      else if (token == null)
        throw new JsonParseException("Token may not be null", parser.getCurrentLocation());
      dumpToken(parser);
      if (token == JsonToken.START_OBJECT)
        parser.skipChildren();
    } while (true);
    dumpToken(parser);
    return nestingLevel;
  }

  public EmptyItemHolder getResponse() {
    return result;
  }

  // Rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
