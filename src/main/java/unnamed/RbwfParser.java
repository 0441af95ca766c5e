/*
 * Builds an OptionListWrapper from streamed JSON: top-level statusCode, statusMessage and
 * sessionID fill the wrapper, and each object in the RBWFItemList array of the rbwf object becomes
 * an Option. parseValue walks object members and parseField walks array elements, recursing into
 * each other. Meanwhile startTag and endTag track nestingLevel as 0 (top), 1 (inside rbwf), 2
 * (inside RBWFItemList) and 3 (inside an entry). The list exists only between the start and end of
 * RBWFItemList, then is attached to the wrapper's OptionList.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class RbwfParser extends AbstractParser {
	
	private Option currentItem;
	private List<Option> itemList;
	private OptionListWrapper status;
	
	/**
	 * Blank text becomes null; top-level keys fill the wrapper, action and msisdn fill the current
	 * Option, and strings directly in rbwf are dropped.
	 */
	private void applyStringField(String aKey, String aValue) {
		if (StringUtil.isEmpty(aValue)) {
			aValue = null;
		}
		if (nestingLevel == 0) {
			if ("statusCode".equalsIgnoreCase(aKey)) {
				status.setStatusCode(aValue);
			} else if ("statusMessage".equalsIgnoreCase(aKey)) {
				status.setStatusMessage(aValue);
			} else if ("sessionID".equalsIgnoreCase(aKey)) {
				status.setSessionId(aValue);
			}
		} else if (nestingLevel == 3) {
			/* fields of a single RBWFItemList entry */
			if ("action".equalsIgnoreCase(aKey)) {
				currentItem.setValue(aValue);
			} else if ("msisdn".equalsIgnoreCase(aKey)) {
				currentItem.setLabel(aValue);
			}
		
	}
	}

	/**
	 * Numbers are read only at the top level; numeric entry fields are ignored.
	 */
	private void applyIntField(String aKey, BigInteger aValue) {
		if (nestingLevel == 0) {
			if ("statusCode".equalsIgnoreCase(aKey)) {
				status.setStatusCode(aValue.intValue());
			} else if ("sessionID".equalsIgnoreCase(aKey)) {
				status.setSessionId(aValue.longValue());
			}
		}
	}

	/**
	 * Booleans count only inside an entry; top-level or rbwf booleans are dropped.
	 */
	private void applyBooleanField(String aKey, boolean aValue) {
		if (nestingLevel == 3) {
			if ("status".equalsIgnoreCase(aKey)) {
				currentItem.setActive(aValue);
			} else if ("visible".equalsIgnoreCase(aKey)) {
				currentItem.setLocked(aValue);
			}
		}
	}

	@Override
	protected void reset() {
		dumpEnabled = false;
		
		/* current list entry */
		currentItem = null;
		// The list is null until RBWFItemList starts; level 3, where entries are added, is reached
		// only after that start.
		itemList = null;
		status = new OptionListWrapper();
		nestingLevel = 0;
		
	}

	@Override
	protected int parseValue(JsonParser aJp) {
		try {
			JsonToken fieldName;
			while ((fieldName = aJp.nextToken()) != JsonToken.END_OBJECT) {
				if (fieldName == null) {
					// Input ending before the object closes is raised as a parse error.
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
						/* nested object is only followed on the top level (rbwf) */
						startTag(aJp.getCurrentName());
						parseValue(aJp);
						endTag(aJp.getCurrentName());
					} else {
						aJp.skipChildren();
					}
					
				} else if (fieldName == JsonToken.START_ARRAY) {
					/* RBWFItemList array inside rbwf, other arrays are skipped */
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
				if (nestingLevel == 2) {
					/* each object of RBWFItemList is one list entry */
					startTag(aJp.getCurrentName());
					parseValue(aJp);
					endTag(aJp.getCurrentName());
				} else {
					aJp.skipChildren();
				}
				
			} 
		}
		dumpToken(aJp);
		return nestingLevel;
	}

	private void startTag(String name) {
		// Trace for {rbwf:{RBWFItemList:[{...}]}}: rbwf raises 0 to 1, RBWFItemList raises 1 to 2
		// and creates the list, and each element raises 2 to 3 with a fresh Option; endTag
		// reverses each step.
		if (nestingLevel == 0) {
			if ("rbwf".equalsIgnoreCase(name)) {
				nestingLevel++;
			}
		} else if (nestingLevel == 1) {
			// A differently named array inside rbwf keeps level 1, so parseField skips its
			// objects.
			if ("RBWFItemList".equalsIgnoreCase(name)) {
				nestingLevel++;
				itemList = new ArrayList<Option>();
			}
		} else if (nestingLevel == 2) {
			nestingLevel++;
			currentItem = new Option();
		}
	}

	private void endTag(String name) {
		if (nestingLevel == 1) {
			if ("rbwf".equalsIgnoreCase(name)) {
				nestingLevel--;
			}
		} else if (nestingLevel == 2) {
			if ("RBWFItemList".equalsIgnoreCase(name)) {
				nestingLevel--;
				// Reuses an OptionList already on the wrapper, attaches the list and drops the
				// local reference so the next RBWFItemList starts fresh.
				OptionList itemDetail = status.getValue();
				if (itemDetail == null)
					itemDetail = new OptionList();
				
				itemDetail.setOptions(itemList);
				status.setValue(itemDetail);
				itemList = null;
			}
		} else if (nestingLevel == 3) {
			nestingLevel--;
			if (currentItem != null) {
				itemList.add(currentItem);
				currentItem = null;
			}
		}
	}
	
	/**
	 * @return the status
	 */
	public OptionListWrapper getResponse() {
		return status;
	}

	/* rethrows checked exceptions without declaring them */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void sneakyThrow(Throwable aThrowable) throws T {
		throw (T) aThrowable;
	}

}
