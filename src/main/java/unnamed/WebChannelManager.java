package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixvoza.onm.application.OneNetMobile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A utility class to manage web communication channels
 */
public class WebChannelManager implements Runnable {

    /**
     * Both maps are keyed by channel id.
     */
    private final Map<String, HeartbeatThread> heartbeats = new ConcurrentHashMap<>();
    private final Map<String, Channel> connectors = new ConcurrentHashMap<>();
    private final BlockingQueue<QueuedEvent> eventQueue = new LinkedBlockingQueue<>();

    /**
     * Iteration works on a snapshot, so listeners may be added or removed while callbacks are
     * being posted.
     */
    private List<ChannelListener> listeners = new CopyOnWriteArrayList<>();

    private volatile boolean running = true;

    protected final String logTag = getClass().getSimpleName();

    private Thread workerThread;
    private Handler handler;

    // =============================================================================================
    //
    // Instantiation
    //
    private WebChannelManager() {
        // The single worker consumes eventQueue for the lifetime of the singleton.
        workerThread = new Thread(this);
        workerThread.start();

        Looper looper = Looper.getMainLooper();
        handler = new Handler(looper);
        Log2.log(logTag, "[WebChannelManager]");

    }

    /**
     * JVM class initialisation creates the instance once, on the first getInstance() call.
     */
    static class InstanceHolder {
        public static final WebChannelManager instance = new WebChannelManager();
    }

    public static WebChannelManager getInstance() {
        return (WebChannelManager.InstanceHolder.instance);
    }

// =============================================================================================

    private void notifyChannelClosed(final Channel channel, final StatusInfo status) {
        
    	Log.d(logTag, "Close Channel Code: " + status.getCode() + "; Message: " + status.getName());
    	
    	// Only codes 2 to 8 reach listeners. Any other code is only logged.
    	switch (status.getCode()) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			for (final ChannelListener listener : listeners) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onChannelClosed(status, channel.getChannelId());
						}
					}
				});
			}
			break;

		default:
			break;
		}
    }

    private void processMessage(final Channel channel, final EventMessage message) {
    	    	
    	if (channel != null) {
    		
        	XmlEvent remoteInfo = message != null ? message.getData() : null;
        	
        	String channelName = channel.getName();
        	String dataType = remoteInfo != null ? remoteInfo.getType() : null;
        	
        	Log2.log(logTag, "[onProcessMessage]: " + channelName + " Data Type: " + dataType);	
        	
        	final ProcessMessageHook hook = channel.getHook();
        	final String callRef = channel.getCallRef();
        	final String channelId = channel.getChannelId();
        	
        	// The acknowledgement is started before dispatch, for every message that has a source
        	// id.
        	startConnector(message);
        	
			CallEventAggregator.getInstance().onProcessMessage(hook, message);

			String eventType = message != null ? message.getEventType() : null;
			// CallHeldEvent goes only to the aggregator, never to listeners.
			boolean isCallHeld = CallEventAggregator.CallEventType.CallHeldEvent.name().equalsIgnoreCase(eventType);
			if (isCallHeld == false) {
				for (final ChannelListener listener : listeners) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onChannelMessage(hook, callRef, channelId, message);
							}
						}
					});
		        }
			}
		}
    }
    
    private void startConnector(EventMessage message) {
    	
    	if (message != null) {
	    	String sourceId = message.getSourceId();
	    	if (!StringUtil.isEmpty(sourceId)) {
	    		AcknowledgementSender sender = new AcknowledgementSender(sourceId);
	    		sender.startAcknowledgement();
	    	}
    	}
    	
    }
    
    private void releaseHeartbeat(String channelId) {
    	
    	if (!StringUtil.isEmpty(channelId)) {
    		// remove() happens before quitting, so each heartbeat is released at most once.
    		HeartbeatThread thread = heartbeats.remove(channelId);
    		if (thread != null) {
				thread.quitLooper(); 
    		}
    		Log2.log(logTag, "[releaseChannelHeartbeat]: " + heartbeats.size());
    	}
    	
    }
    
    private void terminateConnector(String channelId) {
    	
    	if (!StringUtil.isEmpty(channelId)) {
    		Channel channel = connectors.remove(channelId);
    		if (channel != null) {
	    		// The channel info is cached before the terminate service is started.
	    		CacheManager.getInstance().setChannelInfo(channelId, NetworkHelper.createDeviceBundle());
				new TerminateChannelStarter().startTerminateService();
	    	}
    		Log2.log(logTag, "[terminateChannelConnector]: " + connectors.size());
    	}
    	
    }
    
    private void releaseAllHeartbeats() {
    	// The ConcurrentHashMap key set is weakly consistent, so removing during this loop does
    	// not throw ConcurrentModificationException.
    	Set<String> keys = heartbeats.keySet();
    	for (String key : keys) {
    		releaseHeartbeat(key);
    	}
    }
    
    private void terminateAllConnectors() {
    	Set<String> keys = connectors.keySet();
    	for (String key : keys) {
    		terminateConnector(key);
    	}
    }
    
    private void clearConnectors() {
    	connectors.clear();
    }
    
    /**
     * A duplicate is not added again but still returns true. Null returns false.
     */
    public boolean addListener(ChannelListener listener) {
		if (listener != null) {
			if (listeners.contains(listener)) {
				return (true);
			}
			return (listeners.add(listener));
		}
		return (false);
	}
    
    public void shutdown() {    	
    	releaseAllHeartbeats();
    	terminateAllConnectors();  
    	Log2.log(logTag, "[shutdown]");
    }
    
    public boolean removeListener(ChannelListener listener) {
		if (listener != null) {
			return (listeners.remove(listener));
		}
		return (false);
	}

	/**
	 * Unlike shutdown(), connectors are dropped without starting the terminate service.
	 */
	public void shutdownOnChannelClosed() {    	
		releaseAllHeartbeats();
		clearConnectors();
		Log2.log(logTag, "[shutdownOnChannelClosed]");
	}

