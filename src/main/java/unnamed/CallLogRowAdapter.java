package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of the local call log: the call type, the time, from and to (contact names, or the numbers
 * while names are hidden or unknown) and the label (the hunt group of a hunt-group call).
 * CallInfo holds the numbers in its name fields and the names in from/to (see its constructor).
 */
public class CallLogRowAdapter extends RecyclerView.Adapter<CallLogRowAdapter.RowHolder> {

    private final List<CallInfo> items;
    private boolean namesHidden = true;

    public CallLogRowAdapter(List<CallInfo> items) {
        this.items = items;
    }

    public void setNamesHidden(boolean namesHidden) {
        this.namesHidden = namesHidden;
        notifyDataSetChanged();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView type;
        final TextView time;
        final TextView parties;
        final TextView label;

        RowHolder(LinearLayout row) {
            super(row);
            type = (TextView) row.getChildAt(0);
            time = (TextView) row.getChildAt(1);
            parties = (TextView) row.getChildAt(2);
            label = (TextView) row.getChildAt(3);
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < 4; i++) {
            row.addView(new TextView(context));
        }
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        CallInfo info = items.get(position);
        Context context = holder.itemView.getContext();
        holder.type.setText(info.getType() != null ? context.getString(info.getType().resId) : "");
        holder.time.setText(info.getTimestamp());
        String from = display(info.getFromName(), info.getFromNumber());
        String to = display(info.getToName(), info.getToNumber());
        holder.parties.setText(StringUtil.isEmpty(to) ? from : from + " \u2192 " + to);
        holder.label.setText(info.getDisplayName());
        holder.label.setVisibility(StringUtil.isEmpty(info.getDisplayName()) ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    private String display(String name, String number) {
        if (namesHidden || StringUtil.isEmpty(name)) {
            return number;
        }
        return name;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
