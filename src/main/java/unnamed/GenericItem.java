package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class GenericItem<T extends ParcelableValue> implements Parcelable
{
	/**
	 * Both type and id use -1 to mean unset.
	 */
	protected int	type	= -1;
	protected String name = null;
	protected long	id		= -1L;
	protected T value = null;

	public GenericItem()
	{
	}

	protected GenericItem(Parcel parcel)
	{
		this();
		// This calls an overridable method from the constructor. Any subclass field initializers
		// run afterwards and would overwrite what was read.
		readFromParcel(parcel);
	}

	public int getType()
	{
		return this.type;
	}

	public void setStatusCode(int type)
	{
		this.type = type;
	}

	public void setSessionId(long id)
	{
		this.id = id;
	}

	public void setValue(T value)
	{
		this.value = value;
	}

	protected void readFromParcel(Parcel parcel)
	{
		this.type = parcel.readInt();
		this.name = parcel.readString();
		this.id = parcel.readLong();
	}

	public void setStatusCode(String type)
	{
		// -1 is passed as the default, the same as the unset value.
		this.type = StringUtil.toInteger(type, -1);
	}

	public String getName()
	{
		return this.name;
	}

	public void setStatusMessage(String name)
	{
		this.name = name;
	}

	public long getId()
	{
		return this.id;
	}

	public void setSessionId(String id)
	{
		this.id = StringUtil.toLong(id, -1L);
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
		// Subclasses append their own fields after these three, and must read them back in that
		// order.
		parcel.writeInt(this.type);
		parcel.writeString(this.name);
		parcel.writeLong(this.id);
	}

}
