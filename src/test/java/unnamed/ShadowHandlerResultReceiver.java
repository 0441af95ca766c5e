package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host part (registered in robolectric.properties): ResultReceiver.send as on a device, where a
 * receiver made with a Handler gets onReceiveResult on that Handler's thread. Robolectric's own
 * shadow calls it on the sender's thread, so the app's service workers would run the fragments'
 * command callbacks and touch views off the main thread (their layout requests then never reach
 * the window, and the screen is not laid out again).
 */
@Implements(ResultReceiver.class)
public class ShadowHandlerResultReceiver {

    @RealObject
    private ResultReceiver real;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        if (handler == null) {
            deliver.run();
        } else {
            handler.post(deliver);
        }
    }
}
