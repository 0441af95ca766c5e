/*
 * Describes one remote party of a call by name, address, user id, user DN, country code and call
 * type, and carries these six strings through a Parcel in a fixed order. Equality and hash code
 * depend only on the address, so two parties with the same address but different names count as
 * equal in lists and hash sets.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RemoteParty implements Parcelable, Serializable {

    public RemoteParty() {
    }

    protected RemoteParty(Parcel in) {
        this();
        readFromParcel(in);
    }

    private String name = null;

    private String address = null;

    private String userId = null;

    private String userDn = null;

    private String countryCode = null;

    private String callType = null;

    /**
     * Not written to the parcel, so a copy rebuilt by CREATOR always reads false.
     */
    private boolean active = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserDn() {
        return userDn;
    }

    public void setUserDn(String userDn) {
        this.userDn = userDn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RemoteParty> CREATOR = new Parcelable.Creator() {
        public RemoteParty create(Parcel in) {

            return new RemoteParty(in);
        }

        public RemoteParty[] createArray(int size) {

            return new RemoteParty[size];
        }

        @Override
        public RemoteParty createFromParcel(Parcel in) {

            return create(in);
        }

        @Override
        public RemoteParty[] newArray(int size) {

            return createArray(size);
        }
    };

    public String getCountryCode() {

        return countryCode;
    }

    public void setCountryCode(String countryCode) {

        this.countryCode = countryCode;
    }

    /**
     * Another RemoteParty is equal when its address matches this one's exactly. Any other object
     * falls back to identity, which cannot match because that object is not a RemoteParty.
     */
    public boolean equals(Object obj) {

        if (obj instanceof RemoteParty) {
            RemoteParty remoteParty = (RemoteParty) obj;
            if (address.equals(remoteParty.getAddress()))
                return true;
            else
                return false;
        } else
            return super.equals(obj);
    }

    /**
     * Uses the address alone, with 0 for a null address, so equal parties share a hash code.
     */
    @Override
    public int hashCode() {

        return address != null ? address.hashCode() : 0;
    }

    public String getCallType() {

        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public boolean getActive() {

        return active;
    }

    /**
     * Reads the six strings in the order writeToParcel writes them: name, address, user id, user
     * DN, country code, call type.
     */
    private void readFromParcel(Parcel in) {

        this.name = in.readString();
        this.address = in.readString();
        this.userId = in.readString();
        this.userDn = in.readString();
        this.countryCode = in.readString();
        this.callType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(userId);
        dest.writeString(userDn);
        dest.writeString(countryCode);
        dest.writeString(callType);
    }
}
