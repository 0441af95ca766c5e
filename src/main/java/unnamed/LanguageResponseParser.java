/*
 * Streams a JSON response into a TimestampedWrapper that holds one Attributes2 built from the
 * language object and its dictionary. parseValue walks object members and recurses into nested
 * objects at levels 0 and 1. handleStartField and handleEndField bracket each descent and move
 * nestingLevel between 0 (root), 1 (language) and 2 (dictionary). Arrays, booleans and
 * floating-point values are never stored.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

public class LanguageResponseParser extends AbstractParser {

	private TimestampedWrapper response;
	/**
	 * Open while inside language; null before and after.
	 */
	private Attributes2 language;
	/**
	 * Open while inside dictionary; null otherwise.
	 */
	private Map<String, String> dictionary;

	@Override
	protected void reset() {
		this.dumpEnabled = false;

		this.response = new TimestampedWrapper();

		this.language = null;
		this.dictionary = null;

		this.nestingLevel = 0;

		// sessionID is not taken from the input, so every response carries 0 here.
		this.response.setSessionId(0l);
	}

	public TimestampedWrapper getResponse() {
		return this.response;
	}

	/**
	 * Status fields and countryCode use the normalized value, with empty text turned into null.
	 * Example: {"language":{"countryCode":"","dictionary":{"a":"","b":"x"}}} gives a null token
	 * and extras {a="", b="x"}.
	 */
	private void applyString(String key, String value) {
		String normalizedValue = value;

		if(StringUtil.isEmpty(value)){
			normalizedValue = null;
		}

		if(this.nestingLevel == 0){

			if("statusCode".equalsIgnoreCase(key)){
				this.response.setStatusCode(normalizedValue);
			} else

			if("statusMessage".equalsIgnoreCase(key)){
				this.response.setStatusMessage(normalizedValue);
			} else

			if("sessionID".equalsIgnoreCase(key)){

			} else

			{

			}
		} else

		if(this.nestingLevel == 1){

			if("countryCode".equalsIgnoreCase(key)){
				this.language.setToken(normalizedValue);
			} else

			{

			}
		} else

		if(this.nestingLevel == 2){
			// Dictionary entries keep the value as received
			this.dictionary.put(key, value);
		} else

		{
		}
	}

	/**
	 * requestID at the top level is stored as the timestamp through longValue, which keeps its low
	 * 64 bits. Numbers at deeper levels, including inside dictionary, are dropped.
	 */
	private void applyNumber(String key, BigInteger value) {
		if(this.nestingLevel == 0){

			if("statusCode".equalsIgnoreCase(key)){
				this.response.setStatusCode(value.intValue());
			} else

			if("sessionID".equalsIgnoreCase(key)){

			} else

			if("requestID".equalsIgnoreCase(key)){
				this.response.setTimestamp(value.longValue());
			} else

			{

			}
		} else

		{
		}
	}

	/**
	 * Opening language creates the Attributes2 and opening dictionary creates the map; an object
	 * under any other name leaves the level unchanged.
	 */
	private void handleStartField(String key){
		if(this.nestingLevel == 0){

			if("language".equalsIgnoreCase(key)){
				this.nestingLevel = 1;

				this.language = new Attributes2();
			}
		} else

		if(this.nestingLevel == 1){

			if("dictionary".equalsIgnoreCase(key)){
				this.nestingLevel = 2;

				// In this map, a later duplicate key overwrites the earlier value.
				this.dictionary = new HashMap<String, String>();
			}
		} else

		{
		}
	}

	/**
	 * Closing dictionary attaches the map to the language. Closing language places it in the
	 * wrapper's AttributesHolder, creating one if the wrapper has none.
	 */
	private void handleEndField(String key){
		if(this.nestingLevel == 1){

			if("language".equalsIgnoreCase(key)){
				this.nestingLevel = 0;

				AttributesHolder attributesHolder = this.response.getValue();

				if(attributesHolder == null){
					attributesHolder = new AttributesHolder();
				}

				attributesHolder.setAttributes(this.language);

				this.response.setValue(attributesHolder);

				this.language = null;
			}
		} else

		if(this.nestingLevel == 2){

			if("dictionary".equalsIgnoreCase(key)){
				this.nestingLevel = 1;

				this.language.setExtras(this.dictionary);

				this.dictionary = null;
			}
		} else

		{
		}
	}

	/**
	 * Every element object is skipped; parseValue skips all arrays as well, so no array content is
	 * read.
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
				throw new JsonParseException("Token may not be null", parser.getCurrentLocation());
			} else

			{
				dumpToken(parser);
			}

			if(token == JsonToken.START_OBJECT){
				parser.skipChildren();
			}
		}

		return this.nestingLevel;
	}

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

			if(token == JsonToken.START_ARRAY){
				parser.skipChildren();
			} else

			if(token == JsonToken.START_OBJECT){

				// Objects are descended at levels 0 and 1 only; an object inside dictionary is
				// skipped, so the map holds only string entries.
				switch(this.nestingLevel){
					case 0:
					case 1:
						handleStartField(parser.getCurrentName());

						parseValue(parser);

						handleEndField(parser.getCurrentName());
						break;
					default:
						parser.skipChildren();
						break;
				}
			}
		}

		return this.nestingLevel;
	}
}
