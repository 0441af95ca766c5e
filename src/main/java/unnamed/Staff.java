/*
 * Keeps a list of Person members plus two derived lists, managers and secretaries, and parcels all
 * three as typed lists. setMembers replaces the members and calls splitByRole, which rebuilds the
 * role lists from each person's phone value. The parcel methods write and read members, managers
 * and secretaries, in that order, into the lists the no-argument constructor creates.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds information about the staff.
 */
public class Staff extends ParcelableValue {
	public static final Parcelable.Creator<Staff> CREATOR = new Parcelable.Creator<Staff>() {

		@Override
		public Staff createFromParcel( Parcel parcel ) {
			return new Staff( parcel );
		}

		@Override
		public Staff[] newArray( int size ) {
			return new Staff[ size ];
		}

	};


	private List<Person> members = null;
	private List<Person> managers = null;
	private List<Person> secretaries = null;


	public Staff () {
		this.members = new ArrayList<Person>();
		this.managers = new ArrayList<Person>();
		this.secretaries = new ArrayList<Person>();
	}


	public Staff ( Parcel parcel ) {
		this();
		readFromParcel( parcel );
	}


	/**
	 * A phone value equal to "manager" ignoring case, such as "Manager", puts the person in
	 * managers. "SECRETARY" puts them in secretaries. A null or any other value puts them in
	 * neither, and members itself is left unchanged. A null members list makes both role lists
	 * null.
	 */
	private void splitByRole() {
		if( this.members == null ) {
			this.managers = null;
			this.secretaries = null;
		} else {
			this.managers = new ArrayList<Person>();
			this.secretaries = new ArrayList<Person>();

			List<Person> list;

			for( Person member : this.members ) {
				list = null;

				if( "manager".equalsIgnoreCase( member.getPhone() ) ) {
					list = this.managers;
				} else if( "secretary".equalsIgnoreCase( member.getPhone() ) ) {
					list = this.secretaries;
				}

				if( list != null ) {
					list.add( member );
				}
			}
		}
	}


	public List<Person> getManagers() {
		return this.managers;
	}


	@Override
	protected void readFromParcel( Parcel parcel ) {
		parcel.readTypedList( this.members, Person.CREATOR );
		parcel.readTypedList( this.managers, Person.CREATOR );
		parcel.readTypedList( this.secretaries, Person.CREATOR );
	}


	public void setMembers( List<Person> members ) {
		this.members = members;
		splitByRole();
	}


	public List<Person> getSecretaries() {
		return this.secretaries;
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		parcel.writeTypedList( this.members );
		parcel.writeTypedList( this.managers );
		parcel.writeTypedList( this.secretaries );
	}

}
