/*
 * Shows a form for the host, username and password of a contact source and starts a background
 * lookup task for it. newInstance stores the source type in the fragment arguments, and onCreate
 * reads it back and picks localization keys for that type. onCreateView uses those keys to label
 * the form and wires the fields, the confirm button and the navigation buttons. A shared text
 * watcher enables the confirm button only while all three fields hold non-blank text. A confirm
 * tap with all three fields non-empty packs them into ContactParams and runs the task that matches
 * the type.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoza.onm.activity.home.HomeActivity;
import com.ixvoza.onm.widget.TouchRLContainer;

/**
 * Depends on the CommandFragment members getLocalizedString, fitToScreenHeight and controller, and
 * the back button needs the hosting activity to be a HomeActivity.
 */
public class ContactSourceFormFragment extends CommandFragment {

    /**
     * Read from the "TYPE_TAG" argument in onCreate and null when the fragment has no arguments;
     * it decides the keys, the title, the task and the debug prefill.
     */
    private ContactSource.ContactSourceType sourceType;

    /**
     * Set by loadStringKeys, and each is passed to getLocalizedString together with a string
     * resource of the same role. They stay null if onCreate found no arguments, because
     * loadStringKeys then never runs.
     */
    private String hostLabelKey, hostHintKey;
    private String usernameLabelKey, usernameHintKey;
    private String passwordLabelKey, passwordHintKey;
    private String confirmKey;
    private String hint1Key, hint2Key;

    /**
     * Assigned in onCreateView only when the inflated container is a TouchRLContainer; the text
     * watcher and the confirm listener read them later.
     */
    private EditText hostField, usernameField, passwordField;
    private Button confirmButton;
    /**
     * Kept so onVisibilityChanged can switch touch interception; it stays null when the layout's
     * container is another type.
     */
    private TouchRLContainer container;

    /**
     * The type travels in the arguments under "TYPE_TAG", and onCreate reads it back.
     */
    public static ContactSourceFormFragment newInstance(ContactSource.ContactSourceType sourceType) {
        Bundle b = new Bundle();
        // Stored as a Serializable so the enum value travels in the Bundle; the key must stay
        // identical to the one read in onCreate.
        b.putSerializable("TYPE_TAG", sourceType);
        ContactSourceFormFragment f = new ContactSourceFormFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Resets every key to an empty string first, so a null type, or a type other than the two
     * handled below, leaves all keys empty instead of keeping values from an earlier call. Must
     * run after sourceType is set and before onCreateView reads the keys, and onCreate ensures
     * that order.
     */
    private void loadStringKeys() {
        hostLabelKey = ""; hostHintKey = "";
        usernameLabelKey = ""; usernameHintKey = "";
        passwordLabelKey = ""; passwordHintKey = "";
        confirmKey = "";
        hint1Key = ""; hint2Key = "";
        if(sourceType != null) {
            // Both branches set the same nine keys, so every key a view reads is covered for
            // either type.
            if (sourceType == ContactSource.ContactSourceType.LDAP) {
                hostLabelKey = "android.r2.1.preferences.contact.source.ldap.configuration.host.label"; hostHintKey = "android.r2.1.preferences.contact.source.ldap.configuration.host.input";
                usernameLabelKey = "android.r2.1.preferences.contact.source.ldap.configuration.username.label"; usernameHintKey = "android.r2.1.preferences.contact.source.ldap.configuration.username.input";
                passwordLabelKey = "android.r2.1.preferences.contact.source.ldap.configuration.password.label"; passwordHintKey = "android.r2.1.preferences.contact.source.ldap.configuration.password.input";
                confirmKey = "android.r2.1.preferences.contact.source.ldap.configuration.confirm";
                hint1Key = "android.r2.1.preferences.contact.source.ldap.configuration.hint.1"; hint2Key = "android.r2.1.preferences.contact.source.ldap.configuration.hint.2";
            } else if (sourceType == ContactSource.ContactSourceType.MicrosoftExchange) {
                hostLabelKey = "android.r2.1.preferences.contact.source.exchange.configuration.host.label"; hostHintKey = "android.r2.1.preferences.contact.source.exchange.configuration.host.input";
                usernameLabelKey = "android.r2.1.preferences.contact.source.exchange.configuration.username.label"; usernameHintKey = "android.r2.1.preferences.contact.source.exchange.configuration.username.input";
                passwordLabelKey = "android.r2.1.preferences.contact.source.exchange.configuration.password.label"; passwordHintKey = "android.r2.1.preferences.contact.source.exchange.configuration.password.input";
                confirmKey = "android.r2.1.preferences.contact.source.exchange.configuration.confirm";
                hint1Key = "android.r2.1.preferences.contact.source.exchange.configuration.hint.1"; hint2Key = "android.r2.1.preferences.contact.source.exchange.configuration.hint.2";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the fragment manager attaches the view itself.
        View root = inflater.inflate(R.layout.fragment_source_form, container, false);
        // Returning true consumes every touch on the root, so taps do not pass through to views
        // underneath this fragment.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) { return true; }
        });

        ViewGroup contents = (ViewGroup) root.findViewById(R.id.view_container);
        fitToScreenHeight(contents);

        // All form wiring sits inside this check; with another container type the fields, the
        // button and the container stay null.
        if (contents instanceof TouchRLContainer) {
            this.container = (TouchRLContainer) contents;

            // Casts getActivity() to HomeActivity, so this fragment must be hosted there. The back button
            // always shows a new source list.
            this.container.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A fresh list fragment is created on each tap, and the same instance goes
                    // first to setFragment and then to switchFragment.
                    SourceListFragment fSourceList = SourceListFragment.create();
                    ((HomeActivity) getActivity()).setFragment((fSourceList));
                    ((HomeActivity) getActivity()).switchFragment(fSourceList);
                }
            });

