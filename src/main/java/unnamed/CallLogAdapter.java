/*
 * Backs a list view with its own copy of CallerIdEntry rows, each shown as a single TextView whose
 * text comes from ServiceUtil.getDisplayText. getView looks up the entry by position and hands it
 * to getRowView. getRowView inflates a row only when no recycled view is offered, and otherwise
 * reuses the ViewHolder kept in the view's tag. There is one view type, so every row takes the
 * same path, and every row reports itself enabled.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends BaseAdapter {
    /**
     * Owned copy of the entries; setItems refills it from the caller's list, so later changes to
     * that list are not seen here.
     */
    private final List<CallerIdEntry> items;
    private Context context;

    public CallLogAdapter(Context context, List<CallerIdEntry> entries) {
        this.items = new ArrayList<>();
        this.context = context;
        setItems(entries);
    }

    /**
     * Returns convertView untouched when cellValue is not a CallerIdEntry, which includes the null
     * that getItem gives for an out-of-range position.
     */
    private View getRowView(Object cellValue, View convertView, ViewGroup parent, int position) {
        if (cellValue instanceof CallerIdEntry) {
            CallerIdEntry callerId = (CallerIdEntry) cellValue;
            ViewHolder holder;

            if (convertView == null) {
                int resource = R.layout.fragment_call_log_settings_row;
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(resource, parent, false);
                holder = new ViewHolder();
                // The root of the inflated row must itself be a TextView, or this cast fails.
                holder.label = (TextView) convertView;
                convertView.setTag(holder);
            }

            // Reading the holder back from the tag serves both the freshly inflated view and a
            // recycled one.
            holder = (ViewHolder) convertView.getTag();
            String text = ServiceUtil.getDisplayText(callerId);
            holder.label.setText(text);
            holder.label.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void clear() {
        items.clear();
    }

    /**
     * Null data leaves the adapter empty rather than failing; nothing here calls
     * notifyDataSetChanged, so a list already showing this adapter is not told of the change.
     */
    public void setItems(List<CallerIdEntry> data) {
        clear();

        if (data != null) {
            items.addAll(data);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        int count = items.size();

        // Positions outside 0..size-1, for example -1 or size(), yield null instead of throwing.
        if (position < count && position >= 0) {
            CallerIdEntry cellValue = items.get(position);
            item = cellValue;
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when setItems changes the contents.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object cellValue = getItem(position);
        int viewType = getItemViewType(position);
        View view = convertView;

        switch (viewType) {
            case 0:
                view = getRowView(cellValue, convertView, parent, position);
                break;
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public static class ViewHolder {
        private TextView label;

        protected ViewHolder() {

        }
    }
}
