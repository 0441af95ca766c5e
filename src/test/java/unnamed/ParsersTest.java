package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.core.JsonParseException;

/**
 * One small document per JSON path the operator stand-in serves, parsed into the holder that
 * ContentsService hands on, checked on the fields the screens read. Payload classes without
 * getters are read through their private fields.
 */
public class ParsersTest {

	private static final String OK = "\"statusCode\":0,\"statusMessage\":\"OK\",\"sessionID\":4711";

	private static String doc(String body) {
		return ("{" + OK + (body.isEmpty() ? "" : "," + body) + "}").replace('\'', '"');
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(target);
	}

	private static void assertStatus(GenericItem<?> item) {
		assertEquals(0, item.getStatusCode());
		assertEquals("OK", item.getStatusMessage());
		assertEquals(4711L, item.getSessionId());
	}

	@Test
	public void checkSession() {
		StatusResponseParser parser = new StatusResponseParser();
		parser.parse(doc(""));
		assertStatus(parser.getResponse());
		parser.parse("{\"statusCode\":\"16\",\"statusMessage\":\"SVC0001\",\"sessionID\":\"42\"}");
		assertEquals(16, parser.getResponse().getStatusCode());
		assertEquals("SVC0001", parser.getResponse().getStatusMessage());
		assertEquals(42L, parser.getResponse().getSessionId());
	}

	@Test
	public void validateLogin() {
		AppStoreResponseParser parser = new AppStoreResponseParser();
		parser.parse(doc("'msisdn':'+41790000001','applicationStoreURI':'market://app'"));
		KeyValueHolder result = parser.getResponse();
		assertStatus(result);
		assertEquals("market://app", result.getValue().getKey());
		assertEquals("+41790000001", result.getValue().getValue());
	}

	@Test
	public void validatePin() {
		StoreResponseParser parser = new StoreResponseParser();
		parser.parse(doc("'msisdn':'+41790000001','applicationStoreURI':'market://app'"));
		NamedKeyValueHolder result = parser.getResponse();
		assertStatus(result);
		assertEquals("market://app", result.getValue().getKey());
		assertEquals("+41790000001", result.getValue().getValue());
	}

	@Test
	public void requestPin() {
		StatusResponseParser2 parser = new StatusResponseParser2();
		parser.parse(doc(""));
		PlaceholderHolder result = parser.getResponse();
		assertEquals(0, result.getStatusCode());
		assertEquals(0L, result.getSessionId());
		assertNotNull(result.getValue());
	}

	@Test
	public void languages() {
		LanguageResponseParser parser = new LanguageResponseParser();
		parser.parse(doc("'requestID':7,'language':{'countryCode':'EN','dictionary':{'android.r2.on':'On'}}"));
		TimestampedWrapper result = parser.getResponse();
		assertEquals(0L, result.getSessionId());
		assertEquals(7L, result.getTimestamp());
		assertTrue(result.getValue().hasValidAttributes());
		assertEquals("EN", result.getValue().getAttributes().getToken());
		assertEquals("On", result.getValue().getAttributes().getExtras().get("android.r2.on"));
	}

	@Test
	public void absenceReasonKeepsEveryFieldOfEachItem() throws Exception {
		AbsenceReasonResponseParser parser = new AbsenceReasonResponseParser();
		parser.parse(doc("'absenceReason':{'updateID':'3','status':true,'visible':true,'absenceReasonStatusList':["
				+ "{'id':'1','reason':'meeting','status':false},{'id':'2','reason':'sick','status':true}]}"));
		AbsenceItem result = parser.getResponse();
		assertStatus(result);
		AbsenceSchedule schedule = field(result.getValue(), "schedule");
		assertTrue(schedule.getActive());
		List<AbsenceDetail> entries = schedule.getEntries();
		assertEquals(2, entries.size());
		assertEquals("1", field(entries.get(0), "type"));
		assertEquals("meeting", entries.get(0).getNote());
		assertFalse(entries.get(0).getApproved());
		assertEquals("2", field(entries.get(1), "type"));
		assertEquals("sick", entries.get(1).getNote());
		assertTrue(entries.get(1).getApproved());
	}