// =============================================================================================
//
// Channel Opening
//

    /**
     * Opens an event channel on a thread of its own. The server answers the POST with a stream of
     * XML documents: the first is the channel document, every later one is queued for the worker.
     */
    public void openChannel() {
        new Thread("WebChannelReader") {
            @Override
            public void run() {
                readChannel();
            }
        }.start();
    }

    private void readChannel() {

        HttpTransport transport = new HttpTransport();
        Channel channel = null;

        try {
            // The channel lives under the same prefix its deletion uses (XmlLoader.buildConfigPath).
            boolean isWifi = NetworkHelper.isWifiAvailable(OneNetMobile.getContext());
            String url = NetworkHelper.getAlternateUrl(isWifi) + Constants.altServerHost + Constants.backupServerHost;

            ApiRequest request = new ApiRequest();
            request.setUrl(url);
            String proxy = NetworkHelper.getProxyUrl(isWifi);
            if (proxy != null) {
                request.setProxyUrl(proxy);
            }
            request.setHeaders(NetworkHelper.createDeviceBundle());
            request.setCharset("UTF-8");
            request.setContentType("application/xml");
            request.setProtocolVersion(0);

            transport.setSocketFactory(HttpUtils.createSslFactory(url));
            HttpResponse2 response = transport.post(request);
            InputStream content = response.getContent();

            if (response.getStatusCode() != 200 || content == null) {
                Log2.warn(logTag, "[openChannel] Status: " + response.getStatusCode());
                HttpResponse2.closeQuietly(content);
                return;
            }

            String data;
            while ((data = readDocument(content)) != null) {
                if (channel == null) {
                    // Nothing is queued before the channel document: the worker needs the channel.
                    ProcessMessageHook hook = XmlLoader.parseProcessMessageHook(data);
                    if (hook != null) {
                        channel = createChannel(hook);
                    } else {
                        Log2.warn(logTag, "[openChannel] Before channel: " + data);
                    }
                    continue;
                }
                QueuedEvent queued = new QueuedEvent();
                queued.channel = channel;
                queued.message = data;
                eventQueue.offer(queued);
            }
            HttpResponse2.closeQuietly(content);
        } catch (Exception error) {
            Log2.warn(logTag, "[openChannel] " + error);
        } finally {
            transport.shutdown();
        }
        Log2.log(logTag, "[openChannel] Stream ended: " + (channel != null ? channel.getChannelId() : null));
    }

    /**
     * The channel id doubles as the reference listeners subscribe with.
     */
    private Channel createChannel(ProcessMessageHook hook) {

        String channelId = hook.getEventType();
        Channel channel = new Channel(channelId, hook, channelId, channelId);
        connectors.put(channelId, channel);

        HeartbeatThread heartbeat = new HeartbeatThread();
        heartbeat.start();
        heartbeats.put(channelId, heartbeat);

        for (ChannelListener listener : listeners) {
            ChannelCreatedRunnable created = new ChannelCreatedRunnable();
            created.listener = listener;
            created.hook = hook;
            created.callRef = channel.getCallRef();
            created.channelId = channelId;
            handler.post(created);
        }
        Log2.log(logTag, "[openChannel] Channel: " + channelId);
        return channel;
    }

    /**
     * Reads one whole XML document: bytes up to the end tag of its root element (or its
     * self-closing tag), declaration and surrounding whitespace included. Null at end of stream.
     */
    private static String readDocument(InputStream in) throws IOException {

        ByteArrayOutputStream doc = new ByteArrayOutputStream();
        int depth = 0;
        boolean inTag = false;
        int first = 0;
        int prev = 0;
        int c;

        while ((c = in.read()) != -1) {
            doc.write(c);
            if (c == '<') {
                inTag = true;
                first = 0;
            } else if (inTag) {
                if (first == 0) {
                    first = c;
                }
                if (c == '>') {
                    inTag = false;
                    if (first == '?' || first == '!') {
                        // declaration or comment
                    } else if (first == '/') {
                        depth--;
                    } else if (prev != '/') {
                        depth++;
                    }
                    if (depth == 0 && first != '?' && first != '!') {
                        return doc.toString("UTF-8").trim();
                    }
                }
            }
            prev = c;
        }
        return null;
    }

