/*
 * Bundles ten lists (headers, groups, sections, entries, contents, records, attachments, icons,
 * tags, links) into one parcelable value. Each list is written with writeTypedList and read with
 * readTypedList against its element type's CREATOR, into the empty lists made by the field
 * initializers. Getters hand out the live lists, and setters replace the stored reference without
 * copying, so changes callers make show up in the next writeToParcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProjectData extends ParcelableValue {

	/**
	 * Field order here differs from parcel order; the parcel methods, not this declaration order,
	 * define the layout.
	 */
	private List<AbsenceSchedule> headers = new ArrayList<AbsenceSchedule>();

	private List<ContactDetails> groups = new ArrayList<ContactDetails>();

	private List<PreferenceState> sections = new ArrayList<PreferenceState>();

	private List<ProfileInfo> entries = new ArrayList<ProfileInfo>();

	private List<ContentItem> contents = new ArrayList<ContentItem>();

	private List<TimedRecord> records = new ArrayList<TimedRecord>();

	private List<Attachment> attachments = new ArrayList<Attachment>();

	private List<MafFeature> icons = new ArrayList<MafFeature>();

	private List<Option> tags = new ArrayList<Option>();

	private List<Document> links = new ArrayList<Document>();

	protected ProjectData(Parcel source) {
		this();
		this.readFromParcel(source);
	}

	public ProjectData() {
	}

	/**
	 * The layout is headers, entries, groups, sections, contents, records, attachments, icons,
	 * tags, links. A typed list holds only a count and element data, with no field tag or class
	 * name, so readFromParcel must repeat this exact order. Swapping two lines would hand one
	 * list's bytes to another type's creator.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.headers);
		dest.writeTypedList(this.entries);
		dest.writeTypedList(this.groups);
		dest.writeTypedList(this.sections);
		dest.writeTypedList(this.contents);
		dest.writeTypedList(this.records);
		dest.writeTypedList(this.attachments);
		dest.writeTypedList(this.icons);
		dest.writeTypedList(this.tags);
		dest.writeTypedList(this.links);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		// Mirrors writeToParcel line by line; each creator must match the element type written at
		// that position.
		source.readTypedList(this.headers, AbsenceSchedule.CREATOR);
		source.readTypedList(this.entries, ProfileInfo.CREATOR);
		source.readTypedList(this.groups, ContactDetails.CREATOR);
		source.readTypedList(this.sections, PreferenceState.CREATOR);
		source.readTypedList(this.contents, ContentItem.CREATOR);
		source.readTypedList(this.records, TimedRecord.CREATOR);
		source.readTypedList(this.attachments, Attachment.CREATOR);
		source.readTypedList(this.icons, MafFeature.CREATOR);
		source.readTypedList(this.tags, Option.CREATOR);
		source.readTypedList(this.links, Document.CREATOR);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ContactDetails> getGroups() {
		return this.groups;
	}

	/**
	 * Stores the passed list itself, so later changes the caller makes to it are parceled too.
	 */
	public void setGroups(List<ContactDetails> groups) {
		this.groups = groups;
	}

	public List<PreferenceState> getSections() {
		return this.sections;
	}

	public void setSections(List<PreferenceState> sections) {
		this.sections = sections;
	}

	public List<ProfileInfo> getEntries() {
		return this.entries;
	}

	public void setEntries(List<ProfileInfo> entries) {
		this.entries = entries;
	}

	public List<ContentItem> getContents() {
		return this.contents;
	}

	public void setContents(List<ContentItem> contents) {
		this.contents = contents;
	}

	public List<TimedRecord> getRecords() {
		return this.records;
	}

	public void setRecords(List<TimedRecord> records) {
		this.records = records;
	}

	public List<Attachment> getAttachments() {
		return this.attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public List<Option> getTags() {
		return this.tags;
	}

	public void setIcons(List<MafFeature> icons) {
		this.icons = icons;
	}

	public List<Document> getLinks() {
		return this.links;
	}

	public List<AbsenceSchedule> getHeaders() {
		return this.headers;
	}

	public void setHeaders(List<AbsenceSchedule> scheduleItems) {
		this.headers = scheduleItems;
	}

	public void setTags(List<Option> options) {
		this.tags = options;
	}

	public void setLinks(List<Document> links) {
		this.links = links;
	}

	public static final Parcelable.Creator<ProjectData> CREATOR = new Parcelable.Creator<ProjectData>() {

		@Override
		public ProjectData createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public ProjectData[] newArray(int size) {
			return createArray(size);
		}

		public ProjectData createInstance(Parcel source) {
			return new ProjectData(source);
		}

		public ProjectData[] createArray(int size) {
			return new ProjectData[size];
		}
	};
}
