/*
 * Reads a JSON response with Jackson's streaming tokens into a RecordListHolder. Top-level status
 * fields go straight onto the holder. Each object in a doNotDisturbItemList array, nested in a
 * doNotDisturb object, becomes a TimedRecord. nestingLevel counts depth from 0 at the top level to
 * 3 inside one record. parseValue handles object contents and parseField handles array elements,
 * and both bracket each descent with startElement and endElement so the level returns to its prior
 * value. The reading must follow reset, which creates the holder getResponse returns.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class DoNotDisturbParser extends AbstractParser {

  /**
   * Record being filled; exists only while nestingLevel is 3.
   */
  private TimedRecord currentItem;
  /**
   * Records gathered for the open doNotDisturbItemList array; null outside it.
   */
  private List<TimedRecord> items;
  private RecordListHolder result;

  private void applyStringValue(String name, String value) {
    // Empty values become null before any setter sees them, so an empty updateID leaves the
    // record's summary null.
    if (StringUtil.isEmpty(value)) value = null;
    if (nestingLevel == 0) {
      if ("statusCode".equalsIgnoreCase(name)) {
        result.setStatusCode(value);
      } else if ("statusMessage".equalsIgnoreCase(name)) {
        result.setStatusMessage(value);
      } else if ("sessionID".equalsIgnoreCase(name)) {
        result.setSessionId(value);
      }
    } else if (nestingLevel == 3) {
      // Item strings map by name: msisdn to title, action to subtitle and updateID to summary.
      if ("msisdn".equalsIgnoreCase(name)) {
        currentItem.setTitle(value);
      } else if ("action".equalsIgnoreCase(name)) {
        currentItem.setSubtitle(value);
      } else if ("updateID".equalsIgnoreCase(name)) {
        currentItem.setSummary(value);
      }
    }
  }

  /**
   * Integers are read as BigInteger and narrowed. statusCode keeps its low 32 bits, so 2^32 + 7
   * becomes 7. sessionID and time keep their low 64 bits.
   */
  private void applyIntegerValue(String name, BigInteger value) {
    if (nestingLevel == 0) {
      if ("statusCode".equalsIgnoreCase(name)) {
        result.setStatusCode(value.intValue());
      } else if ("sessionID".equalsIgnoreCase(name)) {
        result.setSessionId(value.longValue());
      }
    } else if (nestingLevel == 3) {
      // Only an integer time sets progress; a string or fractional time is dropped, since neither
      // the string nor the integer path handles that case.
      if ("time".equalsIgnoreCase(name)) {
        currentItem.setProgress(value.longValue());
      }
    }
  }

  private void applyBooleanValue(String name, boolean value) {
    // Item booleans map as status to enabled, visible to synced, onNet to hidden and offNet to
    // pinned.
    if (nestingLevel == 3) {
      if ("status".equalsIgnoreCase(name)) {
        currentItem.setEnabled(value);
      } else if ("visible".equalsIgnoreCase(name)) {
        currentItem.setSynced(value);
      } else if ("onNet".equalsIgnoreCase(name)) {
        currentItem.setHidden(value);
      } else if ("offNet".equalsIgnoreCase(name)) {
        currentItem.setPinned(value);
      }
    }
  }

  private void endElement(String name) {
    if (nestingLevel == 1) {
      if ("doNotDisturb".equalsIgnoreCase(name)) {
        nestingLevel = 0;
      }
    } else if (nestingLevel == 2) {
      if ("doNotDisturbItemList".equalsIgnoreCase(name)) {
        nestingLevel = 1;
        // A RecordList already on the holder is reused and its records are overwritten, so only
        // the last doNotDisturbItemList array's records remain.
        RecordList history = result.getValue();
        if (history == null) {
          history = new RecordList();
        }
        history.setRecords(items);
        result.setValue(history);
        items = null;
      }
    } else if (nestingLevel == 3) {
      // An item object ends here, and the level drops back so the list walk can open the next
      // element.
      nestingLevel = 2;
      if (currentItem != null) {
        items.add(currentItem);
        currentItem = null;
      }
    }
  }

  private void startElement(String name) {
    if (nestingLevel == 0) {
      if ("doNotDisturb".equalsIgnoreCase(name)) {
        nestingLevel = 1;
      }
    } else if (nestingLevel == 1) {
      if ("doNotDisturbItemList".equalsIgnoreCase(name)) {
        nestingLevel = 2;
        items = new ArrayList<>();
      }
    } else if (nestingLevel == 2) {
      nestingLevel = 3;
      currentItem = new TimedRecord();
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
        } else if (token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_FALSE) {
          applyBooleanValue(parser.getCurrentName(), parser.getBooleanValue());
        } else if (token == JsonToken.START_ARRAY) {
          // Arrays are followed only inside doNotDisturb; anywhere else they are skipped without
          // touching any state.
          if (nestingLevel != 1) {
            parser.skipChildren();
            continue;
          }
          startElement(parser.getCurrentName());
          parseField(parser);
          endElement(parser.getCurrentName());
        } else if (token == JsonToken.START_OBJECT) {
          // Objects are entered only from the top level; an object at any deeper level, including
          // one inside a record, is skipped whole.
          if (nestingLevel == 0) {
            startElement(parser.getCurrentName());
            parseValue(parser);
            endElement(parser.getCurrentName());
          } else {
            parser.skipChildren();
          }
        }
      } while (true);
      // The closing END_OBJECT is also passed to dumpToken before the level is returned.
      dumpToken(parser);
      return nestingLevel;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  protected void reset() {
    dumpEnabled = false;
    currentItem = null;
    items = null;
    // Clears every in-progress value so a parse that ended with an exception leaves nothing behind
    // for the next run.
    result = new RecordListHolder();
    nestingLevel = 0;
  }

  @Override
  protected int parseField(JsonParser parser) throws IOException {
    do {
      JsonToken token = parser.nextToken();
      if (token == JsonToken.END_ARRAY)
        break;
      else if (token == null)
        throw new JsonParseException("Token may not be null", parser.getCurrentLocation());
      dumpToken(parser);
      if (token == JsonToken.START_OBJECT) {
        // Elements open records only when the walked array was doNotDisturbItemList; otherwise the
        // level is still 1 and each object is skipped.
        if (nestingLevel != 2) {
          parser.skipChildren();
          continue;
        }
        startElement(parser.getCurrentName());
        parseValue(parser);
        endElement(parser.getCurrentName());
      }
    } while (true);
    dumpToken(parser);
    return nestingLevel;
  }

  public RecordListHolder getResponse() {
    return result;
  }

  // Rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
