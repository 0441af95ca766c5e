/*
 * Builds a call-screening settings screen that has two layouts: a manager layout with screening,
 * mode and availability switches for the first manager, and a secretary layout with the same
 * controls for each secretary. Both layouts are drawn from the manager and secretary lists in
 * CacheManager. Each tap calls setManagerStatus or setSecretaryMode, which shows the loading
 * indicator and returns a request id that is stored in pendingRequestId. The matching onSet or
 * onGet callback then clears that id, writes the returned data back to the cache and rebuilds the
 * layout. hideLoadingIfDone closes the loading indicator once isValidCommand no longer accepts the
 * stored id.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.onm.widget.TouchContainer;

import java.util.Collection;
import java.util.List;

/**
 * Every settings change goes through one pendingRequestId, so only the most recent request's
 * response rebuilds the screen.
 */
public class CallScreenFragment extends CommandFragment
{
    /**
     * Set in onCreate and cleared on the first onResume, so the staff lists are fetched once per
     * created instance rather than on every resume.
     */
    private boolean needsReload;
    /**
     * Id of the request being waited for, or null. Each new request overwrites it, so a response
     * to an earlier request no longer matches and does not rebuild the layout. hideLoadingIfDone
     * still runs for that response.
     */
    private String pendingRequestId;
    /**
     * Set in onCreateView only when the container really is a TouchContainer, and cleared in
     * onDestroyView, so onVisibilityChanged never reaches a container whose view has been
     * destroyed.
     */
    private TouchContainer touchContainer;
    private View.OnTouchListener touchInterceptor;
    /**
     * Secretary-side callbacks take the contact as data and the person's name as itemData. The two
     * List callbacks instead receive the manager and secretary lists and switch between the two
     * layouts.
     */
    private final ClickListener.ClickCallback<ContactDetails2, String> collaborativeModeListener;
    private final ClickListener.ClickCallback<List<Person>, List<Person>> managerToggleListener;
    private final ClickListener.ClickCallback<ContactDetails2, String> dedicatedModeListener;
    private final ToggleClickListener.ToggleClickCallback<ContactDetails2, String> secretaryScreeningListener;
    private final ToggleClickListener.ToggleClickCallback<ContactDetails2, String> managerScreeningListener;
    private final ToggleClickListener.ToggleClickCallback<ContactDetails2, String> managerAvailabilityListener;
    private final ClickListener.ClickCallback<List<Person>, List<Person>> secretaryToggleListener;
    private final ClickListener.ClickCallback<ContactDetails2, String> managerCollaborativeListener;
    private final ClickListener.ClickCallback<ContactDetails2, String> managerDedicatedListener;
    private View.OnClickListener menuClickListener;
    
    
    public CallScreenFragment(){
        super();
        // Consumes all touches on the root view so they don't reach views underneath.
        this.touchInterceptor = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent e) {
                return true;
            }
        };
        // The menu button hands this fragment to the controller, which opens or closes the main
        // menu.
        this.menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CallScreenFragment.this.controller.toggleMainMenu(CallScreenFragment.this);
            }
        };
        // Sends receptionMode=false (dedicated) for a secretary. When listButtons holds exactly
        // one view, that view is deselected and the tapped one selected, so the two-choice row
        // shows a single selection before the response arrives. With no street on the contact,
        // nothing is sent.
        this.dedicatedModeListener = new ClickListener.ClickCallback<ContactDetails2, String>() {
            @Override
            public void invoke(final View v, final ContactDetails2 data, final String itemData, final View[] listButtons) {
                final int buttonCount = listButtons != null ? listButtons.length : 0;
                if (data != null && itemData != null) {
                    if (buttonCount == 1) {
                        listButtons[0].setSelected(false);
                        v.setSelected(true);
                    }
                    final String street = data.getStreet();
                    if (street != null) {
                        CallScreenFragment.this.pendingRequestId = CallScreenFragment.this.setSecretaryMode("receptionMode", false, itemData, street);
                    }
                }
            }
        };
        // Same as the dedicated listener but sends receptionMode=true. Both pass the contact's
        // street as the extra argument that setSecretaryMode takes.
        this.collaborativeModeListener = new ClickListener.ClickCallback<ContactDetails2, String>() {
            @Override
            public void invoke(final View v, final ContactDetails2 data, final String itemData, final View[] listButtons) {
                final int buttonCount = listButtons != null ? listButtons.length : 0;
                if (data != null && itemData != null) {
                    if (buttonCount == 1) {
                        listButtons[0].setSelected(false);
                        v.setSelected(true);
                    }
                    final String street = data.getStreet();
                    if (street != null) {
                        CallScreenFragment.this.pendingRequestId = CallScreenFragment.this.setSecretaryMode("receptionMode", true, itemData, street);
                    }
                }
            }
        };
        // Sends the opposite of the contact's current isVerified value as screeningStatus. A
        // verified contact sends false and an unverified one sends true. If data, itemData or the
        // street is missing, no request is sent and the switch's selected flag is inverted
        // instead.
        this.secretaryScreeningListener = new ToggleClickListener.ToggleClickCallback<ContactDetails2, String>() {
            @Override
            public void invoke(final View v, final ContactDetails2 data, final String itemData, final View[] listButtons) {
                if (data != null && itemData != null) {
                    final String street = data.getStreet();
                    if (street != null) {
                        if (data.isVerified()) {
                            final CallScreenFragment fragment = CallScreenFragment.this;
                            fragment.pendingRequestId = fragment.setSecretaryMode("screeningStatus", false, itemData, street);
                        }
                        else {
                            final CallScreenFragment fragment = CallScreenFragment.this;
                            fragment.pendingRequestId = fragment.setSecretaryMode("screeningStatus", true, itemData, street);
                        }
                        // Returns early so that the inversion below only runs when no request was
                        // sent.
                        return;
                    }
                }
                v.setSelected(v.isSelected() ^ true);
            }
        };
        // Sends managerStatus as the opposite of isPrimary. The availability switch is drawn with
        // !isPrimary, so a primary contact (shown unavailable) sends false and a non-primary one
        // sends true.
        this.managerAvailabilityListener = new ToggleClickListener.ToggleClickCallback<ContactDetails2, String>() {
            @Override
            public void invoke(final View v, final ContactDetails2 data, final String itemData, final View[] listButtons) {
                if (data != null && itemData != null) {
                    if (data.isPrimary()) {
                        final CallScreenFragment fragment = CallScreenFragment.this;
                        fragment.pendingRequestId = fragment.setManagerStatus("managerStatus", false, itemData);
                    }
                    else {
                        final CallScreenFragment fragment = CallScreenFragment.this;
                        fragment.pendingRequestId = fragment.setManagerStatus("managerStatus", true, itemData);
                    }
                }
                else {
                    v.setSelected(v.isSelected() ^ true);
                }
            }
        };
        // Manager counterpart of the secretary screening toggle. It needs no street because
        // setManagerStatus takes only the key, the flag and the name.
        this.managerScreeningListener = new ToggleClickListener.ToggleClickCallback<ContactDetails2, String>() {
            @Override
            public void invoke(final View v, final ContactDetails2 data, final String itemData, final View[] listButtons) {
                if (data != null && itemData != null) {
                    if (data.isVerified()) {
                        final CallScreenFragment fragment = CallScreenFragment.this;
                        fragment.pendingRequestId = fragment.setManagerStatus("screeningStatus", false, itemData);
                    }
                    else {
                        final CallScreenFragment fragment = CallScreenFragment.this;
                        fragment.pendingRequestId = fragment.setManagerStatus("screeningStatus", true, itemData);
                    }
                }
                else {
                    v.setSelected(v.isSelected() ^ true);
                }
            }
        };
        // Redraws the whole container as the secretary layout from the lists the switch row was
        // built with, not from the cache.
        this.secretaryToggleListener = new ClickListener.ClickCallback<List<Person>, List<Person>>() {
            @Override
            public void invoke(final View v, final List<Person> managers, final List<Person> secretaries, final View[] listButtons) {
                CallScreenFragment.this.buildSecretaryView(CallScreenFragment.this.getView(), secretaries, managers);
            }
        };
        // Manager collaborative mode: same selection handling as the secretary listeners, then
        // sends receptionMode=true through setManagerStatus.
        this.managerCollaborativeListener = new ClickListener.ClickCallback<ContactDetails2, String>() {
            @Override
            public void invoke(final View v, final ContactDetails2 data, final String itemData, final View[] listButtons) {
                final int buttonCount = listButtons != null ? listButtons.length : 0;
                if (data != null && itemData != null) {
                    if (buttonCount == 1) {
                        listButtons[0].setSelected(false);
                        v.setSelected(true);
                    }
                    CallScreenFragment.this.pendingRequestId = CallScreenFragment.this.setManagerStatus("receptionMode", true, itemData);
                }
            }
        };
        // Redraws the container as the manager layout. Both layout switch buttons carry the same
        // two lists, so toggling back and forth shows the same data.
        this.managerToggleListener = new ClickListener.ClickCallback<List<Person>, List<Person>>() {
            @Override
            public void invoke(final View v, final List<Person> managers, final List<Person> secretaries, final View[] listButtons) {
                CallScreenFragment.this.buildManagerView(CallScreenFragment.this.getView(), managers, secretaries);
            }
        };
        // Manager dedicated mode: sends receptionMode=false.
        this.managerDedicatedListener = new ClickListener.ClickCallback<ContactDetails2, String>() {
            @Override
            public void invoke(final View v, final ContactDetails2 data, final String itemData, final View[] listButtons) {
                final int buttonCount = listButtons != null ? listButtons.length : 0;
                if (data != null && itemData != null) {
                    if (buttonCount == 1) {
                        listButtons[0].setSelected(false);
                        v.setSelected(true);
                    }
                    CallScreenFragment.this.pendingRequestId = CallScreenFragment.this.setManagerStatus("receptionMode", false, itemData);
                }
            }
        };
    }
    
    /**
     * b is the screening state and b2 is the collaborative mode. When b is false the "no screen"
     * text is returned whatever b2 is. Callers in this class pass b=true.
     */
    private String getManagerSummary(final boolean b, final boolean b2) {
        String localizedString;
        if (b) {
            if (b2) {
                localizedString = this.getLocalizedString("android.r2.callscreen.manager.mode.collaborative.summary", R.string.android_r2_callscreen_manager_mode_collaborative_summary);
            }
            else {
                localizedString = this.getLocalizedString("android.r2.callscreen.manager.mode.dedicated.summary", R.string.android_r2_callscreen_manager_mode_dedicated_summary);
            }
        }
        else {
            localizedString = this.getLocalizedString("android.r2.callscreen.manager.noscreen.summary", R.string.android_r2_callscreen_manager_noscreen_summary);
        }
        return localizedString;
    }
    
    /**
     * Clears the container and adds rows in a fixed order: title, optional layout switch,
     * description, divider, then one block per secretary. A secretary is skipped if it is null,
     * has no name or its first contact is null. The name is what the click listeners send, while
     * the zip is the number shown in the summary and caption.
     */
    private void buildSecretaryView(final View v, final List<Person> secretaries, final List<Person> managers) {
        if (v != null) {
            final View viewById = v.findViewById(R.id.fragment_container);
            if (viewById instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup)viewById;
                // Recycling first keeps repeated rebuilds, after each response or layout switch,
                // from stacking rows on top of the old ones.
                ViewFactory.recycleViewGroup(viewGroup);
                final Context context = v.getContext();
                final String localizedString = this.getLocalizedString("android.r2.callscreen.title", R.string.android_r2_callscreen_title);
                final String s = this.getLocalizedString("android.r2.callscreen.secretary.description", R.string.android_r2_callscreen_secretary_description);
                ViewFactory.createTextView(context, viewGroup, (CharSequence)localizedString);
                // The manager/secretary switch appears here only if there is a non-null manager.
                // Its flags (false, true) mark the secretary button as the selected one.
                if (CollectionUtil.hasNonNullRecords(managers)) {
                    final View viewSwitchRow = ViewFactory.createSelectableRow(context, viewGroup, this.getLocalizedString("android.r2.callscreen.view.manager", R.string.android_r2_callscreen_view_manager), this.getLocalizedString("android.r2.callscreen.view.secretary", R.string.android_r2_callscreen_view_secretary), false, true);
                    final View managerButton = viewSwitchRow.findViewById(R.id.button1);
                    final View secretaryButton = viewSwitchRow.findViewById(R.id.button2);
                    managerButton.setOnClickListener(new ClickListener<List<Person>, List<Person>>(managers, secretaries, this.managerToggleListener, secretaryButton));
                    secretaryButton.setOnClickListener(new ClickListener<List<Person>, List<Person>>(managers, secretaries, this.secretaryToggleListener, managerButton));
                }
                ViewFactory.createLabelView(context, viewGroup, s);
                ViewFactory.createDefaultRow(context, viewGroup);
                // Rows are only built when hasCompleteRecords accepts the list. Otherwise the
                // screen ends after the first divider.
                if (CollectionUtil.hasCompleteRecords(secretaries)) {
                    final int size = secretaries.size();
                    for (int n = 0; n < size; n++) {
                        final Person person = secretaries.get(n);
                        if (person != null) {
                            final String name = person.getName();
                            if (name != null) {
                                final ContactDetails2 contactDetails = (ContactDetails2)person.getContacts().get(0);
                                if (contactDetails != null) {
                                    String city = contactDetails.getCity();
                                    String zip = contactDetails.getZip();
                                    // A missing city or zip becomes "" so the row label and the
                                    // _number_ substitution still get a non-null string.
                                    if (city == null) {
                                        city = "";
                                    }
                                    if (zip == null) {
                                        zip = "";
                                    }
                                    final boolean b = contactDetails.isVerified();
                                    // Availability is shown as the inverse of isPrimary. The same
                                    // inversion is used in the manager layout and in
                                    // managerAvailabilityListener.
                                    final boolean b2 = contactDetails.isPrimary() ^ true;
                                    ViewFactory.createSelectableTwoLabelRow(context, viewGroup, city, this.secretaryAvailabilityText(b2), b2);
                                    ViewFactory.createSwitchRow(context, viewGroup, this.getLocalizedString("android.r2.callscreen.secretary.screen.manager", R.string.android_r2_callscreen_secretary_screen_manager), null, this.getLocalizedString("android.r2.on", R.string.android_r2_on), this.getLocalizedString("android.r2.off", R.string.android_r2_off), b).setOnClickListener(new ToggleClickListener<ContactDetails2, String>(contactDetails, name, this.secretaryScreeningListener));
                                    // The summary, the mode row and the caption only appear while
                                    // screening is on. Otherwise an 8-high spacer takes their
                                    // place.
                                    if (b) {
                                        final boolean enabled = contactDetails.isEnabled();
                                        ViewFactory.createBackgroundRow(context, viewGroup, this.highlightNumber(this.getSecretarySummary(true, enabled), "_number_", zip), -1, false).setSelected(true);
                                        final ViewGroup groupView = ViewFactory.createGroupView(context, viewGroup);
                                        // The flags (!enabled, enabled) select dedicated when
                                        // isEnabled is false and collaborative when it is true.
                                        // Each button gets the other as its partner so the
                                        // listener can deselect it.
                                        final View selectableRow = ViewFactory.createSelectableRow(context, groupView, this.getLocalizedString("android.r2.callscreen.secretary.mode.dedicated", R.string.android_r2_callscreen_secretary_mode_dedicated), this.getLocalizedString("android.r2.callscreen.secretary.mode.collaborative", R.string.android_r2_callscreen_secretary_mode_collaborative), enabled ^ true, enabled);
                                        final View dedicatedButton = selectableRow.findViewById(R.id.button1);
                                        final View collaborativeButton = selectableRow.findViewById(R.id.button2);
                                        dedicatedButton.setOnClickListener(new ClickListener<ContactDetails2, String>(contactDetails, name, this.dedicatedModeListener, collaborativeButton));
                                        collaborativeButton.setOnClickListener(new ClickListener<ContactDetails2, String>(contactDetails, name, this.collaborativeModeListener, dedicatedButton));
                                        ViewFactory.createCaptionText(context, groupView, this.highlightNumber(this.getLocalizedString("android.r2.callscreen.secretary.screen.number", R.string.android_r2_callscreen_secretary_screen_number), "_number_", zip));
                                    }
                                    else {
                                        ViewFactory.createFixedHeightView(context, viewGroup, 8);
                                    }
                                    // Each block ends with a spacer. A divider follows only
                                    // between blocks: with three secretaries, n=0 and n=1 add a
                                    // divider and n=2 does not.
                                    ViewFactory.createFixedHeightView(context, viewGroup, 8);
                                    if (n + 1 < size) {
                                        ViewFactory.createDefaultRow(context, viewGroup);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Takes no arguments. The data comes from CacheManager and the fetch in onResume.
     */
    public static CallScreenFragment newInstance() {
        return new CallScreenFragment();
    }
    
    /**
     * Closes the loading indicator only when isValidCommand rejects the current id, for example
     * after a callback has set it to null. While a request is still accepted the indicator stays
     * open.
     */
    private void hideLoadingIfDone() {
        if (!this.isValidCommand(this.pendingRequestId)) {
            this.controller.hideLoad();
        }
    }
    
    /**
     * Returns the on or off availability text, with a colour span over its whole length. The flag
     * 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE.
     */
    private CharSequence managerAvailabilityText(final boolean b) {
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int length;
        ForegroundColorSpan foregroundColorSpan;
        if (b) {
            spannableStringBuilder.append((CharSequence)this.getLocalizedString("android.r2.callscreen.manager.availability.on", R.string.android_r2_callscreen_manager_availability_on));
            length = spannableStringBuilder.length();
            foregroundColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.availability_on));
        }
        else {
            spannableStringBuilder.append((CharSequence)this.getLocalizedString("android.r2.callscreen.manager.availability.off", R.string.android_r2_callscreen_manager_availability_off));
            length = spannableStringBuilder.length();
            foregroundColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.availability_off));
        }
        spannableStringBuilder.setSpan((Object)foregroundColorSpan, 0, length - 0, 18);
        return (CharSequence)spannableStringBuilder;
    }
    
    /**
     * Secretary counterpart of getManagerSummary, with the same meaning for b and b2.
     */
    private String getSecretarySummary(final boolean b, final boolean b2) {
        String localizedString;
        if (b) {
            if (b2) {
                localizedString = this.getLocalizedString("android.r2.callscreen.secretary.mode.collaborative.summary", R.string.android_r2_callscreen_secretary_mode_collaborative_summary);
            }
            else {
                localizedString = this.getLocalizedString("android.r2.callscreen.secretary.mode.dedicated.summary", R.string.android_r2_callscreen_secretary_mode_dedicated_summary);
            }
        }
        else {
            localizedString = this.getLocalizedString("android.r2.callscreen.secretary.noscreen.summary", R.string.android_r2_callscreen_secretary_noscreen_summary);
        }
        return localizedString;
    }
    
    /**
     * Clears the container and builds the manager layout for managers.get(0) only. Any further
     * managers are not shown. Unlike the secretary layout, the manager's name is what replaces
     * _number_ in the summary and caption.
     */
    private void buildManagerView(final View v, final List<Person> managers, final List<Person> secretaries) {
        if (v != null) {
            final View viewById = v.findViewById(R.id.fragment_container);
            if (viewById instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup)viewById;
                ViewFactory.recycleViewGroup(viewGroup);
                final Context context = v.getContext();
                final String localizedString = this.getLocalizedString("android.r2.callscreen.title", R.string.android_r2_callscreen_title);
                final String s = this.getLocalizedString("android.r2.callscreen.manager.description", R.string.android_r2_callscreen_manager_description);
                ViewFactory.createTextView(context, viewGroup, (CharSequence)localizedString);
                // The layout switch appears here only when the secretary list has complete
                // records. The flags (true, false) select the manager button.
                if (CollectionUtil.hasCompleteRecords(secretaries)) {
                    final View viewSwitchRow = ViewFactory.createSelectableRow(context, viewGroup, this.getLocalizedString("android.r2.callscreen.view.manager", R.string.android_r2_callscreen_view_manager), this.getLocalizedString("android.r2.callscreen.view.secretary", R.string.android_r2_callscreen_view_secretary), true, false);
                    final View managerButton = viewSwitchRow.findViewById(R.id.button1);
                    final View secretaryButton = viewSwitchRow.findViewById(R.id.button2);
                    managerButton.setOnClickListener(new ClickListener<List<Person>, List<Person>>(managers, secretaries, this.managerToggleListener, secretaryButton));
                    secretaryButton.setOnClickListener(new ClickListener<List<Person>, List<Person>>(managers, secretaries, this.secretaryToggleListener, managerButton));
                }
                ViewFactory.createLabelView(context, viewGroup, s);
                ViewFactory.createDefaultRow(context, viewGroup);
                // Nothing below the divider is drawn unless there is a non-null manager with a
                // name and a first contact.
                if (CollectionUtil.hasNonNullRecords(managers)) {
                    final Person person = managers.get(0);
                    if (person != null) {
                        final String name = person.getName();
                        if (name != null) {
                            final ContactDetails2 contactDetails = (ContactDetails2)person.getContacts().get(0);
                            if (contactDetails != null) {
                                final boolean verified = contactDetails.isVerified();
                                final boolean available = contactDetails.isPrimary() ^ true;
                                ViewFactory.createSwitchRow(context, viewGroup, this.getLocalizedString("android.r2.callscreen.manager.screen.secretary", R.string.android_r2_callscreen_manager_screen_secretary), null, this.getLocalizedString("android.r2.on", R.string.android_r2_on), this.getLocalizedString("android.r2.off", R.string.android_r2_off), verified).setOnClickListener(new ToggleClickListener<ContactDetails2, String>(contactDetails, name, this.managerScreeningListener));
                                if (verified) {
                                    final boolean enabled = contactDetails.isEnabled();
                                    ViewFactory.createBackgroundRow(context, viewGroup, this.highlightNumber(this.getManagerSummary(true, enabled), "_number_", name), -1, false).setSelected(true);
                                    final ViewGroup groupView = ViewFactory.createGroupView(context, viewGroup);
                                    final View selectableRow = ViewFactory.createSelectableRow(context, groupView, this.getLocalizedString("android.r2.callscreen.manager.mode.dedicated", R.string.android_r2_callscreen_manager_mode_dedicated), this.getLocalizedString("android.r2.callscreen.manager.mode.collaborative", R.string.android_r2_callscreen_manager_mode_collaborative), enabled ^ true, enabled);
                                    final View dedicatedButton = selectableRow.findViewById(R.id.button1);
                                    final View collaborativeButton = selectableRow.findViewById(R.id.button2);
                                    dedicatedButton.setOnClickListener(new ClickListener<ContactDetails2, String>(contactDetails, name, this.managerDedicatedListener, collaborativeButton));
                                    collaborativeButton.setOnClickListener(new ClickListener<ContactDetails2, String>(contactDetails, name, this.managerCollaborativeListener, dedicatedButton));
                                    ViewFactory.createCaptionText(context, groupView, this.highlightNumber(this.getLocalizedString("android.r2.callscreen.manager.screen.number", R.string.android_r2_callscreen_manager_screen_number), "_number_", name));
                                }
                                else {
                                    ViewFactory.createFixedHeightView(context, viewGroup, 8);
                                }
                                // The spacer, divider and availability switch are added whether or
                                // not screening is on, so availability can always be changed.
                                ViewFactory.createFixedHeightView(context, viewGroup, 8);
                                ViewFactory.createDefaultRow(context, viewGroup);
                                // The subtitle is the coloured on/off text, and the switch state
                                // uses the same !isPrimary value.
                                ViewFactory.createSwitchRow(context, viewGroup, this.getLocalizedString("android.r2.callscreen.manager.availability", R.string.android_r2_callscreen_manager_availability), this.managerAvailabilityText(available), this.getLocalizedString("android.r2.on", R.string.android_r2_on), this.getLocalizedString("android.r2.off", R.string.android_r2_off), available).setOnClickListener(new ToggleClickListener<ContactDetails2, String>(contactDetails, name, this.managerAvailabilityListener));
                            }
                        }
                    }
                }
            }
        }
    }
    
    // Shows the manager view unless the user only has secretaries.
    private void populateView(final View v, final List<Person> managers, final List<Person> secretaries) {
        if (v != null) {
            // With managers [A] and any secretaries the manager layout is drawn. With no managers
            // and complete secretaries the secretary layout is drawn. With neither, the manager
            // layout is drawn and shows only its header rows.
            if (CollectionUtil.hasNonNullRecords(managers) || !CollectionUtil.hasCompleteRecords(secretaries)) {
                this.buildManagerView(v, managers, secretaries);
            }
            else {
                this.buildSecretaryView(v, secretaries, managers);
            }
        }
    }
    
    // Replaces the placeholder s2 in s with s3 and renders the inserted text in bold.
    private CharSequence highlightNumber(final String s, final String s2, final String s3) {
        // Only the first occurrence of the placeholder is replaced. If s is null an empty builder
        // is returned. If s2 is null or missing, or s3 is null, s is returned unchanged and
        // without bold.
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (s != null) {
            spannableStringBuilder.append((CharSequence)s);
            int index;
            if (s2 != null) {
                index = s.indexOf(s2);
            }
            else {
                index = -1;
            }
            int length;
            if (s2 != null) {
                length = s2.length();
            }
            else {
                length = -1;
            }
            int length2;
            if (s3 != null) {
                length2 = s3.length();
            }
            else {
                length2 = -1;
            }
            // Example: s = "Calls to _number_ ring", s2 = "_number_" (8 chars), s3 = "555". index
            // is 9, so characters 9 to 17 are replaced with "555" and a bold span (StyleSpan 1 is
            // Typeface.BOLD) covers 9 to 12. The span is set after the replace so that it uses
            // s3's length, not the placeholder's.
            if (index > -1 && length > -1 && length2 > -1) {
                spannableStringBuilder.replace(index, length + index, (CharSequence)s3);
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is
                // not bolded.
                spannableStringBuilder.setSpan((Object)new StyleSpan(1), index, length2 + index, 33);
            }
        }
        return (CharSequence)spannableStringBuilder;
    }
    
    /**
     * Same construction as managerAvailabilityText, using the secretary on/off strings.
     */
    private CharSequence secretaryAvailabilityText(final boolean b) {
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int length;
        ForegroundColorSpan foregroundColorSpan;
        if (b) {
            spannableStringBuilder.append((CharSequence)this.getLocalizedString("android.r2.callscreen.secretary.availability.on", R.string.android_r2_callscreen_secretary_availability_on));
            length = spannableStringBuilder.length();
            foregroundColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.availability_on));
        }
        else {
            spannableStringBuilder.append((CharSequence)this.getLocalizedString("android.r2.callscreen.secretary.availability.off", R.string.android_r2_callscreen_secretary_availability_off));
            length = spannableStringBuilder.length();
            foregroundColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.availability_off));
        }
        spannableStringBuilder.setSpan((Object)foregroundColorSpan, 0, length - 0, 18);
        return (CharSequence)spannableStringBuilder;
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Inflated with attachToRoot false, because the fragment framework attaches the returned
        // view itself.
        final View inflate = layoutInflater.inflate(R.layout.fragment_call_screen, viewGroup, false);
        // The interceptor returns true for every event, so touches on the root are consumed here.
        inflate.setOnTouchListener(this.touchInterceptor);
        final ViewGroup viewGroup2 = (ViewGroup)inflate.findViewById(R.id.fragment_container);
        ViewFactory.recycleViewGroup(viewGroup2);
        // The container is sized to the screen here and again in onConfigurationChanged.
        this.fitToScreenHeight(viewGroup2);
        if (viewGroup2 instanceof TouchContainer) {
            this.touchContainer = (TouchContainer)viewGroup2;
        }
        final CacheManager instance = CacheManager.getInstance();
        // Draws immediately from the cached lists, so earlier data is visible while the fetch
        // started in onResume is still running.
        this.populateView(inflate, instance.getManagers(), instance.getSecretaries());
        inflate.findViewById(R.id.callscreen_header).findViewById(R.id.callscreen_menu_button).setOnClickListener(this.menuClickListener);
        return inflate;
    }
    
    /**
     * Shows the loading indicator before delegating. The returned id is stored in pendingRequestId
     * by the listeners and compared with the first argument of onSetManager.
     */
    @Override
    public String setManagerStatus(final String s, final boolean b, final String s2) {
        this.controller.showLoad();
        return super.setManagerStatus(s, b, s2);
    }
    
    /**
     * Same as setManagerStatus but for secretary settings. The matching callback is
     * onSetSecretary.
     */
    @Override
    public String setSecretaryMode(final String s, final boolean b, final String s2, final String s3) {
        this.controller.showLoad();
        return super.setSecretaryMode(s, b, s2, s3);
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Marks the first onResume to fetch fresh staff lists.
        this.needsReload = true;
    }
    
    /**
     * Calls super first, then acts only if the response belongs to pendingRequestId.
     * hideLoadingIfDone runs for every response, matching or not.
     */
    @Override
    public void onGetManagerSecretary(final String manager, final int n, final StaffWrapper staffWrapper) {
        super.onGetManagerSecretary(manager, n, staffWrapper);
        if (StringUtil.isEqualNonNull(this.pendingRequestId, manager)) {
            this.pendingRequestId = null;
            // When handleSpecialError returns true, the screen is redrawn from the unchanged
            // cache.
            if (this.handleSpecialError(staffWrapper)) {
                final CacheManager instance = CacheManager.getInstance();
                this.populateView(this.getView(), instance.getManagers(), instance.getSecretaries());
            }
            else {
                final Staff staff = staffWrapper.getValue();
                final CacheManager instance2 = CacheManager.getInstance();
                List<Person> managers2;
                final List<Person> managers = managers2 = staff.getManagers();
                // An empty list in the response falls back to the cached one, and a non-empty list
                // replaces the cache. For example, returned managers [] with secretaries [S] keeps
                // the cached managers and stores [S].
                if (CollectionUtil.isEmpty((Collection)managers)) {
                    managers2 = instance2.getManagers();
                }
                else {
                    instance2.setManagers(managers);
                }
                List<Person> secretaries2;
                final List<Person> secretaries = secretaries2 = staff.getSecretaries();
                if (CollectionUtil.isEmpty((Collection)secretaries)) {
                    secretaries2 = instance2.getSecretaries();
                }
                else {
                    instance2.setSecretaries(secretaries);
                }
                // populateView chooses the layout again, because the managers and secretaries now
                // present may have changed.
                this.populateView(this.getView(), managers2, secretaries2);
            }
        }
        this.hideLoadingIfDone();
    }
    
    @Override
    public void onVisibilityChanged(final boolean intercept) {
        // Null until onCreateView finds a TouchContainer and again after onDestroyView. In those
        // cases the visibility change is ignored.
        if (this.touchContainer != null) {
            this.touchContainer.setIntercept(intercept);
        }
    }
    
    /**
     * Shows the loading indicator before delegating. onResume stores the returned id so
     * onGetManagerSecretary can match the response.
     */
    @Override
    public String fetchManagerSecretary() {
        this.controller.showLoad();
        return super.fetchManagerSecretary();
    }
    
    @Override
    public void onDestroyView() {
        // Cleared before the views are recycled so that no reference to the old container outlives
        // the view.
        this.touchContainer = null;
        ViewFactory.recycleView(this.getView());
        super.onDestroyView();
    }
    
    /**
     * The response is matched against pendingRequestId. On success ServiceUtil.setManagerSettings
     * applies the returned item list to the cached managers, the list is stored back, and the
     * manager layout is redrawn directly rather than through populateView.
     */
    @Override
    public void onSetManager(final String s, final int n, final ItemListWrapper itemListWrapper) {
        super.onSetManager(s, n, itemListWrapper);
        if (StringUtil.isEqualNonNull(this.pendingRequestId, s)) {
            this.pendingRequestId = null;
            if (this.handleSpecialError(itemListWrapper)) {
                final CacheManager instance = CacheManager.getInstance();
                this.buildManagerView(this.getView(), instance.getManagers(), instance.getSecretaries());
            }
            else {
                final ItemList itemList = itemListWrapper.getValue();
                final CacheManager instance2 = CacheManager.getInstance();
                final List<Person> managers = instance2.getManagers();
                final List<Person> secretaries = instance2.getSecretaries();
                ServiceUtil.setManagerSettings(managers, itemList);
                instance2.setManagers(managers);
                this.buildManagerView(this.getView(), managers, secretaries);
            }
        }
        this.hideLoadingIfDone();
    }
    
    /**
     * Secretary counterpart of onSetManager. It merges the result into the cached secretaries with
     * setScreeningSettings and always redraws the secretary layout.
     */
    @Override
    public void onSetSecretary(final String s, final int n, final ItemListWrapper itemListWrapper) {
        super.onSetSecretary(s, n, itemListWrapper);
        if (StringUtil.isEqualNonNull(this.pendingRequestId, s)) {
            this.pendingRequestId = null;
            if (this.handleSpecialError(itemListWrapper)) {
                final CacheManager instance = CacheManager.getInstance();
                this.buildSecretaryView(this.getView(), instance.getSecretaries(), instance.getManagers());
            }
            else {
                final ItemList itemList = itemListWrapper.getValue();
                final CacheManager instance2 = CacheManager.getInstance();
                final List<Person> managers = instance2.getManagers();
                final List<Person> secretaries = instance2.getSecretaries();
                ServiceUtil.setScreeningSettings(secretaries, itemList);
                instance2.setSecretaries(secretaries);
                this.buildSecretaryView(this.getView(), secretaries, managers);
            }
        }
        this.hideLoadingIfDone();
    }
    
    /**
     * When a request's id is replaced by a new one (s to s2), the stored id follows it so that the
     * later response carrying s2 still matches. Otherwise that response would be ignored.
     */
    @Override
    public void onCommandUpdatedID(final String s, final String s2) {
        super.onCommandUpdatedID(s, s2);
        if (StringUtil.isEqualNonNull(s, this.pendingRequestId)) {
            this.pendingRequestId = s2;
        }
        this.hideLoadingIfDone();
    }
    
    /**
     * Only the container height is recomputed here. The rows are not rebuilt.
     */
    @Override
    public void onConfigurationChanged(final Configuration overrideConfiguration) {
        super.onConfigurationChanged(overrideConfiguration);
        final View u = this.getView();
        if (u != null) {
            this.fitToScreenHeight((ViewGroup)u.findViewById(R.id.fragment_container));
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The fetch's id replaces any pending one. hideLoadingIfDone then closes the loading
        // indicator if no valid request remains.
        if (this.needsReload) {
            this.needsReload = false;
            this.pendingRequestId = this.fetchManagerSecretary();
        }
        this.hideLoadingIfDone();
    }
    
    /**
     * Only delegates. pendingRequestId and needsReload keep their values across a pause.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Only delegates. The views were already released in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
