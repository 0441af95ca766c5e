/*
 * Describes one individual with id, name, email and phone strings, active and verified flags, and
 * a list of ContactDetails2, and can be parcelled or serialized. writeToParcel emits the scalar
 * fields and then the contacts as a typed list. readFromParcel reads them back in the same order
 * into the empty list that the no-argument constructor creates. Staff sorts its members into roles
 * by the phone value.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds information about an individual.
 */
public class Person implements Parcelable, Serializable {
	private static final long serialVersionUID = -9191046502384760712L;


	private String id = null;

	private String name = null;

	private String email = null;

	private boolean verified = false;

	private boolean active = false;

	/**
	 * Staff compares this value, ignoring case, with "manager" and "secretary" to place a person
	 * in a role list.
	 */
	private String phone = null;  // may represent role

	private List<ContactDetails2> contacts = null;


	public Person () {
		this.id = null;
		this.name = null;
		this.email = null;
		this.verified = false;
		this.active = false;
		this.phone = null;
		this.contacts = new ArrayList<ContactDetails2>();
	}


	public Person ( Parcel parcel ) {
		this();
		readFromParcel( parcel );
	}


	public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {

		@Override
		public Person createFromParcel( Parcel parcel ) {
			return new Person( parcel );
		}

		@Override
		public Person[] newArray( int size ) {
			return new Person[ size ];
		}

	};


	private void readFromParcel( Parcel parcel ) {
		this.id = parcel.readString();
		this.name = parcel.readString();
		this.email = parcel.readString();
		// active is read before verified, the same order writeToParcel uses, and each is true only
		// when the int is 1.
		this.active = (parcel.readInt() == 1);
		this.verified = (parcel.readInt() == 1);
		this.phone = parcel.readString();
		// ContactDetails2.CREATOR rebuilds each contact into the list the constructor created.
		parcel.readTypedList( this.contacts, ContactDetails2.CREATOR );
	}


	public String getName() {
		return this.name;
	}


	public void setId( String id ) {
		this.id = id;
	}


	public void setContacts( List<ContactDetails2> contacts ) {
		this.contacts = contacts;
	}


	public void setActive( boolean active ) {
		this.active = active;
	}


	public String getPhone() {
		return this.phone;
	}


	public void setName( String name ) {
		this.name = name;
	}


	public void setVerified( boolean verified ) {
		this.verified = verified;
	}


	public List<ContactDetails2> getContacts() {
		return this.contacts;
	}


	public void setEmail( String email ) {
		this.email = email;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		parcel.writeString( this.id );
		parcel.writeString( this.name );
		parcel.writeString( this.email );
		parcel.writeInt( (this.active ? 1 : 0) );
		parcel.writeInt( (this.verified ? 1 : 0) );
		parcel.writeString( this.phone );
		parcel.writeTypedList( this.contacts );
	}


	public void setPhone( String role ) {
		this.phone = role;
	}

}
