/*
 * Forwards each SliderLayout value change to a generic callback. It passes the slider and its new
 * progress, together with a value, an extra object and views bound at construction. A null
 * callback makes changes do nothing.
 */
package unnamed;

import android.view.View;

import com.ixvoza.onm.widget.SliderLayout;

public class SliderListener<T, U> implements SliderLayout.Callback {
    private T value;
    private U extra;
    private SliderCallback<T, U> callback;
    private View[] views;

    public SliderListener(T value, U extra, SliderCallback<T, U> callback, View... views) {
        this.value = value;
        this.extra = extra;
        this.callback = callback;
        this.views = views;
    }

    @Override
    public void onValueChanged(SliderLayout sliderLayout, long progress) {
        if (callback != null) {
            callback.invoke(sliderLayout, progress, value, extra, views);
        }
    }

    public interface SliderCallback<T, U> {
        void invoke(SliderLayout sliderLayout, long progress, T value, U extra, View[] views);
    }
}
