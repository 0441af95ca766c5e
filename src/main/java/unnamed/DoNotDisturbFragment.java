/*
 * Shows and edits do-not-disturb and absence settings. Views are built from the cached extension,
 * do-not-disturb and absence lists, and each user action on a row sends one request through the
 * CommandFragment setters, storing the returned id in pendingRequestId. The matching on… callback
 * clears that id, merges the result into the CacheManager lists and rebuilds the whole content
 * layout through populateSettings. hideLoadingIfIdle hides the loading indicator once no valid
 * request is pending. onCreate sets initialLoad so that the first onResume fetches all three lists
 * with activateFeatures, while onCreateView first shows whatever the cache already holds.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.onm.widget.ExpandLayout;
import com.ixvoza.onm.widget.SliderLayout;
import com.ixvoza.onm.widget.TouchContainer;

import java.util.ArrayList;
import java.util.List;

public class DoNotDisturbFragment extends CommandFragment {

    /**
     * Set only when the content layout is a TouchContainer; onVisibilityChanged passes visibility
     * on to its intercept flag, and onDestroyView clears it.
     */
    private TouchContainer touchContainer;
    /**
     * True from onCreate until the first onResume, so the full feature fetch runs once per
     * fragment instance rather than on every resume.
     */
    private boolean initialLoad;
    /**
     * Id of the single request this fragment waits for. Each setter call overwrites it, so only
     * the latest request's response rebuilds the views, and onCommandUpdatedID moves it when a
     * command's id changes.
     */
    private String pendingRequestId;
    /**
     * Consumes every touch that reaches the root view, so touches on empty areas stop here instead
     * of being passed on.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DoNotDisturbFragment.this.controller.toggleMainMenu(DoNotDisturbFragment.this);
        }
    };
    /**
     * Handles the three "from" option rows: the Integer tag picks the last two boolean flags sent
     * with setDoNotDisturbFeature, and progress -1 is sent in every case.
     */
    private SelectionToggleListener.ToggleCallback<Integer, TimedRecord> fromOptionListener = new SelectionToggleListener.ToggleCallback<Integer, TimedRecord>() {
        @Override
        public void onToggled(View view, boolean checked, Integer tag, TimedRecord settings, View[] options) {
            // Only a checked row with both a tag and a record sends a request. Tag 1 sends (true,
            // true), 2 sends (true, false) and 3 sends (false, true), matching how addFromSection
            // picks the checked row from isPinned and isHidden.
            if (checked && tag != null && settings != null) {
                String accountId = settings.getTitle();
                switch (tag.intValue()) {
                    case 1:
                        DoNotDisturbFragment.this.pendingRequestId = DoNotDisturbFragment.this.setDoNotDisturbFeature(false, accountId, -1, true, true);
                        TraceLog.logDebug("Fragment", DoNotDisturbFragment.this.logTag, "onCheckDoNotDisturb", 1);
                        break;
                    case 2:
                        DoNotDisturbFragment.this.pendingRequestId = DoNotDisturbFragment.this.setDoNotDisturbFeature(false, accountId, -1, true, false);
                        TraceLog.logDebug("Fragment", DoNotDisturbFragment.this.logTag, "onCheckDoNotDisturb", 2);
                        break;
                    case 3:
                        DoNotDisturbFragment.this.pendingRequestId = DoNotDisturbFragment.this.setDoNotDisturbFeature(false, accountId, -1, false, true);
                        TraceLog.logDebug("Fragment", DoNotDisturbFragment.this.logTag, "onCheckDoNotDisturb", 3);
                        break;
                    default:
                        break;
                }
            }
            // Logged for every toggle, including unchecks and ignored tags.
            TraceLog.logDebug("Fragment", DoNotDisturbFragment.this.logTag, "onCheckDoNotDisturb", view);
        }
    };
    /**
     * Handles the absence rows: the off row carries a null reason, and each other row carries the
     * note string of its entry.
     */
    private SelectionToggleListener.ToggleCallback<String, AbsenceSchedule> absenceListener = new SelectionToggleListener.ToggleCallback<String, AbsenceSchedule>() {
        @Override
        public void onToggled(View view, boolean checked, String reason, AbsenceSchedule settings, View[] options) {
            if (checked && settings != null) {
                // An empty reason means the off row was checked, which sends the flags (true,
                // false); any other reason sends (false, true) together with the reason string.
                if (StringUtil.isEmpty(reason)) {
                    DoNotDisturbFragment.this.pendingRequestId = DoNotDisturbFragment.this.setAbsenceStatus(true, false, reason);
                } else {
                    settings.getActive();
                    DoNotDisturbFragment.this.pendingRequestId = DoNotDisturbFragment.this.setAbsenceStatus(false, true, reason);
                }
            }
            TraceLog.logDebug("Fragment", DoNotDisturbFragment.this.logTag, "onAbsenceReasonChecked", view);
        }
    };
    /**
     * Fired by the on/off toggle of one do-not-disturb row; it sends the request with displayLoad
     * true, no duration (-1) and both option flags false.
     */
    private ToggleClickListener.ToggleClickCallback<TimedRecord, Void> switchCallback = new ToggleClickListener.ToggleClickCallback<TimedRecord, Void>() {
        @Override
        public void invoke(View view, TimedRecord settings, Void none, View[] options) {
            if (settings != null) {
                String accountId = settings.getTitle();
                settings.isEnabled();
                DoNotDisturbFragment.this.pendingRequestId = DoNotDisturbFragment.this.setDoNotDisturbFeature(true, accountId, -1, false, false);
            }
            TraceLog.logDebug("Fragment", DoNotDisturbFragment.this.logTag, "onSwitchDoNotDisturb", view);
        }
    };
    private SliderListener.SliderCallback<TimedRecord, Void> sliderCallback = new SliderListener.SliderCallback<TimedRecord, Void>() {
        @Override
        public void invoke(SliderLayout slider, long position, TimedRecord settings, Void none, View[] options) {
            if (settings != null) {
                long oldTime = settings.getProgress();
                // Skips the request when the slider lands on the stored value or at zero or below.
                // For example, moving from 30 to 60 sends 60 as progress, while dropping to 0
                // sends nothing.
                if (oldTime != position && position > 0) {
                    String accountId = settings.getTitle();
                    DoNotDisturbFragment.this.pendingRequestId = DoNotDisturbFragment.this.setDoNotDisturbFeature(false, accountId, position, false, false);
                }
            }
            TraceLog.logDebug("Fragment", DoNotDisturbFragment.this.logTag, "onSlideDoNotDisturb", slider);
        }
    };
    /**
     * Shared by every expandable row: clicking a row toggles its ExpandLayout with animation and
     * keeps the row's selected state in step with it.
     */
    private ClickListener.ClickCallback<ExpandLayout, Void> clickCallback = new ClickListener.ClickCallback<ExpandLayout, Void>() {
        @Override
        public void invoke(final View view, final ExpandLayout expand, Void none, View[] options) {
            if (expand != null) {
                // One-shot callback: it unregisters itself on the first change, and clears the
                // row's selection only when the layout ends up collapsed.
                ExpandLayout.Callback listener = new ExpandLayout.Callback() {
                    @Override
                    public void onExpandChanged(boolean expanded) {
                        expand.setCallback(null);
                        if (!expanded) {
                            view.setSelected(false);
                        }
                    }
                };
                if (expand.isExpanded()) {
                    expand.setCallback(listener);
                    expand.collapse(true);
                } else {
                    // The row is selected before expanding so that it looks active during the
                    // animation; only the callback deselects it, after a collapse.
                    view.setSelected(true);
                    expand.setCallback(listener);
                    expand.expand(true);
                }
            }
        }
    };

    public DoNotDisturbFragment() {
    }

    public static DoNotDisturbFragment newInstance() {
        return new DoNotDisturbFragment();
    }

    /**
     * Hides the loading indicator only when pendingRequestId no longer names a valid command, so a
     * request still running keeps it shown.
     */
    private void hideLoadingIfIdle() {
        if (!isValidCommand(this.pendingRequestId)) {
            this.controller.hideLoad();
        }
    }

    /**
     * Builds the absence section from the first AbsenceSchedule only, and later entries are
     * ignored. Nothing is drawn when parent is null or the list is empty. Only the title and
     * description are drawn when the first entry or its reasons are null.
     */
    private void addAbsenceSection(Context context, ViewGroup parent, List<AbsenceSchedule> absences) {
        if (parent != null) {
            if (!(CollectionUtil.hasMembers(absences) & true)) {
                return;
            }
        }else{
            return;
        }
        String sectionTitle = getLocalizedString("android.r2.absencereason.title", R.string.android_r2_absencereason_title);
        String sectionDesc = getLocalizedString("android.r2.absencereason.description", R.string.android_r2_absencereason_description);

        ViewFactory.createTextView(context, parent, sectionTitle);
        ViewFactory.createLabelView(context, parent, sectionDesc);

        AbsenceSchedule settings = absences.get(0);

        if(settings == null){
            return;
        }

        List<AbsenceDetail> reasons = settings.getEntries();

        if(reasons == null){
            return;
        }

        // Entries with an empty note are skipped, and activeType ends as the note of the last
        // approved entry kept, or stays empty when none is approved. For example, notes [meeting
        // (not approved), empty, sick (approved)] give two display rows and activeType sick.
        List<AbsenceDetail> displayList = new ArrayList<>();
        int count = reasons.size();
        String activeType = "";
        for (int i = 0; i < count; i++) {
            AbsenceDetail reason = reasons.get(i);
            String type = reason.getNote();
            if(!StringUtil.isEmpty(type)) {
                displayList.add(reason);
                if (reason.getApproved()) {
                    activeType = type;
                }
            }
        }

        int displayCount = displayList.size();
        // Slot 0 holds the off row and slots 1..displayCount hold the reason rows, so the
        // two-entry example above uses an array of length 3; every row's listener receives this
        // same array.
        View[] optionViews = new View[displayCount + 1];

        // enabled is the inverse of getActive. When it is true, the off summary and a checked off
        // row are shown, and every reason row is drawn unchecked.
        boolean enabled = !settings.getActive();
        // on/off state summary
        String onSummary = getLocalizedString("android.r2.absencereason.summary.on", R.string.android_r2_absencereason_summary_on);
        String offSummary = getLocalizedString("android.r2.absencereason.summary.off", R.string.android_r2_absencereason_summary_off);
        // The _reason_ placeholder is replaced with the description of activeType; when activeType
        // is empty or not one of the known reasons, descriptionResId supplies -1 as the fallback
        // id.
        CharSequence fullSummary = highlightPlaceholder(enabled ? offSummary : onSummary, "_reason_", absenceDescription(activeType));
        // Unlike the do-not-disturb rows, this row is always passed true and always gets the
        // expand click listener, whatever the active state.
        View actionRow = ViewFactory.createBackgroundRow(context, parent, fullSummary, R.drawable.ic_row_expand, true);
        // expand area
        ExpandLayout expand = ViewFactory.createExpandLayout(context, parent);

        ViewFactory.createPlaceholderView(context, parent);
        // set click callback to the parent row to drive expand/collapse
        actionRow.setOnClickListener(new ClickListener<ExpandLayout, Void>(expand, null, this.clickCallback));

        View rowInactive = ViewFactory.createIconRow(context, expand, null, getLocalizedString("android.r2.absencereason.off", R.string.android_r2_absencereason_off), enabled, 1);
        optionViews[0] = rowInactive;
        ViewFactory.createSpacerView(context, expand);

        // set our listener on the row; the options array is shared by all rows
        rowInactive.setOnClickListener(new SelectionToggleListener<String, AbsenceSchedule>(null, settings, absenceListener, optionViews));

        Bitmap buttonGraphic = loadBitmap(R.drawable.ic_absence_option);

        int lastIndex = displayCount - 1;
        for (int i = 0; i < displayCount; i++) {
            // The last reason row gets divider value 3 and no spacer after it; every other reason
            // row gets 2, while the off row above uses 1.
            int divider = (i != lastIndex) ? 2 : 3;
            AbsenceDetail reason = displayList.get(i);
            String type = reason.getNote();
            // A reason row is checked only when absence is active and its entry is approved.
            boolean on = enabled ? false : reason.getApproved();
            String description = absenceTitle(type);
            View option = ViewFactory.createIconRow(context, expand, buttonGraphic, description, on, divider);
            optionViews[i + 1] = option;
            if (i != lastIndex) {
                ViewFactory.createSpacerView(context, expand);
            }
            // Each reason row's listener carries that row's note as its tag, which absenceListener
            // reads to choose the request flags.
            option.setOnClickListener(new SelectionToggleListener<String, AbsenceSchedule>(type, settings, absenceListener, optionViews));
        }
    }

    /**
     * Builds the collapsible "from" row with three options, reading its state from one chosen
     * record that all three option listeners then share.
     */
    private void addFromSection(Context context, ViewGroup parent, List<ContentItem> terminals, List<TimedRecord> settings) {
        if (settings == null) {
            return;
        }
        TimedRecord activeSettings = null;
        int count = settings.size();
        // Stops at the first enabled record whose title matches a terminal. If none matches,
        // activeSettings is left holding the last element (possibly null), and it is null for an
        // empty list.
        for (int i = 0; i < count; i++) {
            activeSettings = settings.get(i);
            if (activeSettings != null && activeSettings.isEnabled()) {
                ContentItem terminal = ServiceUtil.findTerminal(activeSettings.getTitle(), terminals);
                if (terminal != null) {
                    break;
                }
            }
        }
        // Defaults used when no record is available: disabled, with both flags true, so the first
        // option and the "all" summary are chosen.
        boolean enabled = false;
        boolean all = true;
        boolean internal = true;
        if (activeSettings != null) {
            enabled = activeSettings.isEnabled();
            all = activeSettings.isPinned();
            internal = activeSettings.isHidden();
        }
        String modeOnAll = getLocalizedString("android.r2.donotdisturb.from.option.on.all", R.string.android_r2_donotdisturb_from_option_on_all);
        String modeInternal = getLocalizedString("android.r2.donotdisturb.from.option.on.internal", R.string.android_r2_donotdisturb_from_option_on_internal);
        String modeExternal = getLocalizedString("android.r2.donotdisturb.from.option.on.external", R.string.android_r2_donotdisturb_from_option_on_external);
        // getFromSummary picks the inserted text; for example, isPinned false and isHidden true
        // give the internal summary.
        String modeSummary = getFromSummary(all, internal);
        String onSummary = getLocalizedString("android.r2.donotdisturb.from.summary.on", R.string.android_r2_donotdisturb_from_summary_on);
        String offSummary = getLocalizedString("android.r2.donotdisturb.from.summary.off", R.string.android_r2_donotdisturb_from_summary_off);
        CharSequence fullSummary = highlightPlaceholder(enabled ? onSummary : offSummary, "_from_", modeSummary);
        View actionRow = ViewFactory.createBackgroundRow(context, parent, fullSummary, R.drawable.ic_row_expand, enabled);
        actionRow.findViewById(R.id.icon_1).setEnabled(enabled);
        ExpandLayout expand = ViewFactory.createExpandLayout(context, parent);

        ViewFactory.createPlaceholderView(context, parent);
        ViewFactory.createDefaultRow(context, parent);
        ClickListener<ExpandLayout, Void> expandAction = new ClickListener<ExpandLayout, Void>(expand, null, this.clickCallback);
        // The row expands only when the chosen record is enabled; otherwise it stays collapsed and
        // its icon is drawn disabled.
        if (enabled) {
            actionRow.setOnClickListener(expandAction);
        }
        // Checked states follow the flag pairs the listener sends: all and internal both true mark
        // the first row, internal alone the second and all alone the third, while both false leave
        // every row unchecked.
        View rowAll = ViewFactory.createIconRow(context, expand, null, modeOnAll, (all && internal), 1);
        ViewFactory.createSpacerView(context, expand);
        View rowInternal = ViewFactory.createIconRow(context, expand, null, modeInternal, (!all && internal), 2);
        ViewFactory.createSpacerView(context, expand);
        View rowExternal = ViewFactory.createIconRow(context, expand, null, modeExternal, (all && !internal), 3);
        View[] optionViews = new View[]{rowAll, rowInternal, rowExternal};
        // Tags do not follow row order: the internal row sends tag 3 and the external row tag 2,
        // because fromOptionListener maps 3 to (false, true) and 2 to (true, false).
        rowAll.setOnClickListener(new SelectionToggleListener<Integer, TimedRecord>(Integer.valueOf(1), activeSettings, fromOptionListener, optionViews));
        rowInternal.setOnClickListener(new SelectionToggleListener<Integer, TimedRecord>(Integer.valueOf(3), activeSettings, fromOptionListener, optionViews));
        rowExternal.setOnClickListener(new SelectionToggleListener<Integer, TimedRecord>(Integer.valueOf(2), activeSettings, fromOptionListener, optionViews));
    }

    /**
     * Returns the summary with the first occurrence of target replaced by value, and a StyleSpan
     * over the inserted text; for "Off for _duration_ min" with value 30, the span covers the two
     * characters of 30 where the placeholder began. A null summary gives an empty result, and a
     * null target or value, or a missing placeholder, leaves the summary unchanged.
     */
    private CharSequence highlightPlaceholder(String summary, String target, String value) {
        SpannableStringBuilder summaryString = new SpannableStringBuilder();
        if (summary != null) {
            summaryString.append(summary);
            int start = target != null ? summary.indexOf(target) : -1;
            int targetLength = target != null ? target.length() : -1;
            int valueLength = value != null ? value.length() : -1;
            if (start > -1 && targetLength > -1 && valueLength > -1) {
                summaryString.replace(start, start + targetLength, value);
                summaryString.setSpan(new StyleSpan(1), start, start + valueLength, 33);
            }
        }
        return summaryString;
    }

    /**
     * Internal without from gives the internal text and from without internal gives the external
     * text; both true or both false fall through to the "all" text.
     */
    private String getFromSummary(boolean from, boolean internal) {
        if (internal) {
            if (!from) {
                return getLocalizedString("android.r2.donotdisturb.from.summary.on.internal", R.string.android_r2_donotdisturb_from_summary_on_internal);
            }
        } else if (from) {
            return getLocalizedString("android.r2.donotdisturb.from.summary.on.external", R.string.android_r2_donotdisturb_from_summary_on_external);
        }
        return getLocalizedString("android.r2.donotdisturb.from.summary.on.all", R.string.android_r2_donotdisturb_from_summary_on_all);
    }

    /**
     * Draws one terminal's on/off toggle, a duration summary row and an expandable slider, all
     * bound to the same record; nothing is drawn when either argument is null.
     */
    private void addDoNotDisturbRow(Context context, ViewGroup parent, ContentItem settings, TimedRecord dnd) {
        if (!(dnd == null || settings == null)) {
            long time = dnd.getProgress();
            // A negative stored duration is shown as 0 and passed to the slider as 0.
            if (time < 0) {
                time = 0;
            }
            boolean enabled = dnd.isEnabled();
            String onLabel = getLocalizedString("android.r2.on", R.string.android_r2_on);
            String offLabel = getLocalizedString("android.r2.off", R.string.android_r2_off);
            View onOffRow = ViewFactory.createToggleRow(context, parent, ServiceUtil.getDisplayText(settings), onLabel, offLabel, enabled);
            // The toggle sends through switchCallback, and the slider below through sliderCallback
            // with the same record, whose stored progress it compares against.
            onOffRow.findViewById(R.id.toggle_button).setOnClickListener(new ToggleClickListener<TimedRecord, Void>(dnd, null, this.switchCallback));
            String onSummary = getLocalizedString("android.r2.donotdisturb.summary.on", R.string.android_r2_donotdisturb_summary_on);
            String offSummary = getLocalizedString("android.r2.donotdisturb.summary.off", R.string.android_r2_donotdisturb_summary_off);
            String timeText = Long.toString(time);
            CharSequence state = highlightPlaceholder(enabled ? onSummary : offSummary, "_duration_", timeText);
            View durationRow = ViewFactory.createBackgroundRow(context, parent, state, R.drawable.ic_row_expand, enabled);
            durationRow.findViewById(R.id.icon_1).setEnabled(enabled);
            ExpandLayout expand = ViewFactory.createExpandLayout(context, parent);
            ViewFactory.createPlaceholderView(context, parent);
            ViewFactory.createDefaultRow(context, parent);
            ClickListener<ExpandLayout, Void> expandAction = new ClickListener<ExpandLayout, Void>(expand, null, this.clickCallback);
            // The duration row can be clicked to expand only while the record is enabled.
            if (enabled) {
                durationRow.setOnClickListener(expandAction);
            }
            String title = getLocalizedString("android.r2.donotdisturb.duration", R.string.android_r2_donotdisturb_duration);
            ViewFactory.createNoteText(context, expand, title);
            String minsLabel = getLocalizedString("android.r2.donotdisturb.duration.mins.short", R.string.android_r2_donotdisturb_duration_mins_short);
            String hourLabel = getLocalizedString("android.r2.donotdisturb.duration.hour.short", R.string.android_r2_donotdisturb_duration_hour_short);
            ViewFactory.createSliderRow(context, expand, time, minsLabel, 4, 0, hourLabel, hourLabel).setCallback(new SliderListener(dnd, null, this.sliderCallback));
        }
    }

    /**
     * Draws the title and description whenever parent is non-null; the "from" row and the
     * per-terminal rows appear only when both lists are non-empty.
     */
    private void addDoNotDisturbSection(Context context, ViewGroup parent, List<ContentItem> terminals, List<TimedRecord> settings) {
        if (parent != null) {
            String title = getLocalizedString("android.r2.donotdisturb.title", R.string.android_r2_donotdisturb_title);
            String desc = getLocalizedString("android.r2.donotdisturb.description", R.string.android_r2_donotdisturb_description);
            ViewFactory.createTextView(context, parent, title);
            ViewFactory.createLabelView(context, parent, desc);
            ViewFactory.createDefaultRow(context, parent);
            boolean hasSettings = CollectionUtil.isNotEmpty(settings) & true;
            if (hasSettings & CollectionUtil.isNotEmpty(terminals)) {
                addFromSection(context, parent, terminals, settings);
                int count = settings.size();
                // Adds one row for each non-null record whose title matches a terminal; records
                // with no match are skipped.
                for (int i = 0; i < count; i++) {
                    TimedRecord dnd = settings.get(i);
                    if (dnd != null) {
                        ContentItem terminal = ServiceUtil.findTerminal(dnd.getTitle(), terminals);
                        if (terminal != null) {
                            addDoNotDisturbRow(context, parent, terminal, dnd);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks the text up by a key built from the reason, with descriptionResId supplying the
     * resource id fallback.
     */
    private String absenceDescription(String reason) {
        return getLocalizedString("android.r2.absencereason.description." + reason, descriptionResId(reason));
    }

    /**
     * Case-insensitive match on five known reasons; anything else, including null or empty,
     * returns -1.
     */
    private int descriptionResId(String reason) {
        if ("meeting".equalsIgnoreCase(reason)) {
            return R.string.android_r2_absencereason_description_meeting;
        }
        if ("travelling".equalsIgnoreCase(reason)) {
            return R.string.android_r2_absencereason_description_travelling;
        }
        if ("unavailable".equalsIgnoreCase(reason)) {
            return R.string.android_r2_absencereason_description_unavailable;
        }
        if ("sick".equalsIgnoreCase(reason)) {
            return R.string.android_r2_absencereason_description_sick;
        }
        if ("vacation".equalsIgnoreCase(reason)) {
            return R.string.android_r2_absencereason_description_vacation;
        }
        return -1;
    }

    /**
     * Same lookup as absenceDescription, but for the option row titles, with absenceTitleResId as
     * the fallback.
     */
    private String absenceTitle(String reason) {
        return getLocalizedString("android.r2.absencereason." + reason, absenceTitleResId(reason));
    }

    private int absenceTitleResId(String reason) {
        if ("meeting".equalsIgnoreCase(reason)) {
            return R.string.android_r2_absencereason_meeting;
        }
        if ("travelling".equalsIgnoreCase(reason)) {
            return R.string.android_r2_absencereason_travelling;
        }
        if ("unavailable".equalsIgnoreCase(reason)) {
            return R.string.android_r2_absencereason_unavailable;
        }
        if ("sick".equalsIgnoreCase(reason)) {
            return R.string.android_r2_absencereason_sick;
        }
        if ("vacation".equalsIgnoreCase(reason)) {
            return R.string.android_r2_absencereason_vacation;
        }
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_do_not_disturb, container, false);
        rootView.setOnTouchListener(this.touchBlocker);
        ViewGroup settingsGroup = (ViewGroup) rootView.findViewById(R.id.content_layout);
        // The content layout is recycled and resized before it is kept as the TouchContainer and
        // filled from the cache, so cached data shows before the fetch started in onResume
        // returns.
        ViewFactory.recycleViewGroup(settingsGroup);
        fitToScreenHeight(settingsGroup);
        if (settingsGroup instanceof TouchContainer) {
            this.touchContainer = (TouchContainer) settingsGroup;
        }
        CacheManager cache = CacheManager.getInstance();
        populateSettings(
                rootView,
                cache.getExtensions(),
                cache.getDoNotDisturbs(),
                cache.getAbsenceReasons()
        );
        // The settings button in the account header opens or closes the main menu for this
        // fragment.
        rootView.findViewById(R.id.account_info_layout).findViewById(R.id.settings_button).setOnClickListener(this.menuClickListener);
        return rootView;
    }

    /**
     * Rebuilds the content layout from scratch; recycling it first keeps repeated calls from the
     * response handlers from stacking sections. Does nothing when the fragment has no view yet.
     */
    private void populateSettings(View rootView, List<ContentItem> extensions, List<TimedRecord> dnds, List<AbsenceSchedule> absences) {
        if (rootView != null) {
            View contentView = rootView.findViewById(R.id.content_layout);
            if (contentView instanceof ViewGroup) {
                ViewGroup settingsGroup = (ViewGroup) contentView;
                ViewFactory.recycleViewGroup(settingsGroup);
                Context context = rootView.getContext();
                addDoNotDisturbSection(context, settingsGroup, extensions, dnds);
                addAbsenceSection(context, settingsGroup, absences);
            }
        }
    }

    @Override
    public String setDoNotDisturbFeature(boolean displayLoad, String accountIdentifier, long progress, boolean allowCalls, boolean expose) {
        // This setter, setAbsenceStatus and activateFeatures all show the loading indicator before
        // delegating; hideLoadingIfIdle hides it once the returned id is no longer pending.
        this.controller.showLoad();
        return super.setDoNotDisturbFeature(displayLoad, accountIdentifier, progress, allowCalls, expose);
    }

    @Override
    public String setAbsenceStatus(boolean displayLoad, boolean flagA, String accountIdentifier) {
        this.controller.showLoad();
        return super.setAbsenceStatus(displayLoad, flagA, accountIdentifier);
    }

    @Override
    public String activateFeatures(String[] commands) {
        this.controller.showLoad();
        return super.activateFeatures(commands);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initialLoad = true;
    }

    @Override
    public void onSetAbsenceReason(String identifier, int flags, ItemListWrapper result) {
        super.onSetAbsenceReason(identifier, flags, result);
        // Only the response to the pending request rebuilds the views; every response still
        // reaches hideLoadingIfIdle.
        if (StringUtil.isEqualNonNull(this.pendingRequestId, identifier)) {
            this.pendingRequestId = null;
            List<ContentItem> extensions;
            List<TimedRecord> dnds;
            List<AbsenceSchedule> absences;
            // When handleSpecialError returns true, the cached lists are redrawn unchanged;
            // otherwise the result is merged into the cached absence list, which is stored back
            // before redrawing.
            if (handleSpecialError(result)) {
                CacheManager cache = CacheManager.getInstance();
                extensions = cache.getExtensions();
                dnds = cache.getDoNotDisturbs();
                absences = cache.getAbsenceReasons();
            } else {
                CacheManager cache = CacheManager.getInstance();
                extensions = cache.getExtensions();
                dnds = cache.getDoNotDisturbs();
                absences = cache.getAbsenceReasons();

                ServiceUtil.applyAbsenceUpdate(absences, result.getValue());
                cache.setAbsenceReasons(absences);
            }
            populateSettings(getView(), extensions, dnds, absences);
        }
        hideLoadingIfIdle();
    }

    @Override
    public void onGetFeatures(String identifier, int flags, ProjectDataHolder result) {
        super.onGetFeatures(identifier, flags, result);
        if (StringUtil.isEqualNonNull(this.pendingRequestId, identifier)) {
            this.pendingRequestId = null;
            List<ContentItem> extensions;
            List<TimedRecord> dnds;
            List<AbsenceSchedule> absences;
            if (handleSpecialError(result)) {
                CacheManager cache = CacheManager.getInstance();
                extensions = cache.getExtensions();
                dnds = cache.getDoNotDisturbs();
                absences = cache.getAbsenceReasons();
            } else {
                ProjectData data = result.getValue();
                CacheManager cache = CacheManager.getInstance();

                // Do-not-disturb and absence lists from the response replace the cached ones when
                // non-empty, while extensions are written to the cache only when the cache has
                // none; empty response lists fall back to the cache.
                extensions = data.getContents();
                if (CollectionUtil.isEmpty(extensions)) {
                    extensions = cache.getExtensions();
                } else if (CollectionUtil.isEmpty(cache.getExtensions())) {
                    cache.setExtensions(extensions);
                }
                dnds = data.getRecords();
                if (CollectionUtil.isEmpty(dnds)) {
                    dnds = cache.getDoNotDisturbs();
                } else {
                    cache.setDoNotDisturbs(dnds);
                }
                absences = data.getHeaders();
                if (CollectionUtil.isEmpty(absences)) {
                    absences = cache.getAbsenceReasons();
                } else {
                    cache.setAbsenceReasons(absences);
                }
            }
            populateSettings(getView(), extensions, dnds, absences);
        }
        hideLoadingIfIdle();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Turns intercepting on while visible and off while hidden; nothing happens before a view
        // exists or after onDestroyView.
        if (this.touchContainer != null) {
            this.touchContainer.setIntercept(visible);
        }
    }

    @Override
    public void onSetDoNotDisturb(String identifier, int flags, ItemListWrapper result) {
        super.onSetDoNotDisturb(identifier, flags, result);
        if (StringUtil.isEqualNonNull(this.pendingRequestId, identifier)) {
            this.pendingRequestId = null;
            List<ContentItem> extensions;
            List<TimedRecord> dnds;
            List<AbsenceSchedule> absences;
            if (handleSpecialError(result)) {
                CacheManager cache = CacheManager.getInstance();
                extensions = cache.getExtensions();
                dnds = cache.getDoNotDisturbs();
                absences = cache.getAbsenceReasons();
            } else {
                CacheManager cache = CacheManager.getInstance();
                extensions = cache.getExtensions();
                dnds = cache.getDoNotDisturbs();
                absences = cache.getAbsenceReasons();

                // The do-not-disturb result is merged into the cached list, which is stored back;
                // the other two lists are redrawn as cached.
                ServiceUtil.applyFeatureUpdate(dnds, result.getValue());
                cache.setDoNotDisturbs(dnds);
            }
            populateSettings(getView(), extensions, dnds, absences);
        }
        hideLoadingIfIdle();
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so onVisibilityChanged no longer reaches a container that is being
        // recycled.
        this.touchContainer = null;
        ViewFactory.recycleView(getView());
        super.onDestroyView();
    }

    @Override
    public void onCommandUpdatedID(String from, String to) {
        super.onCommandUpdatedID(from, to);
        // Follows a command whose id changes, so that its response still matches pendingRequestId.
        if (StringUtil.isEqualNonNull(from, this.pendingRequestId)) {
            this.pendingRequestId = to;
        }
        hideLoadingIfIdle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View rootView = getView();
        if (rootView != null) {
            ViewGroup settingsGroup = (ViewGroup) rootView.findViewById(R.id.content_layout);
            // Re-fits the content layout height to the screen after a configuration change.
            fitToScreenHeight(settingsGroup);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches extensions, do-not-disturb and absence data once; later resumes only re-check
        // the loading indicator.
        if (this.initialLoad) {
            this.initialLoad = false;
            this.pendingRequestId = activateFeatures(new String[]{
                    "extensionInfo",
                    "DND",
                    "absenceReason"
            });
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
}
