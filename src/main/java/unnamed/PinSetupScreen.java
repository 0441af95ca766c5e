/*
 * Runs the PIN confirmation screen. It builds a form showing the terminal number in bold, a PIN
 * field, a two-button row and a link back to the number screen, plus a help footer with a tappable
 * web link and phone number. One button asks for a new PIN, and the other checks and sends a
 * six-digit PIN. Each request's returned string is kept as a key in pendingRequests, and the
 * matching callback removes that key before acting on the answer. A successful confirmation
 * refreshes the cached user and sends three follow-up requests. When the last of them answers, the
 * home activity opens and this screen finishes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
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

import com.ixvoza.onm.activity.home.HomeActivity;
import com.ixvoza.onm.application.OneNetMobile;
import com.ixvoza.onm.widget.ClickSpan;
import com.ixvoza.onm.widget.TouchContainer;

import java.util.AbstractMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PinSetupScreen extends PinDialogScreen {

    /**
     * Read from the "TERMINAL" argument in onCreate and set to "" if absent, so later code never
     * sees null. It is normalized just before a PIN is confirmed.
     */
    private String terminalId;
    /**
     * Holds the trimmed contents of the PIN field as of the last confirm tap.
     */
    private String pin;
    private EditText pinInput;
    private TouchContainer touchContainer;
    /**
     * Keys are the strings returned by the request methods, and values are always Bundle.EMPTY;
     * only the keys are consulted. The concurrent map lets clearStalePending and
     * onCommandUpdatedID remove entries while iterating its key set without a
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, Bundle> pendingRequests = new ConcurrentHashMap<String, Bundle>();
    /**
     * Set in onCreate so that only the first onResume after creation empties pendingRequests.
     */
    private boolean needsReset;

    /**
     * Returning true marks every touch that reaches the root view as handled, so touches on empty
     * parts of this layout are not passed on to other views.
     */
    private View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Ignored while the touch container is intercepting touches; touchContainer is null if the
     * layout's container is not a TouchContainer, and then taps always pass. Every "tel:" is
     * stripped and one is prefixed again, so "tel:123" and "123" both become "tel:123".
     * ACTION_DIAL only opens the dialer with the number filled in, and any exception is logged
     * rather than thrown.
     */
    private ClickSpan.Callback<String> callClickListener = new ClickSpan.Callback<String>() {
        @Override
        public void onSpanClick(View view, String phoneNumber) {
            try {
                boolean isBlocked = touchContainer != null? touchContainer.getIntercept() : false;
                if(!isBlocked) {
                    if (phoneNumber != null) {
                        phoneNumber = phoneNumber.replaceAll("tel:", "");
                        Uri uri = Uri.parse("tel:" + phoneNumber);
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(uri);
                        controller.switchActivity(intent);
                    }
                }
            } catch (Exception e) {
                TraceLog.error("Fragment", logTag, "onCallClick", e);
            }
        }
    };

    private ClickSpan.Callback<String> helpClickListener = new ClickSpan.Callback<String>() {
        @Override
        public void onSpanClick(View view, String url) {
            try {
                boolean isBlocked = touchContainer != null? touchContainer.getIntercept() : false;
                if(!isBlocked) {
                    if (url != null) {
                        url = url.replaceAll("http://", "");
                        Uri uri = Uri.parse("http://" + url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        controller.switchActivity(intent);
                    }
                }
            } catch (Exception e) {
                TraceLog.error("Fragment", logTag, "onHelpClick", e);
            }
        }
    };

    /**
     * The keyboard is hidden even when taps are blocked; only the switch back to the number-entry
     * fragment is gated.
     */
    private ClickSpan.Callback<String> backClickListener = new ClickSpan.Callback<String>() {
        @Override
        public void onSpanClick(View view, String backText) {
            DeviceUtil.hideKeyboard(getContext(), view);
            try {
                boolean isBlocked = touchContainer != null? touchContainer.getIntercept() : false;
                if(!isBlocked) {
                    PinRequestFragment fragment = PinRequestFragment.newInstance();
                    controller.switchFragment(fragment);
                }
            } catch (Exception e) {
                TraceLog.error("Fragment", logTag, "onBackClick", e);
            }
        }
    };

    /**
     * Request-PIN button. An empty SIM serial (the default "" is returned when none is read) shows
     * the no-SIM dialog and sends nothing. A valid mobile number sends a PIN request and records
     * its key, so onRequestPIN will recognise the answer. Any other number sends the user back to
     * the number-entry screen.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Context context = getContext();
            DeviceUtil.hideKeyboard(context, view);
            pinInput.clearFocus();
            String serialId = DeviceUtil.getSimSerialId(context, "");
            if("".equalsIgnoreCase(serialId)) {
                showNoSimError();
            } else {
                if(StringUtil.isValidMobileNumber(terminalId)) {
                    String encodedTerminalId = requestPinForNumber(terminalId);
                    Bundle args = Bundle.EMPTY;
                    pendingRequests.put(encodedTerminalId, args);
                } else {
                    PinRequestFragment fragment = PinRequestFragment.newInstance();
                    controller.switchFragment(fragment);
                }
            }
        }
    };

    /**
     * Confirm button. The SIM check comes first, then the field text is trimmed and written back
     * so the field shows exactly what was validated. An empty PIN and a wrongly formatted one get
     * different messages. Only a PIN passing isSixDigitCode is sent. Before sending, terminalId is
     * normalized and the stored value is replaced, so later uses of terminalId see the normalized
     * number.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Context context = getContext();
            DeviceUtil.hideKeyboard(context, view);
            pinInput.clearFocus();
            String serialId = DeviceUtil.getSimSerialId(context, "");
            if("".equalsIgnoreCase(serialId)) {
                showNoSimError();
            } else {
                Editable pinText = pinInput.getText();
                pin = pinText.toString();
                pin = pin.trim();
                pinInput.setText(pin);
                boolean isPinOk = StringUtil.isSixDigitCode(pin);
                if(!isPinOk) {
                    String title, message;
                    if(StringUtil.isEmpty(pin)) {
                        title = getLocalizedString("android.r2.alert.error", R.string.android_r2_alert_error);
                        message = getLocalizedString("android.r2.error.pin.empty", R.string.android_r2_error_pin_empty);
                    } else {
                        title = getLocalizedString("android.r2.alert.error", R.string.android_r2_alert_error);
                        message = getLocalizedString("android.r2.error.pin.format", R.string.android_r2_error_pin_format);
                    }
                    String ok = getLocalizedString("android.r2.ok", R.string.android_r2_ok);
                    showDialog(title, message, ok);
                } else {
                    terminalId = StringUtil.normalizePhoneNumber(terminalId);
                    String encodedValue = confirmPin(terminalId, pin);
                    Bundle args = Bundle.EMPTY;
                    pendingRequests.put(encodedValue, args);
                }
            }
        }
    };

    /**
     * Runs on focus changes of the PIN field. Gaining focus without a SIM drops the focus, hides
     * the keyboard and shows the no-SIM dialog, so typing a PIN cannot start on a device without
     * one.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean gainFocus) {
            Context context = getContext();
            if(gainFocus) {
                String serialId = DeviceUtil.getSimSerialId(context, "");
                if("".equalsIgnoreCase(serialId)) {
                    view.clearFocus();
                    DeviceUtil.hideKeyboard(context, view);
                    showNoSimError();
                }
            }
        }
    };

    /**
     * Handles an accepted confirmation. The holder's KeyValue value is taken as the username. An
     * empty or missing name clears the cached name; a name different from the cached one replaces
     * it. Both cases delete internal files, the cache and the stored hunt groups. For example,
     * cached "a" and new "b" wipes local data, while new "a" keeps it. Either way, the three
     * follow-up requests are sent below.
     */
    private void onActionResponse(NamedKeyValueHolder holder) {
        KeyValue keyValue = holder.getValue();
        String newUsername = null;
        if(keyValue != null) {
            newUsername = keyValue.getValue();
        }
        ContactCallDatabase db = ContactCallDatabase.getInstance();
        CacheManager cache = CacheManager.getInstance();
        String oldUsername = cache.getUsername();
        Context context = OneNetMobile.getContext();
        if(StringUtil.isEmpty(newUsername)) {
            cache.setUsername(null);
            InternalStorage.deleteInternalFiles(context);
            InternalStorage.deleteInternalCache(context);
            db.deleteHuntGroups();
        } else if(!StringUtil.isEqual(newUsername, oldUsername)) {
            cache.setUsername(newUsername);
            InternalStorage.deleteInternalFiles(context);
            InternalStorage.deleteInternalCache(context);
            db.deleteHuntGroups();
        }
        // Each request shows the loading indicator. The handlers that open the home activity do so
        // only when the map is empty after removing their own key, so this happens once, on the
        // last answer.
        String command = getThemeName();
        // The theme name is passed as the language request's argument; the key that setLanguage
        // returns is what gets stored.
        Bundle args = Bundle.EMPTY;
        pendingRequests.put(setLanguage(command), args);
        command = fetchHuntGroups();
        pendingRequests.put(command, args);
        command = fetchManagerSecretary();
        pendingRequests.put(command, args);
    }

    /**
     * Removes every key that isValidCommand rejects, so requests that can no longer answer do not
     * keep the loading indicator up. It then hides the indicator once nothing is pending. It never
     * opens the home activity; only the three follow-up handlers do that.
     */
    private void clearStalePending() {
        // Keys are read through the AbstractMap view of the map
        Set<String> keys = ((AbstractMap<String, Bundle>) pendingRequests).keySet();
        for(String key : keys) {
            boolean isValid = isValidCommand(key);
            if(!isValid) {
                pendingRequests.remove(key);
            }
        }
        boolean isEmpty = pendingRequests.isEmpty();
        if(isEmpty) {
            controller.hideLoad();
        }
    }

    private void showNoSimError() {
        String title = getLocalizedString("android.r2.alert.error", R.string.android_r2_alert_error);
        String message = getLocalizedString("android.r2.error.no.sim.card", R.string.android_r2_error_no_sim_card);
        String ok = getLocalizedString("android.r2.ok", R.string.android_r2_ok);
        showDialog(title, message, ok);
    }

    /**
     * Empties the main container before adding anything, so building again does not stack a second
     * copy. The order of creation below is the on-screen order: title, spacer row, header text,
     * PIN field, button row, change link.
     */
    private void setupPinForm(View rootView) {
        if(rootView != null) {
            View content = rootView.findViewById(R.id.pqs_1_04_0_create_screen_main_container);
            ViewFactory.recycleViewGroup((ViewGroup) content);
            ViewGroup group = (ViewGroup) content;
            Context context = rootView.getContext();
            String title = getLocalizedString("android.r2.confirmpin.title", R.string.android_r2_confirmpin_title);
            ViewFactory.createTextView(context, group, (CharSequence) title);
            ViewFactory.createDefaultRow(context, group);
            String line1 = getLocalizedString("android.r2.confirmpin.step", R.string.android_r2_confirmpin_step);
            String line2 = getLocalizedString("android.r2.confirmpin.label.1", R.string.android_r2_confirmpin_label_1);
            String line3 = getLocalizedString("android.r2.confirmpin.label.2", R.string.android_r2_confirmpin_label_2);
            // The header is three localized lines, with the first line bold and the terminal
            // number bolded in place of the placeholder in the second line.
            CharSequence text = buildMessage(line1, line2, line3, terminalId);
            ViewFactory.createHeaderText(context, group, text);
            String hint = getLocalizedString("android.r2.confirmpin.hint", R.string.android_r2_confirmpin_hint);
            pinInput = ViewFactory.createTextEdit(context, group, null, hint);
            pinInput.setOnFocusChangeListener(focusChangeListener);
            String submit = getLocalizedString("android.r2.confirmpin.submit", R.string.android_r2_confirmpin_submit);
            title = getLocalizedString("android.r2.confirmpin.resend", R.string.android_r2_confirmpin_resend);
            // The row's button1 gets the request-PIN listener and button2 the confirm listener;
            // which label each shows is decided by createDualStatusRow.
            View row = ViewFactory.createDualStatusRow(context, group, 1, title, submit, true, true);
            View option = row.findViewById(R.id.button1);
            option.setOnClickListener(submitClickListener);
            option = row.findViewById(R.id.button2);
            option.setOnClickListener(confirmClickListener);
            String change = getLocalizedString("android.r2.confirmpin.change", R.string.android_r2_confirmpin_change);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The builder starts empty, so the span covers the whole change text; for example, a
            // 13-character label gives start 0 and an end of 0 + 13.
            int start = builder.length();
            builder.append(change);
            int end = builder.length();
            int offset = end - start;
            builder.setSpan(new ClickSpan<String>(change, backClickListener), start, start + offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ViewFactory.createLinkText(context, group, builder);
        }
    }

    /**
     * Builds the footer as "format1\nformat2 URL\nformat3\nPHONE" and records where the URL and
     * the phone number land. For example, "Help" and "Visit" put the URL at offset 11, after
     * "Help\nVisit ". Each of those two ranges gets a bold span and a click span carrying its own
     * text.
     */
    private void bindHelpText(View footer) {
        if(footer != null) {
            String format1 = getLocalizedString("android.r2.overview.help.message.1", R.string.android_r2_overview_help_message_1);
            String format2 = getLocalizedString("android.r2.overview.help.message.2", R.string.android_r2_overview_help_message_2);
            String url = getLocalizedString("android.r2.overview.help.message.link", R.string.android_r2_overview_help_message_link);
            String format3 = getLocalizedString("android.r2.overview.help.message.3", R.string.android_r2_overview_help_message_3);
            String phone = getLocalizedString("android.r2.overview.help.message.tel", R.string.android_r2_overview_help_message_tel);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(format1).append("\n");
            builder.append(format2).append(" ");
            int startUrl = builder.length();
            builder.append(url);
            int endUrl = builder.length();
            int offsetUrl = endUrl - startUrl;
            builder.append("\n").append(format3).append("\n");
            int startTel = builder.length();
            builder.append(phone);
            int endTel = builder.length();
            int offsetTel = endTel - startTel;
            StyleSpan boldUrl = new StyleSpan(Typeface.BOLD);
            StyleSpan boldTel = new StyleSpan(Typeface.BOLD);
            ClickSpan urlSpan = new ClickSpan<String>(url, helpClickListener);
            ClickSpan telSpan = new ClickSpan<String>(phone, callClickListener);
            builder.setSpan(boldUrl, startUrl, startUrl + offsetUrl, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(boldTel, startTel, startTel + offsetTel, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(urlSpan, startUrl, startUrl + offsetUrl, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(telSpan, startTel, startTel + offsetTel, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView text = (TextView) footer.findViewById(R.id.pqs_1_05_0_help_message);
            text.setText(builder);
            // Setting LinkMovementMethod lets taps inside the text reach the clickable spans;
            // without it the ranges would only show as bold.
            MovementMethod movementMethod = LinkMovementMethod.getInstance();
            text.setMovementMethod(movementMethod);
        }
    }

    /**
     * Despite its name, replaceEnd holds the length of text1, not an end offset. Because the
     * builder is empty when text1 is appended, replaceStart stays 0, and the check below reduces
     * to "text1 is non-empty". A newline is added only when something is already in the builder,
     * so null lines leave no blank gaps.
     */
    private CharSequence buildMessage(String text1, String text2, String text3, String replacement) {
        int replaceEnd;
        int replaceStart = 0;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(text1 != null) {
            replaceStart = builder.length();
            builder.append(text1);
            replaceEnd = builder.length();
            replaceEnd -= replaceStart;
        } else {
            replaceEnd = 0;
        }
        if(text2 != null) {
            if(builder.length() > 0) {
                builder.append("\n");
            }
            // "_number_" in the second line is replaced by the bold replacement text
            CharSequence boldText = boldPlaceholder(text2, "_number_", replacement);
            builder.append(boldText);
        }
        if(text3 != null) {
            if(builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(text3);
        }
        // With text1 "Step 2" the bold span covers offsets 0 to 6; an empty or null text1 gets no
        // span.
        if(replaceStart < replaceEnd) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), replaceStart, replaceStart + replaceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Replaces only the first occurrence of target and bolds the inserted text. If text is null,
     * an empty builder is returned. If target is null or absent, or replacement is null, the text
     * is returned unchanged. Example: "Sent to _number_" with "12345" finds the placeholder at 8,
     * replaces offsets 8 to 16 and bolds 8 to 13.
     */
    private CharSequence boldPlaceholder(String text, String target, String replacement) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(text != null) {
            builder.append(text);
            int replaceStart = -1;
            if(target != null) {
                replaceStart = text.indexOf(target);
            }
            int replaceEnd = -1;
            if(target != null) {
                replaceEnd = target.length();
            }
            int replaceLength = -1;
            if(replacement != null) {
                replaceLength = replacement.length();
            }
            if(replaceStart > -1 && replaceEnd > -1 && replaceLength > -1) {
                builder.replace(replaceStart, replaceStart + replaceEnd, replacement);
                builder.setSpan(new StyleSpan(Typeface.BOLD), replaceStart, replaceStart + replaceLength,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * The number travels in the fragment arguments under "TERMINAL", which is the key onCreate
     * reads back.
     */
    public static PinSetupScreen newInstance(String terminal) {
        Bundle args = new Bundle();
        args.putString("TERMINAL", terminal);
        PinSetupScreen f = new PinSetupScreen();
        f.setArguments(args);
        return f;
    }

    /**
     * The footer text is bound before syncPaddingWithHeight, so the footer's measured height at
     * the next layout includes the help text. touchContainer is only set when the container is a
     * TouchContainer; otherwise the span listeners never see a block. The form is built after
     * sizing because setupPinForm clears and refills the same container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedState) {
        View rootView = inflater.inflate(R.layout.fragment_pin_setup, parentView, false);
        rootView.setOnTouchListener(blockTouchListener);
        ViewGroup main = (ViewGroup) rootView.findViewById(R.id.pqs_1_04_0_create_screen_main_container);
        ViewFactory.recycleViewGroup(main);
        if(main instanceof TouchContainer) {
            touchContainer = (TouchContainer) main;
        }
        View footer = rootView.findViewById(R.id.pqs_1_05_0_help_container);
        bindHelpText(footer);
        syncPaddingWithHeight(main, footer);
        fitToScreenHeight(main);
        setupPinForm(rootView);
        ImageView line = (ImageView) rootView.findViewById(R.id.shadow_line);
        line.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The first onResume after creation discards pending keys.
        needsReset = true;
        // Both fields are reset before the argument is read, so a re-created fragment starts
        // without a previously typed PIN.
        pin = null;
        terminalId = null;
        Bundle args = getArguments();
        if(args != null) {
            terminalId = args.getString("TERMINAL");
        }
        if(terminalId == null) {
            terminalId = "";
        }
    }

    @Override
    public void onConfirmPIN(String encoded, int success, NamedKeyValueHolder holder) {
        super.onConfirmPIN(encoded, success, holder);
        boolean isPending = pendingRequests.containsKey(encoded);
        if(isPending) {
            pendingRequests.remove(encoded);
            boolean isError = handleSpecialError(holder);
            if(!isError) {
                onActionResponse(holder);
            }
        }
        clearStalePending();
    }

    @Override
    public void onRequestPIN(String encoded, int success, PlaceholderHolder holder) {
        super.onRequestPIN(encoded, success, holder);
        boolean isPending = pendingRequests.containsKey(encoded);
        if(isPending) {
            pendingRequests.remove(encoded);
            // A resent PIN only reports errors; the user still has to confirm the new PIN.
            handleSpecialError(holder);
        }
        clearStalePending();
    }

    @Override
    public void onGetHuntGroups(String encoded, int success, SectionListWrapper wrapper) {
        super.onGetHuntGroups(encoded, success, wrapper);
        boolean isPending = pendingRequests.containsKey(encoded);
        if(isPending) {
            pendingRequests.remove(encoded);
            if (wrapper != null) {
                SectionList sections = wrapper.getValue();
                if (sections != null) {
                    List<Section> items = sections.getSections();
                    CacheManager cache = CacheManager.getInstance();
                    cache.setHuntGroups(items);
                }
            }
            boolean isEmpty = pendingRequests.isEmpty();
            if(isEmpty) {
                controller.switchActivity(HomeActivity.class);
                controller.finishIt();
            }
        }
        clearStalePending();
    }

    @Override
    public void onGetLanguages(String encoded, int success, TimestampedWrapper wrapper) {
        super.onGetLanguages(encoded, success, wrapper);
        boolean isPending = pendingRequests.containsKey(encoded);
        if(isPending) {
            pendingRequests.remove(encoded);
            if (wrapper != null) {
                AttributesHolder holder = wrapper.getValue();
                boolean isOk = holder.hasValidAttributes();
                if (isOk) {
                    Attributes2 attributes = holder.getAttributes();
                    String token = attributes.getToken();
                    CacheManager cache = CacheManager.getInstance();
                    cache.setDictionary(token, attributes.getExtras());
                }
            }
            boolean isEmpty = pendingRequests.isEmpty();
            if(isEmpty) {
                controller.switchActivity(HomeActivity.class);
                controller.finishIt();
            }
        }
        clearStalePending();
    }

    @Override
    public void onGetManagerSecretary(String encoded, int success, StaffWrapper wrapper) {
        super.onGetManagerSecretary(encoded, success, wrapper);
        boolean isPending = pendingRequests.containsKey(encoded);
        if(isPending) {
            pendingRequests.remove(encoded);
            if (wrapper != null) {
                Staff staff = wrapper.getValue();
                if (staff != null) {
                    List<Person> managers = staff.getManagers();
                    List<Person> secretaries = staff.getSecretaries();
                    CacheManager cache = CacheManager.getInstance();
                    cache.setManagers(managers);
                    cache.setSecretaries(secretaries);
                }
            }
            boolean isEmpty = pendingRequests.isEmpty();
            if(isEmpty) {
                controller.switchActivity(HomeActivity.class);
                controller.finishIt();
            }
        }
        clearStalePending();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public String requestPinForNumber(String key) {
        // Each request method here shows the loading indicator before delegating.
        // clearStalePending hides it once nothing is pending.
        controller.showLoad();
        return super.requestPinForNumber(key);
    }

    @Override
    public String setLanguage(String key) {
        controller.showLoad();
        return super.setLanguage(key);
    }

    @Override
    public String fetchHuntGroups() {
        controller.showLoad();
        return super.fetchHuntGroups();
    }

    @Override
    public String fetchManagerSecretary() {
        controller.showLoad();
        return super.fetchManagerSecretary();
    }

    @Override
    public String confirmPin(String terminal, String pin) {
        controller.showLoad();
        return super.confirmPin(terminal, pin);
    }

    @Override
    protected void onUpdateLater(GenericItem<? extends ParcelableValue> error) {
        if(error instanceof NamedKeyValueHolder) {
            onActionResponse((NamedKeyValueHolder) error);
        } else {
            controller.finishIt();
        }
    }

    @Override
    protected void openUpdateLinkAndFinish(GenericItem<? extends ParcelableValue> error) {
        ParcelableValue value = error.getValue();
        if(value instanceof KeyValue) {
            KeyValue keyValue = (KeyValue) value;
            String link = keyValue.getKey();
            if(link != null) {
                Uri uri = Uri.parse(link);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                controller.switchActivity(intent);
            }
        }
        controller.finishIt();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View rootView = getView();
        if(rootView != null) {
            View main = rootView.findViewById(R.id.pqs_1_04_0_create_screen_main_container);
            View footer = rootView.findViewById(R.id.pqs_1_05_0_help_container);
            syncPaddingWithHeight((ViewGroup) main, footer);
            fitToScreenHeight((ViewGroup) main);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(needsReset) {
            needsReset = false;
            pendingRequests.clear();
        }
        clearStalePending();
    }

    @Override
    public void onPause() {
        pinInput.clearFocus();
        super.onPause();
    }

    @Override
    protected void fitToScreenHeight(View content) {
        if(content != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int height = metrics.heightPixels;
            int status = getStatusBarHeight();
            height -= status;
            int actionBar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, metrics);
            height -= actionBar;
            content.setMinimumHeight(height);
            content.requestLayout();
            content.invalidate();
        }
    }

    private void syncPaddingWithHeight(View parent, View child) {
        // Registers a one-shot layout listener that removes itself on its first call and then sets
        // the parent's bottom padding to the child's measured height, keeping the other paddings.
        // This keeps the footer from covering the end of the content. Each call registers a fresh
        // listener, as onConfigurationChanged does after rotation.
        if(parent != null && child != null) {
            ViewTreeObserver observer = child.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver parentObs = child.getViewTreeObserver();
                    AsyncExecutorUtil.removeOnGlobalLayoutListener(parentObs, this);
                    int left = parent.getPaddingLeft();
                    int top = parent.getPaddingTop();
                    int right = parent.getPaddingRight();
                    int height = child.getMeasuredHeight();
                    parent.setPadding(left, top, right, height);
                    parent.invalidate();
                }
            };
            observer.addOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public void onDestroyView() {
        touchContainer = null;
        View content = getView();
        ViewFactory.recycleView(content);
        super.onDestroyView();
    }

    @Override
    public void onCommandUpdatedID(String oldCommand, String newCommand) {
        super.onCommandUpdatedID(oldCommand, newCommand);
        Set<String> keys = ((AbstractMap<String, Bundle>) pendingRequests).keySet();
        for(String key : keys) {
            boolean isPending = StringUtil.isEqualNonNull(oldCommand, key);
            if(isPending) {
                pendingRequests.remove(oldCommand);
                Bundle args = Bundle.EMPTY;
                pendingRequests.put(newCommand, args);
                break;
            }
        }
        clearStalePending();
    }
}
