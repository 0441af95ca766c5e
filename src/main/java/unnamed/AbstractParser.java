package unnamed;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import lombok.SneakyThrows;

/**
 * Base of the JSON response parsers. A subclass keeps its state in nestingLevel (0 = root), creates
 * its response in reset() and reads one object up to its END_OBJECT in parseValue(), one array up
 * to its END_ARRAY in parseField().
 */
public abstract class AbstractParser {

	private static final JsonFactory factory = new JsonFactory();

	protected int nestingLevel = 0;
	protected boolean dumpEnabled = false;

	protected abstract void reset();

	protected abstract int parseValue(JsonParser parser);

	protected abstract int parseField(JsonParser parser) throws IOException;

	/**
	 * Parse errors leave undeclared with their own type, as JsonParseException.
	 */
	@SneakyThrows
	public void parse(String json) {
		reset();
		try (JsonParser parser = factory.createParser(json)) {
			if (parser.nextToken() != JsonToken.START_OBJECT)
				throw new JsonParseException(parser, "Expected START_OBJECT", parser.getCurrentLocation());
			dumpToken(parser);
			parseValue(parser);
		}
	}

	protected void dumpToken(JsonParser parser) {
		if (!dumpEnabled)
			return;
		try {
			Log2.d("AbstractParser", parser.getCurrentToken() + " " + parser.getCurrentName() + " " + parser.getText());
		} catch (IOException e) {
			Log2.d("AbstractParser", String.valueOf(parser.getCurrentToken()));
		}
	}
}