            ((TextView) this.container.findViewById(R.id.title)).setText(String.format(getLocalizedString("android.r2.1.preferences.contact.source.server.title", R.string.android_r2_1_preferences_contact_source_server_title), getLocalizedString(sourceType.getLabelKey(), sourceType.getTitleRes())));

            ((TextView) this.container.findViewById(R.id.host_field)).setText(getLocalizedString(hostLabelKey, R.string.android_r2_1_preferences_contact_source_configuration_host_label));
            ((TextView) this.container.findViewById(R.id.username_field)).setText(getLocalizedString(usernameLabelKey, R.string.android_r2_1_preferences_contact_source_configuration_username_label));
            ((TextView) this.container.findViewById(R.id.password_field)).setText(getLocalizedString(passwordLabelKey, R.string.android_r2_1_preferences_contact_source_configuration_password_label));

            hostField = (EditText) this.container.findViewById(R.id.host_input);
            hostField.setHint(getLocalizedString(hostHintKey, R.string.android_r2_1_preferences_contact_source_configuration_host_input));
            usernameField = (EditText) this.container.findViewById(R.id.username_input);
            usernameField.setHint(getLocalizedString(usernameHintKey, R.string.android_r2_1_preferences_contact_source_configuration_username_input));
            passwordField = (EditText) this.container.findViewById(R.id.password_input);
            // PasswordTransformationMethod only changes how the text is shown, replacing each
            // visible character with a mask, while getText still returns the typed text.
            passwordField.setTypeface(Typeface.DEFAULT);
            passwordField.setTransformationMethod(new PasswordTransformationMethod());
            ((EditText) this.container.findViewById(R.id.password_input)).setHint(getLocalizedString(passwordHintKey, R.string.android_r2_1_preferences_contact_source_configuration_password_input));

            // One watcher serves all three fields, so an edit in any of them re-evaluates the
            // button from the current text of all three.
            hostField.addTextChangedListener(textWatcher);
            usernameField.addTextChangedListener(textWatcher);
            passwordField.addTextChangedListener(textWatcher);

