/*
 * Reads a JSON response with Jackson's streaming tokens into a PreferenceStateListWrapper.
 * Top-level status fields go straight onto the holder. Each object in a callWaitingItemList array,
 * found inside a callWaiting object, becomes a PreferenceState. The shared nestingLevel tracks
 * depth: 0 is the top level, 1 is inside callWaiting, 2 is inside the list and 3 is inside one
 * item. parseValue walks objects and parseField walks arrays, and each calls startElement before
 * descending and endElement after, so the level rises and falls with the JSON. reset must run
 * first to create the result that getResponse returns.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CallWaitingParser extends AbstractParser {

  /**
   * Item being filled; non-null only while nestingLevel is 3, and moved into items when its object
   * closes.
   */
  private PreferenceState currentItem;
  /**
   * Finished items of the current list; created when callWaitingItemList opens and handed to the
   * result when it closes.
   */
  private List<PreferenceState> items;
  private PreferenceStateListWrapper result;

  private void applyStringValue(String name, String value) {
    // Values that StringUtil.isEmpty accepts are stored as null, so an empty statusMessage reaches
    // the holder as null.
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
      if ("msisdn".equalsIgnoreCase(name)) {
        currentItem.setLabel(value);
      }
    }
  }

  /**
   * statusCode and sessionID may arrive as numbers or strings, and each form has its own setter.
   * intValue and longValue keep only the low bits, so a sessionID of 2^64 + 5 is stored as 5.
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

  /**
   * Maps item booleans by name: status to archived, visible to pinned, onNet to hidden and offNet
   * to muted. Booleans outside an item are ignored.
   */
  private void applyBooleanValue(String name, boolean value) {
    if (nestingLevel == 3) {
      if ("status".equalsIgnoreCase(name)) {
        currentItem.setArchived(value);
      } else if ("visible".equalsIgnoreCase(name)) {
        currentItem.setPinned(value);
      } else if ("onNet".equalsIgnoreCase(name)) {
        currentItem.setHidden(value);
      } else if ("offNet".equalsIgnoreCase(name)) {
        currentItem.setMuted(value);
      }
    }
  }

  private void endElement(String name) {
    if (nestingLevel == 1) {
      if ("callWaiting".equalsIgnoreCase(name)) {
        nestingLevel = 0;
      }
    } else if (nestingLevel == 2) {
      if ("callWaitingItemList".equalsIgnoreCase(name)) {
        nestingLevel = 1;
        // An existing list object is reused, so a second callWaitingItemList array replaces the
        // states of the first instead of adding to them.
        PreferenceStateList addresses = result.getValue();
        if (addresses == null) {
          addresses = new PreferenceStateList();
        }
        addresses.setStates(items);
        result.setValue(addresses);
        items = null;
      }
    } else if (nestingLevel == 3) {
      // Any object closing at level 3 ends the item, whatever its name, because only item objects
      // open that level.
      nestingLevel = 2;
      if (currentItem != null) {
        items.add(currentItem);
        currentItem = null;
      }
    }
  }

  private void startElement(String name) {
    if (nestingLevel == 0) {
      if ("callWaiting".equalsIgnoreCase(name)) {
        nestingLevel = 1;
      }
    } else if (nestingLevel == 1) {
      if ("callWaitingItemList".equalsIgnoreCase(name)) {
        nestingLevel = 2;
        items = new ArrayList<>();
      }
    } else if (nestingLevel == 2) {
      // Every object inside the list array starts a new item, with no name check.
      nestingLevel = 3;
      currentItem = new PreferenceState();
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
          // Arrays are walked only directly inside callWaiting; arrays at the top level or inside
          // an item are skipped whole.
          if (nestingLevel != 1) {
            parser.skipChildren();
            continue;
          }
          startElement(parser.getCurrentName());
          parseField(parser);
          endElement(parser.getCurrentName());
        } else if (token == JsonToken.START_OBJECT) {
          // Every top-level nested object is descended into, but only one named callWaiting raises
          // the level. Fields of any other object are therefore read at level 0 and applied to the
          // result.
          if (nestingLevel == 0) {
            startElement(parser.getCurrentName());
            parseValue(parser);
            endElement(parser.getCurrentName());
          } else {
            parser.skipChildren();
          }
        }
      } while (true);
      dumpToken(parser);
      return nestingLevel;
    } catch (Throwable t) {
      // rethrow lets an IOException from Jackson leave unwrapped, even though parseValue declares
      // no checked exception.
      throw rethrow(t);
    }
  }

  @Override
  protected void reset() {
    dumpEnabled = false;
    currentItem = null;
    items = null;
    // A new holder is created on each reset, so a holder returned earlier by getResponse is not
    // changed by the next parse.
    result = new PreferenceStateListWrapper();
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
        // Objects reach startElement only when this array is callWaitingItemList; any other array
        // leaves the level at 1, so its objects are skipped.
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

  public PreferenceStateListWrapper getResponse() {
    return result;
  }

  // Rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
