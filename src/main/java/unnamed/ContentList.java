/*
 * Wraps a list of ContentItem objects so that the whole list travels as one parcelable value.
 * Items are written as a typed list (a count, then each item's data, with no class names) and read
 * back with ContentItem.CREATOR into the list made by the field initializer.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ContentList extends ParcelableValue {

	private List<ContentItem> items = new ArrayList<ContentItem>();

	protected ContentList(Parcel source) {
		this();
		this.readFromParcel(source);
	}

	public ContentList() {
	}

	/**
	 * Returns the live list, not a copy, so edits show up in the next writeToParcel.
	 */
	public List<ContentItem> getItems() {
		return this.items;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.items);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		source.readTypedList(this.items, ContentItem.CREATOR);
	}

	public void setItems(List<ContentItem> items) {
		this.items = items;
	}

	public static final Parcelable.Creator<ContentList> CREATOR = new Parcelable.Creator<ContentList>() {

		@Override
		public ContentList createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public ContentList[] newArray(int size) {
			return createArray(size);
		}

		public ContentList createInstance(Parcel source) {
			return new ContentList(source);
		}

		public ContentList[] createArray(int size) {
			return new ContentList[size];
		}
	};
}
