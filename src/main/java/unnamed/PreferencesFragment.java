/*
 * Builds a settings screen whose rows are generated in code inside a content container, using
 * extension and caller-ID data from CacheManager, plus a RecyclerView of configured contact
 * sources with remove and add actions and a two-language choice. User actions send commands
 * through the inherited command methods; each override shows the loader and the returned id is
 * kept in pendingRequestId. The response callbacks apply only the response whose id matches,
 * update CacheManager, rebuild the rows through populateSettings and hide the loader once no valid
 * command is pending. The first onResume after onCreate requests the extension and caller-ID
 * features. Each rebuild recycles the container's children first, so rebuilding can run any number
 * of times.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.onm.activity.home.HomeActivity;
import com.ixvoza.onm.application.OneNetMobile;
import com.ixvoza.onm.service.TerminateChannelService;
import com.ixvoza.onm.service.incall.OverlaysService;
import com.ixvoza.onm.widget.TouchContainer;

import java.util.ArrayList;
import java.util.List;

public class PreferencesFragment extends CommandFragment implements SourceListAdapter.SourceListener {
    /**
     * True from onCreate until the first onResume, which uses it to send the initial feature
     * request once per fragment instance.
     */
    private boolean initialLoad;
    /**
     * Localized label of the contact source type given in the arguments; stays null when the
     * fragment is created without one, which is the case where showAlert still displays alerts.
     */
    private String sourceName;


    private SourceListAdapter adapter;
    private List<ContactSource> contactSources;
    /**
     * Set in onCreate to whether the argument source type differs from the one constant it is
     * compared against.
     */
    private boolean removable = false;
    private TouchContainer touchContainer;

    /**
     * Id of the single command whose response this screen waits for; each new command overwrites
     * it, responses with other ids are not applied, and once it is no longer a valid command the
     * loader can be hidden.
     */
    private String pendingRequestId;

    /**
     * Creates the fragment without arguments, so onCreate leaves sourceName null.
     */
    public static PreferencesFragment create() {
        return new PreferencesFragment();
    }


    /**
     * Stores the source type under "CONTACT_SOURCE_TAG" as a Serializable; onCreate reads it back
     * under the same key, so both must stay in sync.
     */
    public static PreferencesFragment newInstance(ContactSource.ContactSourceType type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONTACT_SOURCE_TAG", type);

        PreferencesFragment fragment = new PreferencesFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Returning true consumes every touch that reaches the root itself, so touches on empty areas
     * of this screen are not passed on to views behind it.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_preferences, container, false);
        root.setOnTouchListener(touchBlocker);
        ViewGroup content = (ViewGroup) root.findViewById(R.id.contentView);
        // Clears any children before the height is fitted and the settings rows are built.
        ViewFactory.recycleViewGroup(content);

        // Sized to the screen height here and again in onConfigurationChanged when the screen
        // dimensions change.
        fitToScreenHeight(content);

        // Only a TouchContainer layout supports intercept switching; otherwise touchContainer
        // stays null and onVisibilityChanged does nothing.
        if (content instanceof TouchContainer) {
            touchContainer = (TouchContainer) content;
        }

        // Builds the rows from cached data at once, so the screen is filled before the feature
        // request sent in onResume returns.
        CacheManager cacheManager = CacheManager.getInstance();
        List<ContentItem> extensions = cacheManager.getExtensions();
        List<ProfileInfo> callerIds = cacheManager.getCallerIds();

        populateSettings(root, extensions, callerIds);

        View menu = root.findViewById(R.id.menuLayout);
        menu.findViewById(R.id.arvelImageView).setOnClickListener(menuClickListener);

        // Configured contact sources: each row's arrow offers removing it, the button adds one.
        contactSources = ContactCallDatabase.getInstance().getDistinctAccounts();
        // Passing this fragment as the listener routes row selections back to onSourceSelected.
        adapter = new SourceListAdapter(contactSources, this);
        RecyclerView sourceList = (RecyclerView) root.findViewById(R.id.source_list);
        sourceList.setLayoutManager(new LinearLayoutManager(root.getContext()));
        sourceList.setAdapter(adapter);
        root.findViewById(R.id.add_source_button).setOnClickListener(addSourceClickListener);
        return root;

    }

    /**
     * Opens the source picker by registering it with the host activity and then switching to it;
     * the casts require the host to be a HomeActivity.
     */
    private View.OnClickListener addSourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SourceListFragment fragment = SourceListFragment.create();
            ((HomeActivity) getActivity()).setFragment(fragment);
            ((HomeActivity) getActivity()).switchFragment(fragment);
        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes this fragment so the controller knows which screen asked for the main menu.
            controller.toggleMainMenu(PreferencesFragment.this);
        }
    };

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Turns interception on while the screen is visible and off while it is hidden.
        if (touchContainer != null) {
            touchContainer.setIntercept(visible);
        }
    }

    /**
     * Alerts are suppressed whenever the fragment was created for a contact source type, since
     * sourceName is set only then.
     */
    @Override
    protected void showAlert(String title, String message, String positiveBtnText, ConfirmDialog.ButtonListener buttonListener) {
        if (StringUtil.isEmpty(sourceName)) {
            super.showAlert(title, message, positiveBtnText, buttonListener);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-fits the content after a change such as rotation; skipped when the view does not
        // exist yet or has been destroyed.
        View view = getView();
        if (view != null) {
            fitToScreenHeight((ViewGroup) view.findViewById(R.id.contentView));
        }
    }

    @Override
    public void onSourceSelected(final ContactSource source) {
        // Builds the removal prompt: the title is formatted with the localized type label and the
        // message with the account name, each filling its string's format placeholder.
        String title = getLocalizedString("android.r2.1.preferences.delete.contact.source.alert.title2", R.string.android_r2_1_preferences_delete_contact_source_alert_title2);
        String message = getLocalizedString("android.r2.1.preferences.delete.contact.source.alert.message2", R.string.android_r2_1_preferences_delete_contact_source_alert_message2);
        // Local variable that shadows the sourceName field; the field is not changed here.
        String sourceName = getLocalizedString(source.getSourceType().getLabelKey(), source.getSourceType().getTitleRes());
        String positiveText = getLocalizedString("android.r2.1.preferences.delete.contact.positive.button", R.string.android_r2_1_preferences_delete_contact_positive_button);
        String negativeText = getLocalizedString("android.r2.cancel", R.string.android_r2_cancel);

        showDialog(String.format(title, sourceName), String.format(message, source.getName()), positiveText, negativeText, new ConfirmDialog.ButtonListener() {
            @Override
            public void onPositive() {
                // Removes the row from the list, deletes the account's stored contacts by name and
                // type name, then redraws the whole list; Cancel does nothing.
                contactSources.remove(source);
                ContactCallDatabase.getInstance().deleteAccountContacts(source.getName(), source.getSourceType().name());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNegative() {
            }
        });

    }

    @Override
    public String setCallerIdAnonymous(boolean hasEntry, String addKey, String value) {
        // These three overrides each show the loader before delegating, so every command sent from
        // this screen is matched by a hideLoadingIfIdle call in its response callback.
        controller.showLoad();
        return super.setCallerIdAnonymous(hasEntry, addKey, value);
    }

    @Override
    public String activateFeatures(String[] commands) {
        controller.showLoad();
        return super.activateFeatures(commands);
    }

    @Override
    public String setLanguage(String languageCode) {
        controller.showLoad();
        return super.setLanguage(languageCode);
    }

    /**
     * Keeps an entry when its value equals the supplied email ignoring case, when it has no type,
     * or when its type differs from the one excluded type string; for entries A (no type), B
     * (excluded type, other value) and C (excluded type, value equal to the email) the result is A
     * and C. A null list gives an empty list, and each entry's value must be non-null as it is the
     * receiver of equalsIgnoreCase.
     */
    private List<CallerIdEntry> filterCallerIds(List<CallerIdEntry> entries, String suppliedEmail) {
        List<CallerIdEntry> result = new ArrayList<>();
        if (entries != null) {
            for (CallerIdEntry e : entries) {
                if (e.getValue().equalsIgnoreCase(suppliedEmail) || e.getType() == null || !e.getType().equalsIgnoreCase("lync")) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    /**
     * Returns the display text of the entry whose value matches email ignoring case; if none
     * matches, the first entry's text stays, and email itself comes back only when email or the
     * list is null or the list is empty. Example: for entries x, y, z and an email equal to y's
     * value, result is set from x at index 0 and then replaced by y before the loop breaks.
     */
    private String resolveDisplayName(String email, List<CallerIdEntry> entries) {
        String result = email;
        if ((email != null) && (entries != null)) {
            String value;
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                CallerIdEntry e = entries.get(i);
                value = e.getValue();
                if (i == 0) {
                    result = ServiceUtil.getDisplayText(e).toString();
                }
                if (email.equalsIgnoreCase(value)) {
                    result = ServiceUtil.getDisplayText(e).toString();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Handles the caller-ID toggle: an active profile sends setCallerIdAnonymous(false, terminal,
     * email) with the resolved text bound into the listener, an inactive one sends
     * setCallerIdAnonymous(true, terminal, null); the returned id becomes the pending request.
     */
    private ToggleClickListener.ToggleClickCallback<ProfileInfo, String> callerIdSwitchListener =
            new ToggleClickListener.ToggleClickCallback<ProfileInfo, String>() {
                @Override
                public void invoke(View sender, ProfileInfo profileInfo, String email, View[] references) {
                    if (profileInfo != null)
                    {
                        // The profile title serves as the terminal id, the same key
                        // addOutboundSection uses to find the profile's extension.
                        String terminalId = profileInfo.getTitle();
                        if (profileInfo.isActive())
                        {
                            pendingRequestId = setCallerIdAnonymous(false, terminalId, email);
                        }
                        else
                        {
                            pendingRequestId = setCallerIdAnonymous(true, terminalId, null);
                        }
                    }

                    TraceLog.logDebug("Fragment", logTag, "onSwitchCallerID", sender);
                }
            };

    /**
     * Opens a SelectionDialog listing the profile's entries as filtered by filterCallerIds, where
     * the entry equal to the current subtitle is always kept, and routes the choice to
     * callerIdPickerListener.
     */
    private ClickListener.ClickCallback<ProfileInfo, Void> callerIdClickListener = new ClickListener.ClickCallback<ProfileInfo, Void>() {
        @Override
        public void invoke(View sender, ProfileInfo profile, Void reference, View[] references) {
            if (profile != null) {
                List<CallerIdEntry> allEntries = profile.getEntries();

                List<CallerIdEntry> filteredList = filterCallerIds(allEntries, profile.getSubtitle());

                String instructions = getLocalizedString("android.r2.preferences.outgoing.description", R.string.android_r2_preferences_outgoing_description);
                SelectionDialog dialog = SelectionDialog.newInstance(instructions,
                        filteredList, profile, callerIdPickerListener);
                showDialogFragment(dialog);
            }
            TraceLog.logDebug("Fragment", logTag, "onClickCallerID", sender);
        }
    };

    /**
     * Sends a caller-ID change only when isEqualNonNull reports the chosen and current values as
     * not equal, so picking the current entry sends no command and leaves pendingRequestId and the
     * loader unchanged.
     */
    private SelectionDialog.SelectionListener<ProfileInfo> callerIdPickerListener =
            new SelectionDialog.SelectionListener<ProfileInfo>() {
                @Override
                public void onSelected(CallerIdEntry entry, ProfileInfo profileInfo) {
                    if (profileInfo != null) {
                        String selectedEmail = entry.getValue();
                        String terminalId = profileInfo.getTitle();
                        String currentEmail = profileInfo.getSubtitle();
                        //send setCallerID only if the value has changed
                        if (!StringUtil.isEqualNonNull(selectedEmail, currentEmail)) {
                            pendingRequestId = setCallerIdAnonymous(false, terminalId, selectedEmail);
                        }
                    }
                    TraceLog.logDebug("Fragment", logTag, "onSelectCallerID", entry.getValue());
                }
            };

    /**
     * Draws one caller-ID row, and nothing unless layout, item and profile are all non-null. An
     * active profile gets only a toggle row created with false as its last flag; an inactive one
     * gets a toggle created with true, a description and a clickable row showing the resolved text
     * that opens the picker. Both toggles share callerIdSwitchListener with that text bound.
     */
    private void addSourceItem(Context context, ViewGroup layout, ContentItem contentItem, ProfileInfo profileInfo) {
        if ((layout != null) && (contentItem != null) && (profileInfo != null)) {
            List<CallerIdEntry> callerIdEntries = profileInfo.getEntries();
            String agenda = profileInfo.getSubtitle();
            String suppliedEmail = resolveDisplayName(agenda, callerIdEntries);
            boolean acceptCall = profileInfo.isActive();
            String strOn = getLocalizedString("android.r2.on", R.string.android_r2_on);
            String strOff = getLocalizedString("android.r2.off", R.string.android_r2_off);

            View callerIdView;
            if (acceptCall) {
                View callerIdContainer = ViewFactory.createToggleRow(context, layout, ServiceUtil.getDisplayText(contentItem), strOn, strOff, false);
                ToggleClickListener<ProfileInfo, String> switchListener = new ToggleClickListener<>(profileInfo, suppliedEmail, callerIdSwitchListener);
                callerIdView = callerIdContainer.findViewById(R.id.toggle_button);
                callerIdView.setOnClickListener(switchListener);
            }
            else {
                View rejectCallView = ViewFactory.createToggleRow(context, layout, ServiceUtil.getDisplayText(contentItem), strOn, strOff, true);
                ToggleClickListener<ProfileInfo, String> switchListener = new ToggleClickListener<>(profileInfo, suppliedEmail, callerIdSwitchListener);
                View toggleButton = rejectCallView.findViewById(R.id.toggle_button);
                toggleButton.setOnClickListener(switchListener);
                String description = getLocalizedString("android.r2.preferences.outgoing.description", R.string.android_r2_preferences_outgoing_description);
                ViewFactory.createStringTextView(context, layout, description);
                View suppliedEmailContainer = ViewFactory.createTextRow(context, layout, suppliedEmail, true);
                ClickListener<ProfileInfo, ?> validEmailListener = new ClickListener<>(profileInfo, null, callerIdClickListener);
                suppliedEmailContainer.setOnClickListener(validEmailListener);
            }
        }
    }

    /**
     * Builds the outbound section only when there are extensions and caller IDs; each caller ID
     * whose title matches an extension through ServiceUtil.findTerminal gets a row inside a nested
     * group, and one whose terminal is not found is skipped.
     */
    private void addOutboundSection(Context context, ViewGroup layout, List<ContentItem> extensions, List<ProfileInfo> callerIds) {
        if (layout != null) {
            if (CollectionUtil.isNotEmpty(extensions) & CollectionUtil.hasItems(callerIds)) {
                String strHeadline = getLocalizedString("android.r2.preferences.outbound.title", R.string.android_r2_preferences_outbound_title);
                String strInstructions = getLocalizedString("android.r2.preferences.outbound.description", R.string.android_r2_preferences_outbound_description);

                ViewFactory.createTextView(context, layout, strHeadline);
                View headline = ViewFactory.createBackgroundRow(context, layout, strInstructions, Color.WHITE, false);
                headline.setSelected(true);

                ViewGroup callerIdLayout = ViewFactory.createGroupView(context, layout);
                ViewFactory.createDefaultRow(context, layout);

                int size = callerIds.size();
                for (int i = 0; i < size; i++) {
                    ProfileInfo terminal = callerIds.get(i);
                    if (terminal != null) {
                        String terminalId = terminal.getTitle();
                        ContentItem contentItem = ServiceUtil.findTerminal(terminalId, extensions);
                        //add caller id only if its terminal exists
                        if (contentItem != null) {
                            // A separator row goes before every caller-ID row except the one at
                            // index 0.
                            if (i > 0) {
                                ViewFactory.createDefaultRow(context, callerIdLayout);
                            }
                            addSourceItem(context, callerIdLayout, contentItem, terminal);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only when a language row becomes checked with a code: the choice is applied locally
     * first (country code, locale, overlay service, controller), then setLanguage requests the
     * dictionary, whose response onGetLanguages applies.
     */
    private SelectionToggleListener.ToggleCallback<String, Void> languageListener =
            new SelectionToggleListener.ToggleCallback<String, Void>() {
        @Override
        public void onToggled(View sender, boolean checked, String languageCode, Void payload, View[] references) {

            if ((checked) && (languageCode != null)) {
                CacheManager.getInstance().setCountryCode(languageCode);
                Context context = getContext();
                DeviceUtil.setLocale(context, languageCode);
                OverlayHelper.startOverlaysService(context, OverlaysService.CHANGE_LANGUAGE, null);
                controller.onLanguageChanged(PreferencesFragment.this);
                pendingRequestId = setLanguage(languageCode);
            }
            TraceLog.logDebug("Fragment", logTag, "onLanguageChecked", sender);
        }
    };

    /**
     * Marks the row matching the current theme name, "EN" or "PT", as checked; any other theme
     * name leaves both unchecked.
     */
    private void addLanguageOptions(Context context, ViewGroup layout) {
        if (layout != null) {
            String theme = getThemeName();
            boolean English = "EN".equalsIgnoreCase(theme);
            boolean Portuguese = "PT".equalsIgnoreCase(theme);

            // Both rows go into one array handed to both listeners, so each listener receives both
            // rows.
            View[] references = new View[2];
            View flagEnglish = references[0] = ViewFactory.createIconRow(context, layout, loadBitmap(R.drawable.flag_en),
                    getLocalizedString("android.r2.preferences.language.en", R.string.android_r2_preferences_language_en), English, 1);
            ViewFactory.createSpacerView(context, layout);
            View flagPortuguese = references[1] = ViewFactory.createIconRow(context, layout, loadBitmap(R.drawable.flag_pt),
                    getLocalizedString("android.r2.preferences.language.pt", R.string.android_r2_preferences_language_pt), Portuguese, 3);

            flagEnglish.setOnClickListener( new SelectionToggleListener<>("EN", null, languageListener, references) );
            flagPortuguese.setOnClickListener( new SelectionToggleListener<>("PT", null, languageListener, references) );
        }
    }

    /**
     * Adds the language headline, its instructions and the two option rows to the given layout.
     */
    private void addLanguageSection(Context context, ViewGroup layout) {
        if (layout != null) {
            String strHeadline = getLocalizedString("android.r2.preferences.language.title", R.string.android_r2_preferences_language_title);
            String strInstructions = getLocalizedString("android.r2.preferences.language.description", R.string.android_r2_preferences_language_description);

            ViewFactory.createTextView(context, layout, strHeadline);
            ViewFactory.createLabelView(context, layout, strInstructions);
            addLanguageOptions(context, layout);
        }
    }

    /**
     * Rebuilds the whole content group after recycling its children, so every callback can call it
     * again without duplicating rows; nothing happens when root is null, which getView() returns
     * once the view is destroyed.
     */
    private void populateSettings(View root, List<ContentItem> extensions, List<ProfileInfo> callerIds) {
        if (root != null) {
            View contentView = root.findViewById(R.id.contentView);
            if (contentView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) contentView;

                ViewFactory.recycleViewGroup(viewGroup);

                Context context = root.getContext();
                String caption = getLocalizedString("android.r2.preferences.title", R.string.android_r2_preferences_title);
                String instructions = getLocalizedString("android.r2.preferences.description", R.string.android_r2_preferences_description);

                ViewFactory.createTextView(context, viewGroup, caption);
                ViewFactory.createLabelView(context, viewGroup, instructions);

                ViewFactory.createDefaultRow(context, viewGroup);

                addOutboundSection(context, viewGroup, extensions, callerIds);
                addLanguageSection(context, viewGroup);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialLoad = true;

        if (getArguments() != null) {
            ContactSource.ContactSourceType sourceType = (ContactSource.ContactSourceType) getArguments().getSerializable("CONTACT_SOURCE_TAG");
            if (sourceType != null) {
                sourceName = getLocalizedString(sourceType.getLabelKey(), sourceType.getTitleRes());
                hideDialog();
                this.removable = (sourceType != ContactSource.ContactSourceType.GoogleContacts);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Only the first resume sends the request; later resumes just hide the loader if no
        // command is pending.
        if (initialLoad) {
            initialLoad = false;
            // Requests extension and caller-ID data in one command; its response arrives in
            // onGetFeatures.
            pendingRequestId = activateFeatures(new String[]{
                    "extensionInfo",
                    "callerID"});
        }

        hideLoadingIfIdle();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops the container reference and recycles the view tree before the superclass call,
        // while getView() still returns the view.
        touchContainer = null;
        ViewFactory.recycleView(getView());
        super.onDestroyView();
    }

    @Override
    public void onCommandUpdatedID(String oldId, String newId) {
        super.onCommandUpdatedID(oldId, newId);
        if (StringUtil.isEqualNonNull(oldId, pendingRequestId)) {
            pendingRequestId = newId;
        }
        hideLoadingIfIdle();
    }

    /**
     * Hides the loader whenever isValidCommand rejects pendingRequestId, which each matched
     * response clears.
     */
    private void hideLoadingIfIdle() {
        if (!isValidCommand(pendingRequestId)) {
            controller.hideLoad();
        }
    }

    @Override
    public void onGetFeatures(String requestId, int commandId, ProjectDataHolder result) {
        super.onGetFeatures(requestId, commandId, result);
        if (StringUtil.isEqualNonNull(pendingRequestId, requestId)) {
            // Cleared before handling so hideLoadingIfIdle at the end can hide the loader.
            pendingRequestId = null;
            if (handleSpecialError(result)) {
                CacheManager cacheManager = CacheManager.getInstance();
                List<ContentItem> extensions = cacheManager.getExtensions();
                List<ProfileInfo> callerIds = cacheManager.getCallerIds();
                populateSettings(getView(), extensions, callerIds);
            } else {
                ProjectData project = result.getValue();
                CacheManager cacheManager = CacheManager.getInstance();
                List<ContentItem> extensions = project.getContents();
                if (CollectionUtil.isEmpty(extensions)) {
                    extensions = cacheManager.getExtensions();
                } else {
                    if (CollectionUtil.isEmpty(cacheManager.getExtensions())) {
                        cacheManager.setExtensions(extensions);
                    }
                }

                List<ProfileInfo> callerIds = project.getEntries();
                if (CollectionUtil.isEmpty(callerIds)) {
                    callerIds = cacheManager.getCallerIds();
                } else {
                    cacheManager.setCallerIds(callerIds);
                }

                populateSettings(getView(), extensions, callerIds);
            }
        }
        hideLoadingIfIdle();
    }

    @Override
    public void onSetCallerID(String requestId, int commandId, ItemListWrapper result) {
        super.onSetCallerID(requestId, commandId, result);

        if (StringUtil.isEqualNonNull(pendingRequestId, requestId)) {
            pendingRequestId = null;
            if (handleSpecialError(result)) {
                CacheManager cacheManager = CacheManager.getInstance();
                List<ContentItem> extensions = cacheManager.getExtensions();
                List<ProfileInfo> callerIds = cacheManager.getCallerIds();
                populateSettings(getView(), extensions, callerIds);
            } else {
                CacheManager cacheManager = CacheManager.getInstance();
                List<ContentItem> extensions = cacheManager.getExtensions();
                List<ProfileInfo> callerIds = cacheManager.getCallerIds();
                ServiceUtil.setCallerId(callerIds, result.getValue());
                cacheManager.setCallerIds(callerIds);

                populateSettings(getView(), extensions, callerIds);
            }
        }
        hideLoadingIfIdle();
    }

    @Override
    public void onGetLanguages(String requestId, int commandId, TimestampedWrapper result) {
        super.onGetLanguages(requestId, commandId, result);
        if (StringUtil.isEqualNonNull(pendingRequestId, requestId)) {
            pendingRequestId = null;
            if (!handleSpecialError(result)) {
                AttributesHolder extras = result.getValue();
                if (extras.hasValidAttributes()) {
                    Attributes2 attributes = extras.getAttributes();
                    String cacheName = attributes.getToken();
                    CacheManager cacheManager = CacheManager.getInstance();
                    cacheManager.setDictionary(cacheName, attributes.getExtras());
                    cacheManager.setCountryCode(cacheName);
                    Context context = getContext();
                    DeviceUtil.setLocale(context, cacheName);
                    OverlayHelper.startOverlaysService(context, OverlaysService.CHANGE_LANGUAGE, null);

                    if ("EN".equalsIgnoreCase(cacheName)) {
                        cacheManager.setRevisionEn(result.getTimestamp());
                    } else if ("PT".equalsIgnoreCase(cacheName)) {
                        cacheManager.setRevisionPt(result.getTimestamp());
                    }

                    List<ContentItem> extensions = cacheManager.getExtensions();
                    List<ProfileInfo> callerIds = cacheManager.getCallerIds();
                    populateSettings(getView(), extensions, callerIds);

                } else {
                    CacheManager cacheManager = CacheManager.getInstance();
                    List<ContentItem> extensions = cacheManager.getExtensions();
                    List<ProfileInfo> callerIds = cacheManager.getCallerIds();
                    populateSettings(getView(), extensions, callerIds);
                }
            } else {
                CacheManager cacheManager = CacheManager.getInstance();
                List<ContentItem> extensions = cacheManager.getExtensions();
                List<ProfileInfo> callerIds = cacheManager.getCallerIds();
                populateSettings(getView(), extensions, callerIds);
            }
            // The controller is notified whenever the response matched, including on errors.
            controller.onLanguageChanged(this);
        }
        hideLoadingIfIdle();
    }



    /**
     * Refills contactSources in place, keeping the instance given to the adapter's constructor,
     * then redraws the list.
     */
    public void reloadContactSources() {
        contactSources.clear();
        contactSources.addAll(ContactCallDatabase.getInstance().getDistinctAccounts());
        adapter.notifyDataSetChanged();
    }


    /**
     * Handles the in-call toggle by its selected state: when on, it checks overlay permission,
     * saves IN_CALL_MODE as true and calls onActivityStart on the supervisor; when off, it saves
     * false and starts TerminateChannelService with the application context.
     */
    private ToggleClickListener.ToggleClickCallback<Void, Void> inCallSwitchListener = new ToggleClickListener.ToggleClickCallback<Void, Void>() {
        @Override
        public void invoke(View sender, Void inCall, Void reference, View[] references) {
            Context context = getContext();
            if (sender.isSelected()) {
                ensureOverlayPermission();
                PrefsHelper.savePrefBoolean(context, "IN_CALL_MODE", true);
                WebChannelSupervisor.getInstance().onActivityStart();
            } else {
                PrefsHelper.savePrefBoolean(context, "IN_CALL_MODE", false);

                Intent serviceIntent = new Intent(OneNetMobile.getContext(), TerminateChannelService.class);
                OneNetMobile.getContext().startService(serviceIntent);
            }
            TraceLog.logDebug("Fragment", logTag, "onSwitchInCall", sender);
        }
    };

}
