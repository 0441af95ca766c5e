/*
 * Base for parcelable items that carry a status code, a status message and a session id together
 * with a typed value. The Parcel constructor calls the overridable readFromParcel, so a subclass
 * override runs there. Such an override must first call super to consume the three base fields,
 * then read its own value in the order its writeToParcel wrote it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class GenericItem<T extends ParcelableValue> implements Parcelable
{
	/**
	 * Both statusCode and sessionId use -1 to mean unset.
	 */
	protected int	statusCode	= -1;
	protected String statusMessage = null;
	protected long	sessionId	= -1L;
	protected T value = null;

	public GenericItem()
	{
	}

	protected GenericItem(Parcel parcel)
	{
		this();
		readFromParcel(parcel);
	}

	public int getStatusCode()
	{
		return this.statusCode;
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public void setSessionId(long sessionId)
	{
		this.sessionId = sessionId;
	}

	public void setValue(T value)
	{
		this.value = value;
	}

	protected void readFromParcel(Parcel parcel)
	{
		this.statusCode = parcel.readInt();
		this.statusMessage = parcel.readString();
		this.sessionId = parcel.readLong();
	}

	public void setStatusCode(String statusCode)
	{
		// Passes -1 as the fallback to StringUtil, matching the unset marker; setSessionId(String)
		// does the same with -1L.
		this.statusCode = StringUtil.toInteger(statusCode, -1);
	}

	public String getStatusMessage()
	{
		return this.statusMessage;
	}

	public void setStatusMessage(String statusMessage)
	{
		this.statusMessage = statusMessage;
	}

	public long getSessionId()
	{
		return this.sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = StringUtil.toLong(sessionId, -1L);
	}

	public T getValue()
	{
		return this.value;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeInt(this.statusCode);
		parcel.writeString(this.statusMessage);
		parcel.writeLong(this.sessionId);
	}

}
