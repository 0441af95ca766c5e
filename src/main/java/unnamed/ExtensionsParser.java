/*
 * Reads a JSON response with Jackson's streaming tokens into a ContentListHolder. An extensions
 * array sits directly in the top-level object, and each of its objects becomes a ContentItem. An
 * optional mafItem object inside an extension becomes that item's MafFeature source. nestingLevel
 * is 0 at the top level, 1 inside the array, 2 inside one extension and 3 inside its mafItem.
 * parseValue and parseField recurse for objects and arrays, calling startElement before each
 * descent and endElement after. reset must precede parsing, and getResponse returns the holder it
 * creates.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

// <mafItem> can consist of unknown child nodes. All child nodes are ignored except
// status,visible,msisdn,statusMessage,messageDestination.

public class ExtensionsParser extends AbstractParser {

  /**
   * Holder returned by getResponse; replaced on each reset.
   */
  private ContentListHolder result;
  /**
   * Extensions of the open extensions array; null before and after it.
   */
  private List<ContentItem> extensions;
  /**
   * Extension being filled while nestingLevel is 2 or 3.
   */
  private ContentItem currentExtension;
  /**
   * Feature being filled; present only at level 3, between the opening and closing of a mafItem.
   */
  private MafFeature currentMafItem;

  private void applyStringValue(String name, String value) {
    // Values that StringUtil.isEmpty accepts become null, so an empty shortCode leaves the
    // description null.
    if (StringUtil.isEmpty(value)) value = null;
    if (nestingLevel == 0) {
      if ("statusCode".equalsIgnoreCase(name)) {
        result.setStatusCode(value);
      } else if ("statusMessage".equalsIgnoreCase(name)) {
        result.setStatusMessage(value);
      } else if ("sessionID".equalsIgnoreCase(name)) {
        result.setSessionId(value);
      }
    } else if (nestingLevel == 2) {
      // Extension strings map as msisdn to name, shortCode to description and type to path.
      if ("msisdn".equalsIgnoreCase(name)) {
        currentExtension.setName(value);
      } else if ("shortCode".equalsIgnoreCase(name)) {
        currentExtension.setDescription(value);
      } else if ("type".equalsIgnoreCase(name)) {
        currentExtension.setPath(value);
      }
    } else  if (nestingLevel == 3) {
      // mafItem strings are matched separately, so msisdn at level 3 sets the feature's msisdn,
      // not the extension's name.
      if ("messageDestination".equalsIgnoreCase(name)) {
        currentMafItem.setMessageDestination(value);
      } else if ("msisdn".equalsIgnoreCase(name)) {
        currentMafItem.setMsisdn(value);
      } else if ("statusMessage".equalsIgnoreCase(name)) {
        currentMafItem.setStatusMessage(value);
      }
    }
  }

  /**
   * Integers are taken only at the top level; intValue and longValue keep the low bits, so a
   * statusCode of 2^32 + 7 is stored as 7.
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

  private void applyBooleanValue(String name, boolean value) {
    // Booleans count only inside mafItem; status or visible directly on an extension is ignored.
    if (nestingLevel == 3) {
      if ("status".equalsIgnoreCase(name)) {
        currentMafItem.setStatus(value);
      } else if ("visible".equalsIgnoreCase(name)) {
        currentMafItem.setVisible(value);
      }
    }
  }


  private void endElement(String name) {
    if (nestingLevel == 1) {
      if ("extensions".equalsIgnoreCase(name)) {
        nestingLevel = 0;
        // An existing ContentList is reused and its items are replaced, so a later extensions
        // array overrides an earlier one.
        ContentList contents = result.getValue();
        if (contents == null) {
          contents = new ContentList();
        }
        contents.setItems(extensions);
        result.setValue(contents);
        extensions = null;
      }
    } else if (nestingLevel == 2) {
      // Any object closing at level 2 finishes an extension, because array elements are the only
      // objects opened at that level.
      nestingLevel = 1;
      if (currentExtension != null) {
        extensions.add(currentExtension);
        currentExtension = null;
      }
    } else if (nestingLevel == 3) {
      // A mafItem must close with the same name for its feature to attach; a second mafItem in one
      // extension replaces the first source.
      if ("mafItem".equalsIgnoreCase(name)) {
        nestingLevel = 2;
        currentExtension.setSource(currentMafItem);
        currentMafItem = null;
      }
    }
  }


  private void startElement(String name) {
    if (nestingLevel == 0) {
      if ("extensions".equalsIgnoreCase(name)) {
        nestingLevel = 1;
        extensions = new ArrayList<>();
      }
    } else if (nestingLevel == 1) {
      // Every element of the extensions array opens an extension, whether or not it has a name.
      nestingLevel = 2;
      currentExtension = new ContentItem();
    } else if (nestingLevel == 2) {
      if ("mafItem".equalsIgnoreCase(name)) {
        nestingLevel = 3;
        currentMafItem = new MafFeature();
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
        } else if (token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_FALSE) {
          applyBooleanValue(parser.getCurrentName(), parser.getBooleanValue());
        } else if (token == JsonToken.START_ARRAY) {
          // Only an array in the top-level object is followed; arrays inside an extension or a
          // mafItem are skipped.
          if (nestingLevel != 0) {
            parser.skipChildren();
            continue;
          }
          // An array not named extensions leaves the level at 0, so parseField skips all its
          // objects and nothing is collected.
          startElement(parser.getCurrentName());
          parseField(parser);
          endElement(parser.getCurrentName());
        } else if (token == JsonToken.START_OBJECT) {
          // Only a mafItem object at depth 2 is walked. All other objects are skipped
          // whole, so fields inside them never count.
          if (nestingLevel != 2 || !"mafItem".equalsIgnoreCase(parser.getCurrentName())) {
            parser.skipChildren();
          } else {
            startElement(parser.getCurrentName());
            parseValue(parser);
            endElement(parser.getCurrentName());
          }
        }
      } while (true);
      dumpToken(parser);
      return nestingLevel;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  protected void reset() {
    dumpEnabled = false;
    currentMafItem = null;
    currentExtension = null;
    extensions = null;
    // A new holder is created here, and every in-progress object is cleared so no state carries
    // over between parses.
    result = new ContentListHolder();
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
        // Only elements of the extensions array are opened; an unmatched array keeps level 0 and
        // its objects are skipped whole.
        if (nestingLevel != 1) {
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

  public ContentListHolder getResponse() {
    return result;
  }

  // Rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
