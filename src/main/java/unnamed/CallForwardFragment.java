/*
 * Shows and edits the call-forwarding settings of each extension, with one collapsible section per
 * settings entry that has a matching terminal. onCreateView draws the sections from the
 * CacheManager lists. onResume requests fresh extension and forwarding data once per fragment
 * creation. The response handlers merge the results into the cache and call populate again to
 * rebuild the sections. The switches and Save buttons in each section send requests through
 * setCallForwardFeature, and pendingRequestId holds the id of the latest request, so only that
 * request's response is applied and the loading indicator stays up while the id is valid.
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

import com.ixvoza.onm.widget.ExpandLayout;
import com.ixvoza.onm.widget.SwitchView;
import com.ixvoza.onm.widget.TextEdit;
import com.ixvoza.onm.widget.TouchContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on CommandFragment for controller, logTag, localized strings, dialogs, request sending
 * and the response callbacks overridden below.
 */
public class CallForwardFragment extends CommandFragment
{
    /**
     * Set in onCreate and cleared in the first onResume. The data request therefore runs once per
     * fragment creation, not on every resume or every time the view is rebuilt.
     */
    private boolean needsRequest;
    /**
     * Id of the most recent request. Each send overwrites it, so an earlier request's response no
     * longer matches and is not applied here. It is cleared when the matching response arrives and
     * renamed by onCommandUpdatedID.
     */
    private String pendingRequestId;
    /**
     * Holds every summary row, switch label, switch, edit caption and edit field from all sections
     * built since the view was created. setRowsEnabled walks it to lock the other rows while one
     * number is being edited. It is emptied only in onDestroyView.
     */
    private List<View> summaryViews;
    /**
     * Non-null only while the view exists and its card panel is a TouchContainer.
     * onVisibilityChanged uses it to switch touch interception.
     */
    private TouchContainer touchContainer;

    /**
     * Attached to the root view in onCreateView.
     */
    private View.OnTouchListener consumeTouch;
    /**
     * Attached to the action bar's menu button. It asks the controller to toggle the main menu for
     * this fragment.
     */
    private View.OnClickListener menuClick;
    /**
     * Attached to each section's summary row, with that section's ExpandLayout as data. It opens
     * or closes the layout.
     */
    private ClickListener.ClickCallback<ExpandLayout, Void> expandToggle;
    /**
     * The four switch handlers share one shape and differ only in the settings type they read and
     * the forwarding code they send.
     */
    private ToggleClickListener.ToggleClickCallback<EmailInfo, String> cfnrSwitch;
    private ToggleClickListener.ToggleClickCallback<PhoneInfo, String> cfbSwitch;
    private ToggleClickListener.ToggleClickCallback<AccountInfo, String> cfnaSwitch;
    private ToggleClickListener.ToggleClickCallback<PostalInfo, String> cfuSwitch;
    /**
     * Shared by all edit fields of all sections. The row builders give it the views it needs as
     * children.
     */
    private FocusListener.FocusCallback<Void, Void> editFocus;
    /**
     * Each Save/Cancel pair belongs to one forwarding code. Save validates and sends the typed
     * number, and Cancel reverts the field.
     */
    private ClickListener.ClickCallback<EmailInfo, String> cfnrSave;
    private ClickListener.ClickCallback<EmailInfo, String> cfnrCancel;
    private ClickListener.ClickCallback<PhoneInfo, String> cfbSave;
    private ClickListener.ClickCallback<PhoneInfo, String> cfbCancel;
    private ClickListener.ClickCallback<AccountInfo, String> cfnaSave;
    private ClickListener.ClickCallback<AccountInfo, String> cfnaCancel;
    private ClickListener.ClickCallback<PostalInfo, String> cfuSave;
    private ClickListener.ClickCallback<PostalInfo, String> cfuCancel;

    /**
     * Stored as a view's tag to remember the enabled state recorded by saveEnabledState.
     * setRowsEnabled can then put that state back after disabling the view for a while.
     */
    class EnabledTag
    {
        protected boolean enabled;

        /**
         * Private, yet the enclosing fragment can still create it. Only this class makes these
         * holders.
         */
        private EnabledTag()
        {
        }
    }

