/*
 * Reads only the top-level status fields of a JSON response into a PlaceholderHolder, whose value
 * is a new PlaceholderItem set during reset. parseValue walks the root members and skips every
 * nested array and object, so nestingLevel stays 0 and only level-0 keys are applied.
 */
package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.math.BigInteger;

import lombok.SneakyThrows;

public class StatusResponseParser2 extends AbstractParser {
	private PlaceholderHolder response;

	@Override
	protected void reset() {
		this.dumpEnabled = false;

		this.response = new PlaceholderHolder();

		this.nestingLevel = 0;

		// sessionID is never taken from the input, so it stays 0.
		this.response.setSessionId(0l);

		initDefault();
	}

	public PlaceholderHolder getResponse() {
		return this.response;
	}

	/**
	 * statusCode and statusMessage are stored with empty text turned into null; other keys are
	 * dropped.
	 */
	private void applyString(String key, String value) {
		if(StringUtil.isEmpty(value)){
			value = null;
		}

		if(this.nestingLevel == 0){

			if("statusCode".equalsIgnoreCase(key)){
				this.response.setStatusCode(value);
			} else

			if("statusMessage".equalsIgnoreCase(key)){
				this.response.setStatusMessage(value);
			} else

			if("sessionID".equalsIgnoreCase(key)){
				// Ignored
			} else

			{

			}
		} else

		{
		}
	}

	/**
	 * A numeric statusCode is stored through intValue, which keeps its low 32 bits.
	 */
	private void applyNumber(String key, BigInteger value) {
		if(this.nestingLevel == 0){

			if("statusCode".equalsIgnoreCase(key)){
				this.response.setStatusCode(value.intValue());
			} else

			if("sessionID".equalsIgnoreCase(key)){
				// Ignored
			} else

			{

			}
		} else

		{
		}
	}

	/**
	 * Gives the response an empty PlaceholderItem as its value, since no input field fills one.
	 */
	private void initDefault() {
		PlaceholderItem item = new PlaceholderItem();

		this.response.setValue(item);
	}

	/**
	 * Walks an array to its END_ARRAY, skipping each object element; a null token before the end
	 * is a parse error.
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

	/**
	 * SneakyThrows lets the checked parse exceptions through. Example:
	 * {"statusCode":200,"statusMessage":"","data":{"x":1}} sets the code to 200 and the message to
	 * null, and skips data.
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

			if(token == JsonToken.START_ARRAY || token == JsonToken.START_OBJECT){
				parser.skipChildren();
			}
		}

		return this.nestingLevel;
	}
}
