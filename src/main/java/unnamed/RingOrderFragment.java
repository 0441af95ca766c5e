/*
 * Lets the user view and change how cached extension numbers ring: individually, in parallel or in
 * sequence. It also edits which numbers are active and, for the two ordered modes, which are in
 * the ring order. On first resume the fragment requests extension info and ringing control. Cached
 * data and matching responses go through applyOrderState, which refills three shared number lists
 * and both mode fields, then rebuilds one of three screens. Anonymous callbacks built in the
 * constructor edit those lists, mark the screen dirty and refresh the save/cancel footer. Save
 * sends setRingingControl and keeps the returned id, so only the matching response rebuilds the
 * screen; cancel and error responses rebuild from the cache and drop edits.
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
import android.widget.TextView;

import com.ixvoza.onm.widget.CheckView;
import com.ixvoza.onm.widget.OrderEntry;
import com.ixvoza.onm.widget.OrderGroup;
import com.ixvoza.onm.widget.TouchContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The mode constants, edit state and three number lists are instance fields that every anonymous
 * callback reads and writes, so callbacks see the lists as the latest applyOrderState and user
 * edits left them.
 */
public class RingOrderFragment extends CommandFragment {

    /**
     * Set in onCreateView only when the container is a TouchContainer; onVisibilityChanged turns
     * interception on while visible, and onDestroyView drops the reference.
     */
    private TouchContainer touchContainer;
    /**
     * Save/cancel row of the current screen, replaced on every rebuild; refreshSaveButtons does
     * nothing while it is null, as before the first full screen or after onDestroyView.
     */
    private ViewGroup footerBar;
    /**
     * Set by every edit callback and by a local mode switch; applyOrderState clears it, so a
     * rebuild from server or cache data turns the footer buttons off again.
     */
    private boolean dirty;
    /**
     * The values 0, 1 and 2 are also the literal case labels in getActiveSummary and
     * getOrderSummary, so changing a value here would break those switches.
     */
    private final int individualMode;
    private final int parallelMode;
    private final int sequenceMode;
    /**
     * True from onCreate until the first onResume, so the initial data request is sent once per
     * fragment instance and not on every resume.
     */
    private boolean loadPending;
    /**
     * Id of the one command whose response this screen waits for; responses with any other id
     * reach the superclass but do not rebuild the screen.
     */
    private String commandId;
    /**
     * savedMode is the mode read from the first ring-control document; orderMode is the mode
     * currently shown or picked in the selector, and it is what save sends.
     */
    private int savedMode;
    private int orderMode;

    /**
     * activeNumbers and orderedNumbers are subsets of allNumbers, filled by applyOrderState in the
     * same display order; allNumbers also sets the row order through sortByOrder.
     */
    private final List<String> activeNumbers;
    private final List<String> allNumbers;
    private final List<String> orderedNumbers;

    private View.OnTouchListener touchBlocker;
    private View.OnClickListener menuClickListener;
    private View.OnClickListener saveClickListener;
    private View.OnClickListener cancelClickListener;
    private OrderGroupListener.OrderGroupCallback<Void, Void> groupCallback;
    private ClickListener.ClickCallback<Void, Void> collapseCallback;
    private ClickListener.ClickCallback<Void, Void> expandCallback;
    private ClickListener.ClickCallback<String, Void> numberClickCallback;
    private ClickListener.ClickCallback<String, Integer> checkCallback;
    private ToggleClickListener.ToggleClickCallback<String, Integer> activeToggleCallback;
    private ClickListener.ClickCallback<List<ContentItem>, List<Document>> sequenceCallback;
    private ClickListener.ClickCallback<List<ContentItem>, List<Document>> parallelCallback;
    private ClickListener.ClickCallback<List<ContentItem>, List<Document>> individualCallback;

