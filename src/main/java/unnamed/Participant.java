/*
 * Holds one conference member's address and whether video and audio are on, and carries them
 * through a Parcel as a string and two ints.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Participant implements Parcelable, Serializable {

    private String address = null;

    private boolean videoEnabled = false;

    private boolean audioEnabled = false;

    protected Participant(Parcel in) {
        this();
        readFromParcel(in);
    }

    public Participant() {

    }

    public void setAddress(String address) {

        this.address = address;
    }

    public void setVideoEnabled(boolean videoEnabled) {

        this.videoEnabled = videoEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {

        this.audioEnabled = audioEnabled;
    }

    /**
     * ConferenceInfo passes this creator to readTypedList to rebuild its members.
     */
    public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator() {
        public Participant create(Parcel in) {

            return new Participant(in);
        }

        public Participant[] createArray(int size) {

            return new Participant[size];
        }

        @Override
        public Participant createFromParcel(Parcel in) {

            return create(in);
        }

        @Override
        public Participant[] newArray(int size) {

            return createArray(size);
        }
    };

    /**
     * Each flag comes back true only when its int is exactly 1, matching the 1 for true and 0 for
     * false that writeToParcel writes; any other int reads as false.
     */
    private void readFromParcel(Parcel in) {

        this.address = in.readString();
        this.videoEnabled = in.readInt() == 1;
        this.audioEnabled = in.readInt() == 1;

    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * The order address, video, audio must match readFromParcel because the parcel holds bare
     * values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(address);
        dest.writeInt(videoEnabled ? 1 : 0);
        dest.writeInt(audioEnabled ? 1 : 0);
    }
}
