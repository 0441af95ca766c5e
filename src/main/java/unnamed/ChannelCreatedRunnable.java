package unnamed;

/**
 * All fields must be set before run(). A null listener throws.
 */
class ChannelCreatedRunnable implements Runnable {

	ChannelListener listener;
	ProcessMessageHook hook;
	String callRef;
	String channelId;
	
	@Override
	public void run() {
		listener.onChannelCreated(hook, callRef, channelId);
	}
}
