/*
 * A RelativeLayout whose interception flag, while set, makes onInterceptTouchEvent return true so
 * gestures go to this view rather than its children. When clear, RelativeLayout decides; the flag
 * has a setter but no getter.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchRLContainer extends RelativeLayout
{
    private volatile boolean intercept;

    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Starting to intercept mid-gesture makes Android send ACTION_CANCEL to the child that
        // held the touch.
        if(intercept)
            return true;
        else
            return super.onInterceptTouchEvent(ev);
    }

    public TouchRLContainer(Context context)
    {
        super(context);
        intercept = false;
    }

    public TouchRLContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        intercept = false;
    }

    public TouchRLContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        intercept = false;
    }

    public void setIntercept(boolean status)
    {
        intercept = status;
    }
}
