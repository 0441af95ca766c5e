/*
 * Describes one contact row: an id, a display name, a selected flag and a call status. All four
 * can be set after construction, either through the setters or through the full constructor.
 */
package unnamed;

public class ContactItem
{
    /**
     * Each status carries a plain label, a string resource id for display, and a state key string.
     * There are three statuses, and their order is Connecting, Active, Disconnected.
     */
    public enum ContactStatus
    {
        /**
         * The trailing comma after the last constant is allowed, and the semicolon that follows
         * ends the constant list.
         */
        Connecting("Connecting", R.string.mafContactListName_Status_Connecting,
                "android.r2.1.ongoingcalls.call.state.3"),
        Active("Active", R.string.mafContactListName_Status_Active,
                "android.r2.1.ongoingcalls.call.state.4"),
        Disconnected("Disconnected", R.string.mafContactListName_Status_Disconnected,
                "android.r2.1.ongoingcalls.call.state.6"),;

        private String label;
        private int resourceId;
        private String stateKey;

        ContactStatus(String label, int resourceId, String stateKey)
        {
            this.label = label;
            this.resourceId = resourceId;
            this.stateKey = stateKey;
        }

        public int getResourceId()
        {
            return resourceId;
        }

        public String getStateKey()
        {
            return stateKey;
        }
    }

    private String id;
    private String displayName;
    private boolean selected;
    private ContactStatus status;

    /**
     * All fields stay null or false until set. ContactSelectionController.createItems fills them
     * through the setters.
     */
    public ContactItem()
    {
    }

    /**
     * The status comes before selected in the parameter order, which is the reverse of the field
     * order.
     */
    public ContactItem(String id, String displayName, ContactStatus status, boolean selected)
    {
        this.id = id;
        this.displayName = displayName;
        this.status = status;
        this.selected = selected;
    }

    /**
     * ContactSelectionController matches rows by this id using equals, so rows it stores need a
     * non-null id.
     */
    public String getId()
    {
        return id;
    }

    public void setStatus(ContactStatus status)
    {
        this.status = status;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public ContactStatus getStatus()
    {
        return this.status;
    }

    public boolean isSelected()
    {
        return this.selected;
    }
}
