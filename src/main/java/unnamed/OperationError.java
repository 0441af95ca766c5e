/*
 * Holds a failed operation's type, fail type, cause and string key, and carries them through a
 * Parcel as four strings in a fixed order. It also maps known string keys to Android string
 * resources, using a map built on the first lookup and reused by later calls.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OperationError implements Parcelable, Serializable {

    /**
     * Null until lookupResourceId first runs; shared by all instances.
     */
    private static Map<String, Integer> resourceIds = null;

    public OperationError() {

    }

    private String operationType = null;

    private String failType = null;

    private String cause = null;

    /**
     * Key that lookupResourceId can translate into a displayable string resource.
     */
    private String stringKey = null;

    /**
     * The default constructor runs first, then the four strings are read in place.
     */
    protected OperationError(Parcel in) {
        this();
        readFromParcel(in);
    }

    /**
     * Builds the key-to-resource map on the first call and returns the entry for stringKey. The
     * terminal and operation not-provisioned keys map to the same resource. A key missing from the
     * map yields null, and unboxing that to int throws NullPointerException, so callers must pass
     * one of the nine listed keys.
     */
    public static int lookupResourceId(String stringKey) {

        if (resourceIds == null) {
            resourceIds = new HashMap<String, Integer>();

            resourceIds.put("ngin.callback.response.terminal.not.provisioned", R.string.L2_Callback_Failure_OperationNotProvisioned);
            resourceIds.put("ngin.callback.response.context.not.found", R.string.L1_Callback_Failure_ContextNotFound);
            resourceIds.put("ngin.callback.response.operation.not.found", R.string.L1_Callback_Failure_OperationNotFound);
            resourceIds.put("ngin.callback.response.operation.not.provisioned", R.string.L2_Callback_Failure_OperationNotProvisioned);
            resourceIds.put("ngin.callback.response.operation.not.allowed", R.string.L1_Callback_Failure_OperationNotAllowed);
            resourceIds.put("ngin.callback.response.destination.busy", R.string.L2_Callback_Failure_Destination_Busy);
            resourceIds.put("ngin.callback.response.destination.not.answered", R.string.L2_Callback_Failure_Destination_NoAnswer);
            resourceIds.put("ngin.callback.response.destination.not.registered", R.string.L2_Callback_Failure_Destination_NotRegistered);
            resourceIds.put("ngin.callback.response.destination.unreachable", R.string.L2_Callback_Failure_Destination_Unreachable);
        }


        return resourceIds.get(stringKey);
    }

    /**
     * Reads the four strings in the order writeToParcel writes them: operation type, fail type,
     * cause, string key.
     */
    private void readFromParcel(Parcel in) {
        this.operationType = in.readString();
        this.failType = in.readString();
        this.cause = in.readString();
        this.stringKey = in.readString();
    }

    public String getOperationType() {

        return operationType;
    }

    public void setOperationType(String operationType) {

        this.operationType = operationType;
    }

    public String getFailType() {

        return failType;
    }

    public void setFailType(String failType) {

        this.failType = failType;
    }

    public String getCause() {

        return cause;
    }

    public void setCause(String cause) {

        this.cause = cause;
    }

    public String getStringKey() {

        return stringKey;
    }

    public void setStringKey(String stringKey) {

        this.stringKey = stringKey;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * CallRecord uses this creator to rebuild its nested error; both creator methods forward to
     * create and createArray.
     */
    public static final Parcelable.Creator<OperationError> CREATOR = new Parcelable.Creator() {
        public OperationError create(Parcel in) {

            return new OperationError(in);
        }

        public OperationError[] createArray(int size) {

            return new OperationError[size];
        }

        @Override
        public OperationError createFromParcel(Parcel in) {

            return create(in);
        }

        @Override
        public OperationError[] newArray(int size) {

            return createArray(size);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(operationType);
        dest.writeString(failType);
        dest.writeString(cause);
        dest.writeString(stringKey);
    }

}
