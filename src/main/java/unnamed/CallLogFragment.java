/*
 * Shows the stored call log in a RecyclerView, newest first, with a toggle that switches the row
 * adapter between hiding and showing names. onCreateView inflates the screen and points the back
 * image at the main-menu toggle. Only when the header container is a TouchRLContainer does it also
 * set the title, wire the toggle, load and sort the calls from ContactCallDatabase, and choose
 * between the list and an empty-state message. onVisibilityChanged turns touch interception on
 * that same container on or off. The namesHidden flag is the shared state: the toggle flips it,
 * pushes it to the adapter and relabels itself from it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.onm.widget.TouchRLContainer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CallLogFragment extends CommandFragment {
    /**
     * Set only in onCreateView when the header container has this type; it stays null otherwise,
     * which onVisibilityChanged checks for.
     */
    private TouchRLContainer touchContainer;
    /**
     * Starts true, matching the hide-names label set on creation; each toggle click flips it.
     */
    private boolean namesHidden = true;
    private TextView hideNamesToggle;
    private CallLogRowAdapter callLogAdapter;
    // Consumes all touches so they don't reach the views underneath
    private View.OnTouchListener touchConsumer = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };

    public static CallLogFragment newInstance() {
        Bundle extras = new Bundle();
        CallLogFragment fragment = new CallLogFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Forwards visibility to the container's intercept flag; before onCreateView, or without a
     * TouchRLContainer, the call does nothing.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (touchContainer != null) {
            touchContainer.setIntercept(isVisible);
        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            controller.toggleMainMenu(CallLogFragment.this);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutRouter = inflater.inflate(R.layout.fragment_call_log_settings, container, false);
        // With touchConsumer on the root, taps on empty parts of this screen never fall through to
        // the views behind the fragment.
        layoutRouter.setOnTouchListener(touchConsumer);
        ViewGroup limitContainer = (ViewGroup) layoutRouter.findViewById(R.id.common_registration_header_limit);
        View baseHeader = layoutRouter.findViewById(R.id.common_header_base);
        View backImage = baseHeader.findViewById(R.id.fragment_header_base_back_image);
        backImage.setOnClickListener(menuClickListener);

        // Everything below, including creation of callLogAdapter, happens only in this branch;
        // with any other container type the inflated layout is returned with no list, title or
        // toggle wiring.
        if (limitContainer instanceof TouchRLContainer) {
            touchContainer = (TouchRLContainer) limitContainer;
            TextView textView = (TextView) touchContainer.findViewById(R.id.fragment_header_base_title_label);
            String text = getLocalizedString("android.r2.1.calllog.title", R.string.android_1_calllog_title);
            textView.setText(text);

            hideNamesToggle = (TextView) touchContainer.findViewById(R.id.fragment_call_log_settings_hide_names_toggle);
            text = getLocalizedString("android.r2.1.calllog.hide.names", R.string.android_1_calllog_hide_names);
            hideNamesToggle.setText(text);
            hideNamesToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // callLogAdapter is assigned further down in onCreateView, before any click
                    // can arrive, so it is set by the time this runs.
                    namesHidden = !namesHidden;
                    callLogAdapter.setNamesHidden(namesHidden);
                    String text;

                    // The label is picked from the flag after the flip. For example, the first
                    // click makes namesHidden false, so the label becomes the show-names text.
                    if (namesHidden) {
                        text = getLocalizedString("android.r2.1.calllog.hide.names", R.string.android_1_calllog_hide_names);
                        hideNamesToggle.setText(text);
                    } else {
                        text = getLocalizedString("android.r2.1.calllog.show.names", R.string.android_1_calllog_show_names);
                        hideNamesToggle.setText(text);
                    }
                }
            });

            RecyclerView recyclerView = (RecyclerView) touchContainer.findViewById(R.id.fragment_call_log_settings_list);
            // With nested scrolling off, the list does not pass its scroll events to a scrolling
            // parent.
            recyclerView.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            List<CallInfo> callLogs = new ArrayList<>();
            ContactCallDatabase database = ContactCallDatabase.getInstance();
            List<CallInfo> allCallLogs = database.getCallLogs();
            // Newest calls first; unparsable timestamps compare as equal
            Collections.sort(allCallLogs, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareTimestamps((CallInfo) o1, (CallInfo) o2);
                }

                public int compareTimestamps(CallInfo c1, CallInfo c2) {
                    int result = 0;

                    try {
                        Date ts1 = CallInfo.SHORT_FORMAT.parse(c1.getTimestamp());
                        Date ts2 = CallInfo.SHORT_FORMAT.parse(c2.getTimestamp());
                        result = ts2.compareTo(ts1);
                    } catch (ParseException ex) {

                    }

                    return result;
                }
            });
            // The sorted calls are copied into callLogs, which is the list the adapter receives.
            callLogs.addAll(allCallLogs);

            LinearLayout noCallLogContainer = (LinearLayout) touchContainer.findViewById(R.id.fragment_call_log_settings_no_calllog_container);
            TextView label1 = (TextView) touchContainer.findViewById(R.id.fragment_call_log_settings_no_calllog_title_label);
            TextView label2 = (TextView) touchContainer.findViewById(R.id.fragment_call_log_settings_no_calllog_message_label);
            text = getLocalizedString("android.r2.1.calllog.no.calllog.label.1", R.string.android_1_calllog_no_calllog_label_1);
            label1.setText(text);
            text = getLocalizedString("android.r2.1.calllog.no.calllog.label.2", R.string.android_1_calllog_no_calllog_label_2);
            label2.setText(text);

            // With no calls the toggle is made INVISIBLE rather than GONE, so it keeps its place
            // in the header layout.
            if (callLogs.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                noCallLogContainer.setVisibility(View.VISIBLE);
                hideNamesToggle.setVisibility(View.INVISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noCallLogContainer.setVisibility(View.GONE);
                hideNamesToggle.setVisibility(View.VISIBLE);
            }

            // An adapter is created even in the empty case, over an empty list, so the toggle's
            // reference to it is never left null inside this branch.
            callLogAdapter = new CallLogRowAdapter(callLogs);
            recyclerView.setAdapter(callLogAdapter);
        }

        return layoutRouter;
    }
}
