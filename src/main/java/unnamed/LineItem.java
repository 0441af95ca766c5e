/*
 * Holds one entry with a quantity, a name and a note, as used in Document's items and tags lists,
 * and moves it through a Parcel or Java serialization.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LineItem implements Parcelable, Serializable {

	@SuppressWarnings("unused")
	private static final long serialVersionUID = -5643200695108029546L;

	private int quantity = 0;
	private String name = null;
	private String note = null;

	public LineItem() {
	}

	protected LineItem(Parcel in) {
		this();
		readFromParcel(in);
	}

	/**
	 * Reads the int and then the two strings in the order writeToParcel writes them, and
	 * reordering either side scrambles the fields.
	 */
	private void readFromParcel(Parcel in) {
		this.quantity = in.readInt();
		this.name = in.readString();
		this.note = in.readString();
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.quantity);
		dest.writeString(this.name);
		dest.writeString(this.note);
	}

	public static final Parcelable.Creator<LineItem> CREATOR = new Parcelable.Creator<LineItem>() {
		@Override
		public LineItem createFromParcel(final Parcel p) {
			return new LineItem(p);
		}

		@Override
		public LineItem[] newArray(final int size) {
			return new LineItem[size];
		}
	};

}
