package unnamed;

/**
 * Status code, name and value
 *
 */
public class StatusInfo {
    // Status code
    private int code;

    // Status name
    private String name;

    // Status value
    private String value;

    /**
     * Retrieves status code
     *
     * @return Status code
     */
    public int getCode() {
        // Defaults to 0 until setCode is called, because code is a primitive int.
        return code;
    }

    /**
     * Set status code
     *
     * @param code Status code
     */
    public void setCode(int code) {
        // Any int is accepted; no range check is made.
        this.code = code;
    }

    /**
     * Set status name
     *
     * @param name Status name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the display name of this status
     *
     * @return the display name
     */
    public String getName() {
        // Null until setName is called.
        return name;
    }

    /**
     * Set status value
     *
     * @param value Status value
     */
    public void setValue(String value) {
        this.value = value;
    }
}