    /**
     * Builds every listener callback once. The row builders then share these same instances across
     * all sections, and they act on fragment state such as pendingRequestId and summaryViews.
     */
    public CallForwardFragment()
    {
        this.summaryViews = new ArrayList<>();

        this.consumeTouch = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true marks every touch that reaches the root as handled, so it does
                // not pass through to whatever lies behind this fragment's view.
                return true;
            }
        };

        this.menuClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                controller.toggleMainMenu(CallForwardFragment.this);
            }
        };

        this.expandToggle = new ClickListener.ClickCallback<ExpandLayout, Void>()
        {
            @Override
            public void invoke(final View view, final ExpandLayout layout, Void data, View[] children)
            {
                // Without a layout the click does nothing and the row's selected state is left as
                // it is.
                if (layout != null)
                {
                    ExpandLayout.Callback callback = new ExpandLayout.Callback()
                    {
                        @Override
                        public void onExpandChanged(boolean expanded)
                        {
                            // The callback removes itself on its first expand change. A callback
                            // set for one click therefore never reacts to later expand or collapse
                            // changes.
                            layout.setCallback(null);

                            // The row is deselected only once the collapse has finished, so it
                            // stays highlighted while the layout closes.
                            if (!expanded)
                            {
                                view.setSelected(false);
                            }
                        }
                    };

                    // The current expansion state picks the direction. The same click on the row
                    // alternates between collapse and expand.
                    if (layout.isExpanded())
                    {
                        layout.setCallback(callback);
                        layout.collapse(true);
                    }
                    else
                    {
                        // When expanding, the row is selected before the animation starts, and the
                        // self-removing callback does not deselect it because expanded is true.
                        view.setSelected(true);

                        layout.setCallback(callback);
                        layout.expand(true);
                    }
                }
            }
        };

        this.cfnrSwitch = new ToggleClickListener.ToggleClickCallback<EmailInfo, String>()
        {
            @Override
            public void invoke(View view, EmailInfo email, String logTag, View[] children)
            {
                // Without data or a log tag there is nothing to send. The else branch then inverts
                // the switch's selected state.
                if ((email != null) && (logTag != null))
                {
                    // A request goes out only when the stored not-reachable setting is already
                    // active. It carries reset=true, terminate=false and no number, and its id
                    // becomes the pending one.
                    if (email.isPrimary())
                    {
                        pendingRequestId = setCallForwardFeature(true, false, "cfnr", logTag, null);
                    }
                    else
                    {
                        // When the stored setting is inactive, nothing is sent and only an error
                        // is logged under this fragment's own logTag, not the callback's logTag
                        // parameter.
                        TraceLog.logError("Fragment", CallForwardFragment.this.logTag, "onSwitchCallForwardNR", "Unexpected event condition");
                    }
                }
                else
                {
                    view.setSelected(!view.isSelected());
                }
            }
        };

        this.cfbSwitch = new ToggleClickListener.ToggleClickCallback<PhoneInfo, String>()
        {
            @Override
            public void invoke(View view, PhoneInfo phone, String logTag, View[] children)
            {
                // Same rules as cfnrSwitch. The test uses PhoneInfo.isPrimary and the request uses
                // the "cfb" code.
                if ((phone != null) && (logTag != null))
                {
                    if (phone.isPrimary())
                    {
                        pendingRequestId = setCallForwardFeature(true, false, "cfb", logTag, null);
                    }
                    else
                    {
                        TraceLog.logError("Fragment", CallForwardFragment.this.logTag, "onSwitchCallForwardBS", "Unexpected event condition");
                    }
                }
                else
                {
                    view.setSelected(!view.isSelected());
                }
            }
        };

        this.cfnaSwitch = new ToggleClickListener.ToggleClickCallback<AccountInfo, String>()
        {
            @Override
            public void invoke(View view, AccountInfo account, String logTag, View[] children)
            {
                // Same rules as cfnrSwitch. The no-answer setting counts as active through
                // AccountInfo.isEnabled, and the request uses "cfna".
                if ((account != null) && (logTag != null))
                {
                    if (account.isEnabled())
                    {
                        pendingRequestId = setCallForwardFeature(true, false, "cfna", logTag, null);
                    }
                    else
                    {
                        TraceLog.logError("Fragment", CallForwardFragment.this.logTag, "onSwitchCallForwardNA", "Unexpected event condition");
                    }
                }
                else
                {
                    view.setSelected(!view.isSelected());
                }
            }
        };

        this.cfuSwitch = new ToggleClickListener.ToggleClickCallback<PostalInfo, String>()
        {
            @Override
            public void invoke(View view, PostalInfo postal, String logTag, View[] children)
            {
                // Same rules as cfnrSwitch. The test uses PostalInfo.isPrimary and the request
                // uses "cfu".
                if ((postal != null) && (logTag != null))
                {
                    if (postal.isPrimary())
                    {
                        pendingRequestId = setCallForwardFeature(true, false, "cfu", logTag, null);
                    }
                    else
                    {
                        TraceLog.logError("Fragment", CallForwardFragment.this.logTag, "onSwitchCallForwardUN", "Unexpected event condition");
                    }
                }
                else
                {
                    view.setSelected(!view.isSelected());
                }
            }
        };

        this.editFocus = new FocusListener.FocusCallback<Void, Void>()
        {
            @Override
            public void invoke(final View view, Void data, Void other, View[] children)
            {
                int count;

                // A null children array counts as zero, so the check below rejects it instead of
                // throwing.
                count = (children != null) ? children.length : 0;

                // The row builders pass exactly four views in this order: the switch row's text,
                // the switch, the edit row's caption and the hidden Save/Cancel row. Any other
                // count does nothing.
                if (count == 4)
                {
                    View share;
                    View edit;
                    View toggle;
                    View group;
                    boolean result;

                    // The local names do not match the views. Position 0 is the switch row's text,
                    // 1 the switch, 2 the caption and 3 the Save/Cancel row.
                    share = children[0];
                    edit = children[1];
                    toggle = children[2];
                    group = children[3];

                    // The non-short-circuit & checks all four views. If any one is null, focus
                    // changes have no effect on the rows.
                    result = (edit != null) & (share != null) & (toggle != null) & (group != null);

                    if (result)
                    {
                        // On gaining focus the Save/Cancel row appears and every other summary
                        // view is disabled. Only this field, the text at position 0 and the
                        // caption at position 2 stay enabled. The switch at position 1 stays
                        // disabled until focus is lost.
                        if (view.hasFocus())
                        {
                            group.setVisibility(View.VISIBLE);

                            // The focused field is passed as the exception, so setRowsEnabled
                            // forces it enabled while it disables the rest.
                            setRowsEnabled(false, summaryViews, view);

                            share.setEnabled(true);
                            toggle.setEnabled(true);
                        }
                        else
                        {
                            // On losing focus the buttons hide and setRowsEnabled puts back each
                            // view's recorded state, the switch's included.
                            group.setVisibility(View.GONE);

                            setRowsEnabled(true, summaryViews, view);

                            share.setEnabled(true);
                            toggle.setEnabled(true);

                            // Losing focus happens through Save, Cancel or a focus move elsewhere.
                            // In every case the keyboard is hidden so it does not stay open over
                            // the collapsed row.
                            DeviceUtil.hideKeyboard(getContext(), view);
                        }
                    }
                }
            }
        };

        this.cfnrSave = new ClickListener.ClickCallback<EmailInfo, String>()
        {
            @Override
            public void invoke(View view, EmailInfo email, String logTag, View[] children)
            {
                int count;
                View edit;
                View toggle;

                count = (children != null) ? children.length : 0;

                // Save needs the settings object, the log tag and at least two children: the edit
                // field first and the switch second, as the row builders pass them.
                if ((email != null) && (logTag != null) && (count > 1))
                {
                    edit = children[0];
                    toggle = children[1];

                    if (edit instanceof TextEdit)
                    {
                        TextEdit text;
                        String value;

                        text = (TextEdit) edit;
                        value = text.getText().toString();

                        // The typed text must pass StringUtil.isDigitsInRange with bounds 3 and 15
                        // before anything is sent.
                        if (StringUtil.isDigitsInRange(value, 3, 15))
                        {
                            // Clearing focus runs editFocus's focus-lost branch, which hides the
                            // Save/Cancel row and restores the other rows, before any request goes
                            // out.
                            text.clearFocus();

                            // If the text equals the stored address, the field is unfocused but no
                            // request is sent and the switch is left as it was.
                            if (!StringUtil.isEqualNonNull(value, email.getAddress()))
                            {
                                // Saving the text makes it the new snapshot, so a later Cancel
                                // reverts to this number rather than to the one loaded with the
                                // row.
                                text.saveText();

                                if (toggle instanceof SwitchView)
                                {
                                    SwitchView switchView = (SwitchView) toggle;

                                    // The switch is enabled and selected at once, without waiting
                                    // for the response. The response then repopulates the section
                                    // from the updated cache.
                                    switchView.setEnabled(true);
                                    switchView.setSelected(true);
                                }

                                // A changed number is sent with reset=false and terminate=true,
                                // the opposite flag pair from the switch handler. The returned id
                                // replaces the pending one.
                                pendingRequestId = setCallForwardFeature(false, true, "cfnr", logTag, value);
                            }
                        }
                        else
                        {
                            String title;
                            String message;
                            String button;

                            // The field takes focus back so the Save/Cancel row stays visible
                            // while the dialog explains the problem.
                            text.requestFocus();

                            // Only emptiness picks the message. An empty field gets the
                            // empty-number text, and any other rejected value gets the format
                            // text.
                            if (StringUtil.isEmpty(value))
                            {
                                title = getLocalizedString("android.r2.alert.error", R.string.android_r2_alert_error);
                                message = getLocalizedString("android.r2.error.number.empty", R.string.android_r2_error_number_empty);
                            }
                            else
                            {
                                title = getLocalizedString("android.r2.alert.error", R.string.android_r2_alert_error);
                                message = getLocalizedString("android.r2.error.number.format", R.string.android_r2_error_number_format);
                            }

                            button = getLocalizedString("android.r2.ok", R.string.android_r2_ok);

                            showDialog(title, message, button);
                        }
                    }
                }
            }
        };

        this.cfnrCancel = new ClickListener.ClickCallback<EmailInfo, String>()
        {
            @Override
            public void invoke(View view, EmailInfo email, String logTag, View[] children)
            {
                int count;
                View edit;

                count = (children != null) ? children.length : 0;

                // Cancel needs only the edit field at position 0. Missing data or a missing log
                // tag does not stop the revert.
                if (count > 0)
                {
                    edit = children[0];

                    if (edit instanceof TextEdit)
                    {
                        TextEdit text;

                        text = (TextEdit) edit;

                        // Focus is cleared first, which hides the buttons and restores the rows.
                        // The text is then reset to the last snapshot taken by saveText, either
                        // from row creation or from the last sent Save.
                        text.clearFocus();
                        text.restoreText();
                    }
                }
            }
        };

        this.cfbSave = new ClickListener.ClickCallback<PhoneInfo, String>()
        {
            @Override
            public void invoke(View view, PhoneInfo phone, String logTag, View[] children)
            {
                int count;
                View edit;
                View toggle;

                count = (children != null) ? children.length : 0;

                // Same steps as cfnrSave. The number is compared with PhoneInfo.getNumber and sent
                // under "cfb".
                if ((phone != null) && (logTag != null) && (count > 1))
                {
                    edit = children[0];
                    toggle = children[1];

                    if (edit instanceof TextEdit)
                    {
                        TextEdit text;
                        String value;

                        text = (TextEdit) edit;
                        value = text.getText().toString();

                        if (StringUtil.isDigitsInRange(value, 3, 15))
                        {
                            text.clearFocus();

                            if (!StringUtil.isEqualNonNull(value, phone.getNumber()))
                            {
                                text.saveText();

                                if (toggle instanceof SwitchView)
                                {
                                    SwitchView switchView = (SwitchView) toggle;

                                    switchView.setEnabled(true);
                                    switchView.setSelected(true);
                                }

                                pendingRequestId = setCallForwardFeature(false, true, "cfb", logTag, value);
                            }
                        }
                        else
                        {
                            String title;
                            String message;
                            String button;

                            text.requestFocus();

                            if (StringUtil.isEmpty(value))
                            {
                                title = getLocalizedString("android.r2.alert.error", R.string.android_r2_alert_error);
                                message = getLocalizedString("android.r2.error.number.empty", R.string.android_r2_error_number_empty);
                            }
                            else
                            {
                                title = getLocalizedString("android.r2.alert.error", R.string.android_r2_alert_error);
                                message = getLocalizedString("android.r2.error.number.format", R.string.android_r2_error_number_format);
                            }

                            button = getLocalizedString("android.r2.ok", R.string.android_r2_ok);

                            showDialog(title, message, button);
                        }
                    }
                }
            }
        };

        this.cfbCancel = new ClickListener.ClickCallback<PhoneInfo, String>()
        {
            @Override
            public void invoke(View view, PhoneInfo email, String logTag, View[] children)
            {
                int count;
                View edit;

                count = (children != null) ? children.length : 0;

                // Same revert as cfnrCancel. It needs only the edit field.
                if (count > 0)
                {
                    edit = children[0];

                    if (edit instanceof TextEdit)
                    {
                        TextEdit text;

                        text = (TextEdit) edit;

                        text.clearFocus();
                        text.restoreText();
                    }
                }
            }
        };

        this.cfnaSave = new ClickListener.ClickCallback<AccountInfo, String>()
        {
            @Override
            public void invoke(View view, AccountInfo account, String logTag, View[] children)
            {
                int count;
                View edit;
                View toggle;

                count = (children != null) ? children.length : 0;

                // Same steps as cfnrSave. The number is compared with AccountInfo.getName and sent
                // under "cfna".
                if ((account != null) && (logTag != null) && (count > 1))
                {
                    edit = children[0];
                    toggle = children[1];

                    if (edit instanceof TextEdit)
                    {
                        TextEdit text;
                        String value;

                        text = (TextEdit) edit;
                        value = text.getText().toString();

                        if (StringUtil.isDigitsInRange(value, 3, 15))
                        {
                            text.clearFocus();

                            if (!StringUtil.isEqualNonNull(value, account.getName()))
                            {
                                text.saveText();

                                if (toggle instanceof SwitchView)
                                {
                                    SwitchView switchView = (SwitchView) toggle;

                                    switchView.setEnabled(true);
                                    switchView.setSelected(true);
                                }

                                pendingRequestId = setCallForwardFeature(false, true, "cfna", logTag, value);
                            }
                        }
                        else
                        {
                            String title;
                            String message;
                            String button;

                            text.requestFocus();

                            if (StringUtil.isEmpty(value))
                            {
                                title = getLocalizedString("android.r2.alert.error", R.string.android_r2_alert_error);
                                message = getLocalizedString("android.r2.error.number.empty", R.string.android_r2_error_number_empty);
                            }
                            else
                            {
                                title = getLocalizedString("android.r2.alert.error", R.string.android_r2_alert_error);
                                message = getLocalizedString("android.r2.error.number.format", R.string.android_r2_error_number_format);
                            }

                            button = getLocalizedString("android.r2.ok", R.string.android_r2_ok);

                            showDialog(title, message, button);
                        }
                    }
                }
            }
        };

        this.cfnaCancel = new ClickListener.ClickCallback<AccountInfo, String>()
        {
            @Override
            public void invoke(View view, AccountInfo account, String logTag, View[] children)
            {
                int count;
                View edit;

                count = (children != null) ? children.length : 0;

                // Same revert as cfnrCancel.
                if (count > 0)
                {
                    edit = children[0];

                    if (edit instanceof TextEdit)
                    {
                        TextEdit text;

                        text = (TextEdit) edit;

                        text.clearFocus();
                        text.restoreText();
                    }
                }
            }
        };

        this.cfuSave = new ClickListener.ClickCallback<PostalInfo, String>()
        {
            @Override
            public void invoke(View view, PostalInfo postal, String logTag, View[] children)
            {
                int count;
                View edit;
                View toggle;

                count = (children != null) ? children.length : 0;

                // Same steps as cfnrSave. The number is compared with PostalInfo.getValue and sent
                // under "cfu".
                if ((postal != null) && (logTag != null) && (count > 1))
                {
                    edit = children[0];
                    toggle = children[1];

                    if (edit instanceof TextEdit)
                    {
                        TextEdit text;
                        String value;

                        text = (TextEdit) edit;
                        value = text.getText().toString();

                        if (StringUtil.isDigitsInRange(value, 3, 15))
                        {
                            text.clearFocus();

                            if (!StringUtil.isEqualNonNull(value, postal.getValue()))
                            {
                                text.saveText();

                                if (toggle instanceof SwitchView)
                                {
                                    SwitchView switchView = (SwitchView) toggle;

                                    switchView.setEnabled(true);
                                    switchView.setSelected(true);
                                }

                                pendingRequestId = setCallForwardFeature(false, true, "cfu", logTag, value);
                            }
                        }
                        else
                        {
                            String title;
                            String message;
                            String button;

                            text.requestFocus();

                            if (StringUtil.isEmpty(value))
                            {
                                title = getLocalizedString("android.r2.alert.error", R.string.android_r2_alert_error);
                                message = getLocalizedString("android.r2.error.number.empty", R.string.android_r2_error_number_empty);
                            }
                            else
                            {
                                title = getLocalizedString("android.r2.alert.error", R.string.android_r2_alert_error);
                                message = getLocalizedString("android.r2.error.number.format", R.string.android_r2_error_number_format);
                            }

                            button = getLocalizedString("android.r2.ok", R.string.android_r2_ok);

                            showDialog(title, message, button);
                        }
                    }
                }
            }
        };

        this.cfuCancel = new ClickListener.ClickCallback<PostalInfo, String>()
        {
            @Override
            public void invoke(View view, PostalInfo postal, String logTag, View[] children)
            {
                int count;
                View edit;

                count = (children != null) ? children.length : 0;

                // Same revert as cfnrCancel.
                if (count > 0)
                {
                    edit = children[0];

                    if (edit instanceof TextEdit)
                    {
                        TextEdit text;

                        text = (TextEdit) edit;

                        text.clearFocus();
                        text.restoreText();
                    }
                }
            }
        };
    }

    /**
     * Builds one section for one settings entry: a note with the terminal's text, a summary row,
     * an ExpandLayout holding the four setting rows, and a placeholder view. It builds nothing
     * unless all arguments are non-null and all four settings objects exist.
     */
    private void addSection(Context context, ViewGroup parent, ContentItem terminal, ContactDetails details)
    {
        final int NONE = 0;

        boolean result;
        String tag;
        PostalInfo unconditional;
        AccountInfo noAnswer;
        PhoneInfo busy;
        EmailInfo notReachable;
        String rule;
        int single;
        View row;
        ExpandLayout expandLayout;

        // The non-short-circuit & evaluates all three null checks before the single branch.
        result = (parent != null) & (terminal != null) & (details != null);

        if (result)
        {
            result = hasAllSettings(details);

            if (result)
            {
                // The request codes used below tie each getter to a code: getAddress to "cfu",
                // getAccount to "cfna", getPhone to "cfb" and getEmail to "cfnr".
                tag = details.getDisplayName();
                unconditional = details.getAddress();
                noAnswer = details.getAccount();
                busy = details.getPhone();
                notReachable = details.getEmail();

                ViewFactory.createNoteText(context, parent, ServiceUtil.getDisplayText(terminal));

                // single counts the active settings among not reachable, busy and no answer. The
                // unconditional setting is not counted. The summary text starts as the "off"
                // string.
                single = NONE;
                rule = getLocalizedString("android.r2.callforward.summary.off", R.string.android_r2_callforward_summary_off);

                // Each active setting overwrites the text, so with exactly one active, the text
                // names that one.
                result = isActiveSetting(notReachable);

                if (result)
                {
                    single++;

                    rule = getLocalizedString("android.r2.callforward.summary.notavailable", R.string.android_r2_callforward_summary_notavailable);
                }

                result = isActiveSetting(busy);

                if (result)
                {
                    single++;

                    rule = getLocalizedString("android.r2.callforward.summary.busy", R.string.android_r2_callforward_summary_busy);
                }

                result = isActiveSetting(noAnswer);

                if (result)
                {
                    single++;

                    rule = getLocalizedString("android.r2.callforward.summary.notresponding", R.string.android_r2_callforward_summary_notresponding);
                }

                // An active unconditional setting wins over everything else. Otherwise, two or
                // more active settings replace the text with the "multiple" string. For example,
                // with not reachable and busy active, single reaches 2 and the busy text is
                // replaced. With only no answer active, single is 1 and the no-answer text stays.
                result = isActiveSetting(unconditional);

                if (result)
                {
                    rule = getLocalizedString("android.r2.callforward.summary.all", R.string.android_r2_callforward_summary_all);
                }
                else
                {
                    if (single > 1)
                    {
                        rule = getLocalizedString("android.r2.callforward.summary.multiple", R.string.android_r2_callforward_summary_multiple);
                    }
                }

                // The placeholder in whichever text was chosen is replaced with the unconditional
                // setting's number in bold. That number is used even when the text describes a
                // conditional setting.
                row = ViewFactory.createBadgeRow(context, parent, highlightDestination(rule, "_destination_", unconditional.getValue()), R.drawable.ic_row_expand, true, true);
                // The summary row is enabled and recorded first, so setRowsEnabled can later
                // restore it to enabled.
                row.setEnabled(true);
                saveEnabledState(row);

                this.summaryViews.add(row);

                // The ExpandLayout is created after the summary row so it sits beneath it. The
                // four setting rows go inside it rather than into parent.
                expandLayout = ViewFactory.createExpandLayout(context, parent);

                ViewFactory.createPlaceholderView(context, parent);

                // The click listener carries this section's layout as its data, and the shared
                // expandToggle acts on it.
                row.setOnClickListener(new ClickListener<>(expandLayout, null, this.expandToggle));

                // Row order is unconditional, no answer, busy, not reachable. Each conditional row
                // also receives the unconditional setting, which decides whether that row can be
                // edited.
                addUnconditionalRow(context, expandLayout, tag, unconditional);
                addNoAnswerRow(context, expandLayout, tag, noAnswer, unconditional);
                addBusyRow(context, expandLayout, tag, busy, unconditional);
                addNotReachableRow(context, expandLayout, tag, notReachable, unconditional);
            }
        }
    }

    /**
     * Adds the busy rows: a switch row, an edit row with the forwarding number and a hidden
     * Save/Cancel row. All three views are wired to the shared callbacks for "cfb", and every
     * editable view is recorded in summaryViews with its initial enabled state.
     */
    private void addBusyRow(Context context, ViewGroup parent, String tag, PhoneInfo phone, PostalInfo postal)
    {
        boolean result;
        String value;
        boolean setting;
        boolean primary;
        boolean enable;
        View row;
        View text;
        View toggle;
        TextView caption;
        TextEdit edit;
        View dualStatus;
        View share;
        View update;
        String label;
        String selected;
        String deselected;

        // If any argument except the context is null, no rows are added.
        result = (parent != null) & (tag != null) & (postal != null) & (phone != null);

        if (result)
        {
            value = phone.getNumber();

            // setting is whether busy forwarding is active. primary is true only when
            // unconditional forwarding is off.
            setting = phone.isPrimary();
            primary = !postal.isPrimary();

            // The switch is usable only when the stored number is numeric and unconditional
            // forwarding is off. For example, if unconditional forwarding is on, this switch is
            // disabled even with a valid stored number.
            enable = StringUtil.isNumeric(value) & primary;

            selected = getLocalizedString("android.r2.on", R.string.android_r2_on);
            deselected = getLocalizedString("android.r2.off", R.string.android_r2_off);
            label = getLocalizedString("android.r2.callforward.cfb", R.string.android_r2_callforward_cfb);

            // The switch row starts in the selected state when busy forwarding is active.
            row = ViewFactory.createToggleRow(context, parent, label, selected, deselected, setting);

            text = row.findViewById(R.id.text);
            toggle = row.findViewById(R.id.toggle_button);

            text.setEnabled(true);
            // Each enabled state is set before saveEnabledState runs. The recorded value is what
            // focus loss later restores.
            saveEnabledState(text);

            this.summaryViews.add(text);

            // The switch's listener carries the PhoneInfo and the tag. If either were null,
            // cfbSwitch would only invert the switch.
            toggle.setOnClickListener(new ToggleClickListener<PhoneInfo, String>(phone, tag, this.cfbSwitch));
            toggle.setEnabled(enable);
            saveEnabledState(toggle);

            this.summaryViews.add(toggle);

            label = getLocalizedString("android.r2.callforward.to", R.string.android_r2_callforward_to);
            selected = getLocalizedString("android.r2.callforward.hint", R.string.android_r2_callforward_hint);

            // The edit row starts with the stored number, or shows the hint when the stored value
            // is blank.
            row = ViewFactory.createEditRow(context, parent, label, value, selected);

            caption = (TextView) row.findViewById(R.id.text);
            edit = (TextEdit) row.findViewById(R.id.input);

            caption.setEnabled(true);
            saveEnabledState(caption);

            this.summaryViews.add(caption);

            // This snapshot is what Cancel restores until a sent Save replaces it.
            edit.saveText();
            // The field's selected state mirrors whether busy forwarding is active.
            edit.setSelected(setting);
            // The number can be edited only while unconditional forwarding is off.
            edit.setEnabled(primary);
            saveEnabledState(edit);

            this.summaryViews.add(edit);

            label = getLocalizedString("android.r2.save", R.string.android_r2_save);
            selected = getLocalizedString("android.r2.cancel", R.string.android_r2_cancel);

            // The Save/Cancel row stays hidden until editFocus shows it when the field gains
            // focus.
            dualStatus = ViewFactory.createDualStatusRow(context, parent, 0, label, selected, true, true);
            dualStatus.setVisibility(View.GONE);

            // The children must be in exactly this order and number, because editFocus reads them
            // by position and ignores any other count.
            edit.setOnFocusChangeListener(new FocusListener<>(null, null, this.editFocus, text, toggle, caption, dualStatus));

            // button1 gets the Save callback and button2 the Cancel callback. Both receive the
            // edit field and the switch in the order the save callbacks read them.
            share = dualStatus.findViewById(R.id.button1);
            update = dualStatus.findViewById(R.id.button2);

            share.setOnClickListener(new ClickListener<>(phone, tag, this.cfbSave, edit, toggle));
            update.setOnClickListener(new ClickListener<>(phone, tag, this.cfbCancel, edit, toggle));

            // A spacer row separates this setting from the next one inside the expand layout.
            ViewFactory.createDefaultRow(context, parent);
        }
    }

    /**
     * Adds the no-answer rows the same way as addBusyRow. The number comes from
     * AccountInfo.getName, the active state from AccountInfo.isEnabled, and requests use "cfna".
     */
    private void addNoAnswerRow(Context context, ViewGroup parent, String tag, AccountInfo account, PostalInfo postal)
    {
        boolean result;
        String value;
        boolean setting;
        boolean primary;
        boolean enable;
        View row;
        View text;
        View toggle;
        TextView caption;
        TextEdit edit;
        View dualStatus;
        View share;
        View update;
        String label;
        String selected;
        String deselected;

        result = (parent != null) & (tag != null) & (postal != null) & (account != null);

        if (result)
        {
            value = account.getName();

            setting = account.isEnabled();
            primary = !postal.isPrimary();

            // Like busy, the switch needs a numeric stored number and unconditional forwarding
            // off.
            enable = StringUtil.isNumeric(value) & primary;

            selected = getLocalizedString("android.r2.on", R.string.android_r2_on);
            deselected = getLocalizedString("android.r2.off", R.string.android_r2_off);
            label = getLocalizedString("android.r2.callforward.cfna", R.string.android_r2_callforward_cfna);

            row = ViewFactory.createToggleRow(context, parent, label, selected, deselected, setting);

            text = row.findViewById(R.id.text);
            toggle = row.findViewById(R.id.toggle_button);

            text.setEnabled(true);
            saveEnabledState(text);

            this.summaryViews.add(text);

            toggle.setOnClickListener(new ToggleClickListener<AccountInfo, String>(account, tag, this.cfnaSwitch));
            toggle.setEnabled(enable);
            saveEnabledState(toggle);

            this.summaryViews.add(toggle);

            label = getLocalizedString("android.r2.callforward.to", R.string.android_r2_callforward_to);
            selected = getLocalizedString("android.r2.callforward.hint", R.string.android_r2_callforward_hint);

            row = ViewFactory.createEditRow(context, parent, label, value, selected);

            caption = (TextView) row.findViewById(R.id.text);
            edit = (TextEdit) row.findViewById(R.id.input);

            caption.setEnabled(true);
            saveEnabledState(caption);

            this.summaryViews.add(caption);

            edit.saveText();
            edit.setSelected(setting);
            // The field can be edited only while unconditional forwarding is off.
            edit.setEnabled(primary);
            saveEnabledState(edit);

            this.summaryViews.add(edit);

            label = getLocalizedString("android.r2.save", R.string.android_r2_save);
            selected = getLocalizedString("android.r2.cancel", R.string.android_r2_cancel);

            dualStatus = ViewFactory.createDualStatusRow(context, parent, 0, label, selected, true, true);
            dualStatus.setVisibility(View.GONE);

            edit.setOnFocusChangeListener(new FocusListener<>(null, null, this.editFocus, text, toggle, caption, dualStatus));

            share = dualStatus.findViewById(R.id.button1);
            update = dualStatus.findViewById(R.id.button2);

            // Save and Cancel both get the edit field and the switch.
            share.setOnClickListener(new ClickListener<>(account, tag, this.cfnaSave, edit, toggle));
            update.setOnClickListener(new ClickListener<>(account, tag, this.cfnaCancel, edit, toggle));

            ViewFactory.createDefaultRow(context, parent);
        }
    }

    /**
     * Adds the not-reachable rows the same way as addBusyRow, using EmailInfo.getAddress and
     * EmailInfo.isPrimary with the "cfnr" code. Unlike the other row builders, it adds no spacer
     * row after the Save/Cancel row.
     */
    private void addNotReachableRow(Context context, ViewGroup parent, String tag, EmailInfo email, PostalInfo postal)
    {
        boolean result;
        String value;
        boolean setting;
        boolean primary;
        boolean enable;
        View row;
        View text;
        View toggle;
        TextView caption;
        TextEdit edit;
        View dualStatus;
        View share;
        View update;
        String label;
        String selected;
        String deselected;

        result = (parent != null) & (tag != null) & (postal != null) & (email != null);

        if (result)
        {
            value = email.getAddress();

            setting = email.isPrimary();
            primary = !postal.isPrimary();

            // Same enable rule as busy: a numeric number and unconditional forwarding off.
            enable = StringUtil.isNumeric(value) & primary;

            selected = getLocalizedString("android.r2.on", R.string.android_r2_on);
            deselected = getLocalizedString("android.r2.off", R.string.android_r2_off);
            label = getLocalizedString("android.r2.callforward.cfnr", R.string.android_r2_callforward_cfnr);

            row = ViewFactory.createToggleRow(context, parent, label, selected, deselected, setting);

            text = row.findViewById(R.id.text);
            toggle = row.findViewById(R.id.toggle_button);

            text.setEnabled(true);
            saveEnabledState(text);

            this.summaryViews.add(text);

            toggle.setOnClickListener(new ToggleClickListener<>(email, tag, this.cfnrSwitch));
            toggle.setEnabled(enable);
            saveEnabledState(toggle);

            this.summaryViews.add(toggle);

            label = getLocalizedString("android.r2.callforward.to", R.string.android_r2_callforward_to);
            selected = getLocalizedString("android.r2.callforward.hint", R.string.android_r2_callforward_hint);

            row = ViewFactory.createEditRow(context, parent, label, value, selected);

            caption = (TextView) row.findViewById(R.id.text);
            edit = (TextEdit) row.findViewById(R.id.input);

            caption.setEnabled(true);
            saveEnabledState(caption);

            this.summaryViews.add(caption);

            edit.saveText();
            edit.setSelected(setting);
            // The field can be edited only while unconditional forwarding is off.
            edit.setEnabled(primary);
            saveEnabledState(edit);

            this.summaryViews.add(edit);

            label = getLocalizedString("android.r2.save", R.string.android_r2_save);
            selected = getLocalizedString("android.r2.cancel", R.string.android_r2_cancel);

            dualStatus = ViewFactory.createDualStatusRow(context, parent, 0, label, selected, true, true);
            dualStatus.setVisibility(View.GONE);

            edit.setOnFocusChangeListener(new FocusListener<>(null, null, this.editFocus, text, toggle, caption, dualStatus));

            share = dualStatus.findViewById(R.id.button1);
            update = dualStatus.findViewById(R.id.button2);

            share.setOnClickListener(new ClickListener<>(email, tag, this.cfnrSave, edit, toggle));
            update.setOnClickListener(new ClickListener<>(email, tag, this.cfnrCancel, edit, toggle));
        }
    }

    /**
     * Adds the unconditional rows. Unlike the conditional rows, no other setting can block them:
     * the switch depends only on whether the stored number is numeric, and the field is always
     * editable.
     */
    private void addUnconditionalRow(Context context, ViewGroup parent, String tag, PostalInfo postal)
    {
        boolean result;
        String value;
        boolean setting;
        boolean enable;
        View row;
        View text;
        View toggle;
        TextView caption;
        TextEdit edit;
        View dualStatus;
        View share;
        View update;
        String label;
        String selected;
        String deselected;

        result = (parent != null) & (tag != null) & (postal != null);

        if (result)
        {
            value = postal.getValue();

            setting = postal.isPrimary();

            // Only the stored number decides whether the switch is usable. For example, a blank or
            // non-numeric value disables it while the field stays editable.
            enable = StringUtil.isNumeric(value);

            selected = getLocalizedString("android.r2.on", R.string.android_r2_on);
            deselected = getLocalizedString("android.r2.off", R.string.android_r2_off);
            label = getLocalizedString("android.r2.callforward.cfu", R.string.android_r2_callforward_cfu);

            row = ViewFactory.createToggleRow(context, parent, label, selected, deselected, setting);

            text = row.findViewById(R.id.text);
            toggle = row.findViewById(R.id.toggle_button);

            text.setEnabled(true);
            saveEnabledState(text);

            this.summaryViews.add(text);

            toggle.setOnClickListener(new ToggleClickListener<>(postal, tag, this.cfuSwitch));
            toggle.setEnabled(enable);
            saveEnabledState(toggle);

            this.summaryViews.add(toggle);

            label = getLocalizedString("android.r2.callforward.to", R.string.android_r2_callforward_to);
            selected = getLocalizedString("android.r2.callforward.hint", R.string.android_r2_callforward_hint);

            row = ViewFactory.createEditRow(context, parent, label, value, selected);

            caption = (TextView) row.findViewById(R.id.text);
            edit = (TextEdit) row.findViewById(R.id.input);

            caption.setEnabled(true);
            saveEnabledState(caption);

            this.summaryViews.add(caption);

            edit.saveText();
            edit.setSelected(setting);
            // Always enabled, so a number can be entered even when unconditional forwarding is off
            // and the switch is disabled.
            edit.setEnabled(true);
            saveEnabledState(edit);

            this.summaryViews.add(edit);

            label = getLocalizedString("android.r2.save", R.string.android_r2_save);
            selected = getLocalizedString("android.r2.cancel", R.string.android_r2_cancel);

            dualStatus = ViewFactory.createDualStatusRow(context, parent, 0, label, selected, true, true);
            dualStatus.setVisibility(View.GONE);

            edit.setOnFocusChangeListener(new FocusListener<>(null, null, this.editFocus, text, toggle, caption, dualStatus));

            share = dualStatus.findViewById(R.id.button1);
            update = dualStatus.findViewById(R.id.button2);

            // Save compares against PostalInfo.getValue and sends under "cfu".
            share.setOnClickListener(new ClickListener<>(postal, tag, this.cfuSave, edit, toggle));
            update.setOnClickListener(new ClickListener<>(postal, tag, this.cfuCancel, edit, toggle));

            ViewFactory.createDefaultRow(context, parent);
        }
    }

    /**
     * Rebuilds the card panel from scratch: a title, a description and a spacer, then one section
     * per settings entry. An entry gets a section only if it has all four settings and its display
     * name finds a terminal.
     */
    @SuppressWarnings("all")
    private void populate(View view, List<ContentItem> terminals, List<ContactDetails> settings)
    {
        boolean result;
        View container;
        ViewGroup parent;
        Context context;
        String message;
        String label;
        int count;

        // A null view, as getView returns once the view is gone, or a card panel that is not a
        // ViewGroup, leaves nothing changed.
        result = (view != null);

        if (result)
        {
            container = view.findViewById(R.id.card_panel);

            result = (container instanceof ViewGroup);

            if (result)
            {
                parent = (ViewGroup) container;

                // The old contents are recycled first, so each call replaces the sections instead
                // of adding to them.
                ViewFactory.recycleViewGroup(parent);

                context = view.getContext();

                message = getLocalizedString("android.r2.callforward.title", R.string.android_r2_callforward_title);
                label = getLocalizedString("android.r2.callforward.description", R.string.android_r2_callforward_description);

                ViewFactory.createTextView(context, parent, message);
                ViewFactory.createLabelView(context, parent, label);

                ViewFactory.createDefaultRow(context, parent);

                // With either list empty, only the header views are shown.
                result = CollectionUtil.isNotEmpty(terminals) & CollectionUtil.isNotEmpty(settings);

                if (result)
                {
                    count = settings.size();

                    for (int i = 0; i < count; i++)
                    {
                        ContactDetails details = settings.get(i);

                        result = (details != null);

                        if (result)
                        {
                            result = hasAllSettings(details);

                            if (result)
                            {
                                String name = details.getDisplayName();
                                // ServiceUtil.findTerminal matches the settings entry to a
                                // terminal by the entry's display name. Entries without a match
                                // are skipped.
                                ContentItem terminal = ServiceUtil.findTerminal(name, terminals);

                                result = (terminal != null);

                                if (result)
                                {
                                    // The spacer depends on the list index, not on how many
                                    // sections were drawn, so every entry after the first is
                                    // preceded by one when drawn.
                                    if (i > 0)
                                    {
                                        ViewFactory.createDefaultRow(context, parent);
                                    }

                                    addSection(context, parent, terminal, details);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Locks or unlocks the listed views around one exception. With enable=false, every view except
     * the exception is disabled and the exception is forced enabled. With enable=true, every view,
     * the exception included, gets back the state recorded by saveEnabledState.
     */
    private void setRowsEnabled(boolean enable, List<View> views, View exception)
    {
        View row;
        boolean result;
        int count;

        // A null list counts as empty and nothing changes. Null entries in the list are skipped.
        count = (views != null) ? views.size() : 0;

        for (int i = 0; i < count; i++)
        {
            row = views.get(i);

            result = (row != null);

            if (result)
            {
                // The match is by identity, so the exception must be the same view object as the
                // one in the list.
                result = (row == exception);

                if (result)
                {
                    // While rows are locked, the focused field itself stays editable.
                    result = !enable;

                    if (result)
                    {
                        row.setEnabled(true);
                    }
                    else
                    {
                        // On unlock, the exception gets its recorded state back like every other
                        // view. It is not left enabled.
                        restoreEnabledState(row);
                    }

                    continue;
                }

                result = !enable;

                if (result)
                {
                    // Only the enabled flag changes here. The recorded state in the tag stays
                    // untouched, so the later restore brings back the original value.
                    row.setEnabled(false);

                    continue;
                }

                // A view without an EnabledTag keeps whatever state it has.
                restoreEnabledState(row);
            }
        }
    }

    /**
     * Returns true only when the entry is non-null and all four of its getters return non-null.
     * The section builders read all four without further null checks.
     */
    @SuppressWarnings("all")
    private boolean hasAllSettings(ContactDetails details)
    {
        boolean result;
        PostalInfo info;
        AccountInfo account;
        PhoneInfo phone;
        EmailInfo email;

        result = false;

        if (details != null)
        {
            info = details.getAddress();
            account = details.getAccount();
            phone = details.getPhone();
            email = details.getEmail();

            // The non-short-circuit & evaluates all four checks.
            result = (info != null) & (account != null) & (phone != null) & (email != null);
        }

        return result;
    }

    /**
     * Gives a single active flag for any of the four settings types. PostalInfo, PhoneInfo and
     * EmailInfo use isPrimary, AccountInfo uses isEnabled, and null or any other object gives
     * false.
     */
    @SuppressWarnings("all")
    private boolean isActiveSetting(Object object)
    {
        boolean result;

        result = false;

        if (object instanceof PostalInfo)
        {
            result = ((PostalInfo) object).isPrimary();
        }
        else if (object instanceof AccountInfo)
        {
            result = ((AccountInfo) object).isEnabled();
        }
        else if (object instanceof PhoneInfo)
        {
            result = ((PhoneInfo) object).isPrimary();
        }
        else if (object instanceof EmailInfo)
        {
            result = ((EmailInfo) object).isPrimary();
        }

        return result;
    }

    /**
     * Creates a new instance of {@code CallForwardFragment}.
     *
     * @return The new instance of {@code CallForwardFragment}.
     */
    public static CallForwardFragment newInstance()
    {
        return new CallForwardFragment();
    }

    /**
     * Hides the loading indicator unless the pending request is still valid.
     */
    private void hideLoadingIfDone()
    {
        // Once a matching response has cleared pendingRequestId, this is the check that lets the
        // indicator go away.
        if (!isValidCommand(this.pendingRequestId))
        {
            this.controller.hideLoad();
        }
    }

    /**
     * Records the view's current enabled state in its tag. An existing EnabledTag is reused, and
     * any other tag object is replaced by a new holder.
     */
    private void saveEnabledState(View view)
    {
        boolean enabled;
        Object tag;
        EnabledTag container;

        if (view != null)
        {
            enabled = view.isEnabled();
            tag = view.getTag();

            if (tag instanceof EnabledTag)
            {
                container = (EnabledTag) tag;
            }
            else
            {
                container = new EnabledTag();
            }

            container.enabled = enabled;

            view.setTag(container);
        }
    }

    /**
     * Puts back the state recorded by saveEnabledState. A view whose tag is not an EnabledTag is
     * left as it is.
     */
    private void restoreEnabledState(View view)
    {
        Object tag;
        EnabledTag container;

        if (view != null)
        {
            tag = view.getTag();

            if (tag instanceof EnabledTag)
            {
                container = (EnabledTag) tag;

                view.setEnabled(container.enabled);
            }
        }
    }

    /**
     * Returns text with the first occurrence of item replaced by replace, in bold. For example,
     * with text "Forward to _destination_" and replace "12345", start is 11, characters 11 to 24
     * become "12345", and the bold span covers 11 to 16.
     */
    private CharSequence highlightDestination(String text, String item, String replace)
    {
        SpannableStringBuilder builder;
        int start;
        int length;
        int finish;

        builder = new SpannableStringBuilder();

        // Null text gives an empty builder.
        if (text != null)
        {
            builder.append(text);

            // A null item or replacement sets its marker to -1, which skips the replacement below.
            start = (item != null) ? text.indexOf(item) : -1;
            length = (item != null) ? item.length() : -1;
            finish = (replace != null) ? replace.length() : -1;

            // If the placeholder is missing or either string is null, the text is returned
            // unchanged and without bold.
            if ((start > -1) && (length > -1) && (finish > -1))
            {
                builder.replace(start, start + length, replace);
                // The span length comes from the inserted text, not from the placeholder it
                // replaced, so it ends exactly at the end of the number.
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + finish, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return builder;
    }

    /**
     * Inflates the layout and immediately draws the sections from cached data. Fresh data replaces
     * them when onGetFeatures receives the response to the request sent in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view;
        ViewGroup parent;
        CacheManager manager;
        List<ContentItem> terminals;
        List<ContactDetails> settings;

        view = inflater.inflate(R.layout.fragment_call_forward, container, false);
        // Touches that reach the root stop there through consumeTouch.
        view.setOnTouchListener(this.consumeTouch);

        parent = (ViewGroup) view.findViewById(R.id.card_panel);

        // Clearing the panel first means that a view built again, after onDestroyView, starts
        // empty before populate adds rows.
        ViewFactory.recycleViewGroup(parent);

        // The panel is sized to the screen height here and again in onConfigurationChanged.
        fitToScreenHeight(parent);

        // Intercepting is only possible when the panel is a TouchContainer. Otherwise
        // onVisibilityChanged does nothing.
        if (parent instanceof TouchContainer)
        {
            this.touchContainer = (TouchContainer) parent;
        }

        manager = CacheManager.getInstance();
        terminals = manager.getExtensions();
        settings = manager.getCallsForward();

        // populate finds the card panel itself, so it receives the root view rather than the
        // panel.
        populate(view, terminals, settings);

        view.findViewById(R.id.action_bar).findViewById(R.id.action_bar_button_menu).setOnClickListener(this.menuClick);

        return view;
    }

    /**
     * Shows the loading indicator before each call-forward request and returns the id from the
     * superclass. Callers store that id in pendingRequestId, and hideLoadingIfDone later decides
     * when to hide the indicator.
     */
    @Override
    public String setCallForwardFeature(boolean reset, boolean terminate, String dial, String logTag, String value)
    {
        this.controller.showLoad();

        return super.setCallForwardFeature(reset, terminate, dial, logTag, value);
    }

    /**
     * Shows the loading indicator before the features request, as setCallForwardFeature does.
     * onResume stores the returned id as pending.
     */
    @Override
    public String activateFeatures(String[] keys)
    {
        this.controller.showLoad();

        return super.activateFeatures(keys);
    }

    /**
     * Marks that data must be fetched. The request itself waits for onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.needsRequest = true;
    }

    /**
     * Applies a features response only if its command id is the pending one. Any other response
     * reaches only the superclass, then the indicator check.
     */
    @Override
    public void onGetFeatures(String command, int result, ProjectDataHolder holder)
    {
        boolean empty;
        ProjectData data;
        List<ContentItem> terminals;
        List<ContactDetails> settings;
        CacheManager manager;

        super.onGetFeatures(command, result, holder);

        if (StringUtil.isEqualNonNull(this.pendingRequestId, command))
        {
            // The pending id is cleared before anything else, so hideLoadingIfDone below can hide
            // the indicator whatever branch follows.
            this.pendingRequestId = null;

            empty = handleSpecialError(holder);

            // When handleSpecialError returns true, the response data is not read and both lists
            // come from the cache.
            if (empty)
            {
                manager = CacheManager.getInstance();
                terminals = manager.getExtensions();
                settings = manager.getCallsForward();
            }
            else
            {
                data = holder.getValue();
                manager = CacheManager.getInstance();
                terminals = data.getContents();

                // Empty returned extensions fall back to the cache. Non-empty ones are stored only
                // if the cache has none yet, so the extension cache is set at most once.
                if (CollectionUtil.isEmpty(terminals))
                {
                    terminals = manager.getExtensions();
                }
                else if (CollectionUtil.isEmpty(manager.getExtensions()))
                {
                    manager.setExtensions(terminals);
                }

                settings = data.getGroups();

                // Non-empty returned forwarding settings overwrite the cache, and empty ones fall
                // back to it.
                if (CollectionUtil.isEmpty(settings))
                {
                    settings = manager.getCallsForward();
                }
                else
                {
                    manager.setCallsForward(settings);
                }
            }

            // getView can be null once the view is gone, and populate then does nothing.
            populate(getView(), terminals, settings);
        }

        hideLoadingIfDone();
    }

    /**
     * The panel intercepts touches only while the fragment is visible.
     */
    @Override
    public void onVisibilityChanged(boolean visible)
    {
        if (this.touchContainer != null)
        {
            this.touchContainer.setIntercept(visible);
        }
    }

    /**
     * Applies a call-forward response only if its command id is the pending one. The returned list
     * is merged into the cached settings, which are stored and redrawn.
     */
    @Override
    public void onSetCallForward(String command, int result, ItemListWrapper wrapper)
    {
        boolean empty;
        ItemList list;
        CacheManager manager;
        List<ContentItem> terminals;
        List<ContactDetails> settings;

        super.onSetCallForward(command, result, wrapper);

        if (StringUtil.isEqualNonNull(this.pendingRequestId, command))
        {
            this.pendingRequestId = null;

            empty = handleSpecialError(wrapper);

            // As in onGetFeatures, a true result from handleSpecialError skips the response data
            // and redraws from the cache.
            if (empty)
            {
                manager = CacheManager.getInstance();
                terminals = manager.getExtensions();
                settings = manager.getCallsForward();
            }
            else
            {
                list = wrapper.getValue();
                manager = CacheManager.getInstance();
                terminals = manager.getExtensions();
                settings = manager.getCallsForward();

                // The cached settings and the returned list go to ServiceUtil.setCallForward. The
                // settings list is then stored back in the cache and used for the redraw.
                ServiceUtil.setCallForward(settings, list);

                manager.setCallsForward(settings);
            }

            populate(getView(), terminals, settings);
        }

        hideLoadingIfDone();
    }

    /**
     * Drops every reference to the old view, the touch container and the collected rows, so a
     * rebuilt view starts with an empty summaryViews.
     */
    @SuppressWarnings("all")
    @Override
    public void onDestroyView()
    {
        this.touchContainer = null;

        this.summaryViews.clear();

        ViewFactory.recycleView(getView());

        super.onDestroyView();
    }


    /**
     * Keeps pendingRequestId pointing at the same request when the command layer gives it a new
     * id, so its response is still recognized.
     */
    @Override
    public void onCommandUpdatedID(String oldId, String newId)
    {
        super.onCommandUpdatedID(oldId, newId);

        // The renames of other commands do not touch the pending id.
        if (StringUtil.isEqualNonNull(oldId, this.pendingRequestId))
        {
            // the pending request now goes by the new id
            this.pendingRequestId = newId;
        }

        // The indicator state is rechecked under the current id.
        hideLoadingIfDone();
    }

    /**
     * Refits the card panel to the new screen height. Without a view there is nothing to resize.
     */
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        boolean result;
        View view;
        ViewGroup parent;

        super.onConfigurationChanged(config);

        view = getView();

        result = (view != null);

        if (result)
        {
            parent = (ViewGroup) view.findViewById(R.id.card_panel);

            fitToScreenHeight(parent);
        }
    }

    /**
     * Sends one request for both the extension and the call-forward data the first time the
     * fragment resumes after onCreate. Later resumes send nothing.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (this.needsRequest)
        {
            this.needsRequest = false;

            // Both keys go in one request, so a single onGetFeatures response refreshes both
            // lists.
            this.pendingRequestId = activateFeatures(new String[]{"extensionInfo", "callForward"});
        }

        // The indicator shown by activateFeatures stays up only while isValidCommand accepts the
        // pending id. Otherwise it is hidden right away.
        hideLoadingIfDone();
    }

    /**
     * Only delegates. pendingRequestId and the built rows are kept across a pause.
     */
    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Only delegates. The view references are already released in onDestroyView.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
