package unnamed;

/**
 * A channelHeartBeat document of the event channel. It carries no content; only its presence
 * counts.
 */
public class ChannelHeartBeat {
}
