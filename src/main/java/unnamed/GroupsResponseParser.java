/*
 * Streams a JSON response from Jackson tokens into a SectionListWrapper. Top-level status fields
 * go on the wrapper, each object of groups.groupsItemList becomes a Section, and each object in
 * that member's own groups array becomes a SectionItem attached to it. parseValue handles object
 * members and parseField handles array elements, and the two recurse into each other.
 * handleStartField and handleEndField bracket every descent and move the shared nestingLevel
 * through 0 (root), 1 (groups), 2 (item list), 3 (member), 4 (member groups) and 5 (one group).
 * Scalars are routed by that level, so a key such as name only takes effect at the level listed
 * for it.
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

public class GroupsResponseParser extends AbstractParser {

	private SectionListWrapper response;
	/**
	 * members and groups are the lists open at levels 2 and 4, and member and group are the
	 * objects open at levels 3 and 5; each is null outside its level.
	 */
	private List<Section> members;
	private Section member;
	private List<SectionItem> groups;
	private SectionItem group;

	@Override
	protected void reset() {
		this.dumpEnabled = false;

		this.response = new SectionListWrapper();

		this.members = null;
		this.member = null;
		this.groups = null;
		this.group = null;

		this.nestingLevel = 0;
	}

	public SectionListWrapper getResponse() {
		return this.response;
	}

	/**
	 * Empty text becomes null. At level 3 only msisdn is read, as the member's title; at level 5,
	 * id, groupNotification, callerPrefix, name and type fill the group's name, description,
	 * category, code and note.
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

			if("msisdn".equalsIgnoreCase(key)){
				this.member.setTitle(value);
			} else

			{

			}
		} else

		if(this.nestingLevel == 5){

			if("id".equalsIgnoreCase(key)){
				this.group.setName(value);
			} else

			if("groupNotification".equalsIgnoreCase(key)){
				this.group.setDescription(value);
			} else

			if("callerPrefix".equalsIgnoreCase(key)){
				this.group.setCategory(value);
			} else

			if("name".equalsIgnoreCase(key)){
				this.group.setCode(value);
			} else

			if("type".equalsIgnoreCase(key)){
				this.group.setNote(value);
			} else

			{

			}
		} else

		{
		}
	}

	/**
	 * Integer status fields apply only at level 0. statusCode keeps the low 32 bits of the number
	 * and sessionID the low 64.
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
	 * Only active, inside a group, is read; it sets required.
	 */
	private void applyFlag(String key, boolean value) {
		if(this.nestingLevel == 5){

			if("active".equalsIgnoreCase(key)){
				this.group.setRequired(value);
			} else

			{

			}
		} else

		{
		}
	}

	/**
	 * The key "groups" is checked at both level 0 and level 3: at 0 it names the outer object, and
	 * at 3 a member's array. At levels 2 and 4, every element object opens a new Section or
	 * SectionItem whatever its key.
	 */
	private void handleStartField(String key){
		if(this.nestingLevel == 0){

			if("groups".equalsIgnoreCase(key)){
				this.nestingLevel = 1;
			}
		} else

		if(this.nestingLevel == 1){

			if("groupsItemList".equalsIgnoreCase(key)){
				this.nestingLevel = 2;

				this.members = new ArrayList<Section>();
			}
		} else

		if(this.nestingLevel == 2){
			// Every object inside the item list starts a new member
			this.nestingLevel = 3;

			this.member = new Section();
		} else

		if(this.nestingLevel == 3){

			if("groups".equalsIgnoreCase(key)){
				this.nestingLevel = 4;

				this.groups = new ArrayList<SectionItem>();
			}
		} else

		if(this.nestingLevel == 4){
			// Every object inside a member's groups starts a new group
			this.nestingLevel = 5;

			this.group = new SectionItem();
		} else

		{
		}
	}

	/**
	 * Each closing step mirrors an opening one. A closed group joins the member's list, and a
	 * closed groups array is handed to the member. A closed member joins members, and closing
	 * groupsItemList stores members in the wrapper's SectionList, creating one if none exists.
	 */
	private void handleEndField(String key){
		if(this.nestingLevel == 1){

			if("groups".equalsIgnoreCase(key)){
				this.nestingLevel = 0;
			}
		} else

		if(this.nestingLevel == 2){

			if("groupsItemList".equalsIgnoreCase(key)){
				this.nestingLevel = 1;

				SectionList sectionList = this.response.getValue();

				if(sectionList == null){
					sectionList = new SectionList();
				}

				sectionList.setSections(this.members);

				this.response.setValue(sectionList);

				this.members = null;
			}
		} else

		if(this.nestingLevel == 3){
			this.nestingLevel = 2;

			if(this.member != null){
				this.members.add(this.member);

				this.member = null;
			}
		} else

		if(this.nestingLevel == 4){

			if("groups".equalsIgnoreCase(key)){
				this.nestingLevel = 3;

				this.member.setItems(this.groups);

				this.groups = null;
			}
		} else

		if(this.nestingLevel == 5){
			this.nestingLevel = 4;

			if(this.group != null){
				this.groups.add(this.group);

				this.group = null;
			}
		} else

		{
		}
	}

	/**
	 * Element objects become members at level 2 and groups at level 4. Element objects in any
	 * other array are skipped whole, and scalars are ignored.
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
				// Running out of tokens before END_ARRAY is reported as a parse error at the
				// current location.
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
	 * Handles one object's members until its END_OBJECT, routing scalars by token type.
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

				// Only the item list at level 1 and "groups" at level 3 are descended. An array
				// under any other name is skipped whole.
				if(this.nestingLevel == 1 || (this.nestingLevel == 3 && "groups".equalsIgnoreCase(parser.getCurrentName()))){
					// Example: a member {"msisdn":"7","groups":[{"id":"a","active":true}]} yields
					// a Section titled 7 whose items hold one SectionItem named a with required
					// set to true.
					handleStartField(parser.getCurrentName());

					parseField(parser);

					handleEndField(parser.getCurrentName());
				} else

				{
					parser.skipChildren();
				}
			} else

			if(token == JsonToken.START_OBJECT){

				// Objects are descended only at level 0; a nested object inside a member or group
				// is skipped, so their data must be flat scalars or the groups array.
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
