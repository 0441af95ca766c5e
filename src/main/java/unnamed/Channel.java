package unnamed;

/**
 * One open event channel: the hook built from its channel document, the reference listeners
 * subscribe with, and the channel id the server gave it.
 */
public class Channel {

    private final String name;
    private final ProcessMessageHook hook;
    private final String callRef;
    private final String channelId;

    public Channel(String name, ProcessMessageHook hook, String callRef, String channelId) {
        this.name = name;
        this.hook = hook;
        this.callRef = callRef;
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public ProcessMessageHook getHook() {
        return hook;
    }

    public String getCallRef() {
        return callRef;
    }

    public String getChannelId() {
        return channelId;
    }
}
