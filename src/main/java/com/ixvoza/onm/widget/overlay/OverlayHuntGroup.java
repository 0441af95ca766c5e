/*
 * Overlay that shows a hunt group name under a title and reports touches and back-key presses to a
 * Callback. After inflation the container and the two TextViews are looked up, and the stored
 * group is re-applied so a value set earlier appears once the views exist. Touch events pass
 * through handleTouch, which keeps only those inside the container and forwards single-finger
 * moves as screen coordinates, while the back key calls onHuntGroupClick. Both paths do nothing
 * while there is no callback or the view is disabled.
 */
package com.ixvoza.onm.widget.overlay;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.onm.R;

import unnamed.CacheManager;
import unnamed.StringUtil;

public class OverlayHuntGroup extends Overlay
{
    public static interface Callback
    {
        public abstract void onHuntGroupClick(OverlayHuntGroup overlay);

        public abstract void onHuntGroupTouch(OverlayHuntGroup overlay, int x, int y);
    }

    private ViewGroup container;
    private TextView titleText;
    private TextView groupText;
    /**
     * Cleared when a second finger goes down and set again by the next down, up or cancel, so
     * moves during a multi-finger gesture are not reported.
     */
    private boolean touchActive;
    private String huntGroup;
    private Callback callback;

    public OverlayHuntGroup(Context context)
    {
        super(context);
    }

    public OverlayHuntGroup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public OverlayHuntGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void handleTouch(MotionEvent motionevent)
    {
        if(callback == null)
            return;
        if(!isEnabled())
            return;
        // Raw coordinates are screen-relative, matching the on-screen rectangle that isPointInside
        // builds from getLocationOnScreen.
        int i = (int)motionevent.getRawX();
        int j = (int)motionevent.getRawY();
        if(!isPointInside(container, i, j))
            return;
        int k = motionevent.getActionMasked();
        
        switch (k)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchActive = true;
                return;

            case MotionEvent.ACTION_POINTER_DOWN:
                touchActive = false;
                return;

            case MotionEvent.ACTION_MOVE:
                if(touchActive)
                    callback.onHuntGroupTouch(this, i, j);
                return;

            default:
                return;
        }
    }

    private boolean isPointInside(View view, float f, float f1)
    {
        int ai[] = new int[2];
        view.getLocationOnScreen(ai);
        int i = ai[0];
        int j = ai[1];
        int k = view.getWidth();
        int l = view.getHeight();
        return (new RectF(i, j, i + k, j + l)).contains(f, f1);
    }

    private void bindViews()
    {
        try
        {
            // If a cast fails, the exception is printed and the later fields stay null; the null
            // checks in setHuntGroup cover this case and calls made before inflation finishes.
            container = (ViewGroup)findViewById(R.id.d_container);
            titleText = (TextView)findViewById(R.id.title);
            groupText = (TextView)findViewById(R.id.group);
            // Example: setHuntGroup("Sales") before inflation only stores "Sales"; this refresh
            // then writes the title and "Sales" into the bound views.
            refresh();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public void clearCallback()
    {
        callback = null;
    }

    public void deactivate()
    {
        super.deactivate();
    }

    public void initialize(Context context)
    {
        touchActive = true;
        huntGroup = null;
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        bindViews();
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent)
    {
        return super.onInterceptTouchEvent(motionEvent);
    }

    public void onBackKey(View view)
    {
        if (callback == null)
            return;
        if (isEnabled())
            callback.onHuntGroupClick(this);
    }

    public boolean onTouchEvent(MotionEvent motionevent)
    {
        handleTouch(motionevent);
        return super.onTouchEvent(motionevent);
    }

    public void refresh()
    {
        setHuntGroup(huntGroup);
    }

    public void setCallback(Callback callback1)
    {
        callback = callback1;
    }

    public void setHuntGroup(String s)
    {
        huntGroup = s;
        if(StringUtil.isEmpty(s))
        {
            if(titleText != null)
                titleText.setText("");
            if(groupText != null)
                groupText.setText("");
        } else
        {
            // When StringUtil.isEmpty rejects the group, the title comes from CacheManager by this
            // key and string resource; otherwise both views are cleared.
            String s1 = CacheManager.getInstance().getText("android.r2.1.hunt.group.title", R.string.hunt_group_overlay_title);
            if(titleText != null)
                titleText.setText(s1);
            if(groupText != null)
                groupText.setText(s);
        }
    }
}
