/*
 * Shows a frameless dialog that lists CallerIdEntry items through CallLogAdapter under a title, so
 * that one entry can be picked. The caller supplies the title, the items, a value of type T and a
 * SelectionListener. Tapping a row passes the entry, together with that T value unchanged, to the
 * listener, and then the dialog dismisses. None of these values is written to saved state, so they
 * exist only in the fields set by newInstance.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

public class SelectionDialog<T> extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Never read here except to be handed back to the listener, which lets the caller tell which
     * choice this dialog was opened for.
     */
    private T selected;
    private SelectionListener<T> selectionListener;
    private List<CallerIdEntry> items;
    private String title;
    // Swallows clicks on the dialog content
    private View.OnClickListener noOpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    public static <T> SelectionDialog<T> newInstance(String title, List<CallerIdEntry> items, T selected, SelectionListener<T> listener) {
        SelectionDialog<T> dialog = new SelectionDialog<>();
        dialog.setTitle(title);
        dialog.setSelected(selected);
        dialog.setSelectionListener(listener);
        dialog.setItems(items);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        ColorDrawable backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(backgroundDrawable);
        View rootView = inflater.inflate(R.layout.dialog_selection, container, false);
        rootView.setOnClickListener(noOpListener);
        View contentView = rootView.findViewById(R.id.dialog_selection_title);

        if (contentView instanceof TextView) {
            TextView textView = (TextView) contentView;
            String text = getTitle();
            textView.setText(text);
        }

        contentView = rootView.findViewById(R.id.dialog_confirm_list);

        // The adapter copies items into its own list as they stand now, so later changes to the
        // caller's list are not shown.
        if (contentView instanceof ListView) {
            Context context = rootView.getContext();
            CallLogAdapter adapter = new CallLogAdapter(context, items);
            ListView listView = (ListView) contentView;
            listView.setAdapter(adapter);
            // The dialog itself handles row clicks through onItemClick.
            listView.setOnItemClickListener(this);
        }

        return rootView;
    }

    public void setSelectionListener(SelectionListener<T> selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light);
    }

    public void setSelected(T selected) {
        this.selected = selected;
    }

    public void setItems(List<CallerIdEntry> items) {
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectionListener != null) {
            // The item is taken from the list's adapter; anything that is not a CallerIdEntry is
            // skipped without calling the listener.
            Object item = parent.getItemAtPosition(position);

            if (item instanceof CallerIdEntry) {
                CallerIdEntry callerId = (CallerIdEntry) item;
                selectionListener.onSelected(callerId, selected);
            }
        }

        // The dialog dismisses on every row click, whether or not a listener was set or an entry
        // was found.
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface SelectionListener<T> {
        void onSelected(CallerIdEntry callerId, T value);
    }
}
