/*
 * Builds a phone-number form at runtime inside the header-limit container through ViewFactory,
 * above a help footer. The footer's link and phone spans open a browser or the dialer through
 * controller.switchActivity. The Next button checks for a SIM, then trims and validates the typed
 * number, normalizes it into pin and keeps the id returned by requestPinForNumber. Command
 * callbacks keep that id current when it is renamed and clear it when the matching reply comes,
 * and each one ends by deciding whether to hide the loader. Layout helpers give the form a minimum
 * height of the screen less the status and action bars, and pad its bottom by the footer's
 * measured height.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.onm.widget.ClickSpan;
import com.ixvoza.onm.widget.TouchContainer;

/**
 * Screen that asks for a mobile number, kept in pin, and sends it through requestPinForNumber. When
 * the reply for that request arrives, it moves on to PinSetupScreen with the same number. The
 * loader stays up while requestId is still pending.
 */
public class PinRequestFragment extends PinDialogScreen {
    private EditText pinField;
    private TouchContainer touchContainer;
    /**
     * Id of the outstanding request, or null once its reply has been handled; set by the Next
     * button, renamed by onCommandUpdatedID, cleared by onRequestPIN.
     */
    private String requestId;
    /**
     * The number last submitted, trimmed and then normalized; it is what PinSetupScreen receives.
     */
    private String pin;
    // Consumes all touches so they don't reach the views underneath
    private View.OnTouchListener touchConsumer = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };
    private ClickSpan.Callback<String> telClickCallback = new ClickSpan.Callback<String>() {
        @Override
        public void onSpanClick(View view, String value) {
            try {
                // Taps are ignored while the container reports that it is intercepting touches.
                boolean intercept = touchContainer != null && touchContainer.getIntercept();

                if (!intercept) {
                    if (value != null) {
                        // Every tel: occurrence is stripped and one prefix added back, so a value
                        // with or without the prefix ends up with exactly one.
                        Uri telNumberUri = Uri.parse("tel:" + value.replaceAll("tel:", ""));
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(telNumberUri);
                        controller.switchActivity(intent);
                    }
                }
            } catch (Exception ex) {
                TraceLog.logError("Fragment", logTag, "onCallClick", ex);
            }
        }
    };
    private ClickSpan.Callback<String> helpClickCallback = new ClickSpan.Callback<String>() {
        @Override
        public void onSpanClick(View view, String value) {
            try {
                boolean intercept = touchContainer != null && touchContainer.getIntercept();

                if (!intercept) {
                    if (value != null) {
                        Uri uri = Uri.parse("http://" + value.replaceAll("http://", ""));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        controller.switchActivity(intent);
                    }
                }
            } catch (Exception ex) {
                TraceLog.logError("Fragment", logTag, "onHelpClick", ex);
            }
        }
    };

    /**
     * Joins header and subtitle, with a newline only when the header added text, and bolds the
     * header. For example, header "Step 1" and subtitle "Enter number" give "Step 1\nEnter number"
     * with bold over 0..6, while a null header gives just the subtitle and no span.
     */
    private CharSequence buildStyledText(String header, String subtitle) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int start = 0;
        int headerLength = 0;

        if (header != null) {
            start = ssb.length();
            ssb.append(header);
            // The span below runs from start to start + headerLength.
            headerLength = ssb.length() - start;
        }

        if (subtitle != null) {
            if (ssb.length() > 0) {
                ssb.append("\n");
            }

            ssb.append(subtitle);
        }

        // start stays 0 because the header goes into an empty builder, so this only checks that
        // the header added characters.
        if (start < headerLength) {
            ssb.setSpan(new StyleSpan(Typeface.BOLD), start, start + headerLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    // Once laid out, pads the bottom of viewToApply by the height of viewToPad
    private void applyBottomPadding(final View viewToApply, final View viewToPad) {
        if (viewToApply != null) {
            if (viewToPad != null) {
                viewToPad.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so each
                        // applyBottomPadding call pads once; onConfigurationChanged registers a
                        // new listener every time.
                        AsyncExecutorUtil.removeOnGlobalLayoutListener(viewToPad.getViewTreeObserver(), this);
                        int padLeft = viewToApply.getPaddingLeft();
                        int padTop = viewToApply.getPaddingTop();
                        int padRight = viewToApply.getPaddingRight();
                        // The footer has been measured by the time a layout pass reports, so its
                        // measured height is available here.
                        int padBottom = viewToPad.getMeasuredHeight();
                        viewToApply.setPadding(padLeft, padTop, padRight, padBottom);
                        viewToApply.invalidate();
                    }
                });
            }
        }
    }

    public static PinRequestFragment newInstance() {
        PinRequestFragment fragment = new PinRequestFragment();
        return fragment;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {

    }

    /**
     * isValidCommand decides whether requestId still counts as outstanding; when it does not, the
     * loader is hidden.
     */
    private void hideLoadingIfDone() {
        boolean pinInquiry = isValidCommand(requestId);

        if (!pinInquiry) {
            controller.hideLoad();
        }
    }

    @Override
    protected void fitToScreenHeight(View contentView) {
        if (contentView != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // 56dp becomes pixels for this screen's density. At density 2.0 that is 112px, so a
            // 1920px-tall screen with a 48px status bar gets a minimum height of 1920 - 48 - 112 =
            // 1760px.
            int actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, metrics);
            int statusBarHeight = getStatusBarHeight();
            int height = metrics.heightPixels;
            contentView.setMinimumHeight(height - statusBarHeight - actionBarHeight);
            contentView.requestLayout();
            contentView.invalidate();
        }
    }

    private void showNoSimError() {
        String error = getLocalizedString("android.r2.alert.error", R.string.android_alert_error);
        String msg = getLocalizedString("android.r2.error.no.sim.card", R.string.android_error_no_sim_card);
        String ok = getLocalizedString("android.r2.ok", R.string.android_ok);

        showDialog(error, msg, ok);
    }

    @Override
    public String requestPinForNumber(String clear) {
        controller.showLoad();
        return super.requestPinForNumber(clear);
    }

    @Override
    public void onDestroyView() {
        // The container reference is dropped before the view is recycled, so the span callbacks
        // stop consulting it.
        touchContainer = null;
        ViewFactory.recycleView(getView());
        super.onDestroyView();
    }

    @Override
    public void onCommandUpdatedID(String oldID, String commandId) {
        super.onCommandUpdatedID(oldID, commandId);

        // When the controller renames the id of the tracked request, the new id is followed so
        // that the later reply still matches.
        if (StringUtil.isEqualNonNull(oldID, requestId)) {
            requestId = commandId;
        }

        hideLoadingIfDone();
    }

    @Override
    public void onRequestPIN(String externalId, int code, PlaceholderHolder placeholder) {
        super.onRequestPIN(externalId, code, placeholder);

        // requestId is cleared before hideLoadingIfDone runs, so the loader can be hidden for this
        // reply.
        if (StringUtil.isEqualNonNull(requestId, externalId)) {
            requestId = null;

            // When handleSpecialError handles the placeholder, the screen stays here instead of
            // moving on to PIN setup.
            if (!handleSpecialError(placeholder)) {
                PinSetupScreen setup = PinSetupScreen.newInstance(pin);
                controller.switchFragment(setup);
            }
        }

        hideLoadingIfDone();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        View view = getView();

        if (view != null) {
            ViewGroup layout = (ViewGroup) view.findViewById(R.id.common_registration_header_limit);
            View footer = view.findViewById(R.id.pin_form_help);
            // Re-run after a configuration change so the padding and minimum height follow the new
            // screen size.
            applyBottomPadding(layout, footer);
            fitToScreenHeight(layout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideLoadingIfDone();
    }

    @Override
    public void onPause() {
        // pinField is created by setupPinForm during onCreateView, so it exists by the time the
        // fragment pauses.
        pinField.clearFocus();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupHelpText(View contentView) {
        if (contentView != null) {
            String message1 = getLocalizedString("android.r2.overview.help.message.1", R.string.android_overview_help_Message_1);
            String message2 = getLocalizedString("android.r2.overview.help.message.2", R.string.android_overview_help_Message_2);
            String link = getLocalizedString("android.r2.overview.help.message.link", R.string.android_overview_help_Message_Link);
            String message3 = getLocalizedString("android.r2.overview.help.message.3", R.string.android_overview_help_Message_3);
            String tel = getLocalizedString("android.r2.overview.help.message.tel", R.string.android_overview_help_Message_Tel);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(message1);
            ssb.append("\n");
            ssb.append(message2);
            ssb.append(" ");
            // Offsets are taken before and after each append, so the spans cover exactly the link
            // text and the phone text.
            int linkStart = ssb.length();
            ssb.append(link);
            int linkLength = ssb.length() - linkStart;
            ssb.append("\n");
            ssb.append(message3);
            ssb.append("\n");
            int telStart = ssb.length();
            ssb.append(tel);
            int telLength = ssb.length() - telStart;
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            StyleSpan boldTelSpan = new StyleSpan(Typeface.BOLD);
            // Each ClickSpan carries its own shown text as the value passed to its callback, so
            // the visible text is what gets opened or dialed.
            ClickSpan clickSpan = new ClickSpan(link, helpClickCallback);
            ClickSpan callSpan = new ClickSpan(tel, telClickCallback);
            ssb.setSpan(boldSpan, linkStart, linkStart + linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(boldTelSpan, telStart, telStart + telLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(clickSpan, linkStart, linkStart + linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(callSpan, telStart, telStart + telLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView textView = (TextView) contentView.findViewById(R.id.pin_form_help_label);
            textView.setText(ssb);
            // A movement method is set so that taps on the text are passed on to the spans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setupPinForm(View view) {
        if (view != null) {
            ViewGroup container = (ViewGroup) view.findViewById(R.id.common_registration_header_limit);
            // The container is emptied before rows are added, so building the form again does not
            // duplicate them.
            ViewFactory.recycleViewGroup(container);
            Context context = view.getContext();
            CharSequence title = getLocalizedString("android.r2.requestpin.title", R.string.android_pin_label_title);
            ViewFactory.createTextView(context, container, title);
            ViewFactory.createDefaultRow(context, container);
            String header = getLocalizedString("android.r2.requestpin.step", R.string.android_pin_step);
            String subtitle = getLocalizedString("android.r2.requestpin.label", R.string.android_pin_label);
            CharSequence text = buildStyledText(header, subtitle);
            ViewFactory.createHeaderText(context, container, text);
            String hint = getLocalizedString("android.r2.requestpin.hint", R.string.android_pin_label_input_phone);
            pinField = ViewFactory.createTextEdit(context, container, null, hint);
            pinField.setOnFocusChangeListener(focusListener);
            String next = getLocalizedString("android.r2.requestpin.next", R.string.android_pin_action_next);
            // The Next action is found by the button1 id inside the row that createDualStatusRow
            // returns.
            View row = ViewFactory.createDualStatusRow(context, container, 0, next, null, true, false);
            View button = row.findViewById(R.id.button1);
            button.setOnClickListener(nextClickListener);
        }
    }

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Context context = getContext();
            DeviceUtil.hideKeyboard(context, view);
            pinField.clearFocus();
            String simId = "";
            String simSerial = DeviceUtil.getSimSerialId(context, simId);

            // getSimSerialId is given simId, and a result equal to it, ignoring case, is treated
            // as no SIM; nothing is sent in that case.
            if (simId.equalsIgnoreCase(simSerial)) {
                showNoSimError();
            } else {
                Editable editable = pinField.getText();
                pin = editable.toString();
                pin = pin.trim();
                // The trimmed text is written back, so the field shows exactly what was validated.
                pinField.setText(pin);

                // Only valid numbers are normalized and sent; the normalized form is kept in pin
                // for PinSetupScreen.
                if (StringUtil.isValidMobileNumber(pin)) {
                    pin = StringUtil.normalizePhoneNumber(pin);
                    requestId = requestPinForNumber(pin);
                } else {
                    String error;
                    String msg;

                    // Empty input and a badly formatted number get different messages under the
                    // same error title.
                    if (StringUtil.isEmpty(pin)) {
                        error = getLocalizedString("android.r2.alert.error", R.string.android_alert_error);
                        msg = getLocalizedString("android.r2.error.number.empty", R.string.android_error_number_empty);
                    } else {
                        error = getLocalizedString("android.r2.alert.error", R.string.android_alert_error);
                        msg = getLocalizedString("android.r2.error.number.format", R.string.android_error_number_format);
                    }

                    String ok = getLocalizedString("android.r2.ok", R.string.android_ok);
                    showDialog(error, msg, ok);
                }
            }
        }
    };
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Context context = getContext();

            // Gaining focus runs the same SIM test as the Next button; without a SIM, focus and
            // keyboard are dropped and the error is shown before anything can be typed.
            if (hasFocus) {
                String simId1 = "";
                String simId2 = DeviceUtil.getSimSerialId(context, simId1);

                if (simId1.equalsIgnoreCase(simId2)) {
                    view.clearFocus();
                    DeviceUtil.hideKeyboard(context, view);
                    showNoSimError();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = R.layout.pin_registration_form;
        View layoutRouter = inflater.inflate(layout, container, false);
        layoutRouter.setOnTouchListener(touchConsumer);
        ViewGroup limitContainer = (ViewGroup) layoutRouter.findViewById(R.id.common_registration_header_limit);
        // touchContainer is taken from this container only when it is a TouchContainer; the span
        // callbacks use it to ignore taps while it intercepts.
        ViewFactory.recycleViewGroup(limitContainer);

        if (limitContainer instanceof TouchContainer) {
            touchContainer = (TouchContainer) limitContainer;
        }

        View helpContainer = layoutRouter.findViewById(R.id.pin_form_help);
        setupHelpText(helpContainer);
        // Padding and height are set up before the form rows are built; the padding itself waits
        // for the footer's first layout pass.
        applyBottomPadding(limitContainer, helpContainer);
        fitToScreenHeight(limitContainer);
        setupPinForm(layoutRouter);
        ImageView imageView = (ImageView) layoutRouter.findViewById(R.id.fragment_header_base_back_image);
        // The shared header's back image is hidden on this screen, so there is no way back from
        // here through the header.
        imageView.setVisibility(View.GONE);
        return layoutRouter;
    }
}
