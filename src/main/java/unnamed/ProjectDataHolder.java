/*
 * Carries a ProjectData as the value of a GenericItem; the value starts as null and is parceled
 * after whatever the base class writes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ProjectDataHolder extends GenericItem<ProjectData> {

	/**
	 * Builds through the no-argument constructor and then this class's readFromParcel, which reads
	 * the base data before the value.
	 */
	protected ProjectDataHolder(Parcel source) {
		this();
		this.readFromParcel(source);
	}

	public ProjectDataHolder() {
		this.value = null;
	}

	@Override
	protected void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		// ProjectData's class loader resolves the written class name; this read must stay after
		// super to match writeToParcel.
		this.value = source.readParcelable(ProjectData.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.value, PARCELABLE_WRITE_RETURN_VALUE);
	}

	public static final Parcelable.Creator<ProjectDataHolder> CREATOR = new Parcelable.Creator<ProjectDataHolder>() {

		@Override
		public ProjectDataHolder createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public ProjectDataHolder[] newArray(int size) {
			return createArray(size);
		}

		public ProjectDataHolder createInstance(Parcel source) {
			return new ProjectDataHolder(source);
		}

		public ProjectDataHolder[] createArray(int size) {
			return new ProjectDataHolder[size];
		}
	};
}
