/*
 * Builds a ListItemWrapper from streamed JSON: top-level statusCode, statusMessage and sessionID
 * fill the wrapper, and the ringingControl object becomes a Document. The objects of its
 * ringingOrder and ringingTriggers arrays become LineItems, stored as the Document's items and
 * tags. parseValue walks object members and parseField walks array elements, recursing into each
 * other. Meanwhile startTag and endTag keep nestingLevel at 0 (top), 1 (ringingControl), 2
 * (ringingOrder), 3 (ringingTriggers), 4 (order entry) or 5 (trigger entry), and the setters use
 * that level to pick a target. The Document is attached to the wrapper when ringingControl ends.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class RingingParser extends AbstractParser {
	
	private Document ringingControl;

	private LineItem currentEntry;

	private ListItemWrapper response;
	private List<LineItem> orderList;
	private List<LineItem> triggerList;

	/**
	 * Blank text becomes null; ringingMode and updateID go to the Document as title and author,
	 * while msisdn and type go to the current entry as name and note in either list.
	 */
	private void applyStringField(String aKey, String aValue) {
		if (StringUtil.isEmpty(aValue)) {
			aValue = null;
		}
		if (nestingLevel == 0) {
			/* top level object */
			if ("statusCode".equalsIgnoreCase(aKey)) {
				response.setStatusCode(aValue);
			} else if ("statusMessage".equalsIgnoreCase(aKey)) {
				response.setStatusMessage(aValue);
			} else if ("sessionID".equalsIgnoreCase(aKey)) {
				response.setSessionId(aValue);
			}
		} else if (nestingLevel == 1) {
			/* ringingControl object: ringingMode, updateID */
			if ("ringingMode".equalsIgnoreCase(aKey)) {
				ringingControl.setTitle(aValue);
			} else if ("updateID".equalsIgnoreCase(aKey)) {
				ringingControl.setAuthor(aValue);
			}
		} else if (nestingLevel == 4 || nestingLevel == 5) {
			/* entry of ringingOrder or ringingTriggers: msisdn, type */
			if ("msisdn".equalsIgnoreCase(aKey)) {
				currentEntry.setName(aValue);
			} else if ("type".equalsIgnoreCase(aKey)) {
				currentEntry.setNote(aValue);
			}
		}
	}

	/**
	 * An integer order field sets the entry's quantity; numbers directly in ringingControl are
	 * ignored.
	 */
	private void applyIntField(String aKey, BigInteger aValue) {
		if (nestingLevel == 0) {
			/* top level object */
			if ("statusCode".equalsIgnoreCase(aKey)) {
				response.setStatusCode(aValue.intValue());
			} else if ("sessionID".equalsIgnoreCase(aKey)) {
				response.setSessionId(aValue.longValue());
			}
		} else if (nestingLevel == 4 || nestingLevel == 5) {			
			/* entry of ringingOrder or ringingTriggers: order */
			if ("order".equalsIgnoreCase(aKey)) {
				currentEntry.setQuantity(aValue.intValue());
			}
		}
		
	}

	/**
	 * Booleans are read only in ringingControl, where status and visible set published and hidden.
	 */
	private void applyBooleanField(String aKey, boolean aValue) {
		
		if (nestingLevel == 1) {
			/* ringingControl object: status, visible */
			if ("status".equalsIgnoreCase(aKey)) {
				ringingControl.setPublished(aValue);
			} else if ("visible".equalsIgnoreCase(aKey)) {
				ringingControl.setHidden(aValue);
			}
		}
	}

	@Override
	protected void reset() {
		dumpEnabled = false;
		
		/* list entries*/
		currentEntry = null;
		orderList = null;
		triggerList = null;
		// The Document and both lists stay null until their start tags; the setters reach them
		// only at the levels those tags set.
		ringingControl = null;
		response = new ListItemWrapper();
		nestingLevel = 0;		
		
	}

	@Override
	protected int parseValue(JsonParser aJp) {
		try {
			JsonToken fieldName;
			while ((fieldName = aJp.nextToken()) != JsonToken.END_OBJECT) {
				// Input ending before the object closes is raised as a parse error rather than
				// looping on null tokens.
				if (fieldName == null) {
					throw new JsonParseException("Token may not be null", aJp.getCurrentLocation());
				}
				
				dumpToken(aJp);
				
				if (fieldName == JsonToken.VALUE_STRING) {
					applyStringField(aJp.getCurrentName(), aJp.getText());
				} else if (fieldName == JsonToken.VALUE_NUMBER_INT) {
					applyIntField(aJp.getCurrentName(), aJp.getBigIntegerValue());
				} else if (fieldName == JsonToken.VALUE_TRUE || fieldName == JsonToken.VALUE_FALSE) {
					applyBooleanField(aJp.getCurrentName(), aJp.getBooleanValue());
				} else if (fieldName == JsonToken.START_OBJECT) {
					if (nestingLevel == 0) {
						/* nested object is only followed on the top level (ringingControl) */
						startTag(aJp.getCurrentName());
						parseValue(aJp);
						endTag(aJp.getCurrentName());
					} else {
						aJp.skipChildren();
					}
					
				} else if (fieldName == JsonToken.START_ARRAY) {
					/* ringingOrder / ringingTriggers arrays inside ringingControl */
					if (nestingLevel == 1) {
						startTag(aJp.getCurrentName());
						parseField(aJp);
						endTag(aJp.getCurrentName());
					} else {
						aJp.skipChildren();
					}
				}
			}
		} catch (Throwable t) {
			// Checked parser errors escape through sneakyThrow since parseValue declares none.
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
				// Level 2 or 3 means the array is ringingOrder or ringingTriggers; level 1 means a
				// differently named array inside ringingControl, whose objects are skipped.
				switch (nestingLevel)  {
				case 2:
				case 3:
					/* each object of ringingOrder / ringingTriggers is one entry */
					startTag(aJp.getCurrentName());
					parseValue(aJp);
					endTag(aJp.getCurrentName());
					break;
				default:
					aJp.skipChildren();
				}
			} 
		}
		dumpToken(aJp);
		return nestingLevel;
	}

	/**
	 * Levels are assigned directly rather than counted, since ringingTriggers jumps from 1 to 3: a
	 * trigger entry goes 0, 1, 3, 5, then endTag returns 3, 1, 0.
	 */
	private void startTag(String name) {
		if (nestingLevel == 0) {
			/* response object */
			if ("ringingControl".equalsIgnoreCase(name)) {
				nestingLevel++;
				ringingControl = new Document();
			}
		} else if (nestingLevel == 1) {
			/* ringingControl object: ringingOrder, ringingTriggers */
			if ("ringingOrder".equalsIgnoreCase(name)) {
				nestingLevel++;
				orderList = new ArrayList<LineItem>();
			} else 
				if ("ringingTriggers".equalsIgnoreCase(name)) {
				nestingLevel = 3;
				triggerList = new ArrayList<LineItem>();
			}
		} else if (nestingLevel == 2) {
			/* entry of ringingOrder */
			nestingLevel = 4;
			currentEntry = new LineItem();
		} else if (nestingLevel == 3) {
			/* entry of ringingTriggers */
			nestingLevel = 5;
			currentEntry = new LineItem();
		}
	}

	private void endTag(String name) {
		if (nestingLevel == 1) {
			/* end of ringingControl */
			if ("ringingControl".equalsIgnoreCase(name)) {
				nestingLevel--;
				// Reuses an ItemDetail already on the wrapper, attaches the Document and clears
				// the field so a second ringingControl starts a new Document.
				ItemDetail itemStorm = response.getValue();
				if (itemStorm == null)
					itemStorm = new ItemDetail();
				
				itemStorm.setItem(ringingControl);
				response.setValue(itemStorm);
				ringingControl = null;
			} 
		} else if (nestingLevel == 2) {
			if ("ringingOrder".equalsIgnoreCase(name)) {
				nestingLevel--;
				// The order list is handed to the Document and cleared locally so a later array
				// builds a new one.
				ringingControl.setItems(orderList);
				orderList = null;
			}
		} else if (nestingLevel == 3) {
			if ("ringingTriggers".equalsIgnoreCase(name)) {
				nestingLevel = 1;
				ringingControl.setTags(triggerList);
				triggerList = null;
			} 
		} else if (nestingLevel == 4) {
			/* entry of ringingOrder */
			nestingLevel = 2;
			// Order entries return to level 2 and are appended in input order.
			if (currentEntry != null) {
				orderList.add(currentEntry);
				currentEntry = null;
			} 
		} else if (nestingLevel == 5) {
			/* entry of ringingTriggers */
			nestingLevel = 3;
			if (currentEntry != null) {
				triggerList.add(currentEntry);
				currentEntry = null;
			} 
		}
	}
	
	/**
	 * @return the response
	 */
	public ListItemWrapper getResponse() {
		return response;
	}

	/* rethrows checked exceptions without declaring them */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void sneakyThrow(Throwable aThrowable) throws T {
		throw (T) aThrowable;
	}

}
