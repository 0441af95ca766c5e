/*
 * Collects, in document order, the string values found inside the objects of a top-level
 * "features" array. FeatureResponseParser runs it as a first pass over the same text. parseValue
 * walks an object and parseField walks an array, and the two call each other. The inherited
 * nestingLevel goes 0 → 1 on entering "features" and 1 → 2 on entering one of its objects, then
 * steps back the same way on close. Only strings read at level 2 reach names, and deeper arrays
 * and objects are skipped.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.util.ArrayList;
import java.util.List;

public class FeatureNameParser extends AbstractParser {

    /**
     * Null until a "features" array opens, and each such opening replaces it with a new empty
     * list. Empty strings are stored as null entries, so each string still takes one slot.
     */
    private List<String> names;

    private void addName(String key, String value) {
        if(StringUtil.isEmpty(value)) value = null;
        // Every string at level 2 is added whatever its key, so an element holding two strings
        // adds two entries and one holding none adds nothing.
        if(nestingLevel == 2) {
            names.add(value);
        }
    }

    private void closeElement(String key) {
        if(nestingLevel == 1) {
            if("features".equalsIgnoreCase(key)) {
                nestingLevel = 0;
            }
        } else if(nestingLevel == 2) {
            nestingLevel = 1;
        }
    }

    private void openElement(String key) {
        if(nestingLevel == 0) {
            if("features".equalsIgnoreCase(key)) {
                nestingLevel = 1;
                names = new ArrayList<String>();
            }
        } else if(nestingLevel == 1) {
            nestingLevel = 2;
        }
    }

    @Override
    protected int parseValue(JsonParser parser) {
        try {
            JsonToken token;
            for(boolean flag = true; flag; ) {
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
                    addName(parser.getCurrentName(), parser.getText());
                    continue;
                }
                if(token == JsonToken.START_ARRAY) {
                    // Only a top-level array can open "features"; arrays inside a feature object
                    // are skipped whole. After parseField stops at END_ARRAY, Jackson reports the
                    // array's own field name, so closeElement receives "features".
                    if(nestingLevel == 0) {
                        openElement(parser.getCurrentName());
                        parseField(parser);
                        closeElement(parser.getCurrentName());
                    } else {
                        parser.skipChildren();
                    }
                } else if(token == JsonToken.START_OBJECT) {
                    parser.skipChildren();
                }
            }
            dumpToken(parser);
            return nestingLevel;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }
    
    @Override
    protected void reset() {
        dumpEnabled = false;
        names = null;
        nestingLevel = 0;
    }

    @Override
    protected int parseField(JsonParser parser) throws IOException {
        boolean flag = true;
        JsonToken token;
        while(flag) {
            token = parser.nextToken();
            if(token == JsonToken.END_ARRAY) {
                flag = false;
                continue;
            }
            if(token == null) {
                throw new JsonParseException("Token may not be null", parser.getCurrentLocation());
            }
            dumpToken(parser);
            // Array elements that are not objects, such as bare strings or numbers, are passed
            // over without effect.
            if(token == JsonToken.START_OBJECT) {
                if(nestingLevel == 1) {
                    openElement(parser.getCurrentName());
                    parseValue(parser);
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
     * Null when the input had no top-level "features" array.
     */
    public List<String> getNames() {
        return names;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
