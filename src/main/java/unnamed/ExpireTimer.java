/*
 * Calls a listener once after a fixed delay posted on a Handler; the constructor arms it at once
 * and restart pushes the deadline back.
 */
package unnamed;

import android.os.Handler;

public class ExpireTimer {
	
	public interface ExpireListener {
		public void onExpireWatchTimer();
	}
	
	private final Handler handler = new Handler();
	private long timeoutMillis;
	private ExpireListener listener;
	
	final Runnable expireTask = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onExpireWatchTimer();
			}
		}
	};
	
	public ExpireTimer(final long aTimeoutMillis, ExpireListener aListener) {
		timeoutMillis = aTimeoutMillis;
		listener = aListener;
		restart();
	}
	
	/**
	 * Removing before posting leaves one pending run, so repeated restarts never fire the listener
	 * twice.
	 */
	public void restart() {
		/* stop timer */
		handler.removeCallbacks(expireTask);
		/* start timer with timeout and runnable */
		handler.postDelayed(expireTask, timeoutMillis);
	}
	
}