            confirmButton = (Button) this.container.findViewById(R.id.button);
            confirmButton.setText(getLocalizedString(confirmKey, R.string.android_r2_1_preferences_contact_source_configuration_confirm));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // This check uses the text as typed, without trimming; if any of the three is
                    // empty the tap does nothing.
                    if (hostField.getText() != null && !StringUtil.isEmpty(hostField.getText().toString())
                            && usernameField.getText() != null && !StringUtil.isEmpty(usernameField.getText().toString())
                            && passwordField.getText() != null && !StringUtil.isEmpty(passwordField.getText().toString())) {
                        // The constructor takes host, username and password in that order, each as
                        // the raw field text.
                        ContactParams params = new ContactParams(hostField.getText().toString(), usernameField.getText().toString(), passwordField.getText().toString());

                        // Only the two handled types start a task, and any other type ignores the
                        // tap. Each tap creates a new task instance and passes it getActivity().
                        if (sourceType == ContactSource.ContactSourceType.LDAP) {
                            new LdapContactsTask(getActivity()).execute(params);
                        } else if (sourceType == ContactSource.ContactSourceType.MicrosoftExchange) {
                            new ExchangeContactsTask(getActivity()).execute(params);
                        }
                    }
                }
            });

            // The two hint strings are the format arguments for the hint template resource, and
            // the formatted result is rendered from HTML markup into the info text.
            String hint1 = getLocalizedString(hint1Key, R.string.android_r2_1_preferences_contact_source_configuration_hint_1);
            String hint2 = getLocalizedString(hint2Key, R.string.android_r2_1_preferences_contact_source_configuration_hint_2);
            ((TextView) this.container.findViewById(R.id.info_text)).setText(StringUtil.fromHtml(String.format(getString(R.string.android_r2_1_preferences_contact_source_configuration_hint), hint1, hint2)));
        }

        // The menu button lives in the title bar outside view_container, so it is wired whatever
        // the container type is. A tap asks the controller to toggle the main menu for this
        // fragment.
        root.findViewById(R.id.view_title).findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { controller.toggleMainMenu(ContactSourceFormFragment.this); }
        });

        // Debug builds prefill the form with test credentials.
        if (getResources().getBoolean(R.bool.debug_prefill_credentials)) {
            // Prefill writes through the field references, which the watcher observes, so the
            // confirm button's enabled state is computed from the filled values.
            if (sourceType == ContactSource.ContactSourceType.LDAP) {
                hostField.setText(getString(R.string.debug_ldap_host));
                usernameField.setText(getString(R.string.debug_ldap_username));
                passwordField.setText(getString(R.string.debug_ldap_password));
            } else if (sourceType == ContactSource.ContactSourceType.MicrosoftExchange) {
                hostField.setText(getString(R.string.debug_exchange_host));
                usernameField.setText(getString(R.string.debug_exchange_username));
                passwordField.setText(getString(R.string.debug_exchange_password));
            }
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onCreateView, so the type and the keys are ready when the views are
        // labeled.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sourceType = (ContactSource.ContactSourceType) getArguments().getSerializable("TYPE_TAG");
            loadStringKeys();
        }
    }

    /**
     * Built when the fragment object is constructed, before any view exists. It touches
     * confirmButton and the fields only from afterTextChanged, which fires only after the watcher
     * is attached in onCreateView.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override public void afterTextChanged(Editable s) {
            // Trimming makes blank input count as empty: a host of "   " with a username and
            // password filled in gives false, so the button is disabled.
            confirmButton.setEnabled(
                hostField.getText() != null && !StringUtil.isEmpty(hostField.getText().toString().trim()) &&
                usernameField.getText() != null && !StringUtil.isEmpty(usernameField.getText().toString().trim()) &&
                passwordField.getText() != null && !StringUtil.isEmpty(passwordField.getText().toString().trim())
            );
        }
    };

    @Override
    public void onVisibilityChanged(boolean becameVisible) {
        // container is null when the layout's container was not a TouchRLContainer, and then the
        // call is skipped.
        if (container != null) {
            container.setIntercept(becameVisible);
        }
    }
}
