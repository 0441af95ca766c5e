/*
 * Describes a conference by label, uri, mode, endpoint and participant list, and carries it
 * through a Parcel. The parcel holds label, uri, mode, endpoint and then the typed member list,
 * and readFromParcel must read them in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConferenceInfo implements  Parcelable, Serializable {
    private String label = null;

    private String uri = null;

    /**
     * Stays -1 until setMode or a parcel supplies a value.
     */
    private int mode = -1;

    private Endpoint endpoint = null;

    /**
     * Calls the default constructor first, so the member list is empty before the parcel fills it.
     */
    protected ConferenceInfo(Parcel in) {
        this();
        readFromParcel(in);
    }

    public ConferenceInfo() {

        members.clear();
    }

    /**
     * Filled by addMember, which drops nulls, or by readFromParcel; getMembers returns this live
     * list.
     */
    private final List<Participant> members = new ArrayList<Participant>();

    private void readFromParcel(Parcel in) {

        this.label = in.readString();
        this.uri = in.readString();
        this.mode = in.readInt();
        // The endpoint reads back as null when null was written.
        this.endpoint = in.readParcelable(Endpoint.class.getClassLoader());
        in.readTypedList(members, Participant.CREATOR);
    }

    public String getUri() {

        return uri;
    }

    public void setMode(int mode) {

        this.mode = mode;
    }

    public void addMember(Participant member) {

        if (member != null) {
            members.add(member);
        }
    }

    public void setEndpoint(Endpoint endpoint) {

        this.endpoint = endpoint;
    }

    public void setLabel(String label) {

        this.label = label;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public static final Parcelable.Creator<ConferenceInfo> CREATOR = new Parcelable.Creator() {
        public ConferenceInfo create(Parcel in) {

            return new ConferenceInfo(in);
        }

        public ConferenceInfo[] createArray(int size) {

            return new ConferenceInfo[size];
        }

        @Override
        public ConferenceInfo createFromParcel(Parcel in) {

            return create(in);
        }

        @Override
        public ConferenceInfo[] newArray(int size) {

            return createArray(size);
        }
    };

    public List<Participant> getMembers() {

        return members;
    }

    public void setUri(String uri) {

        this.uri = uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(label);
        dest.writeString(uri);
        dest.writeInt(mode);
        // Written with its class name, so readParcelable in readFromParcel can pick Endpoint's
        // creator.
        dest.writeParcelable(endpoint, 1);
        dest.writeTypedList(members);
    }
}