	@Test
	public void callerIdKeepsEveryFieldOfEachItem() throws Exception {
		CallerIdResponseParser parser = new CallerIdResponseParser();
		parser.parse(doc("'callerId':{'callerIdItemList':["
				+ "{'msisdn':'+4101','callerSelected':'+4102','anonymous':false,'status':true,'visible':true,'callersList':["
				+ "{'msisdn':'+4101','shortCode':'101','type':'mobile'},{'msisdn':'+4102','shortCode':'102','type':'lync'}]},"
				+ "{'msisdn':'+4102','callerSelected':'+4101','anonymous':true,'status':true,'visible':true,'callersList':["
				+ "{'msisdn':'+4101','shortCode':'101','type':'mobile'}]}]}"));
		SectionHolder result = parser.getResponse();
		assertStatus(result);
		List<ProfileInfo> items = field(result.getValue(), "items");
		assertEquals(2, items.size());
		assertEquals("+4101", items.get(0).getTitle());
		assertEquals("+4102", items.get(0).getSubtitle());
		assertFalse(items.get(0).isActive());
		assertEquals(2, items.get(0).getEntries().size());
		CallerIdEntry lync = items.get(0).getEntries().get(1);
		assertEquals("+4102", lync.getValue());
		assertEquals("102", lync.getDescription());
		assertEquals("lync", lync.getType());
		assertEquals("+4102", items.get(1).getTitle());
		assertEquals("+4101", items.get(1).getSubtitle());
		assertTrue(items.get(1).isActive());
		assertEquals(1, items.get(1).getEntries().size());
	}

	@Test
	public void callForwardKeepsEveryFieldOfEachItem() throws Exception {
		String kinds = "'cfb':{'destination':'+4109','id':'cfb','type':'cfb','status':true},"
				+ "'cfna':{'destination':'+4108','id':'cfna','type':'cfna','status':false,'timeout':20},"
				+ "'cfnr':{'destination':'+4107','id':'cfnr','type':'cfnr','status':true},"
				+ "'cfu':{'destination':'+4106','id':'cfu','type':'cfu','status':false}";
		CallForwardResponseParser parser = new CallForwardResponseParser();
		parser.parse(doc("'callForward':{'callForwardItemList':[{'msisdn':'+4101','status':true,'visible':true," + kinds
				+ "},{'msisdn':'+4102','status':false,'visible':true," + kinds + "}]}"));
		ContactDetailsListWrapper result = parser.getResponse();
		assertStatus(result);
		List<ContactDetails> items = field(result.getValue(), "details");
		assertEquals(2, items.size());
		for (ContactDetails item : items) {
			assertEquals("+4109", item.getPhone().getNumber());
			assertTrue(item.getPhone().isPrimary());
			assertEquals("+4108", item.getAccount().getName());
			assertFalse(item.getAccount().isEnabled());
			assertEquals(20L, (long) field(item.getAccount(), "id"));
			assertEquals("+4107", item.getEmail().getAddress());
			assertTrue(item.getEmail().isPrimary());
			assertEquals("+4106", item.getAddress().getValue());
			assertFalse(item.getAddress().isPrimary());
		}
		assertEquals("+4101", items.get(0).getDisplayName());
		assertTrue((boolean) field(items.get(0), "primary"));
		assertEquals("+4102", items.get(1).getDisplayName());
		assertFalse((boolean) field(items.get(1), "primary"));
	}

	@Test
	public void callWaiting() throws Exception {
		CallWaitingParser parser = new CallWaitingParser();
		parser.parse(doc("'callWaiting':{'callWaitingItemList':[{'msisdn':'+4101','status':true,'visible':true,"
				+ "'onNet':true,'offNet':true},{'msisdn':'+4102','status':false,'visible':true}]}"));
		PreferenceStateListWrapper result = parser.getResponse();
		assertStatus(result);
		List<PreferenceState> states = field(result.getValue(), "states");
		assertEquals(2, states.size());
		assertEquals("+4101", states.get(0).getLabel());
		assertTrue(states.get(0).isArchived());
		assertFalse(states.get(1).isArchived());
	}

	@Test
	public void doNotDisturb() throws Exception {
		DoNotDisturbParser parser = new DoNotDisturbParser();
		parser.parse(doc("'doNotDisturb':{'doNotDisturbItemList':[{'msisdn':'+4101','action':'offnet','updateID':'3',"
				+ "'time':30,'status':true,'visible':true,'onNet':false,'offNet':true}]}"));
		RecordListHolder result = parser.getResponse();
		assertStatus(result);
		List<TimedRecord> records = field(result.getValue(), "records");
		assertEquals(1, records.size());
		TimedRecord dnd = records.get(0);
		assertEquals("+4101", dnd.getTitle());
		assertTrue(dnd.isEnabled());
		assertEquals(30L, dnd.getProgress());
		assertFalse(dnd.isHidden());
		assertTrue(dnd.isPinned());
	}

