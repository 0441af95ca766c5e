/*
 * Groups a title with a list of SectionItem objects and moves both through a Parcel or Java
 * serialization. writeToParcel writes the title and then the items as a typed list. readFromParcel
 * reads them in that order into the empty list that the no-argument constructor creates, which is
 * why the Parcel constructor calls this() first.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Section object containing section data.
 */
public class Section implements Parcelable, Serializable {
	private static final long serialVersionUID = 2213736509362588364L;


	private String title = null;

	/**
	 * setItems stores the caller's list and getItems returns it directly, so the list is shared,
	 * not copied.
	 */
	private List<SectionItem> items = null;


	public Section () {
		this.title = null;
		this.items = new ArrayList<SectionItem>();
	}


	protected Section ( Parcel parcel ) {
		this();
		readFromParcel( parcel );
	}


	public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {

		@Override
		public Section createFromParcel( Parcel parcel ) {
			return new Section( parcel );
		}

		@Override
		public Section[] newArray( int size ) {
			return new Section[ size ];
		}

	};


	public String getTitle() {
		return this.title;
	}


	protected void readFromParcel( Parcel parcel ) {
		this.title = parcel.readString();
		parcel.readTypedList( this.items, SectionItem.CREATOR );
	}


	public void setTitle( String title ) {
		this.title = title;
	}


	public void setItems( List<SectionItem> items ) {
		this.items = items;
	}


	public List<SectionItem> getItems() {
		return this.items;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		parcel.writeString( this.title );
		parcel.writeTypedList( this.items );
	}

}
