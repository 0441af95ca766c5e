/*
 * Holds a list of Section objects and parcels it as a typed list: each Section writes itself, and
 * Section.CREATOR rebuilds it on read. When the Parcel constructor runs, readFromParcel fills the
 * empty list made by the no-argument constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to represent a list of sections.
 */
public class SectionList extends ParcelableValue {
	protected SectionList ( Parcel parcel ) {
		this();
		readFromParcel( parcel );
	}


	public static final Parcelable.Creator<SectionList> CREATOR = new Parcelable.Creator<SectionList>() {

		@Override
		public SectionList createFromParcel( Parcel parcel ) {
			return new SectionList( parcel );
		}

		@Override
		public SectionList[] newArray( int size ) {
			return new SectionList[ size ];
		}

	};


	private List<Section> sections = null;


	public SectionList () {
		this.sections = new ArrayList<Section>();
	}


	/**
	 * Returns the held list itself, so a caller that changes it changes this object's sections.
	 */
	public List<Section> getSections() {
		return this.sections;
	}


	@Override
	protected void readFromParcel( Parcel parcel ) {
		parcel.readTypedList( this.sections, Section.CREATOR );
	}


	public void setSections( List<Section> sections ) {
		this.sections = sections;
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		parcel.writeTypedList( this.sections );
	}

}
