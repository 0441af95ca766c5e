/*
 * Holds two strings and passes them through a Parcel or Java serialization, writing firstText
 * before secondText and reading them back in the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StringPairParcel implements Parcelable, Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<StringPairParcel> CREATOR = new Parcelable.Creator<StringPairParcel>() {
		public StringPairParcel newFromParcel(Parcel parcel) {
			return new StringPairParcel(parcel);
		}

		public StringPairParcel[] newArrayOf(int size) {
			return new StringPairParcel[size];
		}

		@Override
		public StringPairParcel createFromParcel(Parcel parcel) {
			return newFromParcel(parcel);
		}

		@Override
		public StringPairParcel[] newArray(int size) {
			return newArrayOf(size);
		}
	};

	private String firstText = null;
	private String secondText = null;

	/**
	 * There are no setters, so an instance made here writes two nulls; filled values come only
	 * from a Parcel.
	 */
	public StringPairParcel() {}
	protected StringPairParcel(Parcel parcel) {
		this();
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstText);
		dest.writeString(secondText);
	}

	private void readFromParcel(Parcel parcel) {
		firstText = parcel.readString();
		secondText = parcel.readString();
	}
}
