/*
 * Overlay with no setup of its own, whose only behaviour is turning a released back key into
 * onInCallClick on the registered Callback. Nothing is reported while the callback is null, after
 * clearCallback, or while the view is disabled; setCallback replaces any earlier callback.
 */
package com.ixvoza.onm.widget.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OverlayInCall extends Overlay
{
    private Callback callback;

    public OverlayInCall(Context context)
    {
        super(context);
    }

    public OverlayInCall(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public OverlayInCall(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void clearCallback()
    {
        callback = null;
    }

    public void initialize(Context context)
    {}

    public void onBackKey(View view)
    {
        if(callback == null)
            return;
        if(isEnabled())
            callback.onInCallClick(this);
    }

    public void setCallback(Callback callback1)
    {
        callback = callback1;
    }



    public static interface Callback
    {
        public abstract void onInCallClick(OverlayInCall overlayincall);
    }
}