	@Test
	public void extensionInfo() {
		ExtensionsParser parser = new ExtensionsParser();
		parser.parse(doc("'extensions':[{'msisdn':'+4101','shortCode':'101','type':'mobile','mafItem':"
				+ "{'messageDestination':'123','msisdn':'+4101','statusMessage':'maf0002','status':true,'visible':true}},"
				+ "{'msisdn':'+4102','shortCode':'102','type':'fix'}]"));
		ContentListHolder result = parser.getResponse();
		assertStatus(result);
		List<ContentItem> items = result.getValue().getItems();
		assertEquals(2, items.size());
		assertEquals("+4101", items.get(0).getName());
		assertEquals("101", items.get(0).getDescription());
		assertEquals("mobile", items.get(0).getPath());
		assertEquals("maf0002", items.get(0).getSource().getId());
		assertEquals("123", items.get(0).getSource().getNumber());
		assertEquals("fix", items.get(1).getPath());
	}

	@Test
	public void features() {
		FeatureResponseParser parser = new FeatureResponseParser();
		parser.parse(doc("'features':["
				+ "{'name':'extensionInfo','feature':{'msisdn':'+4101','shortCode':'101','type':'mobile',"
				+ "'mafItem':{'messageDestination':'123','statusMessage':'maf0001'}}},"
				+ "{'name':'callWaiting','feature':{'msisdn':'+4101','status':true,'visible':true}},"
				+ "{'name':'followMe','feature':{'msisdn':'+4101','destination':'+4105','status':true,'visible':true}},"
				+ "{'name':'RBWF','feature':{'msisdn':'+4101','status':true,'visible':true}},"
				+ "{'name':'DND','feature':{'msisdn':'+4101','time':15,'status':true,'visible':true}},"
				+ "{'name':'callerID','feature':{'msisdn':'+4101','callerSelected':'+4101','anonymous':false,"
				+ "'callersList':[{'msisdn':'+4101','shortCode':'101','type':'mobile'}]}},"
				+ "{'name':'callForward','feature':{'msisdn':'+4101','status':true,'visible':true,"
				+ "'cfu':{'destination':'+4106','id':'cfu','type':'cfu','status':true}}},"
				+ "{'name':'absenceReason','feature':{'updateID':'3','status':true,'visible':true,"
				+ "'absenceReasonStatusList':[{'id':'1','reason':'sick','status':true}]}},"
				+ "{'name':'ringingControl','feature':{'ringingMode':'parallel','status':true,'visible':true,"
				+ "'ringingOrder':[{'msisdn':'+4101','order':1,'type':'mobile'}],"
				+ "'ringingTriggers':[{'msisdn':'+4102','order':2,'type':'fix'}]}}]"));
		ProjectDataHolder result = parser.getResponse();
		assertStatus(result);
		ProjectData data = result.getValue();
		assertEquals("+4101", data.getContents().get(0).getName());
		assertEquals("123", data.getContents().get(0).getSource().getNumber());
		assertEquals("+4101", data.getSections().get(0).getLabel());
		assertTrue(data.getSections().get(0).isArchived());
		assertEquals("+4105", data.getAttachments().get(0).getMimeType());
		assertTrue(data.getAttachments().get(0).isCached());
		assertTrue(data.getTags().get(0).isActive());
		assertEquals(15L, data.getRecords().get(0).getProgress());
		assertEquals("+4101", data.getEntries().get(0).getSubtitle());
		assertEquals("101", data.getEntries().get(0).getEntries().get(0).getDescription());
		assertEquals("+4106", data.getGroups().get(0).getAddress().getValue());
		assertEquals("sick", data.getHeaders().get(0).getEntries().get(0).getNote());
		Document ringing = data.getLinks().get(0);
		assertEquals("parallel", ringing.getTitle());
		assertEquals(1, ringing.getItems().get(0).getQuantity());
		assertEquals("+4102", ringing.getTags().get(0).getName());
	}

	@Test
	public void followMe() throws Exception {
		FollowMeResponseParser parser = new FollowMeResponseParser();
		parser.parse(doc("'followMe':{'followMeItemList':[{'msisdn':'+4101','destination':'+4105','status':true,'visible':true}]}"));
		EntryListWrapper result = parser.getResponse();
		assertStatus(result);
		List<Attachment> entries = field(result.getValue(), "entries");
		assertEquals("+4101", entries.get(0).getTitle());
		assertEquals("+4105", entries.get(0).getMimeType());
		assertTrue(entries.get(0).isCached());
	}

