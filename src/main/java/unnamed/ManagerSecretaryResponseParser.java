/*
 * Streams a JSON response into a StaffWrapper. Top-level status fields go on the wrapper, each
 * object of managerSecretary.managerSecretaryItemList becomes a Person, and each object in that
 * person's groups array becomes a ContactDetails2 added to the person's contacts. parseValue walks
 * object members and parseField walks array elements, and the two recurse into each other.
 * handleStartField and handleEndField bracket each descent and move the shared nestingLevel
 * through 0 (root), 1 (managerSecretary), 2 (item list), 3 (person), 4 (groups) and 5 (one group).
 * Scalar keys are routed by level, so the same key, such as id, fills different fields at levels 3
 * and 5.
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

public class ManagerSecretaryResponseParser extends AbstractParser {

	private StaffWrapper response;
	/**
	 * List open at level 4, handed to the current Person when its groups array closes.
	 */
	private List<ContactDetails2> groups;
	/**
	 * The ContactDetails2 being filled at level 5; null between groups.
	 */
	private ContactDetails2 manager;
	/**
	 * Persons collected at level 2, stored in the Staff when the item list closes.
	 */
	private List<Person> secretaries;
	/**
	 * Person being filled at level 3.
	 */
	private Person secretary;

	@Override
	protected void reset() {
		this.dumpEnabled = false;

		this.response = new StaffWrapper();

		this.manager = null;
		this.secretaries = null;
		this.manager = null;
		this.secretaries = null;

		this.nestingLevel = 0;
	}

	public StaffWrapper getResponse() {
		return this.response;
	}

	/**
	 * Empty text becomes null. At level 3, id, msisdn, shortCode and type fill the person's id,
	 * name, email and phone. At level 5, id, managerCode, managerName, managerExtension,
	 * secretaryId and secretaryExtension fill title, street, city, zip, country and region.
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
				this.response.setSessionId(value);
			} else

			{

			}
		} else

		if(this.nestingLevel == 3){

			if("id".equalsIgnoreCase(key)){
				this.secretary.setId(value);
			} else

			if("msisdn".equalsIgnoreCase(key)){
				this.secretary.setName(value);
			} else

			if("shortCode".equalsIgnoreCase(key)){
				this.secretary.setEmail(value);
			} else

			if("type".equalsIgnoreCase(key)){
				this.secretary.setPhone(value);
			} else

			{

			}
		} else

		if(this.nestingLevel == 5){

			if("id".equalsIgnoreCase(key)){
				this.manager.setTitle(value);
			} else

			if("managerCode".equalsIgnoreCase(key)){
				this.manager.setStreet(value);
			} else

			if("managerName".equalsIgnoreCase(key)){
				this.manager.setCity(value);
			} else

			if("managerExtension".equalsIgnoreCase(key)){
				this.manager.setZip(value);
			} else

			if("secretaryId".equalsIgnoreCase(key)){
				this.manager.setCountry(value);
			} else

			if("secretaryExtension".equalsIgnoreCase(key)){
				this.manager.setRegion(value);
			} else

			{

			}
		} else

		{
		}
	}

	/**
	 * Only the integer forms of statusCode and sessionID are read, at level 0; integers inside
	 * persons or groups are dropped.
	 */
	private void applyNumber(String key, BigInteger value) {
		if(this.nestingLevel == 0){

			if("statusCode".equalsIgnoreCase(key)){
				this.response.setStatusCode(value.intValue());
			} else

			if("sessionID".equalsIgnoreCase(key)){
				this.response.setSessionId(value.longValue());
			} else

			{

			}
		} else

		{
		}
	}

	/**
	 * status and visible set a person's active and verified. privacyModeFlag, screeningModeFlag
	 * and secretaryStatus set a group's primary, enabled and verified.
	 */
	private void applyFlag(String key, boolean value) {
		if(this.nestingLevel == 3){

			if("status".equalsIgnoreCase(key)){
				this.secretary.setActive(value);
			} else

			if("visible".equalsIgnoreCase(key)){
				this.secretary.setVerified(value);
			} else

			{

			}
		} else

		if(this.nestingLevel == 5){

			if("privacyModeFlag".equalsIgnoreCase(key)){
				this.manager.setPrimary(value);
			} else

			if("screeningModeFlag".equalsIgnoreCase(key)){
				this.manager.setEnabled(value);
			} else

			if("secretaryStatus".equalsIgnoreCase(key)){
				this.manager.setVerified(value);
			} else

			{

			}
		} else

		{
		}
	}

	/**
	 * Levels 0, 1 and 3 move only on the expected name; levels 2 and 4 open a new object for every
	 * element.
	 */
	private void handleStartField(String key){
		if(this.nestingLevel == 0){

			if("managerSecretary".equalsIgnoreCase(key)){
				this.nestingLevel = 1;
			}
		} else

		if(this.nestingLevel == 1){

			if("managerSecretaryItemList".equalsIgnoreCase(key)){
				this.nestingLevel = 2;

				this.secretaries = new ArrayList<Person>();
			}
		} else

		if(this.nestingLevel == 2){
			// Every object inside the item list starts a new entry
			this.nestingLevel = 3;

			this.secretary = new Person();
		} else

		if(this.nestingLevel == 3){

			if("groups".equalsIgnoreCase(key)){
				this.nestingLevel = 4;

				this.groups = new ArrayList<ContactDetails2>();
			}
		} else

		if(this.nestingLevel == 4){
			// Every object inside an entry's groups starts a new group
			this.nestingLevel = 5;

			this.manager = new ContactDetails2();
		} else

		{
		}
	}

	/**
	 * Mirrors handleStartField in reverse. A closed group joins groups, a closed groups array
	 * becomes the person's contacts, and a closed person joins the list. A closed item list is
	 * stored as the members of the wrapper's Staff, which is created if absent.
	 */
	private void handleEndField(String key){
		if(this.nestingLevel == 1){

			if("managerSecretary".equalsIgnoreCase(key)){
				this.nestingLevel = 0;
			}
		} else

		if(this.nestingLevel == 2){

			if("managerSecretaryItemList".equalsIgnoreCase(key)){
				this.nestingLevel = 1;

				Staff staff = this.response.getValue();

				if(staff == null){
					staff = new Staff();
				}

				staff.setMembers(this.secretaries);

				this.response.setValue(staff);

				this.secretaries = null;
			}
		} else

		if(this.nestingLevel == 3){
			this.nestingLevel = 2;

			if(this.secretary != null){
				this.secretaries.add(this.secretary);

				this.secretary = null;
			}
		} else

		if(this.nestingLevel == 4){

			if("groups".equalsIgnoreCase(key)){
				this.nestingLevel = 3;

				this.secretary.setContacts(this.groups);

				this.groups = null;
			}
		} else

		if(this.nestingLevel == 5){
			this.nestingLevel = 4;

			if(this.manager != null){
				this.groups.add(this.manager);

				this.manager = null;
			}
		} else

		{
		}
	}

	/**
	 * Element objects are read only at levels 2 and 4, the two arrays that handleStartField opens;
	 * elsewhere they are skipped whole.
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

				if(this.nestingLevel != 2 && this.nestingLevel != 4){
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
	 * Reads one object's members until END_OBJECT. Example:
	 * {"managerSecretary":{"managerSecretaryItemList":[{"id":"1","groups":[{"managerName":"n","secretaryStatus":false}]}]}}
	 * yields one Person with id 1 and one contact whose city is n and whose verified flag is
	 * false.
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
				// Input that ends before END_OBJECT is a parse error.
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

				// Only the item list at level 1 and "groups" at level 3 are descended. An array
				// under any other name is skipped whole.
				if((this.nestingLevel == 1 && "managerSecretaryItemList".equalsIgnoreCase(parser.getCurrentName()))
						|| (this.nestingLevel == 3 && "groups".equalsIgnoreCase(parser.getCurrentName()))){
					handleStartField(parser.getCurrentName());

					parseField(parser);

					handleEndField(parser.getCurrentName());
				} else

				{
					parser.skipChildren();
				}
			} else

			if(token == JsonToken.START_OBJECT){

				// Nested objects are followed only at level 0, so at levels 3 and 5 any object
				// value is skipped whole.
				if(this.nestingLevel != 0){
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
}
