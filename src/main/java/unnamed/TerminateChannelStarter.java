package unnamed;

import android.content.Intent;

import com.ixvoza.onm.application.OneNetMobile;
import com.ixvoza.onm.service.TerminateChannelService;

/**
 * A utility class to start the {@link TerminateChannelService}.
 */
public class TerminateChannelStarter {
	
    protected final String logTag = getClass().getSimpleName();
	
	private Thread thread = null;
	
	/**
	 * Each call sends a new start request. If the service is already running, it receives another
	 * start command.
	 */
	public void startTerminateService() {
		Intent intent = new Intent(OneNetMobile.getContext(), TerminateChannelService.class);
		OneNetMobile.getContext().startService(intent);
	}
}
