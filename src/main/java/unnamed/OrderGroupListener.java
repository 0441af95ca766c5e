/*
 * Adapts an OrderGroup callback so each entry change reaches a generic callback. It passes the
 * group, the changed view and its active flag, plus a value, an extra object and views bound at
 * construction. Nothing happens when the callback is null.
 */
package unnamed;

import android.view.View;

import com.ixvoza.onm.widget.OrderGroup;

public class OrderGroupListener<T, U> implements OrderGroup.Callback {
    private T value;
    private U extra;
    private OrderGroupCallback<T, U> callback;
    private View[] views;

    public OrderGroupListener(T value, U extra, OrderGroupCallback<T, U> callback, View... views) {
        this.value = value;
        this.extra = extra;
        this.callback = callback;
        this.views = views;
    }

    @Override
    public void onEntryChanged(OrderGroup orderGroup, View view, boolean isActive) {
        if (callback != null) {
            callback.invoke(orderGroup, view, value, extra, isActive, views);
        }
    }

    public interface OrderGroupCallback<T, U> {
        void invoke(OrderGroup orderGroup, View view, T value, U extra, boolean isActive, View[] views);
    }
}
