/*
 * Streams a JSON response from Jackson tokens into an EntryListWrapper. Top-level status fields go
 * onto the wrapper, and each object of the followMe.followMeItemList array becomes an Attachment.
 * parseValue walks object members and parseField walks array elements, and the two recurse into
 * each other. Each descent is bracketed by handleStartField and handleEndField, which move the
 * shared nestingLevel between 0 (root), 1 (followMe), 2 (item list) and 3 (one item). The apply
 * methods route scalar values by that level and write into the wrapper that reset creates.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class FollowMeResponseParser extends AbstractParser {

	/**
	 * Result object; reset replaces it and getResponse returns it as is.
	 */
	private EntryListWrapper wrapper;
	/**
	 * Items collected while inside the item list; null outside it, and handed to the EntryList
	 * when the list closes.
	 */
	private List<Attachment> attachments;
	/**
	 * Item being filled at level 3; null between items.
	 */
	private Attachment attachment;

	@Override
	protected void reset() {
		this.dumpEnabled = false;

		// A fresh wrapper on each reset keeps results of an earlier parse out of getResponse.
		this.wrapper = new EntryListWrapper();

		this.attachments = null;
		this.attachment = null;

		this.nestingLevel = 0;
	}

	public EntryListWrapper getResponse() {
		return this.wrapper;
	}

	/**
	 * Empty text is stored as null. At level 0 the value fills the wrapper's status fields; at
	 * level 3, msisdn becomes the item's title and destination its MIME type. Keys match ignoring
	 * case, and unknown keys or other levels are dropped.
	 */
	private void applyString(String key, String value) {
		if(StringUtil.isEmpty(value)){
			value = null;
		}

		if(this.nestingLevel == 0){

			if("statusCode".equalsIgnoreCase(key)){
				this.wrapper.setStatusCode(value);
			} else

			if("statusMessage".equalsIgnoreCase(key)){
				this.wrapper.setStatusMessage(value);
			} else

			if("sessionID".equalsIgnoreCase(key)){
				this.wrapper.setSessionId(value);
			} else

			{

			}
		} else

		if(this.nestingLevel == 3){

			if("msisdn".equalsIgnoreCase(key)){
				this.attachment.setTitle(value);
			} else

			if("destination".equalsIgnoreCase(key)){
				this.attachment.setMimeType(value);
			} else

			{

			}
		} else

		{
		}
	}

	/**
	 * Integers are read only at the top level. intValue keeps the low 32 bits, so a statusCode
	 * above 2147483647 wraps, and sessionID keeps the low 64 bits.
	 */
	private void applyNumber(String key, BigInteger value) {
		if(this.nestingLevel == 0){

			if("statusCode".equalsIgnoreCase(key)){
				this.wrapper.setStatusCode(value.intValue());
			} else

			if("sessionID".equalsIgnoreCase(key)){
				this.wrapper.setSessionId(value.longValue());
			} else

			{

			}
		} else

		{
		}
	}

	/**
	 * Booleans count only inside an item: status sets cached and visible sets readOnly.
	 */
	private void applyFlag(String key, boolean value) {
		if(this.nestingLevel == 3){

			if("status".equalsIgnoreCase(key)){
				this.attachment.setCached(value);
			} else

			if("visible".equalsIgnoreCase(key)){
				this.attachment.setReadOnly(value);
			} else

			{

			}
		} else

		{
		}
	}

	/**
	 * Called just after an object starts, with the name it is bound to. At levels 0 and 1, a name
	 * that does not match leaves the level unchanged; at level 2 the key is not checked, so every
	 * element opens a new Attachment.
	 */
	private void handleStartField(String key){
		if(this.nestingLevel == 0){

			if("followMe".equalsIgnoreCase(key)){
				this.nestingLevel = 1;
			}
		} else

		if(this.nestingLevel == 1){

			if("followMeItemList".equalsIgnoreCase(key)){
				this.nestingLevel = 2;

				this.attachments = new ArrayList<Attachment>();
			}
		} else

		if(this.nestingLevel == 2){
			// Every object inside the item list starts a new entry
			this.nestingLevel = 3;

			this.attachment = new Attachment();
		} else

		{
		}
	}

	/**
	 * Called after the matching END token, when Jackson's current name is again the name of the
	 * closed structure; it undoes the step made by handleStartField. Closing the item list stores
	 * the collected items in the wrapper's EntryList, creating one if the wrapper has none.
	 */
	private void handleEndField(String key){
		if(this.nestingLevel == 1){

			if("followMe".equalsIgnoreCase(key)){
				this.nestingLevel = 0;
			}
		} else

		if(this.nestingLevel == 2){

			if("followMeItemList".equalsIgnoreCase(key)){
				this.nestingLevel = 1;

				EntryList entryList = this.wrapper.getValue();

				if(entryList == null){
					entryList = new EntryList();
				}

				entryList.setEntries(this.attachments);

				this.wrapper.setValue(entryList);

				this.attachments = null;
			}
		} else

		if(this.nestingLevel == 3){
			this.nestingLevel = 2;

			if(this.attachment != null){
				this.attachments.add(this.attachment);

				this.attachment = null;
			}
		} else

		{
		}
	}

	/**
	 * Walks one array up to its END_ARRAY. Objects become items only at level 2; objects in any
	 * other array are skipped whole, and scalar elements are ignored. Example: [{...},{...}] at
	 * level 2 runs the start/parse/end trio twice and adds two Attachments.
	 */
	@Override
	protected int parseField(JsonParser parser) throws IOException {

		for(JsonToken token = null; true; ){
			token = parser.nextToken();

			if(token == JsonToken.END_ARRAY){
				dumpToken(parser);

				break;
			} else

			if(token == null){
				// A null token means the input ended inside the array.
				throw new JsonParseException("Token may not be null", parser.getCurrentLocation());
			} else

			{
				dumpToken(parser);
			}

			if(token == JsonToken.START_OBJECT){

				if(this.nestingLevel != 2){
					parser.skipChildren();
				} else

				{
					handleStartField(parser.getCurrentName());

					parseValue(parser);

					handleEndField(parser.getCurrentName());
				}
			}
		}

		return this.nestingLevel;
	}

	/**
	 * Walks one object's members up to its END_OBJECT and sends each scalar, by token type, to an
	 * apply method. SneakyThrows lets the checked parse exceptions through although the signature
	 * declares none.
	 */
	@Override
	@SneakyThrows
	protected int parseValue(JsonParser parser) {

		for(JsonToken token = null; true; ){
			token = parser.nextToken();

			if(token == JsonToken.END_OBJECT){
				dumpToken(parser);

				break;
			} else

			if(token == null){
				throw new JsonParseException("Token may not be null", parser.getCurrentLocation());
			} else

			{
				dumpToken(parser);
			}

			if(token == JsonToken.VALUE_STRING){
				applyString(parser.getCurrentName(), parser.getText());
			} else

			if(token == JsonToken.VALUE_NUMBER_INT){
				applyNumber(parser.getCurrentName(), parser.getBigIntegerValue());
			} else

			if(token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_FALSE){
				applyFlag(parser.getCurrentName(), parser.getBooleanValue());
			} else

			if(token == JsonToken.START_ARRAY){

				// Arrays are followed only at level 1; anywhere else skipChildren passes over the
				// whole subtree.
				if(this.nestingLevel != 1){
					parser.skipChildren();
				} else

				{
					handleStartField(parser.getCurrentName());

					parseField(parser);

					handleEndField(parser.getCurrentName());
				}
			} else

			if(token == JsonToken.START_OBJECT){

				// Example: {"statusCode":"0","followMe":{"followMeItemList":[{"msisdn":"5"}]}}
				// goes from 0 to 1 here, from 1 to 2 at the array and from 2 to 3 for the element,
				// then back down as each structure closes, leaving one Attachment titled 5.
				if(this.nestingLevel == 0){
					handleStartField(parser.getCurrentName());

					parseValue(parser);

					handleEndField(parser.getCurrentName());
				} else

				{
					parser.skipChildren();
				}
			}
		}

		return this.nestingLevel;
	}
}
