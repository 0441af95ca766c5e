/*
 * Manages floating views placed directly in the WindowManager. It adds, updates and removes them
 * while absorbing exceptions, reads screen metrics, starts the overlay service, and builds two
 * draggable overlays. Each create method builds WindowManager.LayoutParams, attaches them to the
 * inflated view, and installs a touch listener that moves the window by rewriting params.y.
 * addOverlay and updateOverlay read those params back from the view, so a view must carry window
 * params before it is added. Because the view and its listener share one params object, dragging
 * changes what later updates send.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixvoza.onm.R;
import com.ixvoza.onm.activity.home.HomeActivity;
import com.ixvoza.onm.service.incall.OverlaysService;
import com.ixvoza.onm.widget.overlay.OverlayHuntGroup;
import com.ixvoza.onm.widget.overlay.OverlayInCall;

public class OverlayHelper
{
	public static final String tag = "ajx";
	
	/**
	 * Returns true only when removeViewImmediate succeeded. A view that is not attached makes it
	 * throw, which is swallowed and reported as false.
	 */
	private static boolean removeOverlayImmediate(WindowManager wm, View v)
	{
		boolean removed = false;
		
		if (v != null && wm != null)
		{
			try
			{
				wm.removeViewImmediate(v);
				
				removed = true;
			}
			
			catch (Exception e) { }
		}
		
		return removed;
	}
	
	/**
	 * Returns null when the view has no params or they are not window params.
	 */
	public static WindowManager.LayoutParams getWindowLayoutParams(View v)
	{
		WindowManager.LayoutParams params = null;
		ViewGroup.LayoutParams vgParams = v.getLayoutParams();
		
		if (vgParams instanceof WindowManager.LayoutParams)
		{
			params = (WindowManager.LayoutParams) vgParams;
		}
		
		return params;
	}

	public static void addOverlay(WindowManager wm, View v)
	{
		if (v != null && wm != null)
		{
			try
			{
				// Removing first lets the same view be added again without WindowManager rejecting
				// it as already added.
				removeOverlay(wm, v);
				
				ViewGroup.LayoutParams params = v.getLayoutParams();
				v.setLayoutParams(params);
				wm.addView(v, params);
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void updateOverlay(WindowManager wm, View v)
	{
		if (v != null && wm != null)
		{
			try
			{
				ViewGroup.LayoutParams params = v.getLayoutParams();
				
				v.setLayoutParams(params);
				wm.updateViewLayout(v, params);
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void removeOverlay(WindowManager wm, View v)
	{
		if (v != null && wm != null)
		{
			// Falls back to the deferred removeView when immediate removal fails. Errors are
			// swallowed or printed, so removing a view that was never added has no effect.
			if (removeOverlayImmediate(wm, v) == false)
			{
				try
				{
					wm.removeView(v);
				}
				
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public static int getStatusBarHeight(Context context)
	{
		int status = 0;
		Resources res = context.getResources();
		
		if (res != null)
		{
			// Looks up the platform's status_bar_height dimension by name and returns 0 when that
			// resource is absent.
			int id = res.getIdentifier("status_bar_height", "dimen", "android");

			if (id > 0)
			{
			   status = res.getDimensionPixelSize(id);
			}
		}
		
		return status;
	}
	
	public static int getScreenHeight(Context context)
	{
		int height = 0;
		Resources res = context.getResources();
		
		if (res != null)
		{
			// Full display height in pixels, taken from the current metrics, which follow
			// orientation.
			height = res.getDisplayMetrics().heightPixels;
		}
		
		return height;
	}
	
	public static void startOverlaysService(final Context context, int state, String phone)
	{
		if (context != null)
		{
			Intent i = new Intent(context, OverlaysService.class);
			i.putExtra("EXTRA_STATE", state);
			i.putExtra("EXTRA_PHONE", phone);
			
			// From Oreo on, a service started this way must call startForeground soon after
			// starting, or the system stops it.
			if (DeviceUtil.isOreoOrAbove())
			{
				context.startForegroundService(i);
			}
			
			else
			{
				context.startService(i);
			}
		}
	}
	
	public static OverlayInCall createInCallOverlay(final Context context, int top)
	{
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// This type is overwritten below by the version-specific one.
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		
		if (DeviceUtil.isOreoOrAbove())
		{
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		
		else
		{
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		
		params.format = PixelFormat.TRANSLUCENT;
		// With RIGHT gravity, x counts from the right edge; y is the offset from the top in
		// pixels.
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.x = 0;
		params.y = top;
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		
		final View overlayView = ViewFactory.inflate(context, R.layout.overlay_in_call);
		overlayView.setTag("OVERLAY_JUMP_TO_APP_TAG");
		
		View.OnTouchListener touchListener = new View.OnTouchListener()
		{
			private long downTime;
			private int originalTop;
			private float originalY;
			
			// Treats a touch as a tap when the up event follows the down within 100 ms, however
			// far the finger moved.
			private boolean isQuickTap(long downTime, long upTime)
			{
				long diff = Math.abs(downTime - upTime);
				boolean tap = diff < 100.0f;
				
				return tap;
			}
			
			// Consumes every event, so the click listener runs only through performClick on a
			// quick tap. Drag example: originalTop 200 and down at raw Y 500, then a move to 560
			// gives params.y 260.
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{				
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						originalTop = params.y;
						originalY = event.getRawY();
						downTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						boolean quickTap = isQuickTap(downTime, System.currentTimeMillis());
						
						if (quickTap == true)
						{
							view.performClick();
							
							Log.d(tag, "Clicked");
						}
						break;
					case MotionEvent.ACTION_MOVE:
						int yOffset = (int) (event.getRawY() - originalY);
						
						params.y = originalTop + yOffset;
						wm.updateViewLayout(overlayView, params);
						break;
				}
				
				return true;
			}
		};
		
		View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent i = new Intent(context, HomeActivity.class);
				i.putExtra("MENU_STARTING_POSITION_SWITCH_TAG", 1);
				// Needed because the context passed in need not be an activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				context.startActivity(i);
			}
		};
		
		overlayView.setLayoutParams(params);
		overlayView.setPadding(0, 0, 0, 0);
		// The listeners are set on the inner rlOverlayInCall view, yet each drag moves the whole
		// overlay window.
		overlayView.findViewById(R.id.rlOverlayInCall).setOnTouchListener(touchListener);
		overlayView.findViewById(R.id.rlOverlayInCall).setOnClickListener(clickListener);
		
		// The cast requires the root of overlay_in_call to be an OverlayInCall.
		return (OverlayInCall) overlayView;
	}
	
	public static OverlayHuntGroup createHuntGroupOverlay(final Context context, int top)
	{
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		
		if (DeviceUtil.isOreoOrAbove())
		{ 
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		
		else
		{
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		
		params.format = PixelFormat.TRANSLUCENT;
		// Full width anchored at the left edge; top gives the initial vertical offset.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = top;
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		
		final View overlayView = ViewFactory.inflate(context, R.layout.overlay_hunt_group);
		
		View.OnTouchListener touchListener = new View.OnTouchListener()
		{
			private int originalTop;
			private float originalY;
			
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// The window manager is fetched on each event rather than captured once.
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						originalTop = params.y;
						originalY = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						// a touch that did not move dismisses the overlay
						if (originalY == event.getRawY())
						{
							// Only an exactly equal raw Y counts, so any vertical move keeps the
							// overlay, while horizontal movement is ignored.
							removeOverlay(wm, overlayView);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						int yOffset = (int) (event.getRawY() - originalY);
						
						params.y = originalTop + yOffset;
						wm.updateViewLayout(overlayView, params);
						break;
					default:
						// Other actions, such as cancel, are left unconsumed.
						return false;
				}
				
				return true;
			}
		};
		
		overlayView.setOnTouchListener(touchListener);
		overlayView.setLayoutParams(params);
		overlayView.setPadding(0, 0, 0, 0);
		
		// The cast requires the root of overlay_hunt_group to be an OverlayHuntGroup.
		return (OverlayHuntGroup) overlayView;
	}
}
