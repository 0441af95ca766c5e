/*
 * Bundles a named, ranked group of FlagItemParcel entries with an owning Endpoint so it can be
 * passed in a Parcel or serialized. Setters and addItem fill the fields. writeToParcel writes
 * name, description, rank, owner and then the item list, and readFromParcel must read them back in
 * exactly that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupParcel implements Parcelable, Serializable {
	public static final Parcelable.Creator<GroupParcel> CREATOR = new Parcelable.Creator<GroupParcel>() {
		public GroupParcel newFromParcel(Parcel parcel) {
			return new GroupParcel(parcel);
		}

		public GroupParcel[] newArrayOf(int size) {
			return new GroupParcel[size];
		}

		@Override
		public GroupParcel createFromParcel(Parcel parcel) {
			return newFromParcel(parcel);
		}

		@Override
		public GroupParcel[] newArray(int size) {
			return newArrayOf(size);
		}
	};

	private final List<FlagItemParcel> items = new ArrayList<FlagItemParcel>();
	private String name = null;
	private String description = null;
	/**
	 * -1 marks a rank that was never set; setRank does not check the range.
	 */
	private int rank = -1;
	private Endpoint owner = null;

	public GroupParcel() {
		items.clear();
	}
	protected GroupParcel(Parcel parcel) {
		this();
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(rank);
		// owner may be null; the Parcel then records a null marker, and readParcelable returns
		// null for it.
		dest.writeParcelable(owner, 1);
		dest.writeTypedList(items);
	}

	private void readFromParcel(Parcel parcel) {
		name = parcel.readString();
		description = parcel.readString();
		rank = parcel.readInt();
		// Endpoint's class loader is passed so the nested object's class can be resolved when the
		// Parcel is unmarshalled.
		owner = parcel.readParcelable(Endpoint.class.getClassLoader());
		// Fills the existing final list in place, using FlagItemParcel.CREATOR for each entry,
		// instead of replacing the field.
		parcel.readTypedList(items, FlagItemParcel.CREATOR);
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setOwner(final Endpoint owner) {
		this.owner = owner;
	}

	/**
	 * Null items are dropped, so the list never holds a null entry.
	 */
	public void addItem(final FlagItemParcel item) {
		if(item != null) {
			items.add(item);
		}
	}
}
