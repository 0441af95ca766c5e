/*
 * Forwards focus changes to a callback, along with a value, an extra object and views fixed at
 * construction. The callback runs on both gaining and losing focus, because hasFocus is not passed
 * on.
 */
package unnamed;

import android.view.View;

public class FocusListener<T, U> implements View.OnFocusChangeListener {
    private T value;
    private U extra;
    private FocusCallback<T, U> callback;
    private View[] views;

    public FocusListener(T value, U extra, FocusCallback<T, U> callback, View... views) {
        this.value = value;
        this.extra = extra;
        this.callback = callback;
        this.views = views;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (callback != null) {
            callback.invoke(view, value, extra, views);
        }
    }

    public interface FocusCallback<T, U> {
        void invoke(View view, T value, U extra, View[] views);
    }
}
