/*
 * Builds an ItemListWrapper from streamed JSON: top-level statusCode, statusMessage and sessionID
 * fill the wrapper, and each object in the top-level mafs array becomes a MafFeature. parseValue
 * walks object members and parseField walks array elements, calling each other for nested
 * containers. Meanwhile startTag and endTag move nestingLevel through 0 (top), 1 (inside mafs) and
 * 2 (inside an entry), and the setters use that level to pick their target. reset creates the list
 * and wrapper they write into.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class MafsParser extends AbstractParser {
	
	private MafFeature currentEntry;
	private List<MafFeature> entries;
	private ItemListWrapper response;

	/**
	 * Blank text is stored as null; keys match ignoring case, and unknown keys or keys at other
	 * levels are dropped.
	 */
	private void applyStringField(String aKey, String aValue) {
		
		if (StringUtil.isEmpty(aValue)) {
			aValue = null;
		}
		
		if (nestingLevel == 0) {
			if ("statusCode".equalsIgnoreCase(aKey)) {
				response.setStatusCode(aValue);
			} else if ("statusMessage".equalsIgnoreCase(aKey)) {
				response.setStatusMessage(aValue);
			} else if ("sessionID".equalsIgnoreCase(aKey)) {
				response.setSessionId(aValue);
			} 
		} else if (nestingLevel == 2) {
			
			if ("messageDestination".equalsIgnoreCase(aKey)) {
				currentEntry.setMessageDestination(aValue);
			} else if ("msisdn".equalsIgnoreCase(aKey)) {
				currentEntry.setMsisdn(aValue);
			} else if ("statusMessage".equalsIgnoreCase(aKey)) {
				currentEntry.setStatusMessage(aValue);
			} 
		}
	}

	/**
	 * Numbers count only on the top level; a numeric field inside an entry is ignored.
	 */
	private void applyIntField(String aKey, BigInteger aValue) {
		
		if (nestingLevel == 0) {
			
			
			if ("statusCode".equalsIgnoreCase(aKey)) {
				response.setStatusCode(aValue.intValue());
			} else if ("sessionID".equalsIgnoreCase(aKey)) {
				response.setSessionId(aValue.longValue());
			}
		}
		
	}

	
	private void startTag(String name) {
		
		if (nestingLevel == 0) {
			if ("mafs".equalsIgnoreCase(name)) {
				nestingLevel++;
			} 

		} else if (nestingLevel == 1){
			/* every object inside mafs is one feature entry */
			nestingLevel++;
			currentEntry = new MafFeature();
		}
	
	}

	private void endTag(String name) {
		if (nestingLevel == 1) {
				
				if ("mafs".equalsIgnoreCase(name)) {
				
					nestingLevel--;
					// Reuses an ItemList already on the wrapper before attaching the collected
					// entries.
					ItemList itemStorm = response.getValue();
					if (itemStorm == null)
						itemStorm = new ItemList();
					
					itemStorm.setItems(entries);
					response.setValue(itemStorm);
			} 
		
		} else if (nestingLevel == 2){		
			
			
			nestingLevel--;
			if (currentEntry != null) {
						entries.add(currentEntry);
						currentEntry = null;
			}

		}	
	}
	
	
	@Override
	protected void reset() {
		dumpEnabled = false;
		
		/* current list entry */
		currentEntry = null;
		entries = new ArrayList<MafFeature>();
		response = new ItemListWrapper();
		nestingLevel = 0;		
		
	}

	@Override
	protected int parseValue(JsonParser aJp) {
		try {
			JsonToken fieldName;
			while ((fieldName = aJp.nextToken()) != JsonToken.END_OBJECT) {
				if (fieldName == null) {
					// Jackson returns a null token at end of input, so a truncated object fails
					// here instead of looping.
					throw new JsonParseException("Token may not be null", aJp.getCurrentLocation());
				}
				
				dumpToken(aJp);
				
				if (fieldName == JsonToken.VALUE_STRING) {
					
					applyStringField(aJp.getCurrentName(), aJp.getText());
					
				} else if (fieldName == JsonToken.VALUE_NUMBER_INT) {
					
					applyIntField(aJp.getCurrentName(), aJp.getBigIntegerValue());
					
				} else if (fieldName == JsonToken.START_ARRAY){
					// Only top-level arrays are walked; arrays inside an entry are skipped whole.
					if (nestingLevel == 0) {
						startTag(aJp.getCurrentName());
						parseField(aJp);
						endTag(aJp.getCurrentName());
					} else {
						aJp.skipChildren();
					}
					
				} else if (fieldName == JsonToken.START_OBJECT) {
					aJp.skipChildren();
				} 
			}
		} catch (Throwable t) {
			// IOException and other checked errors leave through sneakyThrow because parseValue
			// declares no throws clause.
			sneakyThrow(t);
		}
		dumpToken(aJp);
		return nestingLevel;
	}
	
	@Override
	protected int parseField(JsonParser aJp) throws IOException {
		JsonToken fieldName;
		while ((fieldName = aJp.nextToken()) != JsonToken.END_ARRAY) {
			
			if (fieldName == null) {
				throw new JsonParseException("Token may not be null", aJp.getCurrentLocation());
			}
			
			dumpToken(aJp);
			
			if (fieldName == JsonToken.START_OBJECT) {
	
				// Objects become entries only directly inside mafs; inside a top-level array with
				// another name the level is still 0, so they are skipped.
				if (nestingLevel != 1) {
					aJp.skipChildren();
				} else {
					startTag(aJp.getCurrentName());
					parseValue(aJp);
					endTag(aJp.getCurrentName());
				}
			} 	
		
		}
		dumpToken(aJp);
		return nestingLevel;
	}
	
	public ItemListWrapper getResponse() {
		return response;
	}

	/* rethrows checked exceptions without declaring them */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void sneakyThrow(Throwable aThrowable) throws T {
		throw (T) aThrowable;
	}
	
}
