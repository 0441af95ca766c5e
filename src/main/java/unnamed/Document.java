/*
 * Holds a document's title, author, published and hidden flags, and two lists of LineItem entries,
 * and moves it through Android Parcels or Java serialization. writeToParcel and readFromParcel
 * must handle the fields in the same order: two strings, the two flags as ints, then the items
 * list and then the tags list. CREATOR rebuilds instances through the Parcel constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Document implements Parcelable, Serializable {

	@SuppressWarnings("unused")
	private static final long serialVersionUID = -7280596976338223412L;

	private String title = null;
	private String author = null;
	private boolean published = false;
	private boolean hidden = false;
	/**
	 * Both lists start empty, so readTypedList has an existing list to fill when an instance is
	 * rebuilt from a Parcel.
	 */
	private List<LineItem> items = new ArrayList<LineItem>();
	private List<LineItem> tags = new ArrayList<LineItem>();

	public Document() {

	}

	protected Document(Parcel in) {
		this();
		readFromParcel(in);
	}

	private void readFromParcel(final Parcel in) {
		this.title = in.readString();
		this.author = in.readString();
		// Only 1 reads as true, and writeToParcel writes 1 or 0, so any other value ends up false.
		this.published = in.readInt() == 1 ? true : false;
		this.hidden = in.readInt() == 1 ? true : false;
		in.readTypedList(this.items, LineItem.CREATOR);
		in.readTypedList(this.tags, LineItem.CREATOR);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to it show up in this
	 * document.
	 */
	public void setItems(List<LineItem> items) {
		this.items = items;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setTags(List<LineItem> tags) {
		this.tags = tags;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isPublished() {
		return published;
	}

	public List<LineItem> getItems() {
		return items;
	}

	public List<LineItem> getTags() {
		return tags;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.title);
		dest.writeString(this.author);
		dest.writeInt(this.published ? 1 : 0);
		dest.writeInt(this.hidden ? 1 : 0);
		dest.writeTypedList(this.items);
		dest.writeTypedList(this.tags);
	}

	public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
		@Override
		public Document createFromParcel(final Parcel source) {
			return new Document(source);
		}

		@Override
		public Document[] newArray(final int size) {
			return new Document[size];
		}
	};

}
