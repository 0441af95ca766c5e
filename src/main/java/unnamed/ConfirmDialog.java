/*
 * Shows a frameless dialog with a transparent background, a title, a message and up to two
 * buttons; a button is hidden when its text is null. newInstance stores the strings and a
 * ButtonListener in fields, and onCreateView copies them into the dialog_confirm layout and wires
 * the buttons. Either button calls the matching listener method, when one is set, and then
 * dismisses. The four strings go into the saved-state Bundle and come back in onCreate. The
 * listener lives only in its field and has to be set again after the dialog is recreated.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class ConfirmDialog extends DialogFragment {
    /**
     * Bundle keys for the four strings that onSaveInstanceState writes and onCreate reads back.
     */
    private static final String KEY_TITLE = "confirm_dialog_title";
    private static final String KEY_MESSAGE = "confirm_dialog_message";
    private static final String KEY_POSITIVE_TEXT = "confirm_dialog_positive_text";
    private static final String KEY_NEGATIVE_TEXT = "confirm_dialog_negative_text";
    private ButtonListener listener;
    private String negativeText;
    private String positiveText;
    private String title;
    private String message;
    // Swallows clicks on the dialog content
    private View.OnClickListener noOpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };
    /**
     * The listener is called before dismiss, so its work runs while the dialog is still showing.
     */
    private View.OnClickListener positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onPositive();
            }

            dismiss();
        }
    };
    private View.OnClickListener negativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onNegative();
            }

            dismiss();
        }
    };

    /**
     * Any argument may be null: null button text hides that button, and a null listener leaves
     * both buttons only dismissing.
     */
    public static ConfirmDialog newInstance(String title, String message, String positiveText, String negativeText, ButtonListener listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setListener(listener);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveText(positiveText);
        dialog.setNegativeText(negativeText);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // A transparent window background lets the inflated layout provide all visible framing.
        ColorDrawable backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(backgroundDrawable);
        int layout = R.layout.dialog_confirm;
        View rootView = inflater.inflate(layout, container, false);
        rootView.setOnClickListener(noOpListener);
        View contentView = rootView.findViewById(R.id.dialog_confirm_title);

        if (contentView instanceof TextView) {
            TextView textView = (TextView) contentView;
            String text = getTitle();
            textView.setText(text);
        }

        contentView = rootView.findViewById(R.id.dialog_confirm_message);

        if (contentView instanceof TextView) {
            TextView textView = (TextView) contentView;
            String text = getMessage();
            textView.setText(text);
        }

        contentView = rootView.findViewById(R.id.dialog_confirm_button_positive);

        if (contentView instanceof TextView) {
            TextView textView = (TextView) contentView;
            String text = getPositiveText();
            textView.setText(text);
            // Null text gives GONE, which also removes the button from layout; for example, a null
            // negativeText yields a single-button dialog.
            int visibility = text != null ? View.VISIBLE : View.GONE;
            textView.setVisibility(visibility);
        }

        // The click listener is attached whatever type the found view has, not just when it is a
        // TextView.
        contentView.setOnClickListener(positiveListener);
        contentView = rootView.findViewById(R.id.dialog_confirm_button_negative);

        if (contentView instanceof TextView) {
            TextView textView = (TextView) contentView;
            String text = getNegativeText();
            textView.setText(text);
            int visibility = text != null ? View.VISIBLE : View.GONE;
            textView.setVisibility(visibility);
        }

        contentView.setOnClickListener(negativeListener);
        return rootView;
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring overwrites the fields with the saved copies; a fresh instance keeps the values
        // set through newInstance.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(KEY_TITLE);
            message = savedInstanceState.getString(KEY_MESSAGE);
            positiveText = savedInstanceState.getString(KEY_POSITIVE_TEXT);
            negativeText = savedInstanceState.getString(KEY_NEGATIVE_TEXT);
        }
        // setStyle takes effect only if called before the dialog is created, which is why it sits
        // in onCreate; STYLE_NO_FRAME drops the default frame.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the four strings are saved here; the listener is not part of the state.
        outState.putString(KEY_TITLE, title);
        outState.putString(KEY_MESSAGE, message);
        outState.putString(KEY_POSITIVE_TEXT, positiveText);
        outState.putString(KEY_NEGATIVE_TEXT, negativeText);
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface ButtonListener {
        void onPositive();

        void onNegative();
    }
}
