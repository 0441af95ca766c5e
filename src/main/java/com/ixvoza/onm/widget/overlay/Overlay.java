/*
 * Abstract base for overlay panels laid out as RelativeLayouts. Each constructor calls the
 * subclass's initialize hook. A released back key becomes a call to the subclass's onBackKey
 * before normal key dispatch continues. Subclasses also supply clearCallback, and may override
 * refresh, which does nothing here.
 */
package com.ixvoza.onm.widget.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class Overlay extends RelativeLayout
{
    private volatile boolean active;

    public Overlay(Context context)
    {
        super(context);
        initialize(context);
    }

    public Overlay(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public Overlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Runs inside the superclass constructor, before the subclass's own field initializers, so a
     * subclass field declared with an initializer would overwrite whatever this sets.
     */
    public abstract void initialize(Context context);

    public abstract void onBackKey(View view);

    public abstract void clearCallback();

    public void refresh()
    {}

    public void deactivate()
    {
        active = false;
    }

    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // onBackKey fires once per press, on release. The event still goes on to the normal
        // dispatch.
        if(event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            onBackKey(this);
        return super.dispatchKeyEvent(event);
    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }


}
