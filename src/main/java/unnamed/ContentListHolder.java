/*
 * Carries a ContentList as the value of a GenericItem, parceled after whatever the base class
 * writes; the value starts as null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentListHolder extends GenericItem<ContentList> {

	protected ContentListHolder(Parcel source) {
		super(source);
	}

	public ContentListHolder() {
		this.value = null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// super runs first on both sides so that base data and the value stay in step; the value
		// carries its class name, or a null marker when unset.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.value, PARCELABLE_WRITE_RETURN_VALUE);
	}

	@Override
	protected void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		// ContentList's class loader resolves the written class name back to its creator.
		this.value = source.readParcelable(ContentList.class.getClassLoader());
	}

	public static final Parcelable.Creator<ContentListHolder> CREATOR = new Parcelable.Creator<ContentListHolder>() {

		@Override
		public ContentListHolder createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public ContentListHolder[] newArray(int size) {
			return createArray(size);
		}

		public ContentListHolder createInstance(Parcel source) {
			return new ContentListHolder(source);
		}

		public ContentListHolder[] createArray(int size) {
			return new ContentListHolder[size];
		}
	};
}