	@Test
	public void groups() {
		GroupsResponseParser parser = new GroupsResponseParser();
		parser.parse(doc("'groups':{'groupsItemList':[{'msisdn':'+4101','lines':['+4101'],'groups':[{'id':'g1','name':'Sales',"
				+ "'groupNotification':'n','callerPrefix':'S','type':'huntgroup','active':true},"
				+ "{'id':'g2','name':'Support','active':false}]}]}"));
		SectionListWrapper result = parser.getResponse();
		assertStatus(result);
		Section section = result.getValue().getSections().get(0);
		assertEquals("+4101", section.getTitle());
		assertEquals(2, section.getItems().size());
		assertEquals("g1", section.getItems().get(0).getName());
		assertEquals("Sales", section.getItems().get(0).getCode());
		assertTrue(section.getItems().get(0).isRequired());
		assertFalse(section.getItems().get(1).isRequired());
	}

	@Test
	public void managerSecretary() {
		ManagerSecretaryResponseParser parser = new ManagerSecretaryResponseParser();
		parser.parse(doc("'managerSecretary':{'managerSecretaryItemList':["
				+ "{'id':'1','msisdn':'+4101','shortCode':'101','type':'manager','status':true,'visible':true,'groups':["
				+ "{'id':'m1','managerCode':'1234','managerName':'Boss','managerExtension':'101','secretaryId':'s1',"
				+ "'secretaryExtension':'102','privacyModeFlag':true,'screeningModeFlag':false,'secretaryStatus':true}]},"
				+ "{'id':'2','msisdn':'+4102','shortCode':'102','type':'secretary','status':true,'visible':true}]}"));
		StaffWrapper result = parser.getResponse();
		assertStatus(result);
		assertEquals("+4101", result.getValue().getManagers().get(0).getName());
		assertEquals("manager", result.getValue().getManagers().get(0).getPhone());
		assertEquals("+4102", result.getValue().getSecretaries().get(0).getName());
	}

	@Test
	public void rbwf() throws Exception {
		RbwfParser parser = new RbwfParser();
		parser.parse(doc("'rbwf':{'RBWFItemList':[{'msisdn':'+4101','status':true,'visible':true},"
				+ "{'msisdn':'+4102','status':false,'visible':true}]}"));
		OptionListWrapper result = parser.getResponse();
		assertStatus(result);
		List<Option> options = field(result.getValue(), "options");
		assertEquals(2, options.size());
		assertEquals("+4101", options.get(0).getLabel());
		assertTrue(options.get(0).isActive());
		assertFalse(options.get(1).isActive());
	}

	@Test
	public void ringingControl() throws Exception {
		RingingParser parser = new RingingParser();
		parser.parse(doc("'ringingControl':{'ringingMode':'sequential','updateID':'3','status':true,'visible':true,"
				+ "'ringingOrder':[{'msisdn':'+4101','order':1,'type':'mobile'},{'msisdn':'+4102','order':2,'type':'fix'}],"
				+ "'ringingTriggers':[{'msisdn':'+4101','order':1,'type':'mobile'}]}"));
		ListItemWrapper result = parser.getResponse();
		assertStatus(result);
		Document ringing = field(result.getValue(), "item");
		assertEquals("sequential", ringing.getTitle());
		assertTrue(ringing.isPublished());
		assertEquals(2, ringing.getItems().size());
		assertEquals("+4102", ringing.getItems().get(1).getName());
		assertEquals(2, ringing.getItems().get(1).getQuantity());
		assertEquals(1, ringing.getTags().size());
	}

	@Test
	public void setReply() throws Exception {
		MafsParser parser = new MafsParser();
		parser.parse(doc("'mafs':[{'messageDestination':'+4105','msisdn':'+4101','statusMessage':'maf0001'}]"));
		ItemListWrapper result = parser.getResponse();
		assertStatus(result);
		List<MafFeature> items = field(result.getValue(), "items");
		assertEquals("maf0001", items.get(0).getId());
		assertEquals("+4105", items.get(0).getNumber());
	}

	@Test
	public void documentWithoutClosingBraceFails() {
		assertThrows(JsonParseException.class, () -> new CallForwardResponseParser()
				.parse(doc("'callForward':{'callForwardItemList':[]}").replaceAll("}$", "")));
	}

	@Test
	public void documentThatIsNoObjectFails() {
		assertThrows(JsonParseException.class, () -> new StatusResponseParser().parse("[]"));
		assertThrows(JsonParseException.class, () -> new StatusResponseParser().parse(""));
	}
}
