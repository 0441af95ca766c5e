package unnamed;

import android.os.Bundle;

import com.ixvoza.onm.application.OneNetMobile;

import java.io.Closeable;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Each startAcknowledgement() sends one acknowledgement for endpointUrl on its own thread.
 */
public class AcknowledgementSender {

	protected final String logTag = getClass().getSimpleName();
	
	private final String endpointUrl;
	
	private Thread thread = null;
	
	public AcknowledgementSender(String endpointUrl) {
		this.endpointUrl = endpointUrl;
	}
	
	/**
	 * transport is only checked for null. The requests go through transport2, which gets an SSL
	 * factory for the session URL.
	 */
	private HttpResponse2 sendAcknowledgement(HttpTransport transport, ApiRequest request) {
    	
    	HttpResponse2 response = null;

        boolean canRun = true;
        canRun &= transport != null;
        canRun &= request != null;

        if (canRun) {
        	
			String sessionUrl = request.getUrl();
			
	        HttpTransport transport2 = new HttpTransport();
			SSLSocketFactory factory = HttpUtils.createSslFactory(sessionUrl);
			transport2.setSocketFactory(factory);
			
			response = transport2.put(request);
			int statusCode = response.getStatusCode();
			
			switch (statusCode) {
			// Only one redirect is followed. The second request is sent with POST, not PUT.
			case 301: // redirect
			case 302: // redirect - temporary
				
				HttpResponse2.closeQuietly((Closeable) response.getContent());
				
				sessionUrl = HttpUtils.getLocationHeader(response.getHeaders());

				if (!StringUtil.isEmpty(sessionUrl)) {
					
					Log2.log(logTag, "[acknowledgeEvent] Redirecting to:" + sessionUrl);
					
					// Copied so that the caller's request keeps its original URL.
					request = ParcelUtil.copyParcelable(request, ApiRequest.CREATOR);
					request.setUrl(sessionUrl);
					
					SSLSocketFactory factory2 = HttpUtils.createSslFactory(sessionUrl);
					transport2.setSocketFactory(factory2);
					
					response = transport2.post(request);
				}
			}
			
			// Closes the final body. On the redirect path, the first body was already closed
			// above.
			HttpResponse2.closeQuietly((Closeable) response.getContent());
			
        }
        else {
        	Log2.warn(logTag, "[acknowledgeEvent] Invalid running conditions."); 
        }

        return (response);
    }
	
	private ApiRequest buildAcknowledgeRequest(String sourceId) {
		
		String url = XmlLoader.buildDataPath(sourceId);
		
		ApiRequest request = new ApiRequest();
		
		request.setUrl(url);

		boolean isWifi = NetworkHelper.isWifiAvailable(OneNetMobile.getContext());
		String proxyUrl = NetworkHelper.getProxyUrl(isWifi);
		if (proxyUrl != null) {
			request.setProxyUrl(proxyUrl);
		}
		
    	Bundle information = NetworkHelper.createDeviceBundle();
        request.setHeaders(information);
        request.setProtocolVersion(0);
		
		return request;
	}

	private final Thread createThread() {
		
		return new Thread() {
			private HttpTransport transport;
			private ApiRequest request;

			private void closeTransport() {
				try {					
					if (transport != null) {
						transport.shutdown();
					}
				}
				catch (Exception error) {
					Log2.log(logTag, "[closeCommand]", error);
				}
			}
			
			@Override
			public void run() {
				try {
					
					transport = new HttpTransport();
					
					request = buildAcknowledgeRequest(endpointUrl);
					
					sendAcknowledgement(transport, request);
					
				} catch (Exception error) {
					Log2.log(logTag, "[run]", error);
				}
				finally {
					// The transport is shut down even if building or sending the request fails.
					closeTransport();
				}
			}
		};
	}
	
    
	public void cancel() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}
	
	public void startAcknowledgement() {
		// Interrupts any earlier thread first, so an instance tracks at most one.
		cancel();
		thread = createThread();
		thread.start();
	}
}