// =============================================================================================
//
// Event Processing
//

    static final class QueuedEvent {
        private Channel channel;
        private String message;

        private QueuedEvent() {
        }
    }

    @Override
    public void run() {

        while (running) {
            try {

                // Blocks until an event arrives. An interrupt is caught below, and the loop keeps
                // running.
                QueuedEvent queued = eventQueue.take();
                String data = queued.message;
                Log.d(logTag, "[run]: " + data);

                // Tried in order: channel event (ignored), event message (processed), session
                // event (ignored), status info (close notification). Anything else is warned
                // about. One string may be parsed up to four times.
                if (XmlLoader.parseProcessMessageHook(data) == null) {

                    EventMessage message = XmlLoader.parseEventMessage(data);

                    if (message == null) {

                        if (XmlLoader.parseChannelHeartBeat(data) == null) {

                            StatusInfo status = XmlLoader.parseStatusInfo(data);

                            if (status != null) {
                                notifyChannelClosed(queued.channel, status);
                            } else {
                                Log2.warn(logTag, "[run]: Unsupported Event Message");
                            }

                            continue;
                        }
                    } else {
                        processMessage(queued.channel, message);
                        continue;
                    }
                    continue;
                }
            } catch (Exception error) {
                // Keeps the worker alive after a failing event. The exception itself is not
                // logged.
                Log2.warn(logTag, "[run]");
            }
        }
    }
}
