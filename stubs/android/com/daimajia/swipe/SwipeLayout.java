// Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout, daimajia), a library no
// registry here serves. Written for this project; it keeps only the members the app calls
// (ConferenceAdapter) and does the swipe-to-reveal they ask for: the last child is the surface,
// dragging it away from the edge given to addDrag uncovers the view given there.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge { Left, Top, Right, Bottom }

    public enum ShowMode { LayDown, PullOut }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean swipeEnabled = true;
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Right;
    private View dragView;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float startOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    /** Only the Left and Right edges are dragged. */
    public void addDrag(DragEdge edge, View child) {
        dragEdge = edge;
        dragView = child;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public boolean isOpen() {
        return open;
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** Distance the surface travels to uncover the drag view; negative for the right edge. */
    private float openOffset() {
        int width = dragView == null ? 0 : dragView.getWidth();
        return dragEdge == DragEdge.Left ? width : -width;
    }

    private void moveSurface(float offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        float limit = openOffset();
        offset = limit < 0 ? Math.max(limit, Math.min(0, offset)) : Math.min(limit, Math.max(0, offset));
        surface.setTranslationX(offset);
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onUpdate(this, (int) offset, 0);
        }
    }

    public void open() {
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onStartOpen(this);
        }
        moveSurface(openOffset());
        open = true;
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onOpen(this);
        }
    }

    public void close() {
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onStartClose(this);
        }
        moveSurface(0);
        open = false;
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onClose(this);
        }
    }

    private boolean canSwipe() {
        return swipeEnabled && isEnabled() && dragView != null && getSurfaceView() != dragView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startOffset = getSurfaceView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startOffset = getSurfaceView().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    moveSurface(startOffset + ev.getX() - downX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float offset = getSurfaceView().getTranslationX();
                for (SwipeListener l : new ArrayList<>(listeners)) {
                    l.onHandRelease(this, 0, 0);
                }
                if (dragging && Math.abs(offset) * 2 > Math.abs(openOffset())) {
                    open();
                } else if (dragging || open) {
                    close();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