    public RingOrderFragment() {

        individualMode = 0;
        parallelMode = 1;
        sequenceMode = 2;

        // Both modes start as individual until applyOrderState reads the first document.
        savedMode = individualMode;
        orderMode = individualMode;

        activeNumbers = new ArrayList<String>();
        allNumbers = new ArrayList<String>();
        orderedNumbers = new ArrayList<String>();

        // Consumes every touch on the fragment root by returning true, so touches on empty areas
        // do not reach views underneath.
        touchBlocker = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return true;
            }
        };

        menuClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.toggleMainMenu(RingOrderFragment.this);
            }
        };

        // Builds the ringing-control command from the mode on screen and stores the returned id.
        saveClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String commandId;

                String[] values;

                // Individual clears the ordering: both arrays are empty and the method is
                // "sequential", the same command individualCallback sends.
                if (orderMode == individualMode) {

                    values = new String[0];

                    commandId = setRingingControl("sequential", values, values);

                } else {

                    // Arrays keep list order: applyOrderState fills both lists in display order,
                    // and activeToggleCallback appends newly activated numbers at the end.
                    values = CollectionUtil.toStringArray(activeNumbers);

                    String[] order = CollectionUtil.toStringArray(orderedNumbers);

                    String method;

                    if (orderMode == parallelMode) {
                        method = "parallel";
                    } else {
                        method = "sequential";
                    }

                    commandId = setRingingControl(method, values, order);
                }

                // Stored on the field so the matching onSetRingControl response is recognised; the
                // local of the same name shadows it, hence the qualifier.
                RingOrderFragment.this.commandId = commandId;
            }
        };

        // Discards unsaved edits by rebuilding from the cached extensions and ring controls;
        // applyOrderState also clears dirty, which disables both footer buttons.
        cancelClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CacheManager cacheManager = CacheManager.getInstance();

                List<ContentItem> contentItems = cacheManager.getExtensions();
                List<Document> documentList = cacheManager.getRingControls();

                applyOrderState(getView(), contentItems, documentList);
            }
        };

        // Called by the order group with the two move buttons as views (see buildSequenceOrder); v
        // is the affected row.
        groupCallback = new OrderGroupListener.OrderGroupCallback<Void, Void>() {

            @Override
            public void invoke(OrderGroup group, View v, Void tag, Void parent, boolean changed, View[] views) {

                int count = views != null ? views.length : 0;

                // Only the sequence screen's group gets a listener, and it has exactly two views.
                // Each button stays enabled unless the row already sits at that end; for example,
                // a row moved to the top disables the first button.
                if (count == 2) {

                    View expandView = views[0];
                    View collapseView = views[1];

                    boolean isLast = group.isLastChild(v);
                    boolean isFirst = group.isFirstChild(v);

                    if (expandView != null) {
                        expandView.setEnabled(!isFirst);
                    }

                    if (collapseView != null) {
                        collapseView.setEnabled(!isLast);
                    }

                    // Passes the shared ordered and full lists to the group after each change.
                    group.setSequenceAndOrder(orderedNumbers, allNumbers);
                }

                // Any group change counts as an edit, even when the view count is not two.
                dirty = true;

                refreshSaveButtons();
            }
        };

        // Bound to the second move button with the order group as its only view; the first button
        // uses expandCallback, which calls renumberFromSelected.
        collapseCallback = new ClickListener.ClickCallback<Void, Void>() {

            @Override
            public void invoke(View v, Void tag, Void parent, View[] views) {

                int count = views != null ? views.length : 0;

                View view;

                // Needs the order group as the single view; anything else is ignored.
                if (count == 1) {

                    view = views[0];

                    if (view instanceof OrderGroup) {
                        OrderGroup group = (OrderGroup) view;
                        group.renumberFromSelectedReversed();
                    }
                }
            }
        };

        expandCallback = new ClickListener.ClickCallback<Void, Void>() {

            @Override
            public void invoke(View v, Void tag, Void parent, View[] views) {

                int count = views != null ? views.length : 0;

                View view;

                if (count == 1) {

                    view = views[0];

                    if (view instanceof OrderGroup) {
                        OrderGroup group = (OrderGroup) view;
                        group.renumberFromSelected();
                    }
                }
            }
        };

        // Row click handler on the sequence screen. views is the array built in
        // buildSequenceOrder: one slot per entry, then the order group and the two move buttons.
        numberClickCallback = new ClickListener.ClickCallback<String, Void>() {

            @Override
            public void invoke(View v, String tag, Void parent, View[] views) {

                int count = views != null ? views.length : 0;

                // the last three slots hold the order group and its two move buttons
                if (count > 3) {

                    // Example with two entries: length 5, so the group is at 2, the first move
                    // button at 3 and the second at 4. The local names are offset: expandPosition
                    // points at the group, collapsePosition at the first button and selectPosition
                    // at the second.
                    int expandPosition = count - 3;
                    int collapsePosition = count - 2;
                    int selectPosition = count - 1;

                    // The new state is read before setSelectionState runs, because that call marks
                    // v selected and every other slot unselected. The next line then applies the
                    // toggled state, so clicking an already selected row leaves no row selected.
                    boolean selected = !v.isSelected();

                    setSelectionState(false, views, v);

                    v.setSelected(selected);

                    View expandView;
                    View collapseView;

                    // With a row selected, the first button is enabled unless the row is first in
                    // the group, and the second unless it is last.
                    if (selected) {

                        expandView = views[expandPosition];

                        if (expandView instanceof OrderGroup) {

                            OrderGroup group = (OrderGroup) expandView;

                            boolean isFirst = group.isFirstChild(v);
                            boolean isLast = group.isLastChild(v);

                            expandView = views[collapsePosition];
                            collapseView = views[selectPosition];

                            if (expandView != null) {
                                expandView.setEnabled(!isFirst);
                            }

                            if (collapseView != null) {
                                collapseView.setEnabled(!isLast);
                            }
                        }

                    } else {

                        // With no row selected, neither move button is enabled.
                        expandView = views[collapsePosition];
                        collapseView = views[selectPosition];

                        if (expandView != null) {
                            expandView.setEnabled(false);
                        }

                        if (collapseView != null) {
                            collapseView.setEnabled(false);
                        }
                    }
                }
            }
        };

        // Handles a row's check box on either order screen. views holds the order group and the
        // header text view, and mode is the screen's mode.
        checkCallback = new ClickListener.ClickCallback<String, Integer>() {

            @Override
            public void invoke(View v, String tag, Integer mode, View[] views) {

                int count = views != null ? views.length : 0;

                View group;
                View activeText;

                if (count == 2 && mode != null) {

                    // The check box toggles only when the count and mode guard passes; otherwise
                    // the click only marks the screen dirty.
                    if (v instanceof CheckView) {
                        CheckView checkView = (CheckView) v;
                        checkView.toggle();
                    }

                    group = views[0];

                    if (group instanceof OrderGroup) {
                        OrderGroup orderGroup = (OrderGroup) group;
                        orderGroup.setSequenceAndOrder(orderedNumbers, allNumbers);
                    }

                    activeText = views[1];

                    if (activeText instanceof TextView) {

                        // The header reads orderedNumbers after the group has been handed the
                        // lists: a non-empty list selects the mode's "on" order summary, an empty
                        // one the "off" summary.
                        boolean parallelMode = !orderedNumbers.isEmpty();

                        String label = getOrderSummary(parallelMode, mode);

                        ((TextView) activeText).setText(label);
                    }
                }

                dirty = true;

                refreshSaveButtons();
            }
        };

        // Handles a row's on/off toggle on the parallel or sequence screen; tag is the row's
        // number and the only view is the header text.
        activeToggleCallback = new ToggleClickListener.ToggleClickCallback<String, Integer>() {

            @Override
            public void invoke(View v, String tag, Integer mode, View[] views) {

                if (tag != null && mode != null) {

                    // The clicked view's selected state decides membership: selected adds the
                    // number, unselected removes one occurrence through List.remove(Object).
                    if (v.isSelected()) {
                        activeNumbers.add(tag);
                    } else {
                        activeNumbers.remove(tag);
                    }
                }

                int count = views != null ? views.length : 0;

                View toggleView;

                if (count == 1) {

                    toggleView = views[0];

                    if (toggleView instanceof TextView) {

                        // The header switches between the mode's "on" and "off" trigger summaries
                        // depending on whether any number is still active.
                        boolean activeMode = !activeNumbers.isEmpty();

                        String label = getActiveSummary(activeMode, mode);

                        ((TextView) toggleView).setText(label);
                    }
                }

                // Marked dirty even when tag or mode is null and the lists are untouched.
                dirty = true;

                refreshSaveButtons();
            }
        };

        // Selector buttons pass the items, documents and container they were built with. Choosing
        // sequence rebuilds that container as the sequence screen and sends nothing.
        sequenceCallback = new ClickListener.ClickCallback<List<ContentItem>, List<Document>>() {

            @Override
            public void invoke(View v, List<ContentItem> contentItems, List<Document> document, View[] views) {

                int count = views != null ? views.length : 0;

                View primaryView;

                if (count == 1) {

                    primaryView = views[0];

                    // Only orderMode changes; savedMode keeps the loaded mode, which
                    // individualCallback checks.
                    orderMode = sequenceMode;

                    showSequenceView(primaryView, contentItems, document);

                    // The rebuild already called refreshSaveButtons while dirty could still be
                    // false; this call enables the new footer for the switch itself.
                    dirty = true;

                    refreshSaveButtons();
                }
            }
        };

        // Same as sequenceCallback, but for parallel mode and the parallel screen.
        parallelCallback = new ClickListener.ClickCallback<List<ContentItem>, List<Document>>() {

            @Override
            public void invoke(View v, List<ContentItem> contentItems, List<Document> document, View[] views) {

                int count = views != null ? views.length : 0;

                View primaryView;

                if (count == 1) {

                    primaryView = views[0];

                    orderMode = parallelMode;

                    showParallelView(primaryView, contentItems, document);

                    dirty = true;

                    refreshSaveButtons();
                }
            }
        };

        // Choosing individual only rebuilds locally when individual is already the loaded mode.
        // Otherwise it sends the change at once, because the individual screen hides its footer
        // and offers no save.
        individualCallback = new ClickListener.ClickCallback<List<ContentItem>, List<Document>>() {

            @Override
            public void invoke(View v, List<ContentItem> contentItems, List<Document> document, View[] views) {

                int count = views != null ? views.length : 0;

                String[] keys;
                String[] values;
                String commandId;

                View primaryView;

                if (count == 1) {

                    if (savedMode == individualMode) {

                        primaryView = views[0];

                        orderMode = individualMode;

                        showIndividualView(primaryView, contentItems, document);

                        dirty = true;

                        refreshSaveButtons();

                    } else {

                        // switching back to individual ringing is sent right away
                        keys = new String[0];
                        values = new String[0];

                        // The same command the save button sends for individual mode; the screen
                        // is rebuilt when the matching onSetRingControl response arrives.
                        commandId = setRingingControl("sequential", keys, values);

                        RingOrderFragment.this.commandId = commandId;
                    }
                }
            }
        };
    }

    /**
     * Wraps the text in one StyleSpan that covers all of it; null text gives an empty builder with
     * no span. Used to italicise the individual-mode disclaimer.
     */
    private CharSequence spanText(CharSequence text, int style) {

        SpannableStringBuilder builder;
        StyleSpan span;

        builder = new SpannableStringBuilder();

        if (text != null) {

            builder.append(text);

            span = new StyleSpan(style);

            builder.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return builder;
    }

    /**
     * Picks the active-numbers header summary. Case 1 is parallel and case 2 is sequence; any
     * other mode, including individual 0, gets the individual summary whatever active is. Each
     * string comes from getLocalizedString with a key and a fallback resource id.
     */
    private String getActiveSummary(boolean active, int mode) {

        int id;
        String label;
        String key;

        if (active) {

            switch (mode) {

                case 1:

                    id = R.string.parallel_trigger_summary_on;
                    key = "android.r2.howphonesring.parallel.trigger.summary.on";
                    label = getLocalizedString(key, id);

                    break;
                case 2:

                    id = R.string.sequence_trigger_summary_on;
                    key = "android.r2.howphonesring.sequence.trigger.summary.on";
                    label = getLocalizedString(key, id);

                    break;
                default:

                    id = R.string.individual_summary;
                    key = "android.r2.howphonesring.individual.summary";
                    label = getLocalizedString(key, id);

                    break;
            }

        } else {

            switch (mode) {

                case 1:

                    id = R.string.parallel_trigger_summary_off;
                    key = "android.r2.howphonesring.parallel.trigger.summary.off";
                    label = getLocalizedString(key, id);

                    break;
                case 2:

                    id = R.string.sequence_trigger_summary_off;
                    key = "android.r2.howphonesring.sequence.trigger.summary.off";
                    label = getLocalizedString(key, id);

                    break;
                default:

                    id = R.string.individual_summary;
                    key = "android.r2.howphonesring.individual.summary";
                    label = getLocalizedString(key, id);

                    break;
            }
        }

        return label;
    }

    /**
     * Returns the items ordered by the given names; items not named follow in their original order.
     */
    public static List<ContentItem> sortByOrder(List<String> orderList, List<ContentItem> sourceList) {

        String number;
        List<ContentItem> targetList;

        // Works on a copy, so the caller's list is not modified; matched items move from the copy
        // into result.
        targetList = new ArrayList<ContentItem>();

        List<ContentItem> result;
        result = new ArrayList<ContentItem>();

        if (sourceList != null) {
            targetList.addAll(sourceList);
        }

        int count = orderList != null ? orderList.size() : 0;

        int max = count - 1;

        // Example: order [b, a], source [a, b, c]. Step 0 moves b, giving result [b]. Step 1
        // inserts a at index 1, giving [b, a]. The leftover c is appended, returning [b, a, c].
        for (int i = 0; i < count; i++) {

            number = orderList.get(i);

            if (number != null) {

                int total = targetList.size();

                // Only the first item whose name matches is moved, and the inner loop stops there,
                // so a duplicate name in the source stays behind and ends up in the appended
                // remainder.
                for (int j = 0; j < total; j++) {

                    ContentItem item = targetList.get(j);

                    if (item != null) {

                        String itemName = item.getName();

                        if (StringUtil.isEqualNonNull(number, itemName)) {

                            int position = i > max ? max : i;

                            targetList.remove(j);

                            result.add(position, item);

                            break;
                        }
                    }
                }
            }
        }

        result.addAll(targetList);

        targetList = result;

        return targetList;
    }

    /**
     * Builds the sequence screen's order section: a header with the order summary, a label row, an
     * OrderGroup of numbered entries in allNumbers order, and a row of two move buttons.
     */
    private void buildSequenceOrder(Context context, ViewGroup parentView, List<ContentItem> contentItems, Document document) {

        int count;
        int columnCount;

        String activeText;
        String displayText;
        String orderName;

        View controlRow;
        View collapseView;
        View expandView;
        View activeHeader;
        View rowView;

        View[] views;

        ClickListener<String, Void> clickListener;
        ClickListener<Void, Void> expandListener;
        ClickListener<Void, Void> collapseListener;
        ClickListener<String, Integer> checkListener;

        ContentItem entry;

        ViewGroup groupView;

        CheckView checkView;
        OrderGroup orderGroup;
        OrderGroupListener<Void, Void> groupListener;

        boolean parallelMode;

        if (parentView != null && document != null) {

            // Rows follow allNumbers, the display order applyOrderState took from the loaded
            // document.
            contentItems = sortByOrder(allNumbers, contentItems);

            count = contentItems != null ? contentItems.size() : 0;

            // one slot per entry, then the order group and its two move buttons
            columnCount = count + 3;

            // The same array object is handed to each row listener before the group's buttons are
            // stored in its last two slots; slots for null entries stay null.
            views = new View[columnCount];

            parallelMode = !orderedNumbers.isEmpty();

            // The header's text view is kept below as activeHeader, so checkCallback can rewrite
            // it after a check box changes.
            activeText = getOrderSummary(parallelMode, sequenceMode);

            rowView = ViewFactory.createBackgroundRow(context, parentView, activeText,
                    -1, true);

            rowView.setSelected(true);

            activeHeader = rowView.findViewById(R.id.text);

            groupView = ViewFactory.createGroupView(context, parentView);

            displayText = getLocalizedString("android.r2.howphonesring.order",
                    R.string.order);
            orderName = getLocalizedString("android.r2.howphonesring.active",
                    R.string.active);

            ViewFactory.createLabelPairRow(context, groupView, displayText, orderName);

            orderGroup = ViewFactory.createOrderGroup(context, groupView);

            views[columnCount - 3] = orderGroup;

            for (int i = 0; i < count; i++) {

                entry = contentItems.get(i);

                if (entry != null) {

                    String number = entry.getName();

                    // An entry's check mark starts from membership in orderedNumbers, compared
                    // without case.
                    boolean selected = isInList(number, orderedNumbers);

                    displayText = ServiceUtil.getDisplayText(entry);

                    rowView = ViewFactory.createOrderEntry(context, orderGroup, displayText, selected);

                    rowView.setTag(number);

                    // No row starts selected, which matches the move buttons starting disabled
                    // below.
                    rowView.setSelected(false);

                    // Positions are shown one-based, so the first entry is 1.
                    int number2 = i + 1;

                    ((OrderEntry) rowView).setPosition(number2);

                    views[i] = rowView;

                    clickListener = new ClickListener<String, Void>(number, null, numberClickCallback, views);

                    rowView.setOnClickListener(clickListener);

                    controlRow = rowView.findViewById(R.id.layout_order_entry_check);

                    // The entry layout must hold a CheckView under this id for this cast.
                    checkView = (CheckView)controlRow;

                    // The check listener carries the number and sequenceMode, with the group and
                    // header as its views for checkCallback.
                    checkListener = new ClickListener<String, Integer>(number, sequenceMode, checkCallback, orderGroup, activeHeader);

                    checkView.setOnClickListener(checkListener);
                }
            }

            rowView = ViewFactory.createImageRow(context, groupView, true, true);

            expandView = rowView.findViewById(R.id.button1);
            collapseView = rowView.findViewById(R.id.button2);

            views[columnCount - 2] = expandView;
            views[columnCount - 1] = collapseView;

            expandListener = new ClickListener<Void, Void>(null, null, expandCallback, orderGroup);

            // Both move buttons start disabled; numberClickCallback or groupCallback enables them
            // once a row is selected or moved.
            expandView.setEnabled(false);
            expandView.setOnClickListener(expandListener);

            collapseListener = new ClickListener<Void, Void>(null, null, collapseCallback, orderGroup);

            collapseView.setEnabled(false);
            collapseView.setOnClickListener(collapseListener);

            // The group reports changes to groupCallback with the two buttons, so their enabled
            // state follows the moved row.
            groupListener = new OrderGroupListener<Void, Void>(null, null, groupCallback, expandView, collapseView);

            orderGroup.setCallback(groupListener);
        }
    }

    /**
     * Three-button mode selector for the sequence screen. The three boolean flags differ per
     * screen, and here only the third, the sequence button, is true. Each button's listener
     * carries the items, documents and this container for the mode callbacks.
     */
    private void buildSequenceSelector(Context context, ViewGroup parentView, List<ContentItem> contentItems, List<Document> document) {

        String centerText;
        String leftText;
        String rightText;

        View rowView;
        View individualView;
        View parallelView;
        View sequenceView;

        ClickListener<List<ContentItem>, List<Document>> clickListener;

        if (parentView != null) {

            leftText = getLocalizedString("android.r2.howphonesring.individual",
                    R.string.individual);

            centerText = getLocalizedString("android.r2.howphonesring.parallel",
                    R.string.parallel);

            rightText = getLocalizedString("android.r2.howphonesring.sequence",
                    R.string.sequence);

            rowView = ViewFactory.createThreeLabelRow(context, parentView, leftText, centerText, rightText,
                    false, false, true);

            individualView = rowView.findViewById(R.id.button1);
            parallelView = rowView.findViewById(R.id.button2);
            sequenceView = rowView.findViewById(R.id.button3);

            clickListener = new ClickListener<List<ContentItem>, List<Document>>(contentItems, document, individualCallback, parentView);

            individualView.setOnClickListener(clickListener);

            clickListener = new ClickListener<List<ContentItem>, List<Document>>(contentItems, document, parallelCallback, parentView);

            parallelView.setOnClickListener(clickListener);

            clickListener = new ClickListener<List<ContentItem>, List<Document>>(contentItems, document, sequenceCallback, parentView);

            sequenceView.setOnClickListener(clickListener);
        }
    }

    /**
     * Rebuilds the container as the sequence screen. It clears the container and adds title,
     * description and a separator. When both lists are given and the first document is non-null,
     * it adds the selector, active toggles, order section and a visible save/cancel footer.
     */
    private void showSequenceView(View headerView, List<ContentItem> contentItems, List<Document> document) {

        String titleText;
        String bodyText;
        String rightText;
        String leftText;

        View view;

        Document item;
        Context context;

        ViewGroup parentView;

        if (headerView != null) {

            // Selector callbacks pass the container itself, which findViewById also matches
            // because a view returns itself when its own id is the one asked for; applyOrderState
            // passes the root instead.
            view = headerView.findViewById(R.id.fragment_container);

            if (view instanceof ViewGroup) {

                parentView = (ViewGroup) view;

                ViewFactory.recycleViewGroup(parentView);

                context = headerView.getContext();

                titleText = getLocalizedString("android.r2.howphonesring.title",
                        R.string.title);

                bodyText = getLocalizedString("android.r2.howphonesring.description",
                        R.string.description);

                ViewFactory.createTextView(context, parentView, (CharSequence) titleText);
                ViewFactory.createLabelView(context, parentView, bodyText);
                ViewFactory.createDefaultRow(context, parentView);

                if (contentItems != null && document != null) {

                    // Only the first ring-control document is used.
                    item = document.get(0);

                    if (item != null) {

                        buildSequenceSelector(context, parentView, contentItems, document);

                        buildSequenceActive(context, parentView, contentItems, item);

                        buildSequenceOrder(context, parentView, contentItems, item);

                        leftText = getLocalizedString("android.r2.save", R.string.save);
                        rightText = getLocalizedString("android.r2.cancel", R.string.cancel);

                        // footerBar is replaced on each rebuild, so refreshSaveButtons acts on the
                        // current screen's buttons.
                        footerBar = ViewFactory.createTwoTextRow(context, parentView, leftText, rightText, true, true);

                        footerBar.setVisibility(View.VISIBLE);

                        refreshSaveButtons();
                    }
                }
            }
        }
    }

    /**
     * When state is false, marks view selected and every other non-null slot unselected, and the
     * reverse when true; the row callback passes false.
     */
    private void setSelectionState(boolean state, View[] views, View view) {

        int count;
        boolean selected;

        View view2;

        count = views != null ? views.length : 0;

        for (int i = 0; i < count; i++) {

            view2 = views[i];

            if (view2 != null) {

                if (view2 == view) {
                    selected = !state;
                } else {
                    selected = state;
                }

                if (selected) {
                    view2.setSelected(true);
                } else {
                    view2.setSelected(false);
                }
            }
        }
    }

    /**
     * Case-insensitive membership test; a null number or list gives false. The parameter shadows
     * the field of the same name.
     */
    private boolean isInList(String number, List<String> activeNumbers) {

        boolean match;

        match = false;

        if (number != null && activeNumbers != null) {

            int count = activeNumbers.size();

            for (int i = 0; i < count; i++) {

                String item = activeNumbers.get(i);

                if (number.equalsIgnoreCase(item)) {

                    match = true;

                    break;
                }
            }
        }

        return match;
    }

    /**
     * Plain factory; the constructor sets up every callback and takes no arguments.
     */
    public static RingOrderFragment newInstance() {

        RingOrderFragment fragment = new RingOrderFragment();

        return fragment;
    }

    /**
     * Hides the loading indicator unless isValidCommand accepts the tracked command id. Called
     * after each response and on resume, and paired with the showLoad in the two request
     * overrides.
     */
    private void updateLoading() {

        if (!isValidCommand(commandId)) {
            controller.hideLoad();
        }
    }

    /**
     * Enables the footer only after an edit. Save also needs at least one active and at least one
     * ordered number, while cancel is enabled whenever the screen is dirty. Without edits, both
     * buttons lose their listeners and are disabled, as right after applyOrderState.
     */
    private void refreshSaveButtons() {

        View saveView;
        View cancelView;

        boolean enabled;

        if (footerBar != null) {

            saveView = footerBar.findViewById(R.id.button1);
            cancelView = footerBar.findViewById(R.id.button2);

            // Both buttons must be found; the individual screen's footer exists but is hidden.
            if (saveView != null && cancelView != null) {

                if (dirty) {

                    enabled = true;
                    enabled &= activeNumbers.size() > 0;
                    enabled &= orderedNumbers.size() > 0;

                    saveView.setOnClickListener(saveClickListener);
                    cancelView.setOnClickListener(cancelClickListener);

                    saveView.setEnabled(enabled);
                    cancelView.setEnabled(true);

                } else {

                    saveView.setOnClickListener(null);
                    saveView.setEnabled(false);

                    cancelView.setOnClickListener(null);
                    cancelView.setEnabled(false);
                }
            }
        }
    }

    /**
     * Order-section header summary: case 1 is parallel and case 2 is sequence, with on/off
     * variants chosen by active. Any other mode, including individual 0, returns null; no caller
     * here passes that mode.
     */
    private String getOrderSummary(boolean active, int mode) {

        String label;
        String key;
        int id;

        if (active) {

            switch (mode) {
                case 1: {

                    key = "android.r2.howphonesring.parallel.order.summary.on";
                    id = R.string.parallel_order_summary_on;

                    label = getLocalizedString(key, id);

                    break;
                }
                case 2: {

                    key = "android.r2.howphonesring.sequence.order.summary.on";
                    id = R.string.sequence_order_summary_on;

                    label = getLocalizedString(key, id);

                    break;
                }
                default: {
                    label = null;
                }
            }

        } else {

            switch (mode) {
                case 1: {

                    key = "android.r2.howphonesring.parallel.order.summary.off";
                    id = R.string.parallel_order_summary_off;

                    label = getLocalizedString(key, id);

                    break;
                }
                case 2: {

                    key = "android.r2.howphonesring.sequence.order.summary.off";
                    id = R.string.sequence_order_summary_off;

                    label = getLocalizedString(key, id);

                    break;
                }
                default: {
                    label = null;
                }
            }
        }

        return label;
    }

    /**
     * Parallel counterpart of buildSequenceOrder: same header, group and check boxes. Rows have no
     * click listener or position number, and there are no move buttons or group listener, so the
     * array's last two slots stay empty.
     */
    private void buildParallelOrder(Context context, ViewGroup parentView, List<ContentItem> contentItems, Document document) {

        int count;
        int columnCount;

        String activeText;
        String displayText;
        String orderName;

        View controlRow;
        View activeHeader;
        View rowView;

        View[] views;

        ClickListener<String, Integer> listener;

        ContentItem entry;

        ViewGroup groupView;

        CheckView checkView;
        OrderGroup orderGroup;

        boolean hasOrdered;

        if (parentView != null && document != null) {

            contentItems = sortByOrder(allNumbers, contentItems);

            count = contentItems != null ? contentItems.size() : 0;

            columnCount = count + 3;

            views = new View[columnCount];

            hasOrdered = !orderedNumbers.isEmpty();

            activeText = getOrderSummary(hasOrdered, parallelMode);

            rowView = ViewFactory.createBackgroundRow(context, parentView, activeText,
                    -1, true);

            rowView.setSelected(true);

            activeHeader = rowView.findViewById(R.id.text);

            groupView = ViewFactory.createGroupView(context, parentView);

            displayText = getLocalizedString("android.r2.howphonesring.number",
                    R.string.number);
            orderName = getLocalizedString("android.r2.howphonesring.active",
                    R.string.active);

            ViewFactory.createLabelPairRow(context, groupView, displayText, orderName);

            orderGroup = ViewFactory.createOrderGroup(context, groupView);

            views[columnCount - 3] = orderGroup;

            for (int i = 0; i < count; i++) {

                entry = contentItems.get(i);

                if (entry != null) {

                    String number = entry.getName();

                    boolean selected = isInList(number, orderedNumbers);

                    displayText = ServiceUtil.getDisplayText(entry);

                    rowView = ViewFactory.createOrderEntry(context, orderGroup, displayText, selected);

                    rowView.setTag(number);

                    rowView.setSelected(false);

                    views[i] = rowView;

                    controlRow = rowView.findViewById(R.id.layout_order_entry_check);

                    checkView = (CheckView)controlRow;

                    // Carries parallelMode, so checkCallback picks the parallel order summaries.
                    listener = new ClickListener<String, Integer>(number, parallelMode, checkCallback, orderGroup, activeHeader);

                    checkView.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * Selector for the parallel screen; only the middle flag is true here.
     */
    private void buildParallelSelector(Context context, ViewGroup parentView, List<ContentItem> contentItems, List<Document> document) {

        String centerText;
        String leftText;
        String rightText;

        View rowView;
        View individualView;
        View parallelView;
        View sequenceView;

        ClickListener<List<ContentItem>, List<Document>> clickListener;

        if (parentView != null) {

            leftText = getLocalizedString("android.r2.howphonesring.individual",
                    R.string.individual);

            centerText = getLocalizedString("android.r2.howphonesring.parallel",
                    R.string.parallel);

            rightText = getLocalizedString("android.r2.howphonesring.sequence",
                    R.string.sequence);

            rowView = ViewFactory.createThreeLabelRow(context, parentView, leftText, centerText, rightText,
                    false, true, false);

            individualView = rowView.findViewById(R.id.button1);
            parallelView = rowView.findViewById(R.id.button2);
            sequenceView = rowView.findViewById(R.id.button3);

            clickListener = new ClickListener<List<ContentItem>, List<Document>>(contentItems, document, individualCallback, parentView);

            individualView.setOnClickListener(clickListener);

            clickListener = new ClickListener<List<ContentItem>, List<Document>>(contentItems, document, parallelCallback, parentView);

            parallelView.setOnClickListener(clickListener);

            clickListener = new ClickListener<List<ContentItem>, List<Document>>(contentItems, document, sequenceCallback, parentView);

            sequenceView.setOnClickListener(clickListener);
        }
    }

    /**
     * Same build as showSequenceView, but with the parallel selector, active section and order
     * section.
     */
    private void showParallelView(View headerView, List<ContentItem> contentItems, List<Document> document) {

        String titleText;
        String bodyText;
        String rightText;
        String leftText;

        View view;

        Document item;
        Context context;

        ViewGroup parentView;

        if (headerView != null) {

            view = headerView.findViewById(R.id.fragment_container);

            if (view instanceof ViewGroup) {

                parentView = (ViewGroup) view;

                ViewFactory.recycleViewGroup(parentView);

                context = headerView.getContext();

                titleText = getLocalizedString("android.r2.howphonesring.title",
                        R.string.title);

                bodyText = getLocalizedString("android.r2.howphonesring.description",
                        R.string.description);

                ViewFactory.createTextView(context, parentView, (CharSequence) titleText);
                ViewFactory.createLabelView(context, parentView, bodyText);
                ViewFactory.createDefaultRow(context, parentView);

                if (contentItems != null && document != null) {

                    item = document.get(0);

                    if (item != null) {

                        buildParallelSelector(context, parentView, contentItems, document);

                        buildParallelActive(context, parentView, contentItems, item);

                        buildParallelOrder(context, parentView, contentItems, item);

                        leftText = getLocalizedString("android.r2.save", R.string.save);
                        rightText = getLocalizedString("android.r2.cancel", R.string.cancel);

                        footerBar = ViewFactory.createTwoTextRow(context, parentView, leftText, rightText, true, true);

                        footerBar.setVisibility(View.VISIBLE);

                        refreshSaveButtons();
                    }
                }
            }
        }
    }

    /**
     * Case-insensitive search for a number among line-item names, skipping null items; a null
     * number or list gives false.
     */
    private boolean containsNumber(String number, List<LineItem> lineList) {

        boolean match;

        match = false;

        if (number != null && lineList != null) {

            int count = lineList.size();

            for (int i = 0; i < count; i++) {

                LineItem item = lineList.get(i);

                if (item != null) {

                    String itemName = item.getName();

                    if (number.equalsIgnoreCase(itemName)) {

                        match = true;

                        break;
                    }
                }
            }
        }

        return match;
    }

    /**
     * Builds the sequence screen's active-numbers section: a summary header kept as activeHeader,
     * then one on/off toggle row per entry with separators between rows.
     */
    private void buildSequenceActive(Context context, ViewGroup parentView, List<ContentItem> contentItems, Document document) {

        int count;
        int max;

        String activeText;
        String activateText;
        String offText;
        String displayText;

        View rowView;
        View controlRow;
        View activeHeader;

        ContentItem entry;

        ViewGroup groupView;

        if (parentView != null && document != null) {

            count = contentItems != null ? contentItems.size() : 0;

            max = count - 1;

            // The summary reflects whether any number is active when the section is built;
            // activeToggleCallback rewrites it later.
            activeText = getActiveSummary(!activeNumbers.isEmpty(), sequenceMode);

            rowView = ViewFactory.createBackgroundRow(context, parentView, activeText,
                    -1, true);

            rowView.setSelected(true);

            activeHeader = rowView.findViewById(R.id.text);

            groupView = ViewFactory.createGroupView(context, parentView);

            for (int i = 0; i < count; i++) {

                entry = contentItems.get(i);

                if (entry != null) {

                    String number = entry.getName();

                    // The toggle starts on when the entry's name is in activeNumbers, ignoring
                    // case.
                    boolean activeState = isInList(number, activeNumbers);

                    activateText = getLocalizedString("android.r2.on", R.string.on);
                    offText = getLocalizedString("android.r2.off", R.string.off);

                    displayText = ServiceUtil.getDisplayText(entry);

                    rowView = ViewFactory.createToggleRow(context, groupView, displayText, activateText, offText, activeState);

                    controlRow = rowView.findViewById(R.id.toggle_button);

                    // Each toggle's listener carries the row's number and sequenceMode, with the
                    // header as its only view.
                    ToggleClickListener<String, Integer> toggleListener = new ToggleClickListener<String, Integer>(
                            number, sequenceMode, activeToggleCallback, activeHeader
                    );

                    controlRow.setOnClickListener(toggleListener);

                    // No separator after the last index: with entries 0 to 2, separators follow 0
                    // and 1 only.
                    if (i != max) {
                        ViewFactory.createDefaultRow(context, groupView);
                    }
                }
            }
        }
    }

    /**
     * Selector for the individual screen; only the first flag is true here.
     */
    private void buildIndividualSelector(Context context, ViewGroup parentView, List<ContentItem> contentItems, List<Document> document) {

        String centralLabel;
        String leftLabel;
        String rightLabel;

        View rowView;
        View individualView;
        View parallelView;
        View sequenceView;

        ClickListener<List<ContentItem>, List<Document>> clickListener;

        if (parentView != null) {

            leftLabel = getLocalizedString("android.r2.howphonesring.individual",
                    R.string.individual);
            centralLabel = getLocalizedString("android.r2.howphonesring.parallel",
                    R.string.parallel);
            rightLabel = getLocalizedString("android.r2.howphonesring.sequence",
                    R.string.sequence);

            rowView = ViewFactory.createThreeLabelRow(context, parentView, leftLabel, centralLabel, rightLabel,
                    true, false, false);

            individualView = rowView.findViewById(R.id.button1);
            parallelView = rowView.findViewById(R.id.button2);
            sequenceView = rowView.findViewById(R.id.button3);

            clickListener = new ClickListener<List<ContentItem>, List<Document>>(contentItems, document, individualCallback, parentView);

            individualView.setOnClickListener(clickListener);

            clickListener = new ClickListener<List<ContentItem>, List<Document>>(contentItems, document, parallelCallback, parentView);

            parallelView.setOnClickListener(clickListener);

            clickListener = new ClickListener<List<ContentItem>, List<Document>>(contentItems, document, sequenceCallback, parentView);

            sequenceView.setOnClickListener(clickListener);
        }
    }

    /**
     * Shown when there is no usable data: only title, description and separator, with no selector
     * or footer. It does not check headerView for null; applyOrderState calls it only with a
     * non-null view.
     */
    private void showHeader(View headerView) {

        String titleText;
        String bodyText;

        View view;

        Context context;

        ViewGroup parentView;

        view = headerView.findViewById(R.id.fragment_container);

        if (view instanceof ViewGroup) {

            parentView = (ViewGroup) view;

            ViewFactory.recycleViewGroup(parentView);

            context = headerView.getContext();

            titleText = getLocalizedString("android.r2.howphonesring.title",
                    R.string.title);
            bodyText = getLocalizedString("android.r2.howphonesring.description",
                    R.string.description);

            ViewFactory.createTextView(context, parentView, (CharSequence) titleText);
            ViewFactory.createLabelView(context, parentView, bodyText);
            ViewFactory.createDefaultRow(context, parentView);
        }
    }

    /**
     * Individual screen: selector and a read-only active list. The footer is created and refreshed
     * but hidden, since individual mode is applied directly from individualCallback.
     */
    private void showIndividualView(View headerView, List<ContentItem> contentItems, List<Document> document) {

        String titleText;
        String bodyText;
        String rightText;
        String leftText;

        View view;

        Document item;
        Context context;

        ViewGroup parentView;

        if (headerView != null) {

            view = headerView.findViewById(R.id.fragment_container);

            if (view instanceof ViewGroup) {

                parentView = (ViewGroup) view;

                ViewFactory.recycleViewGroup(parentView);

                context = headerView.getContext();

                titleText = getLocalizedString("android.r2.howphonesring.title",
                        R.string.title);

                bodyText = getLocalizedString("android.r2.howphonesring.description",
                        R.string.description);

                ViewFactory.createTextView(context, parentView, (CharSequence) titleText);
                ViewFactory.createLabelView(context, parentView, bodyText);
                ViewFactory.createDefaultRow(context, parentView);

                if (contentItems != null && document != null) {

                    item = document.get(0);

                    if (item != null) {

                        buildIndividualSelector(context, parentView, contentItems, document);

                        buildIndividualActive(context, parentView, contentItems, item);

                        leftText = getLocalizedString("android.r2.save", R.string.save);
                        rightText = getLocalizedString("android.r2.cancel", R.string.cancel);

                        footerBar = ViewFactory.createTwoTextRow(context, parentView, leftText, rightText, true, true);

                        footerBar.setVisibility(View.GONE);

                        refreshSaveButtons();
                    }
                }
            }
        }
    }

    /**
     * Parallel counterpart of buildSequenceActive; toggles carry parallelMode, so the header uses
     * the parallel trigger summaries.
     */
    private void buildParallelActive(Context context, ViewGroup parentView, List<ContentItem> contentItems, Document document) {

        int count;
        int max;

        String activeText;
        String activateText;
        String offText;
        String displayText;

        View rowView;
        View controlRow;
        View activeHeader;

        ContentItem entry;

        ViewGroup groupView;

        if (parentView != null && document != null) {

            count = contentItems != null ? contentItems.size() : 0;

            max = count - 1;

            activeText = getActiveSummary(!activeNumbers.isEmpty(), parallelMode);

            rowView = ViewFactory.createBackgroundRow(context, parentView, activeText,
                    -1, true);

            rowView.setSelected(true);

            activeHeader = rowView.findViewById(R.id.text);

            groupView = ViewFactory.createGroupView(context, parentView);

            for (int i = 0; i < count; i++) {

                entry = contentItems.get(i);

                if (entry != null) {

                    String number = entry.getName();

                    boolean activeState = isInList(number, activeNumbers);

                    activateText = getLocalizedString("android.r2.on", R.string.on);
                    offText = getLocalizedString("android.r2.off", R.string.off);

                    displayText = ServiceUtil.getDisplayText(entry);

                    rowView = ViewFactory.createToggleRow(context, groupView, displayText, activateText, offText, activeState);

                    controlRow = rowView.findViewById(R.id.toggle_button);

                    ToggleClickListener<String, Integer> toggleListener = new ToggleClickListener<String, Integer>(
                            number, parallelMode, activeToggleCallback, activeHeader
                    );

                    controlRow.setOnClickListener(toggleListener);

                    if (i != max) {
                        ViewFactory.createDefaultRow(context, groupView);
                    }
                }
            }
        }
    }

    /**
     * Central reload: clears edits and the three lists, refills them from the first document, sets
     * savedMode and orderMode from it and rebuilds the matching screen. Called from onCreateView,
     * cancel and both response handlers.
     */
    private void applyOrderState(View headerView, List<ContentItem> contentItems, List<Document> document) {

        Document item;

        List<LineItem> activeNumbers;
        List<LineItem> orderedNumbers;
        List<ContentItem> numberList;

        boolean containsActive;
        boolean containsOrdered;

        // Cleared before the view check, so even without a view the lists are emptied and edits
        // dropped.
        dirty = false;

        this.activeNumbers.clear();
        allNumbers.clear();
        this.orderedNumbers.clear();

        if (headerView != null) {

            // The non-short-circuit & evaluates both checks; if either list is empty, control
            // falls through to showHeader.
            if (CollectionUtil.isNotEmpty(contentItems) & CollectionUtil.isNotEmpty(document)) {

                item = document.get(0);

                if (item != null) {

                    // The document's tags are the active numbers and its items the ordered ones;
                    // these locals shadow the fields, which are therefore reached through this.
                    activeNumbers = item.getTags();
                    orderedNumbers = item.getItems();

                    // Display order comes from ServiceUtil.reorderByPosition over the ordered
                    // items and the extensions; each list below is filled in that order.
                    numberList = ServiceUtil.reorderByPosition(orderedNumbers, contentItems);

                    String number;

                    int total = numberList != null ? numberList.size() : 0;

                    for (int i = 0; i < total; i++) {

                        ContentItem contentItem = numberList.get(i);

                        if (contentItem != null) {

                            number = contentItem.getName();

                            containsActive = containsNumber(number, activeNumbers);
                            containsOrdered = containsNumber(number, orderedNumbers);

                            if (containsActive) {
                                this.activeNumbers.add(number);
                            }

                            if (containsOrdered) {
                                this.orderedNumbers.add(number);
                            }

                            // Every non-null item goes into allNumbers. Example: if the reordered
                            // list is [a, b, c], the tags name b and the items name c and a, the
                            // result is allNumbers [a, b, c], active [b] and ordered [a, c].
                            allNumbers.add(number);
                        }
                    }

                    // A published document means an ordered mode: a title equal to "parallel",
                    // ignoring case, selects parallel and any other title selects sequence; an
                    // unpublished document means individual.
                    if (item.isPublished()) {

                        String title = item.getTitle();

                        if ("parallel".equalsIgnoreCase(title)) {

                            savedMode = parallelMode;
                            orderMode = parallelMode;

                            showParallelView(headerView, contentItems, document);

                        } else {

                            savedMode = sequenceMode;
                            orderMode = sequenceMode;

                            showSequenceView(headerView, contentItems, document);
                        }

                    } else {

                        savedMode = individualMode;
                        orderMode = individualMode;

                        showIndividualView(headerView, contentItems, document);
                    }

                    // Returns so the bare header is not drawn over the screen just built.
                    return;
                }
            }

            showHeader(headerView);
        }
    }

    /**
     * Builds the individual screen's read-only list: a header, one toggle row per entry showing
     * its state, a separator after each entry, and an italic disclaimer hint at the end.
     */
    private void buildIndividualActive(Context context, ViewGroup parentView, List<ContentItem> contentItems, Document document) {

        int count;

        String activeText;
        String activateText;
        String offText;
        String displayText;
        String hintText;

        boolean activeState;

        View rowView;
        View controlRow;

        CharSequence styledText;

        ContentItem entry;

        ViewGroup groupView;

        if (parentView != null && document != null) {

            count = contentItems != null ? contentItems.size() : 0;

            // Mode 0 makes getActiveSummary return the individual summary whether or not any
            // number is active.
            activeText = getActiveSummary(!activeNumbers.isEmpty(), individualMode);

            rowView = ViewFactory.createBackgroundRow(context, parentView, activeText,
                    -1, true);

            rowView.setSelected(true);

            groupView = ViewFactory.createGroupView(context, parentView);

            for (int i = 0; i < count; i++) {

                entry = contentItems.get(i);

                if (entry != null) {

                    activeState = isInList(entry.getName(), activeNumbers);

                    activateText = getLocalizedString("android.r2.on", R.string.on);
                    offText = getLocalizedString("android.r2.off", R.string.off);

                    displayText = ServiceUtil.getDisplayText(entry);

                    rowView = ViewFactory.createToggleRow(context, groupView, displayText, activateText, offText, activeState);

                    controlRow = rowView.findViewById(R.id.toggle_button);

                    // individual ringing shows the state only
                    controlRow.setVisibility(View.INVISIBLE);

                    // Unlike on the ordered screens, a separator follows each entry, including the
                    // last one before the hint.
                    ViewFactory.createDefaultRow(context, groupView);
                }
            }

            hintText = getLocalizedString("android.r2.howphonesring.disclaimer",
                    R.string.ring_order_disclaimer);

            styledText = spanText(hintText, Typeface.ITALIC);

            ViewFactory.createHintText(context, groupView, styledText);
        }
    }

    /**
     * Inflates the list layout, blocks pass-through touches on the root and sizes the container to
     * the screen. It then builds the screen from cached data before any response arrives and hooks
     * the menu button to toggle the main menu.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_command_list, container, false);

        view.setOnTouchListener(touchBlocker);

        ViewGroup parentView = (ViewGroup) view.findViewById(R.id.fragment_container);

        ViewFactory.recycleViewGroup(parentView);

        fitToScreenHeight(parentView);

        // Interception is available only when the container is a TouchContainer; otherwise
        // onVisibilityChanged does nothing.
        if (parentView instanceof TouchContainer) {
            touchContainer = (TouchContainer) parentView;
        }

        CacheManager cacheManager = CacheManager.getInstance();

        List<ContentItem> contentItems = cacheManager.getExtensions();
        List<Document> document = cacheManager.getRingControls();

        // The root view is passed; the show methods look up the container beneath it.
        applyOrderState(view, contentItems, document);

        View menuView = view.findViewById(R.id.button_list);

        View menuButton = menuView.findViewById(R.id.item_icon);

        menuButton.setOnClickListener(menuClickListener);

        return view;
    }

    /**
     * Shows loading before the request is issued; callers store the returned id so the response
     * can be matched.
     */
    @Override
    public String setRingingControl(String commandName, String[] activeNumbers, String[] orderedNumbers) {
        controller.showLoad();
        return super.setRingingControl(commandName, activeNumbers, orderedNumbers);
    }

    /**
     * Same loading pairing for the data request sent from onResume.
     */
    @Override
    public String activateFeatures(String[] values) {
        controller.showLoad();
        return super.activateFeatures(values);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPending = true;
    }

    /**
     * Handles the response to the data request; only the id this screen is tracking counts.
     */
    @Override
    public void onGetFeatures(String requestId, int statusCode, ProjectDataHolder responseBody) {
        super.onGetFeatures(requestId, statusCode, responseBody);

        if (StringUtil.isEqualNonNull(commandId, requestId)) {

            // Cleared first, so the tracked id no longer names the finished command when
            // updateLoading runs.
            commandId = null;

            // When handleSpecialError returns true, the screen is rebuilt from the cache and
            // pending edits are dropped.
            if (handleSpecialError(responseBody)) {

                CacheManager cacheManager = CacheManager.getInstance();

                List<ContentItem> contentItems = cacheManager.getExtensions();
                List<Document> document = cacheManager.getRingControls();

                applyOrderState(getView(), contentItems, document);

            } else {

                // On success the response data rebuilds the screen. Its contents are used
                // when present, otherwise the cached extensions. Extensions are cached only when
                // the cache is empty, while links always replace the cached ring controls.
                ProjectData project = responseBody.getValue();

                CacheManager cacheManager = CacheManager.getInstance();

                List<ContentItem> contentItems = project.getContents();

                if (CollectionUtil.isEmpty(contentItems)) {
                    contentItems = cacheManager.getExtensions();
                } else if (CollectionUtil.isEmpty(cacheManager.getExtensions())) {
                    cacheManager.setExtensions(contentItems);
                }

                List<Document> document = project.getLinks();

                if (CollectionUtil.isEmpty(document)) {
                    document = cacheManager.getRingControls();
                } else {
                    cacheManager.setRingControls(document);
                }

                applyOrderState(getView(), contentItems, document);
            }
        }

        // Runs for every response, matched or not, so the indicator follows whether the tracked
        // command is still pending.
        updateLoading();
    }

    /**
     * Intercepts touches in the container while visible and releases them when hidden.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {

        if (touchContainer != null) {
            touchContainer.setIntercept(visible);
        }
    }

    /**
     * Drops view references and clears the lists before recycling the view tree;
     * refreshSaveButtons then does nothing until a new footer exists.
     */
    @Override
    public void onDestroyView() {

        View view;

        touchContainer = null;
        footerBar = null;

        activeNumbers.clear();
        orderedNumbers.clear();
        allNumbers.clear();

        view = getView();

        ViewFactory.recycleView(view);

        super.onDestroyView();
    }

    /**
     * Handles the response to a save or an individual switch, with the same id matching, clearing
     * and error path as onGetFeatures.
     */
    @Override
    public void onSetRingControl(String requestId, int statusCode, ItemListWrapper responseBody) {
        super.onSetRingControl(requestId, statusCode, responseBody);

        if (StringUtil.isEqualNonNull(commandId, requestId)) {

            commandId = null;

            if (handleSpecialError(responseBody)) {

                CacheManager cacheManager = CacheManager.getInstance();

                List<ContentItem> contentItems = cacheManager.getExtensions();
                List<Document> document = cacheManager.getRingControls();

                applyOrderState(getView(), contentItems, document);

            } else {

                ItemList lineList = responseBody.getValue();

                CacheManager cacheManager = CacheManager.getInstance();

                List<ContentItem> contentItems = cacheManager.getExtensions();
                List<Document> document = cacheManager.getRingControls();

                // The response lines are applied to the cached documents through
                // ServiceUtil.applyRingingMode; the documents are stored back in the cache and the
                // screen is rebuilt from them.
                ServiceUtil.applyRingingMode(document, contentItems, lineList);

                cacheManager.setRingControls(document);

                applyOrderState(getView(), contentItems, document);
            }
        }

        updateLoading();
    }

    /**
     * When a command id is replaced, the tracked id follows it, so the later response still
     * matches.
     */
    @Override
    public void onCommandUpdatedID(String previousId, String newId) {
        super.onCommandUpdatedID(previousId, newId);

        if (StringUtil.isEqualNonNull(previousId, commandId)) {
            commandId = newId;
        }

        updateLoading();
    }

    /**
     * Re-fits the container height after a configuration change; the content itself is not
     * rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ViewGroup parentView;
        View fragmentView;

        fragmentView = getView();

        if (fragmentView != null) {

            parentView = (ViewGroup) fragmentView.findViewById(R.id.fragment_container);

            fitToScreenHeight(parentView);
        }
    }

    /**
     * The first resume after onCreate requests the extension info and ringing-control features and
     * tracks the returned id; later resumes only refresh the loading state.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (loadPending) {

            // Cleared before sending, so a later resume does not send the request again.
            loadPending = false;

            String[] requestParams = new String[] {
                    "extensionInfo",
                    "ringingControl"
            };

            commandId = activateFeatures(requestParams);

        }

        updateLoading();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
