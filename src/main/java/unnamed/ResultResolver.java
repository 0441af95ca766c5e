/*
 * Turns a service result bundle into an outcome code from 1 to 6 and keeps the stored session id
 * in step. resolve reads the command and the result parcelable and uses hasError and isTrackedId
 * to choose a code. retryCount carries state between calls on the same instance.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.ixvoza.onm.service.ContentsService;

public class ResultResolver
{
	private final String tag = getClass().getSimpleName();
	
	private static int maxRetries = 1;
	
	private volatile int retryCount = 0;
	
	protected boolean hasError(Bundle data)
	{
		// Counts as an error unless the status is 0, 18 or 19 with a non-negative session id. A
		// missing result is also an error.
		boolean error = true;
		final GenericItem result = data.getParcelable("com.ixvoza.onm.service.RESULT");
		
		if (result != null)
		{
			long id = result.getSessionId();
			int type = result.getStatusCode();
			
			switch (type)
			{
				case 0:
				case 18:
				case 19:
					error = id < 0;
					break;
			}
		}
		
		return error;
	}
	
	protected boolean isTrackedId(Bundle data)
	{
		boolean tracked = false;
		final GenericItem result = data.getParcelable("com.ixvoza.onm.service.RESULT");
		
		if (result != null)
		{
			tracked = result.getStatusCode() == 16;
		}

		return tracked;
	}
	
	private void storeSessionId(final Context context, final Bundle data)
	{
		GenericItem result = data.getParcelable("com.ixvoza.onm.service.RESULT");
		
		if (result != null)
		{
			// The id is written both to a shared static and to the encrypted REST_SESSION
			// preference.
			Constants.unsetValue = Long.toString(result.getSessionId());
			
			PrefsHelper.savePrefEncrypted(context, "REST_SESSION", Constants.unsetValue);
		}
	}
	
	public int resolve(Context context, String name, Bundle data)
	{
		int result = 1;
		
		if (data != null)
		{
			final int cmd = data.getInt("com.ixvoza.onm.service.COMMAND", ContentsService.COMMAND_UNKNOWN);
			final boolean error = hasError(data);
			final boolean refreshSession = cmd == ContentsService.COMMAND_GET_NEW_SESSION_ID;
			// these commands leave the stored session untouched
			final boolean keepSession = cmd == ContentsService.COMMAND_GET_LANGUAGES | cmd == ContentsService.COMMAND_REQUEST_PIN;
			
			if (error == true)
			{
				if (refreshSession == true)
				{
					// With maxRetries 1, a failing refresh returns 4 once, then 6 on the next
					// failure, which also resets the count.
					if (retryCount >= maxRetries)
					{
						retryCount = 0;
						
						result = 6;
						TraceLog.logDebug("Manager", tag, "resolve", "GivingUp:[" + maxRetries + "]");
					}
					else
					{
						retryCount++;
						
						result = 4;
						TraceLog.logDebug("Manager", tag, "resolve", "Retrying:[" + retryCount + "]");
					}
				}
				else if (isTrackedId(data) == true)
				{
					// This shares the counter with refresh retries, so 3 is returned only while no
					// retry is pending; later tracked results return 2.
					if (retryCount == 0)
					{
						++retryCount;
						
						storeSessionId(context, data);
						
						result = 3;
					}
					else
					{
						result = 2;
					}
					
					TraceLog.logDebug("Manager", tag, "resolve", "Tracked ID:[" + name + "]");
				}
				else if (keepSession == false)
				{
					// Other errors still store the session id, except for the keepSession
					// commands.
					storeSessionId(context, data);
				}
			}
			else
			{
				if (refreshSession == true)
				{
					// A successful refresh clears any pending retry.
					retryCount = 0;
					
					storeSessionId(context, data);
					
					result = 5;
					TraceLog.logDebug("Manager", tag, "resolve", "Session ID:[" + Constants.unsetValue + "]");
				}
				else if (keepSession == false)
				{
					storeSessionId(context, data);
				}
			}
		}
		
		return result;
	}
}
