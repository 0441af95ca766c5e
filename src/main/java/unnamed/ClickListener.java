/*
 * Adapts a click handler so each click is passed to a callback together with a value, an extra
 * object and views fixed at construction. A null callback makes clicks do nothing.
 */
package unnamed;

import android.view.View;

public class ClickListener<T, U> implements View.OnClickListener {
    private T value;
    private U extra;
    private ClickCallback<T, U> callback;
    private View[] views;

    public ClickListener(T value, U extra, ClickCallback<T, U> callback, View... views) {
        this.value = value;
        this.extra = extra;
        this.callback = callback;
        this.views = views;
    }

    @Override
    public void onClick(View view) {
        if (callback != null) {
            callback.invoke(view, value, extra, views);
        }
    }

    public interface ClickCallback<T, U> {
        void invoke(View view, T value, U extra, View[] views);
    }
}
