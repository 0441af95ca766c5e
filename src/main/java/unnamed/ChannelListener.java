package unnamed;

/**
 * WebChannelManager posts these callbacks on the main looper.
 */
public interface ChannelListener {

	public void onChannelCreated(ProcessMessageHook hook, String remoteEndpoint, String callRef);
	public void onChannelMessage(ProcessMessageHook hook, String remoteEndpoint, String callRef, EventMessage message);
	public void onChannelClosed(StatusInfo statusInfo, String channelName);
}
