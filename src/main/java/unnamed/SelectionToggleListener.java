/*
 * Makes a group of views behave as a single choice: clicking an unselected view selects it, clears
 * every other view in the group, and reports selected=true to the ToggleCallback with the item and
 * value given at construction. Clicking the selected view again reports selected=false.
 */
package unnamed;

import android.view.View;

public class SelectionToggleListener<T, U> implements View.OnClickListener {

    private T item;
    private U value;
    private ToggleCallback<T, U> callback;
    private View[] group;

    public SelectionToggleListener(T item, U val, ToggleCallback<T, U> callback, View... targets) {
        this.item = item;
        this.value = val;
        this.callback = callback;
        group = targets;
    }

    @Override
    public void onClick(View v) {
        if (v.isSelected()) {
            // An already selected view stays selected; only the callback is told
            if (callback == null) {
                return;
            }

            callback.onToggled(v, false, item, value, group);
        } else {
            v.setSelected(true);

            // A null group means no other view is cleared.
            int used = group == null ? 0 : group.length;

            for (int index = 0; index < used; index++) {
                View target = group[index];

                if (target != v) {
                    target.setSelected(false);
                }
            }

            if (callback == null) {
                return;
            }

            callback.onToggled(v, true, item, value, group);
        }
    }

    public interface ToggleCallback<T, U> {
        void onToggled(View view, boolean selected, T item, U val, View[] comrades);
    }
}
