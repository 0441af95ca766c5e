/*
 * Describes a record with a title, subtitle, summary, four flags, a progress count and a
 * last-change time in milliseconds; it is both parcelable and serializable. Only setProgress
 * updates that time, through updateTimestamp; the other setters leave it alone. writeToParcel and
 * readFromParcel share one fixed layout: three strings, two int flags, progress as a long, two
 * more int flags, then the time as a long.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TimedRecord implements Parcelable, Serializable {

	/**
	 * Pins the serialization stream identity; changing it breaks reading of previously serialized
	 * records.
	 */
	private static final long serialVersionUID = 4661727400294569658L;
	private String title = null;
	private String subtitle = null;
	private String summary = null;
	private boolean pinned = false;
	private boolean hidden = false;
	private long progress = 0L;
	private boolean enabled = false;
	private boolean synced = false;
	/**
	 * Zero until setProgress runs or a parceled value is read.
	 */
	private long lastChangedMillis = 0L;

	protected TimedRecord(Parcel source) {
		this();
		this.readFromParcel(source);
	}

	public TimedRecord() {
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Stamps the moment of this change; for example, setting progress to 42 also sets
	 * lastChangedMillis to System.currentTimeMillis() at that call.
	 */
	public void setProgress(long progress) {
		this.progress = progress;
		this.updateTimestamp();
	}

	protected void readFromParcel(Parcel in) {
		this.title = in.readString();
		this.subtitle = in.readString();
		this.summary = in.readString();
		// Any int other than 1 reads as false.
		this.pinned = in.readInt() == 1;
		this.hidden = in.readInt() == 1;
		this.progress = in.readLong();
		this.enabled = in.readInt() == 1;
		// A long sits between the two flag pairs, so moving any field shifts every later read.
		this.synced = in.readInt() == 1;
		this.lastChangedMillis = in.readLong();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isPinned() {
		return this.pinned;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public long getProgress() {
		return this.progress;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.subtitle);
		dest.writeString(this.summary);
		dest.writeInt(this.pinned ? 1 : 0);
		dest.writeInt(this.hidden ? 1 : 0);
		dest.writeLong(this.progress);
		dest.writeInt(this.enabled ? 1 : 0);
		dest.writeInt(this.synced ? 1 : 0);
		dest.writeLong(this.lastChangedMillis);
	}

	public static final Creator<TimedRecord> CREATOR = new Creator<TimedRecord>() {

		@Override
		public TimedRecord createFromParcel(Parcel source) {
			return createInstance(source);
		}

		@Override
		public TimedRecord[] newArray(int size) {
			return createArray(size);
		}

		public TimedRecord createInstance(Parcel source) {
			return new TimedRecord(source);
		}

		public TimedRecord[] createArray(int size) {
			return new TimedRecord[size];
		}
	};

	/**
	 * Uses wall-clock time, which can jump if the device clock is changed.
	 */
	private void updateTimestamp() {
		this.lastChangedMillis = System.currentTimeMillis();
	}
}
