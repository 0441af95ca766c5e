package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Subscription model instance.
 * This class stores the reference to the subscription and the data
 * related to the subscription.
 *
 */
public class SubscriptionInfo implements Parcelable, Serializable{
    // Parcelable creator
    public static final Parcelable.Creator<SubscriptionInfo> CREATOR =
            new Parcelable.Creator<SubscriptionInfo>() {

                @Override
                public SubscriptionInfo createFromParcel(Parcel source) {
                    return new SubscriptionInfo(source);
                }

                @Override
                public SubscriptionInfo[] newArray(int size) {
                    return new SubscriptionInfo[size];
                }
            };

    // Subscription reference id
    private String subscriptionId = null;

    // Subscription data
    private ConferenceInfo subscriptionData = null;

    public SubscriptionInfo() {
    }

    /**
     * Used by CREATOR. The no-arg constructor runs first, so both fields hold their defaults
     * before the read.
     */
    protected SubscriptionInfo(final Parcel source) {
        this();
        readFromParcel(source);
    }

    /**
     * Reads in the same order writeToParcel writes, id then conference data. Changing the order on
     * only one side breaks restoring from a parcel.
     */
    private void readFromParcel(final Parcel source) {
        subscriptionId = source.readString();
        subscriptionData = (ConferenceInfo)source.readParcelable(
                ConferenceInfo.class.getClassLoader());
    }

    /**
     * Set subscription data
     * @param subscriptionData Subscription data
     */
    public void setSubscriptionData(ConferenceInfo subscriptionData) {
        // May be null; it is then parcelled as null and read back as null.
        this.subscriptionData = subscriptionData;
    }
  /**
     * Set subscription reference
     *
     * @param subscriptionId Subscription id
     */
    public void setSubscriptionId(String subscriptionId) {
        // CallEventAggregator sets this to the EventMessage call id of the subscription event.
        this.subscriptionId = subscriptionId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subscriptionId);
        dest.writeParcelable(subscriptionData, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }
}
