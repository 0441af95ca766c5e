/*
 * Shows call settings as three sections of on/off rows, for call waiting, auto callback and
 * follow-me, with one row per entry whose label or title matches a terminal in the extension list.
 * onCreateView draws from CacheManager at once. The first onResume sends one combined request, and
 * onGetFeatures merges the response into the cache and redraws. Toggle taps send single-feature
 * requests through CommandFragment methods, overridden here to show the loader first. The returned
 * id is kept in pendingRequestId; each response handler acts only when its id matches, clears it,
 * redraws, and hides the loader once no valid request remains, while onCommandUpdatedID keeps the
 * id current.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.onm.widget.TouchContainer;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends CommandFragment {

    /**
     * True from onCreate until the first onResume, which clears it before sending the combined
     * request, so a resume after a pause sends nothing.
     */
    private boolean pendingInit;
    /**
     * One slot for the latest request id. Each toggle tap overwrites it, so only the response to
     * the most recent request redraws the screen, and responses to earlier requests only reach the
     * loader check.
     */
    private String pendingRequestId;
    /**
     * Set in onCreateView when view_container is a TouchContainer and cleared in onDestroyView;
     * onVisibilityChanged uses it only when it is non-null.
     */
    private TouchContainer touchContainer;
    /**
     * Returning true consumes touches on the root view so they do not reach views underneath.
     */
    private View.OnTouchListener touchConsumer = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            controller.toggleMainMenu(SettingsFragment.this);
        }
    };
    /**
     * Requests the opposite of the stored state for the terminal named by getLabel: isArchived
     * true sends false. The log line runs even when no state is attached.
     */
    private ToggleClickListener.ToggleClickCallback<PreferenceState, Void> callWaitingCallback = new ToggleClickListener.ToggleClickCallback<PreferenceState, Void>() {
        @Override
        public void invoke(View view, PreferenceState preferenceState, Void aVoid, View[] views) {

            if (preferenceState != null) {
                String terminalId = preferenceState.getLabel();
                boolean newState = !preferenceState.isArchived();
                pendingRequestId = setCallWaitingStatus(newState, terminalId);
            }

            TraceLog.logDebug("Fragment", logTag, "onSwitchCallWaiting", view);
        }
    };
    /**
     * Same pattern as call waiting, with isActive as the current state: an active option sends
     * false.
     */
    private ToggleClickListener.ToggleClickCallback<Option, Void> autoCallbackCallback = new ToggleClickListener.ToggleClickCallback<Option, Void>() {
        @Override
        public void invoke(View view, Option option, Void aVoid, View[] views) {

            if (option != null) {
                String terminalId = option.getLabel();
                boolean newState = !option.isActive();
                pendingRequestId = setRingBackStatus(newState, terminalId);
            }
        }
    };
    /**
     * Only a cached entry sends a request, passing true, false, the entry's title and null. An
     * uncached entry only flips the tapped view's selected state, and nothing is sent.
     */
    private ToggleClickListener.ToggleClickCallback<Attachment, Void> followMeCallback = new ToggleClickListener.ToggleClickCallback<Attachment, Void>() {
        @Override
        public void invoke(View view, Attachment attachment, Void aVoid, View[] views) {

            if (attachment != null) {
                String number = attachment.getTitle();
                if (attachment.isCached()) {
                    pendingRequestId = setFollowMeDestination(true, false, number, null);
                } else {
                    view.setSelected(!view.isSelected());
                }
            }

            TraceLog.logDebug("Fragment", logTag, "onSwitchFollowMe", view);
        }
    };

    /**
     * Draws one toggle row labeled with the terminal's display text, starting on when isArchived
     * is true, binds the callback to this row's state object, and adds a default row after it.
     * Nothing is drawn when any argument is null.
     */
    private void addCallWaitingRow(Context context, ViewGroup parent, ContentItem terminal, PreferenceState preferenceState) {

        if (parent != null && terminal != null && preferenceState != null) {

            boolean isOn = preferenceState.isArchived();

            String openText = getLocalizedString("android.r2.on", R.string.android_r2_on);
            String closeText = getLocalizedString("android.r2.off", R.string.android_r2_off);
            View row = ViewFactory.createToggleRow(context, parent, ServiceUtil.getDisplayText(terminal), openText, closeText, isOn);
            View toggle = row.findViewById(R.id.toggle_button);
            // The listener carries this row's own PreferenceState, so the callback reads the state
            // captured when the row was drawn rather than a fresh one from the cache.
            ToggleClickListener clickListener = new ToggleClickListener<PreferenceState, Void>(preferenceState, null, callWaitingCallback);
            toggle.setOnClickListener(clickListener);
            ViewFactory.createDefaultRow(context, parent);
        }
    }

    /**
     * Unlike the other two row builders, adds no default row after the toggle;
     * buildFollowMeSection places those between entries.
     */
    private void addFollowMeRow(Context context, ViewGroup parent, ContentItem terminal, Attachment attachment) {

        if (parent != null && terminal != null && attachment != null) {

            boolean isOn = attachment.isCached();

            String openText = getLocalizedString("android.r2.on", R.string.android_r2_on);
            String closeText = getLocalizedString("android.r2.off", R.string.android_r2_off);
            View row = ViewFactory.createToggleRow(context, parent, ServiceUtil.getDisplayText(terminal), openText, closeText, isOn);
            View toggle = row.findViewById(R.id.toggle_button);

            // Only an active entry gets a working toggle and a subtitle. An inactive one shows a
            // disabled toggle with no listener, so the tap callback runs only for entries whose
            // isCached was true when drawn.
            if (isOn) {
                ToggleClickListener clickListener = new ToggleClickListener<Attachment, Void>(attachment, null, followMeCallback);
                toggle.setEnabled(true);
                toggle.setOnClickListener(clickListener);

                String followMe = attachment.getMimeType();
                // The entry's getMimeType value replaces the "_destination_" marker in the
                // localized summary and is shown in bold.
                CharSequence text = formatWithBoldPlaceholder(getLocalizedString("android.r2.followme.summary", R.string.android_r2_followme_summary), "_destination_", followMe);
                ViewFactory.createSubtitleText(context, parent, text);
            } else {
                toggle.setEnabled(false);
                toggle.setOnClickListener(null);
            }
        }
    }

    /**
     * Same layout as the call-waiting row, with isActive giving the starting state and the
     * auto-callback callback on the toggle.
     */
    private void addAutoCallbackRow(Context context, ViewGroup parent, ContentItem terminal, Option option) {

        if (parent != null && terminal != null && option != null) {

            boolean isOn = option.isActive();

            String openText = getLocalizedString("android.r2.on", R.string.android_r2_on);
            String closeText = getLocalizedString("android.r2.off", R.string.android_r2_off);
            View row = ViewFactory.createToggleRow(context, parent, ServiceUtil.getDisplayText(terminal), openText, closeText, isOn);
            View toggle = row.findViewById(R.id.toggle_button);
            ToggleClickListener clickListener = new ToggleClickListener<Option, Void>(option, null, autoCallbackCallback);
            toggle.setOnClickListener(clickListener);
            ViewFactory.createDefaultRow(context, parent);
        }
    }

    /**
     * The title, the description and a default row are drawn even when no rows follow them,
     * whereas the other two sections draw their headers only when they have data. The trailing
     * spacer of height 4 is always added.
     */
    private void buildCallWaitingSection(Context context, ViewGroup parent, List<ContentItem> extensions, List<PreferenceState> callsWaiting) {
        if (parent != null) {
            String title = getLocalizedString("android.r2.callwaiting.title", R.string.android_r2_callwaiting_title);
            String description = getLocalizedString("android.r2.callwaiting.description", R.string.android_r2_callwaiting_description);
            ViewFactory.createTextView(context, parent, (CharSequence) title);
            ViewFactory.createLabelView(context, parent, description);
            ViewFactory.createDefaultRow(context, parent);

            // Rows need both lists non-empty, since each entry is looked up by its label in the
            // extension list.
            boolean result = CollectionUtil.isNotEmpty(extensions);
            result = result & true;
            result = result & CollectionUtil.isNotEmpty(callsWaiting);

            if (result) {
                for (int i = 0, length = callsWaiting.size(); i < length; i++) {
                    PreferenceState preferenceState = callsWaiting.get(i);
                    if (preferenceState != null) {
                        // An entry whose label matches no terminal is skipped without notice, so
                        // the row count can be lower than the list size.
                        ContentItem terminal = ServiceUtil.findTerminal(preferenceState.getLabel(), extensions);
                        if (terminal != null) {
                            addCallWaitingRow(context, parent, terminal, preferenceState);
                        }
                    }
                }
            }

            ViewFactory.createFixedHeightView(context, parent, 4);
        }
    }

    /**
     * Clears view_container with recycleViewGroup and rebuilds all three sections in a fixed
     * order: call waiting, auto callback, follow-me. Does nothing when the view is null, as
     * getView() is after the view has been destroyed, or when the container is not a ViewGroup.
     */
    private void populateSections(View view, List<ContentItem> extensions, List<PreferenceState> callsWaiting, List<Option> ringsBack, List<Attachment> followUs) {
        if (view != null) {
            view = view.findViewById(R.id.view_container);
            if (view instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view;
                ViewFactory.recycleViewGroup(parent);

                Context context = view.getContext();
                buildCallWaitingSection(context, parent, extensions, callsWaiting);
                buildAutoCallbackSection(context, parent, extensions, ringsBack);
                buildFollowMeSection(context, parent, extensions, followUs);
            }
        }
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Hides the loader unless pendingRequestId still names a valid command per isValidCommand.
     * Every response handler and onResume end with this call, so the loader stays up while a
     * request is outstanding.
     */
    private void hideLoadingIfIdle() {
        if (!isValidCommand(pendingRequestId)) {
            controller.hideLoad();
        }
    }

    /**
     * Draws nothing but the spacer of height 4 unless both lists are non-empty.
     */
    private void buildAutoCallbackSection(Context context, ViewGroup parent, List<ContentItem> extensions, List<Option> ringsBack) {
        if (parent != null) {

            boolean result = CollectionUtil.isNotEmpty(extensions);
            result = result & true;
            result = result & CollectionUtil.isNotEmpty(ringsBack);

            if (result) {
                String title = getLocalizedString("android.r2.autocallback.title", R.string.android_r2_autocallback_title);
                String description = getLocalizedString("android.r2.autocallback.description", R.string.android_r2_autocallback_description);

                ViewFactory.createTextView(context, parent, (CharSequence) title);
                ViewFactory.createLabelView(context, parent, description);
                ViewFactory.createDefaultRow(context, parent);

                for (int i = 0, length = ringsBack.size(); i < length; i++) {
                    Option option = ringsBack.get(i);
                    if (option != null) {
                        ContentItem terminal = ServiceUtil.findTerminal(option.getLabel(), extensions);
                        if (terminal != null) {
                            addAutoCallbackRow(context, parent, terminal, option);
                        }
                    }
                }
            }

            ViewFactory.createFixedHeightView(context, parent, 4);
        }
    }

    /**
     * Only entries with isReadOnly true are shown, and a null list counts as empty.
     */
    private void buildFollowMeSection(Context context, ViewGroup parent, List<ContentItem> extensions, List<Attachment> followUs) {
        if (parent != null) {

            // Filtering into a separate list first lets the emptiness check below skip the whole
            // section, title included, when no entry qualifies.
            List<Attachment> temp = new ArrayList<Attachment>();
            for (int i = 0, length = (followUs != null ? followUs.size() : 0); i < length; i++) {
                Attachment attachment = followUs.get(i);
                if (attachment != null) {
                    if (attachment.isReadOnly()) {
                        temp.add(attachment);
                    }
                }
            }

            boolean result = CollectionUtil.isNotEmpty(extensions);
            result = result & true;
            result = result & CollectionUtil.isNotEmpty(temp);
            if (result) {
                String title = getLocalizedString("android.r2.followme.title", R.string.android_r2_followme_title);
                ViewFactory.createTextView(context, parent, (CharSequence) title);

                for (int i = 0, length = temp.size(); i < length; i++) {
                    Attachment attachment = temp.get(i);
                    if (attachment != null) {
                        ContentItem terminal = ServiceUtil.findTerminal(attachment.getTitle(), extensions);
                        if (terminal != null) {
                            // i counts filtered entries, not drawn rows. With three matching
                            // entries the order is row, default row, row, default row, row; if the
                            // first entry has no terminal, the second still gets a default row
                            // before it.
                            if (i > 0) {
                                ViewFactory.createDefaultRow(context, parent);
                            }
                            addFollowMeRow(context, parent, terminal, attachment);
                        }
                    }
                }
            }

            ViewFactory.createFixedHeightView(context, parent, 4);
        }
    }


    /**
     * Builds text containing some bold placeholder.
     */
    private CharSequence formatWithBoldPlaceholder(String source, String placeholder, String replacement) {

        // Only the first occurrence of the placeholder is replaced. With source "Forward to
        // _destination_", placeholder "_destination_" (13 characters) and replacement "123", start
        // is 11 and end is 24, and after the replace the bold span covers 11 to 14, exactly the
        // inserted text. A null source gives empty text; a missing placeholder or a null
        // replacement leaves the source as it is, without styling.
        SpannableStringBuilder textBuilder = new SpannableStringBuilder();
        if (source != null) {

            textBuilder.append(source);

            int length = -1;
            int start = (placeholder != null ? source.indexOf(placeholder) : -1);
            int placeholderLength = (placeholder != null ? placeholder.length() : -1);
            int replacementLength = (replacement != null ? replacement.length() : -1);

            if (start > -1 && placeholderLength > -1 && replacementLength > -1) {

                int end = (start + placeholderLength);
                textBuilder.replace(start, end, replacement);
                length = (start + replacementLength);
                StyleSpan span = new StyleSpan(Typeface.BOLD);
                textBuilder.setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return textBuilder;
    }

    /**
     * Draws the sections immediately from cached data. The request sent in onResume() later replaces
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_call_settings, container, false);
        view.setOnTouchListener(touchConsumer);
        // The cast assumes view_container is a ViewGroup; it is cleared with recycleViewGroup
        // before fitToScreenHeight sizes it.
        ViewGroup v = (ViewGroup) view.findViewById(R.id.view_container);
        ViewFactory.recycleViewGroup(v);
        fitToScreenHeight(v);
        if (v instanceof TouchContainer) {
            touchContainer = (TouchContainer) v;
        }

        CacheManager cache = CacheManager.getInstance();
        List<ContentItem> extensions = cache.getExtensions();
        List<PreferenceState> callsWaiting = cache.getCallsWaiting();
        List<Option> ringsBack = cache.getRingsBack();
        List<Attachment> followUs = cache.getFollowUs();
        populateSections(view, extensions, callsWaiting, ringsBack, followUs);

        view.findViewById(R.id.view_title).findViewById(R.id.menu).setOnClickListener(menuClickListener);
        return view;
    }

    @Override
    public String setCallWaitingStatus(boolean newState, String terminal) {
        // Each request setter shows the loader before delegating and returns the id from
        // CommandFragment unchanged. Callers store that id in pendingRequestId so the matching
        // response can hide the loader again.
        controller.showLoad();
        return super.setCallWaitingStatus(newState, terminal);
    }

    @Override
    public String setFollowMeDestination(boolean feature, boolean failover, String alert, String user) {
        controller.showLoad();
        return super.setFollowMeDestination(feature, failover, alert, user);
    }

    @Override
    public String activateFeatures(String[] commands) {
        controller.showLoad();
        return super.activateFeatures(commands);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the next onResume() send the initial request exactly once.
        pendingInit = true;
    }

    /**
     * Handles the response to the combined request sent from onResume(). An error redraws the sections
     * from the cache. On success, each list from the response is used when non-empty and otherwise
     * falls back to the cached list.
     */
    @Override
    public void onGetFeatures(String id, int code, ProjectDataHolder holder) {
        // super runs for every response, matched or not; only the matched one is handled below.
        super.onGetFeatures(id, code, holder);
        if (StringUtil.isEqualNonNull(pendingRequestId, id)) {

            // Cleared before the redraw so that hideLoadingIfIdle at the end sees no pending
            // request and hides the loader.
            pendingRequestId = null;

            if (handleSpecialError(holder)) {
                // Request failed: redraw from cached data.
                CacheManager cache = CacheManager.getInstance();
                List<ContentItem> extensions = cache.getExtensions();
                List<PreferenceState> callsWaiting = cache.getCallsWaiting();
                List<Option> ringsBack = cache.getRingsBack();
                List<Attachment> followUs = cache.getFollowUs();
                View view = getView();
                populateSections(view, extensions, callsWaiting, ringsBack, followUs);
            } else {

                ProjectData data = holder.getValue();


                CacheManager cache = CacheManager.getInstance();
                // Extensions from the response are stored only when the cache has none, so a
                // non-empty cached list stays in the cache even though this redraw uses the
                // response's list. If the cache holds two extensions and the response holds three,
                // the screen draws three and the cache still holds two.
                List<ContentItem> extensions = data.getContents();
                if (CollectionUtil.isEmpty(extensions)) {
                    extensions = cache.getExtensions();
                } else {
                    if (CollectionUtil.isEmpty(cache.getExtensions())) {
                        cache.setExtensions(extensions);
                    }
                }

                // This list, and the ring-back and follow-me lists below, replace the cached ones
                // whenever the response has any entries; an empty response list leaves the cache
                // as it is, and the cached list is drawn.
                List<PreferenceState> callsWaiting = data.getSections();
                if (CollectionUtil.isEmpty(callsWaiting)) {
                    callsWaiting = cache.getCallsWaiting();
                } else {
                    cache.setCallsWaiting(callsWaiting);
                }

                List<Option> ringsBack = data.getTags();
                // Runs before the emptiness check, so the check and the cache write see the list
                // as this call leaves it.
                ServiceUtil.removeMatchingEntries(ringsBack, extensions);
                if (CollectionUtil.isEmpty(ringsBack)) {
                    ringsBack = cache.getRingsBack();
                } else {
                    cache.setRingsBack(ringsBack);
                }

                List<Attachment> followUs = data.getAttachments();
                if (CollectionUtil.isEmpty(followUs)) {
                    followUs = cache.getFollowUs();
                } else {
                    cache.setFollowUs(followUs);
                }


                View view = getView();
                populateSections(view, extensions, callsWaiting, ringsBack, followUs);
            }
        }

        // Runs for every response, matched or not, so an unmatched response can still hide the
        // loader once no valid request is pending.
        hideLoadingIfIdle();
    }

    @Override
    public void onVisibilityChanged(boolean becameVisible) {
        if (touchContainer != null) {
            touchContainer.setIntercept(becameVisible);
        }
    }

    @Override
    public String setRingBackStatus(boolean newState, String terminal) {
        controller.showLoad();
        return super.setRingBackStatus(newState, terminal);
    }

    @Override
    public void onSetCallsWaiting(String id, int code, ItemListWrapper holder) {
        super.onSetCallsWaiting(id, code, holder);
        if (StringUtil.isEqualNonNull(pendingRequestId, id)) {

            pendingRequestId = null;

            if (handleSpecialError(holder)) {
                CacheManager cache = CacheManager.getInstance();
                List<ContentItem> extensions = cache.getExtensions();
                List<PreferenceState> callsWaiting = cache.getCallsWaiting();
                List<Option> ringsBack = cache.getRingsBack();
                List<Attachment> followUs = cache.getFollowUs();
                View view = getView();
                populateSections(view, extensions, callsWaiting, ringsBack, followUs);
            } else {

                ItemList item = holder.getValue();


                CacheManager cache = CacheManager.getInstance();
                List<ContentItem> extensions = cache.getExtensions();
                List<PreferenceState> callsWaiting = cache.getCallsWaiting();
                List<Option> ringsBack = cache.getRingsBack();
                List<Attachment> followUs = cache.getFollowUs();
                // On success only the call-waiting list changes. setCallWaiting applies the
                // response item to the cached list, which is written back, and the other three
                // lists are redrawn from the cache as they are.
                ServiceUtil.setCallWaiting(callsWaiting, item);
                cache.setCallsWaiting(callsWaiting);


                View view = getView();
                populateSections(view, extensions, callsWaiting, ringsBack, followUs);
            }
        }

        hideLoadingIfIdle();
    }

    @Override
    public void onSetFollowMe(String id, int code, ItemListWrapper holder) {
        super.onSetFollowMe(id, code, holder);
        if (StringUtil.isEqualNonNull(pendingRequestId, id)) {

            pendingRequestId = null;

            if (handleSpecialError(holder)) {
                CacheManager cache = CacheManager.getInstance();
                List<ContentItem> extensions = cache.getExtensions();
                List<PreferenceState> callsWaiting = cache.getCallsWaiting();
                List<Option> ringsBack = cache.getRingsBack();
                List<Attachment> followUs = cache.getFollowUs();
                View view = getView();
                populateSections(view, extensions, callsWaiting, ringsBack, followUs);
            } else {

                ItemList item = holder.getValue();


                CacheManager cache = CacheManager.getInstance();
                List<ContentItem> extensions = cache.getExtensions();
                List<PreferenceState> callsWaiting = cache.getCallsWaiting();
                List<Option> ringsBack = cache.getRingsBack();
                List<Attachment> followUs = cache.getFollowUs();
                // applyDestinationUpdate receives the extension list as well as the response item,
                // and the updated follow-me list is written back to the cache before the redraw.
                ServiceUtil.applyDestinationUpdate(followUs, extensions, item);
                cache.setFollowUs(followUs);


                View view = getView();
                populateSections(view, extensions, callsWaiting, ringsBack, followUs);
            }
        }

        hideLoadingIfIdle();
    }

    @Override
    public void onDestroyView() {
        // Clearing the reference first stops onVisibilityChanged from touching the old container.
        // recycleView runs before super, while getView() can still return the view.
        touchContainer = null;
        ViewFactory.recycleView(getView());
        super.onDestroyView();
    }

    @Override
    public void onSetRingBack(String id, int code, ItemListWrapper holder) {
        super.onSetRingBack(id, code, holder);
        if (StringUtil.isEqualNonNull(pendingRequestId, id)) {

            pendingRequestId = null;

            if (handleSpecialError(holder)) {
                CacheManager cache = CacheManager.getInstance();
                List<ContentItem> extensions = cache.getExtensions();
                List<PreferenceState> callsWaiting = cache.getCallsWaiting();
                List<Option> ringsBack = cache.getRingsBack();
                List<Attachment> followUs = cache.getFollowUs();
                View view = getView();
                populateSections(view, extensions, callsWaiting, ringsBack, followUs);
            } else {

                ItemList item = holder.getValue();

                CacheManager cache = CacheManager.getInstance();
                List<ContentItem> extensions = cache.getExtensions();
                List<PreferenceState> callsWaiting = cache.getCallsWaiting();
                List<Option> ringsBack = cache.getRingsBack();
                List<Attachment> followUs = cache.getFollowUs();
                // Applies the ring-back response to the cached ring-back list only, then writes
                // that list back and redraws.
                ServiceUtil.setRbwfStatus(ringsBack, item);
                cache.setRingsBack(ringsBack);


                View view = getView();
                populateSections(view, extensions, callsWaiting, ringsBack, followUs);
            }
        }

        hideLoadingIfIdle();
    }

    @Override
    public void onCommandUpdatedID(String oldID, String newID) {
        super.onCommandUpdatedID(oldID, newID);
        // A request whose id is replaced keeps being tracked under the new id, so its eventual
        // response still matches; renames of other requests leave the slot as it is.
        if (StringUtil.isEqualNonNull(oldID, pendingRequestId)) {
            pendingRequestId = newID;
        }
        hideLoadingIfIdle();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Re-fits view_container after a configuration change; skipped when there is no view, and
        // the cast assumes the container is a ViewGroup.
        View view = getView();
        if (view != null) {
            view = view.findViewById(R.id.view_container);
            fitToScreenHeight((ViewGroup) view);
        }
    }

    /**
     * The first call after onCreate(Bundle) sends one combined request for all four settings. Later calls
     * send nothing and only show the saved dialog again, if there is one. hideLoadingIfIdle runs
     * last, so a valid id from the request keeps the loader showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingInit) {

            pendingInit = false;
            // All four settings are asked for in one request, and its response arrives in
            // onGetFeatures, which redraws from it.
            pendingRequestId = activateFeatures(new String[]{"extensionInfo", "callWaiting", "followMe", "RBWF"});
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
