package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * A HandlerThread that creates a handler on its own looper once the looper is prepared.
 */
public class HeartbeatThread extends HandlerThread {
	
	/**
	 * Counted down in onLooperPrepared, so it must be assigned before the thread starts.
	 */
	private CountDownLatch readyLatch = new CountDownLatch(1);
	private volatile boolean started;
	private Handler handler;
	
	protected HeartbeatThread() {
		super("HeartbeatThread");
	}
	
	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();

		Looper looper = getLooper();
		handler = new Handler(looper);
		
		readyLatch.countDown();
	}
	
	/**
	 * Thread.start() throws if called twice, so repeated calls are ignored.
	 */
	@Override
	public synchronized void start() {
		
		if (started == false) {
			super.start();
			started = true;
		}
	}

	public void quitLooper() {
		quit();
	}
}
