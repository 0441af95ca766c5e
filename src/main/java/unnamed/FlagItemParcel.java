/*
 * Holds a label with visible and active flags and moves it between Android components in a Parcel,
 * or through Java serialization. writeToParcel and readFromParcel must keep the same field order:
 * the label string, then visible, then active, each flag as an int.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FlagItemParcel implements Parcelable, Serializable {
	/**
	 * Android finds this static field by name when it unparcels. Both overrides forward to
	 * helpers, which call the protected Parcel constructor or allocate an empty array.
	 */
	public static final Parcelable.Creator<FlagItemParcel> CREATOR = new Parcelable.Creator<FlagItemParcel>() {
		public FlagItemParcel newFromParcel(Parcel parcel) {
			return new FlagItemParcel(parcel);
		}

		public FlagItemParcel[] newArrayOf(int size) {
			return new FlagItemParcel[size];
		}

		@Override
		public FlagItemParcel createFromParcel(Parcel parcel) {
			return newFromParcel(parcel);
		}

		@Override
		public FlagItemParcel[] newArray(int size) {
			return newArrayOf(size);
		}
	};

	private String label = null;
	private boolean visible = false;
	private boolean active = false;

	public FlagItemParcel() {}
	protected FlagItemParcel(Parcel parcel) {
		this();
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		// Each boolean goes into the Parcel as an int, 1 for true and 0 for false; readFromParcel
		// reads only 1 back as true.
		dest.writeInt((visible) ? 1 : 0);
		dest.writeInt((active) ? 1 : 0);
	}

	private void readFromParcel(Parcel parcel) {
		label = parcel.readString();
		visible = (parcel.readInt() == 1);
		active = (parcel.readInt() == 1);
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}
}
