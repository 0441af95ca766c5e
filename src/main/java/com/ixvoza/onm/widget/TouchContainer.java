/*
 * A LinearLayout whose touch interception can be switched at run time. While the flag is set it
 * takes every touch event away from its children. When clear, LinearLayout makes the normal
 * decision, and every constructor starts with it clear.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchContainer extends LinearLayout
{
    /**
     * Volatile so that a change made on one thread is seen by the next touch dispatch on the UI
     * thread.
     */
    private volatile boolean intercept;

    public TouchContainer(Context context)
    {
        super(context);
        intercept = false;
    }

    public TouchContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        intercept = false;
    }

    public TouchContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        intercept = false;
    }

    public boolean getIntercept()
    {
        return intercept;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if(intercept)
            return true;
        else
            return super.onInterceptTouchEvent(ev);
    }

    public void setIntercept(boolean status)
    {
        intercept = status;
    }
}
