/*
 * Flips the clicked view's selected state on every click, then hands the view, a bound value, an
 * extra object and views to a callback.
 */
package unnamed;

import android.view.View;

public class ToggleClickListener<T, U> implements View.OnClickListener {
    private T value;
    private U extra;
    private ToggleClickCallback<T, U> callback;
    private View[] views;

    public ToggleClickListener(T value, U extra, ToggleClickCallback<T, U> callback, View... views) {
        this.value = value;
        this.extra = extra;
        this.callback = callback;
        this.views = views;
    }

    @Override
    public void onClick(View view) {
        // Toggling first means the callback already sees the new state, so an unselected view
        // arrives selected.
        view.setSelected(!view.isSelected());

        if (callback != null) {
            callback.invoke(view, value, extra, views);
        }
    }

    public interface ToggleClickCallback<T, U> {
        void invoke(View view, T value, U extra, View[] views);
    }
}
