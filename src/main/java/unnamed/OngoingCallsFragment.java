/*
 * Shows each ongoing call as its own card and lets the user start a new call, blind-transfer a
 * call, add conference participants, or join two calls in a consultative transfer. Call data come
 * from CallEventAggregator each time the web channel delivers a message. onChannelMessage either
 * builds the cards from scratch with loadActiveCalls or reconciles them with syncActiveCalls.
 * refreshCallStates then stores each call's button states on its ContactSelectionController, and
 * updateCallButtons and bindCallView apply those states to the views. The activeCalls list, the
 * callAdapters map and the card views, both keyed or tagged by call id, must be changed together.
 * Each user action runs checkContactsPermission, then showSearchPanel, whose selection listener
 * sends the request and calls refreshCallStates with the matching finish action.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.onm.activity.home.HomeActivity;
import com.ixvoza.onm.application.OneNetMobile;
import com.ixvoza.onm.widget.TouchRLContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OngoingCallsFragment extends CommandFragment implements ConferenceAdapter.ParticipantActionListener, ChannelListener {

	/**
	 * Whether the web channel is connected. It is seeded from the fragment arguments in onCreate
	 * and updated by the channel callbacks. It decides whether onCreateView shows the no-network
	 * overlay and whether onResume refreshes the calls.
	 */
	private boolean hasChannel;

	/**
	 * Root of the call area. It is set only when the inflated layout holds a TouchRLContainer, and
	 * most view lookups go through it, so the methods that use it rely on onCreateView having
	 * found one.
	 */
	private TouchRLContainer container;
	private EditText searchInput;
	private SearchResultAdapter searchAdapter;
	private TextWatcher searchWatcher;

	/**
	 * Backing list handed to searchAdapter in onCreate. It is cleared and filled in place,
	 * followed by notifyDataSetChanged, so the adapter keeps seeing the same list.
	 */
	private List<ContactEntry2> searchResults;
	/**
	 * One controller per displayed card, in the order CallEventAggregator reported them. Entries 0
	 * and 1 are the pair used for the consultative transfer button and labels.
	 */
	private List<ContactSelectionController> activeCalls;
	/**
	 * Conference participant adapters keyed by call id. bindCallView creates one the first time it
	 * sees a conference and afterwards only updates it, so each list keeps a single adapter.
	 */
	private Map<String, ConferenceAdapter> callAdapters;

	private LinearLayout callsContainer;

	private Button callButton;

	/**
	 * Most recent contact loader handed back by ContactLookup. Each keystroke cancels it before
	 * starting a new search, so results for an older query stop loading.
	 */
	private CursorLoader searchSession;

	/**
	 * Set to true by setDefaultButtonStates when any call lists the Transfer operation, and reset
	 * to false by updateTransferButton when fewer than two calls exist. It gates the consultative
	 * transfer button.
	 */
	private boolean transferAllowed = false;

	/**
	 * The three START values open the search panel for an action. CANCELLED and the three FINISH
	 * values close it. refreshCallStates and updateCallButtons branch on these values.
	 */
	enum CallAction {
		NEW_CALL_START,
		ADD_PARTICIPANT_START,
		TRANSFER_START,
		CANCELLED,
		TRANSFER_FINISH,
		ADD_PARTICIPANT_FINISH,
		NEW_CALL_FINISH
	}


	/**
	 * Consumes every touch on the fragment's root view, so touches do not reach views behind it.
	 */
	private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Every search panel is gated on READ_CONTACTS because the panel searches the device contacts.
	 * On grant the panel opens with the same action and call. On denial a dialog offers the app
	 * settings page or ends via controller.finishIt().
	 */
	private void checkContactsPermission(final CallAction action, final ContactSelectionController call) {
		PermissionManager.newRequest().withPermissions(new Permission[]{Permission.READ_CONTACTS}).withCallback(new PermissionCallback() {
			@Override
			public void onResult(boolean granted) {
				if (granted) {
					showSearchPanel(action, call);
				} else {
					showDialog(getString(R.string.permission_required), getString(R.string.grant_fm), getString(R.string.ok),
							getString(R.string.cancel), new ConfirmDialog.ButtonListener() {
								@Override
								public void onPositive() {
									SettingsLauncher.openAppSettings(getContext(), getContext().getPackageName());
								}

								@Override
								public void onNegative() {
									controller.finishIt();
								}
							});
				}
			}
		}).request(this);
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			controller.toggleMainMenu(OngoingCallsFragment.this);
		}
	};

	/**
	 * Applies the pending action to one call's card. Finishing or cancelling shows the card and
	 * its participant list again, rebinds it and hides the search panel. With fewer than two calls
	 * it re-enables the new-call button and returns early. Start actions hide the participant
	 * list; cards other than callId are hidden entirely, and the target card is rebound keeping
	 * its new states. Example: calls A and B with TRANSFER_START on A hides B's card and leaves
	 * A's card visible without its list.
	 */
	private void updateCallButtons(final CallAction action, final ContactSelectionController call, final String callId) {
		switch (action) {
			case TRANSFER_FINISH:
			case ADD_PARTICIPANT_FINISH:
			case CANCELLED:
			case NEW_CALL_FINISH:
				if (call != null) {
					callsContainer
							.findViewWithTag(call.getDataSource().getCallId()).findViewById(R.id
							.ongoing_calls_participants_list).setVisibility(View.VISIBLE);
					// Passing false makes bindCallView rerun setDefaultButtonStates from the
					// call's operations before it applies the button states.
					bindCallView(callsContainer.findViewWithTag(call.getDataSource().getCallId()), call, false);
					// Only cards other than callId were hidden by the start action, so only those
					// are shown again. A null callId, as in CANCELLED from resetState, shows every
					// card.
					if (!call.getDataSource().getCallId().equals(callId)) {
						callsContainer.findViewWithTag(call.getDataSource().getCallId()).setVisibility(View.VISIBLE);
					}
				}
				container.findViewById(R.id.overlay_search_panel).setVisibility(View.GONE);
				// With two or more calls the code falls through to the setEnabled(false) below, so
				// the new-call button stays off.
				if (activeCalls.size() < 2) {
					callButton.setEnabled(true);
					return;
				}
				break;
			case NEW_CALL_START:
			case ADD_PARTICIPANT_START:
			case TRANSFER_START:
				if (call != null) {
					callsContainer
							.findViewWithTag(call.getDataSource().getCallId()).findViewById(R.id
							.ongoing_calls_participants_list).setVisibility(View.GONE);
					if (!call.getDataSource().getCallId().equals(callId)) {
						callsContainer.findViewWithTag(call.getDataSource().getCallId()).setVisibility(View.GONE);
					} else {
						// Passing true keeps the SELECTED and INACTIVE states that
						// refreshCallStates has just stored, instead of recomputing the defaults.
						bindCallView(callsContainer.findViewWithTag(callId), call, true);
					}
				}

				break;
			default:
				break;
		}
		// Reached by the start actions, and by the finish actions when two or more calls exist.
		callButton.setEnabled(false);
	}

	/**
	 * Fills one card from its controller. Labels are localized through getLocalizedString with a
	 * resource fallback. The title and description depend on whether the call is a conference. The
	 * status icon animation and text color are chosen by the state's ordinal, and the alpha by the
	 * enabled flag. Finally the three button containers follow the controller's name, avatar and
	 * badge visibilities.
	 */
	private void bindCallView(View callView, final ContactSelectionController call, boolean keepCurrentStates) {
		CallRecord callRecord = call.getDataSource();

		Button participantsButton = callView.findViewById(R.id.ongoing_calls_conference_start_button);
		participantsButton.setText(getLocalizedString("android.r2.1.ongoingcalls.conference.start.button.title",
				R.string.ongoingcalls_conference_start_button));

		Button removeParticipantButton = callView.findViewById(R.id.ongoing_calls_transfer_call_button);
		removeParticipantButton.setText(getLocalizedString("android.r2.1.ongoingcalls.transfer.call.button.title",
				R.string.ongoingcalls_transfer_call_button));

		Button addItemButton = callView.findViewById(R.id.ongoing_calls_conference_add_button);
		addItemButton.setText(getLocalizedString("android.r2.1.ongoingcalls.conference.add.button.title",
				R.string.ongoingcalls_conference_add_button));

		View participantStateButton = callView.findViewById(R.id.ongoing_calls_conference_start_layout);
		View removeParticipantStateButton = callView.findViewById(R.id.ongoing_calls_transfer_call_layout);
		View addItemStateButton = callView.findViewById(R.id.ongoing_calls_conference_add_layout);

		TextView titleLabel = (TextView) callView.findViewById(R.id.ongoing_calls_server_info_title);
		TextView descriptionLabel = (TextView) callView.findViewById(R.id
				.ongoing_calls_server_info_participants_info);

		TextView operationErrorLabel = (TextView) callView.findViewById(R.id
				.ongoing_calls_server_info_participant_error);

		operationErrorLabel.setVisibility(View.GONE);

		ImageView statusIcon = (ImageView) callView.findViewById(R.id.ongoing_calls_server_info_icon);
		RecyclerView callItemsList = (RecyclerView) callView.findViewById(R.id.ongoing_calls_participants_list);
		callItemsList.setNestedScrollingEnabled(false);

		// A conference card shows its participant list and a count. Example: three items give the
		// multiple-participants format filled with "3", while exactly one item uses the
		// single-participant text.
		if (callRecord.getType() != null && "ConferenceCall".equalsIgnoreCase(callRecord.getType())) {
			callItemsList.setVisibility(View.VISIBLE);
			titleLabel.setText(getLocalizedString("android.r2.1.ongoingcalls.conference.title",
					R.string.ongoingcalls_conference_title));

			if (call.getItems().size() == 1) {
				descriptionLabel.setText(getLocalizedString("android.r2.1.ongoingcalls.conference.single.participant",
						R.string.ongoingcalls_conference_single_participant));
			} else {
				descriptionLabel.setText(String.format(getLocalizedString("android.r2.1.ongoingcalls.conference.multiple.participants",
						R.string.ongoingcalls_conference_multiple_participants), String.valueOf(call.getItems().size())));
			}

			// An existing adapter is only refreshed. The adapter and layout manager are attached
			// once, when the adapter is created.
			if (callAdapters.containsKey(callRecord.getCallId())) {
				callAdapters.get(callRecord.getCallId()).updateConference(call);
			} else {
				ConferenceAdapter conferenceAdapter = new ConferenceAdapter(this, call);
				callAdapters.put(callRecord.getCallId(), conferenceAdapter);
				callItemsList.setAdapter(conferenceAdapter);
				callItemsList.setLayoutManager(new LinearLayoutManager(getActivity()));
			}

		} else {
			callItemsList.setVisibility(View.GONE);
			String partyName = "";
			// A single-party card is titled with the first remote party's address, replaced by the
			// contact name when ContactLookup finds one. The title stays empty when there are no
			// remote parties.
			if (callRecord.getRemoteParties() != null && !callRecord.getRemoteParties().isEmpty()) {
				ContactEntry2 contact = ContactLookup.findContact(getActivity(), callRecord.getRemoteParties().get(0).getAddress());
				if (contact == null) {
					partyName = callRecord.getRemoteParties().get(0).getAddress();
				} else {
					partyName = contact.getName();
				}
			}
			titleLabel.setText(partyName);
			// The description comes from the string resource the call state carries.
			descriptionLabel.setText(getContext().getString(callRecord.getState().getResourceId()));
		}

		if (!keepCurrentStates) {
			setDefaultButtonStates(call);
		}

		// The animation drawable is set again on every bind, so the cast below relies on that
		// resource being an AnimationDrawable.
		statusIcon.setBackgroundResource(R.drawable.anim_incomming_call_failed);
		final AnimationDrawable statusAnimationDrawable = (AnimationDrawable) statusIcon.getBackground();

		// cases are ordinals of the call state
		switch (callRecord.getState().ordinal()) {
			// The case values are positions in the CallState declaration order, so reordering that
			// enum changes which states reach these branches. Ordinals 1 and 2 show the animated
			// icon with cyan text.
			case 1:
			case 2:
				descriptionLabel.setTextColor(ContextCompat.getColor(callView.getContext(), R.color.cyan_900));
				statusIcon.setVisibility(View.VISIBLE);
				statusAnimationDrawable.start();
				break;
			// Ordinal 12 also hides the consultative transfer controls through
			// updateTransferButton(false).
			case 12:
				updateTransferButton(false);
				descriptionLabel.setTextColor(ContextCompat.getColor(callView.getContext(), R.color.cyan_900));
				statusIcon.setVisibility(View.VISIBLE);
				statusAnimationDrawable.start();
				break;
			// Only single-party calls are colored red here. An operation error that is not an add
			// or remove of a participant replaces the description with the text for
			// "android.r2.1." plus its key. OperationError.lookupResourceId supplies the fallback
			// resource. Blind-transfer errors append " | " and show the failure suffix on the
			// separate error label.
			case 14:
				if ("GenericCall".equalsIgnoreCase(call.getDataSource().getType())) {
					descriptionLabel.setTextColor(ContextCompat.getColor(callView.getContext(), R.color.color_red1));
					if (callRecord.getOperationError() != null
							&& !callRecord.getOperationError().getOperationType().equalsIgnoreCase("addParticipant")
							&& !callRecord.getOperationError().getOperationType().equalsIgnoreCase("removeParticipant")) {
						String labelKey = callRecord.getOperationError().getStringKey();
						String text = "android.r2.1."
								+ callRecord.getOperationError().getStringKey();

						text = getLocalizedString(text, OperationError.lookupResourceId(labelKey));
						if (callRecord.getOperationError().getOperationType().equalsIgnoreCase("blind")) {

							text = text + " | ";
							String transferFailed = getLocalizedString("android.r2.1.blind.transfer.failed.suffix",
									R.string.blind_transfer_failed_suffix);
							operationErrorLabel.setVisibility(View.VISIBLE);
							operationErrorLabel.setText(transferFailed);
						} else {
							operationErrorLabel.setVisibility(View.GONE);
						}
						descriptionLabel.setText(text);
					}
				}
				statusIcon.setVisibility(View.GONE);
				statusAnimationDrawable.stop();
				break;
			// Resets the text color to black, because a reused card may still carry the cyan or
			// red color of an earlier bind.
			default:
				statusIcon.setVisibility(View.GONE);
				statusAnimationDrawable.stop();
				descriptionLabel.setTextColor(ContextCompat.getColor(callView.getContext(), android.R.color.black));

		}

		// A disabled call's title and description are drawn at half opacity (0.5), an enabled one
		// at full opacity (1).
		float targetAlpha = call.isEnabled() ? 1f : 0.5f;
		titleLabel.setAlpha(targetAlpha);
		descriptionLabel.setAlpha(targetAlpha);
		// Name visibility drives the conference-start button, avatar visibility drives the
		// transfer button, and badge visibility drives the conference-add button.
		applyButtonState(callView, participantStateButton, participantsButton, call.getNameVisibility());
		applyButtonState(callView, removeParticipantStateButton, removeParticipantButton, call.getAvatarVisibility());
		applyButtonState(callView, addItemStateButton, addItemButton, call.getBadgeVisibility());
	}

	/**
	 * The container is made visible and the bottom row's weight sum reset to 1.0 first, so a
	 * rebind does not inherit an earlier GONE. GONE hides the container, and for the add button it
	 * also halves the row's weight sum to 0.5. INACTIVE disables the button, SELECTED disables it
	 * but marks it selected, and any other state enables it.
	 */
	private void applyButtonState(final View parent, View container, Button button, ContactSelectionController.Visibility state) {
		container.setVisibility(View.VISIBLE);
		((LinearLayout) parent.findViewById(R.id.ongoing_calls_bottom_layout)).setWeightSum(1.0f);
		switch (state) {
			case GONE:
				container.setVisibility(View.GONE);
				if (button.getId() == R.id.ongoing_calls_conference_add_button) {
					((LinearLayout) parent.findViewById(R.id.ongoing_calls_bottom_layout)).setWeightSum(0.5f);
				}
				break;
			case INACTIVE:
				button.setEnabled(false);
				button.setSelected(false);
				break;
			case SELECTED:
				button.setEnabled(false);
				button.setSelected(true);
				break;
			default:
				button.setEnabled(true);
				button.setSelected(false);
				break;
		}
	}

	/**
	 * Builds a controller from the call record, merges in items made from its remote parties and
	 * applies the default button states. It then inflates a card tagged with the call id, which
	 * every later findViewWithTag lookup uses. Both conference buttons open add-participant and
	 * the transfer button opens a blind transfer. The controller and the card are appended in the
	 * same order, keeping activeCalls and callsContainer aligned.
	 */
	private void addCallView(TrackedCall call) {

		CallRecord callRecord = call.getCallDetails();

		final ContactSelectionController callController = new ContactSelectionController(callRecord);
		callController.mergeItems(ContactSelectionController.createItems(getActivity(), callRecord.getRemoteParties()));
		setDefaultButtonStates(callController);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View callView = inflater.inflate(R.layout.single_call_state, callsContainer, false);
		callView.setTag(callRecord.getCallId());
		bindCallView(callView, callController, false);

		callView.findViewById(R.id.ongoing_calls_transfer_call_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTransfer(callController);
			}
		});

		callView.findViewById(R.id.ongoing_calls_conference_start_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAddParticipant(callController);
			}
		});

		callView.findViewById(R.id.ongoing_calls_conference_add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAddParticipant(callController);
			}
		});

		activeCalls.add(callController);
		callsContainer.addView(callView);
	}

	/**
	 * Recomputes each call's three button states and its enabled flag from its type, its state and
	 * the pending action. It stores them on the controller and then lets updateCallButtons redraw
	 * that call's card. With no calls it only updates the panel and the new-call button.
	 */
	private void refreshCallStates(final String currentCallId, final CallAction callAction) {
		int callsCount = activeCalls != null ? activeCalls.size() : 0;
		if (callsCount == 0) {
			updateCallButtons(callAction, null, null);
			return;
		}
		// two calls that are both transferring form a consultative transfer
		boolean transferCall = false, consultativeTransfer = false;
		// A consultative transfer is recognized when the first call is Transferring and the second
		// call is in the same state. It then makes both action buttons INACTIVE on every
		// single-party card.
		if (callsCount>=2) {
			boolean transferCallState = activeCalls.get(0).getDataSource().getState() == CallRecord.CallState.Transferring;

			if (transferCallState) {
				consultativeTransfer
						= (activeCalls.get(0).getDataSource().getState() == activeCalls.get(1)
						.getDataSource().getState());

				if (consultativeTransfer) transferCall = true;
			}
		}

		for (int i = 0 ; i < callsCount; i++) {
			final ContactSelectionController call = activeCalls.get(i);

			ContactSelectionController.Visibility participantState = call.getAvatarVisibility();
			ContactSelectionController.Visibility transferState = call.getNameVisibility();
			ContactSelectionController.Visibility addItemState = call.getBadgeVisibility();

			boolean callEnabled = call.isEnabled();

			// A call with a null type keeps whatever states its controller already holds.
			if (call.getDataSource().getType() != null) {
				// A single-party call never shows the add button and starts disabled. Each branch
				// below decides whether to enable it.
				if ("GenericCall".equalsIgnoreCase(call.getDataSource().getType())) {
					callEnabled = false;
					addItemState = ContactSelectionController.Visibility.GONE;
					if (!transferCall) {
						if (call.getDataSource().getState() != null) {
							switch (call.getDataSource().getState()) {
								case Hold:
								case Held:
									participantState = ContactSelectionController.Visibility.INACTIVE;
									transferState = ContactSelectionController.Visibility.INACTIVE;
									break;
								case Transferring:
									participantState = ContactSelectionController.Visibility.SELECTED;
									transferState = ContactSelectionController.Visibility.INACTIVE;
									callEnabled = true;
									break;
								case Transferred:
									// A Transferred call's card is removed after 3000 ms. The
									// TimerTask runs on the timer's own thread, so the view and
									// list changes are posted to the UI thread. The call is also
									// dropped from CallEventAggregator, and the call count, the
									// label and the top buttons are refreshed.
									final Timer callTransferTimer = new Timer();
									callEnabled = true;
									TimerTask timerTask = new TimerTask() {
										@Override
										public void run() {
											Log.d(logTag, "Timer removed call id: " + call.getDataSource().getCallId());
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													View callView = callsContainer.findViewWithTag(call.getDataSource().getCallId());
													if (callView != null) {
														callsContainer.removeView(callView);
													}
													CallEventAggregator.getInstance().removeCall(call.getDataSource().getCallId());

													for (int i = 0; i < activeCalls.size(); i++) {
														if (activeCalls.get(i).getDataSource().getCallId().equals(call.getDataSource().getCallId())) {
															activeCalls.remove(i);
														}
													}
													((HomeActivity) getActivity()).setActiveCallsNumber(activeCalls.size());
													updateActiveCallsLabel();
													updateTransferButton(true);
													updateAddButton(true);
												}
											});
											// cancel and purge end the timer thread once its
											// single task has run.
											callTransferTimer.cancel();
											callTransferTimer.purge();
										}
									};
									callTransferTimer.schedule(timerTask, 3 * 1000);
									break;
								// A failure not caused by an add or remove of a participant also
								// removes the card after 3 s. The removal happens only if the call
								// is still in FailedEvent when the timer fires, so a call that has
								// left that state keeps its card. Other failures keep the
								// controller's enabled flag.
								case FailedEvent:
									if (call.getDataSource().getOperationError() != null
											&& !call.getDataSource().getOperationError().getOperationType().equalsIgnoreCase("addParticipant")
											 && !call.getDataSource().getOperationError().getOperationType().equalsIgnoreCase("removeParticipant")) {
										final Timer failedTimer = new Timer();
										callEnabled = true;
										TimerTask failedTimerTask = new TimerTask() {
											@Override
											public void run() {
												Log.d(logTag, "Timer removed call id: " + call.getDataSource().getCallId());
												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														for (int i = 0; i < activeCalls.size(); i++) {
															if (activeCalls.get(i).getDataSource().getCallId().equals(call.getDataSource().getCallId())
															&& activeCalls.get(i).getDataSource().getState()
																	== CallRecord.CallState.FailedEvent) {

																View callView = callsContainer.findViewWithTag(call.getDataSource().getCallId());
																if (callView != null) {
																	callsContainer.removeView(callView);
																}
																CallEventAggregator.getInstance().removeCall(call.getDataSource().getCallId());

																if (activeCalls.get(i).getDataSource().getCallId().equals(call.getDataSource().getCallId())) {
																	activeCalls.remove(i);
																}
																((HomeActivity) getActivity()).setActiveCallsNumber(activeCalls.size());
																updateActiveCallsLabel();
																updateTransferButton(true);
																updateAddButton(true);
															}
														}
													}
												});
												failedTimer.cancel();
												failedTimer.purge();
											}
										};
										failedTimer.schedule(failedTimerTask, 3 * 1000);
									} else {
										callEnabled = call.isEnabled();
									}
									break;
								// Any other state makes both single-party buttons usable and
								// enables the call.
								default:
									participantState = ContactSelectionController.Visibility.NORMAL;
									transferState = ContactSelectionController.Visibility.NORMAL;
									callEnabled = true;
									break;
							}
						} else {
							participantState = ContactSelectionController.Visibility.NORMAL;
							transferState = ContactSelectionController.Visibility.NORMAL;
							callEnabled = true;
						}
					} else {
						participantState = ContactSelectionController.Visibility.INACTIVE;
						transferState = ContactSelectionController.Visibility.INACTIVE;
						callEnabled = true;
					}
					// The pending action overrides the state-based values. TRANSFER_START selects
					// participantState, which is stored as avatar visibility and drives the
					// transfer button. ADD_PARTICIPANT_START selects transferState, which is
					// stored as name visibility and drives the conference-start button.
					if (callAction == CallAction.TRANSFER_START) {
						participantState = ContactSelectionController.Visibility.SELECTED;
						transferState = ContactSelectionController.Visibility.INACTIVE;
					} else if (callAction == CallAction.ADD_PARTICIPANT_START) {
						participantState = ContactSelectionController.Visibility.INACTIVE;
						transferState = ContactSelectionController.Visibility.SELECTED;
					} else if (callAction != CallAction.TRANSFER_FINISH &&
							callAction != CallAction.ADD_PARTICIPANT_FINISH &&
							callAction != CallAction.CANCELLED && callAction != CallAction.NEW_CALL_FINISH
							&& call.getDataSource().getCallId().equals(currentCallId)) {
						participantState = ContactSelectionController.Visibility.INACTIVE;
						transferState = ContactSelectionController.Visibility.INACTIVE;
					}
				} else {
					// A conference card hides the transfer and conference-start buttons. If the
					// call's last operation error was addParticipant and the response names a
					// participant, that participant is marked Disconnected.
					participantState = ContactSelectionController.Visibility.GONE;
					transferState = ContactSelectionController.Visibility.GONE;

					if (call.getDataSource().getOperationError() != null
							&& call.getDataSource().getOperationError().getOperationType().equalsIgnoreCase("addParticipant")) {

						if (call.getDataSource().getResponseMetadata() != null
								&& call.getDataSource().getResponseMetadata().getParticipantId() != null)
							call.updateStatus(call.getDataSource().getResponseMetadata().getParticipantId(),
									ContactItem.ContactStatus.Disconnected);
					}

					// The add button stays INACTIVE when the defaults left it so, meaning the call
					// does not list AddParticipant. Otherwise it is SELECTED while adding and
					// NORMAL at other times.
					if (addItemState != ContactSelectionController.Visibility.INACTIVE) {
						addItemState = (callAction == CallAction.ADD_PARTICIPANT_START)
								? ContactSelectionController.Visibility.SELECTED :
								ContactSelectionController.Visibility.NORMAL;
					}
					callEnabled = true;
				}
			}

			// The results are stored on the controller because bindCallView, reached through
			// updateCallButtons, reads them from there.
			call.setAvatarVisibility(participantState);
			call.setNameVisibility(transferState);
			call.setBadgeVisibility(addItemState);
			call.setEnabled(callEnabled);

			updateCallButtons(callAction, call, currentCallId);

		}
	}

	/**
	 * Builds the cards when none exist yet. A null list from the aggregator counts as zero calls,
	 * which still updates the label and the top buttons.
	 */
	private void loadActiveCalls() {
		List<TrackedCall> calls = CallEventAggregator.getInstance().getCalls();
		int callsCount = calls != null ? calls.size() : 0;
		for (int i = 0; i < callsCount; i++) {
			addCallView(calls.get(i));
		}
		updateActiveCallsLabel();
		updateAddButton(true);
		updateTransferButton(true);
		((HomeActivity) getActivity()).setActiveCallsNumber(activeCalls.size());
	}

	/**
	 * Reconciles the cards with the aggregator in two passes. The first pass drops controllers
	 * whose call id is no longer reported and replaces the data source when the record no longer
	 * equals the stored one, then merges items again and refreshes its adapter. The second pass
	 * adds cards for ids not yet shown. Example: shown A and B, reported B and C, gives A removed,
	 * B updated if changed, and C appended.
	 */
	private void syncActiveCalls() {
		List<TrackedCall> calls = CallEventAggregator.getInstance().getCalls();
		int callsCount  = calls != null ? calls.size() : 0;

		for (int i = 0; i < activeCalls.size(); i++) {
			final ContactSelectionController call = activeCalls.get(i);
			boolean callFound = false;
			for (int j = 0; j < callsCount; j++) {
				TrackedCall callDetails = calls.get(j);
				if (call.getDataSource().getCallId().equals(callDetails.getCallDetails().getCallId())) {
					callFound = true;
				}
				if ((callDetails.getCallDetails() != null && callDetails.getCallDetails().getCallId().equals(call.getDataSource().getCallId()))
				&& (!callDetails.getCallDetails().equals(call.getDataSource()))) {

					call.setDataSource(callDetails.getCallDetails());
					call.mergeItems(ContactSelectionController.createItems(getActivity(), callDetails.getCallDetails().getRemoteParties()));

					if (callAdapters.containsKey(call.getDataSource().getCallId())) {
						callAdapters.get(call.getDataSource().getCallId()).updateConference(call);
					}
				}
			}
			if (!callFound) {
				activeCalls.remove(i);
				// Stepping i back compensates for the shift after the removal, so the next
				// controller is not skipped.
				i--;
				callsContainer.removeView(callsContainer.findViewWithTag(call.getDataSource().getCallId()));
			}
		}

		for (int i = 0; i < callsCount; i++) {

			TrackedCall callDetails = calls.get(i);
			boolean controllerFound = false;

			for (int j = 0; j < activeCalls.size(); j++) {
				if (activeCalls.get(j).getDataSource().getCallId().equals(callDetails.getCallDetails().getCallId())) {
					controllerFound = true;
				}
			}
			if (!controllerFound) {
				addCallView(callDetails);
			}
		}
		((HomeActivity) getActivity()).setActiveCallsNumber(activeCalls.size());
	}


	/**
	 * Returns without change when the layout lacks either view. No calls show the warning icon and
	 * text. One call uses the single-call string, and two or more use the multiple-calls string
	 * with the animated icon started.
	 */
	private void updateActiveCallsLabel() {

		ImageView statusIcon = (ImageView) container.findViewById(R.id.active_calls_status_icon);
		TextView activeCallsLabel = (TextView) container.findViewById(R.id.active_calls_status_label);

		if (statusIcon == null || activeCallsLabel == null) {
			return;
		}

		if (activeCalls == null || activeCalls.isEmpty()) {
			statusIcon.setBackgroundResource(R.drawable.ic_vector_warning_active_calls);
			activeCallsLabel.setText(getLocalizedString("android.r2.1.ongoingcalls.no.active.calls",
					R.string.ongoingcalls_no_active_calls));
		} else {
			statusIcon.setBackgroundResource(R.drawable.anim_active_calls);
			int message = activeCalls.size() == 1 ? R.string.ongoingcalls_single_active_call : R.string.ongoingcalls_multiple_active_calls;
			String key = activeCalls.size() == 1 ? "android.r2.1.ongoingcalls.single.active.call" : "android.r2.1.ongoingcalls.multiple.active.calls";
			activeCallsLabel.setText(getLocalizedString(key, message));
			((AnimationDrawable) statusIcon.getBackground()).start();
		}
	}

	/**
	 * Cancels any pending action, hides the keyboard and discards every call, adapter, search
	 * result and card. refreshCallStates runs first, while the cards still exist, because
	 * updateCallButtons finds them by tag.
	 */
	private void resetState() {

		refreshCallStates(null, CallAction.CANCELLED);

		InputMethodManager imm = (InputMethodManager) OneNetMobile.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		View view = getActivity().getCurrentFocus();
		IBinder binder = (view != null) ? view.getWindowToken() : null;

		// The window token is null when nothing has focus.
		imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
		callAdapters.clear();
		searchResults.clear();
		searchAdapter.notifyDataSetChanged();
		activeCalls.clear();


		callsContainer.removeAllViews();
	}

	/**
	 * Stores the connection flag under "HAS_CHANNEL_TAG", which onCreate reads back. onCreate
	 * needs these arguments to be set.
	 */
	public static OngoingCallsFragment newInstance(boolean connected) {
		Bundle args = new Bundle();
		args.putBoolean("HAS_CHANNEL_TAG", connected);

		OngoingCallsFragment fragment = new OngoingCallsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Applies the action to the cards, then shows the overlay with an empty query. It wires the
	 * close button, replaces the text watcher, and sets the adapter's selection listener and
	 * avatar placeholder for the action. Every selection path ends in refreshCallStates with a
	 * finish action, which hides the panel again.
	 */
	private void showSearchPanel(final CallAction action, final ContactSelectionController call) {
		refreshCallStates(call != null ? call.getDataSource().getCallId() : null, action);
		container.findViewById(R.id.overlay_search_panel).setVisibility(View.VISIBLE);
		TextView searchPanelLabel = (TextView) container.findViewById(R.id.overlay_label);
		searchPanelLabel.setVisibility(View.VISIBLE);


		searchInput = (EditText) container.findViewById(R.id.search_query_input);
		searchInput.setHint(getLocalizedString("android.r2.1.ongoingcalls.search.hint", R.string.ongoingcalls_search_hint));
		searchInput.setText("");

		RecyclerView searchInputResultsList = (RecyclerView) container.findViewById(R.id.search_results_recycler_view);
		searchInputResultsList.setNestedScrollingEnabled(false);
		TextView emptyDataLabel = (TextView) container.findViewById(R.id.empty_results_text_view);
		emptyDataLabel.setText(getLocalizedString("android.r2.1.ongoingcalls.no.matches", R.string.ongoingcalls_no_matches));

		searchInputResultsList.setLayoutManager(new LinearLayoutManager(getActivity()));

		container.findViewById(R.id.search_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Closing the panel counts as CANCELLED for the same call.
				refreshCallStates(call != null ? call.getDataSource().getCallId() : null, CallAction.CANCELLED);
			}
		});

		// The same EditText is reused on every opening, so the earlier watcher is removed and each
		// keystroke runs only one search.
		if (searchWatcher != null) {
			searchInput.removeTextChangedListener(searchWatcher);
		}
		searchWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// A pending contact query is cancelled before the next search starts or the
				// results are cleared.
				if (searchSession != null) {
					searchSession.cancelLoad();
				}

				String query = searchInput.getText().toString();
				if (StringUtil.isEmpty(query)) {
					searchResults.clear();
					searchAdapter.notifyDataSetChanged();
				} else {
					performSearch(query);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		};
		searchInput.addTextChangedListener(searchWatcher);

		switch (action) {
			case TRANSFER_START:
				searchPanelLabel.setText(getLocalizedString("android.r2.1.ongoingcalls.search.title.transfer",
						R.string.ongoingcalls_search_title_transfer));
				// Selecting a result sends a blind transfer of this call to the number, normalized
				// without a leading plus. With no call, nothing is sent and the finish action
				// carries a null id, which shows every card again.
				searchAdapter.setListener(new SearchResultAdapter.SelectionListener() {
					@Override
					public void onResultSelected(ContactEntry2 contactEntry) {
						String lookupSelection = null;
						if (call != null) {
							startBlindTransfer(call.getDataSource().getCallId(),
									StringUtil.normalizePhoneNumberNoPlus(contactEntry.getNormalizedNumber()),
									CacheManager.getInstance().getUsername());
							lookupSelection = call.getDataSource().getCallId();
						}
						refreshCallStates(lookupSelection, CallAction.TRANSFER_FINISH);
					}

					@Override
					public void onError(String title, int titleResId, String message, int messageResId) {
						showDialog(getLocalizedString(title, titleResId),
								getLocalizedString(message, messageResId),
								getLocalizedString("android.r2.ok", R.string.ok));
					}
				});
				searchAdapter.setPlaceholderRes(R.drawable.bg_contact_av_gray);
				break;

			case ADD_PARTICIPANT_START:
				searchPanelLabel.setText(getLocalizedString("android.r2.1.ongoingcalls.search.title.conference",
						R.string.ongoingcalls_search_title_conference));
				searchAdapter.setListener(new SearchResultAdapter.SelectionListener() {
					@Override
					public void onResultSelected(ContactEntry2 contactEntry) {

						// A number the call already has as a remote party, or a missing call,
						// shows the duplicate-number dialog instead of sending. The finish action
						// then carries a null id, so every card is shown again.
						String callId = null;
						if (call != null && !call.getDataSource().hasRemoteParty
								(StringUtil.normalizePhoneNumberNoPlus(contactEntry.getNormalizedNumber()))) {

							String number = StringUtil.normalizePhoneNumberNoPlus(contactEntry.getNormalizedNumber());
							sendAddParticipant(call.getDataSource().getCallId(),
									CacheManager.getInstance().getUsername(), number);
							callId = call.getDataSource().getCallId();

						} else {
							showDialog(getLocalizedString("android.r2.1.error.invalid.number", R.string.error_invalid_number),
									getLocalizedString("android.r2.1.error.number.duplicate", R.string.error_number_duplicate),
									getLocalizedString("android.r2.ok", R.string.ok));
						}
						refreshCallStates(callId, CallAction.ADD_PARTICIPANT_FINISH);
					}

					@Override
					public void onError(String title, int titleResId, String message, int messageResId) {
						showDialog(getLocalizedString(title, titleResId),
								getLocalizedString(message, messageResId),
								getLocalizedString("android.r2.ok", R.string.ok));
					}
				});
				searchAdapter.setPlaceholderRes(R.drawable.bg_contact_av_orange);
				break;
			default:
				searchPanelLabel.setText(getLocalizedString("android.r2.1.ongoingcalls.search.title.new.call",
						R.string.ongoingcalls_search_title_new_call));
				// A new call asks for confirmation and then fires ACTION_CALL with a tel: URI. The
				// intent is bound to the system telephony package chosen by API level. The
				// new-call button is re-enabled as soon as a result is picked.
				searchAdapter.setListener(new SearchResultAdapter.SelectionListener() {
					@Override
					public void onResultSelected(final ContactEntry2 contactEntry2) {
						callButton.setEnabled(true);
						showDialog(getLocalizedString("android.r2.1.ongoingcalls.contacts.start.call.confirmation",
								R.string.ongoingcalls_contacts_start_call_confirmation),

								String.valueOf(contactEntry2.getNormalizedNumber()),
								getLocalizedString("android.r2.1.ongoingcalls.call.button", R.string.ongoingcalls_call_button),
								getLocalizedString("android.r2.cancel", R.string.cancel), new ConfirmDialog.ButtonListener() {
									@Override
									public void onPositive() {
										Intent callIntent = new Intent(Intent.ACTION_CALL);
										callIntent.setPackage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "com.android.server.telecom" : "com.android.phone");
										callIntent.setData(Uri.parse("tel:" + contactEntry2.getNormalizedNumber()));
										startActivity(callIntent);
									}

									@Override
									public void onNegative() {
									}
								});
					}

					@Override
					public void onError(String title, int titleResId, String message, int messageResId) {
						showDialog(getLocalizedString(title, titleResId),
								getLocalizedString(message, messageResId),
								getLocalizedString("android.r2.ok", R.string.ok));
					}
				});
				searchAdapter.setPlaceholderRes(R.drawable.bg_contact_av_red);
				break;
		}
		searchInputResultsList.setAdapter(searchAdapter);
	}

	/**
	 * Starts all four visibilities at INACTIVE and raises them from the record's operations:
	 * AddParticipant raises name and badge, Blind raises avatar, RemoveParticipant raises action.
	 * Transfer sets the fragment-wide transferAllowed. Example: a GenericCall in Active listing
	 * only Blind ends with avatar NORMAL, name INACTIVE, badge GONE and enabled.
	 */
	private void setDefaultButtonStates(ContactSelectionController call) {
		CallRecord callRecord = call.getDataSource();

		call.setNameVisibility(ContactSelectionController.Visibility.INACTIVE);
		call.setAvatarVisibility(ContactSelectionController.Visibility.INACTIVE);
		call.setActionVisibility(ContactSelectionController.Visibility.INACTIVE);
		call.setBadgeVisibility(ContactSelectionController.Visibility.INACTIVE);

		boolean available = false;

		if (callRecord.getOperations() != null)
			for (int i = 0; i < callRecord.getOperations().size(); i++) {

				String operation = callRecord.getOperations().get(i);

				if (operation.equalsIgnoreCase(CallRecord.OperationType.AddParticipant.name())) {
					call.setNameVisibility(ContactSelectionController.Visibility.NORMAL);
					call.setBadgeVisibility(ContactSelectionController.Visibility.NORMAL);
				} else if (operation.equalsIgnoreCase(CallRecord.OperationType.Blind.name())) {
					call.setAvatarVisibility(ContactSelectionController.Visibility.NORMAL);
				} else if (operation.equalsIgnoreCase(CallRecord.OperationType.RemoveParticipant.name())) {
					call.setActionVisibility(ContactSelectionController.Visibility.NORMAL);
				} else if (operation.equalsIgnoreCase(CallRecord.OperationType.Transfer.name())) {
					// transferAllowed is shared by all calls and is not cleared here, so one call
					// listing Transfer turns it on for the pair.
					transferAllowed = true;
				}

			}

		if (callRecord.getType() != null) {
			if ("GenericCall".equalsIgnoreCase(callRecord.getType())) {
				if (callRecord.getState() != null) {
					switch (callRecord.getState()) {
						case Hold:
						case Held:
							call.setNameVisibility(ContactSelectionController.Visibility.INACTIVE);
							call.setAvatarVisibility(ContactSelectionController.Visibility.INACTIVE);
							available = false;
							break;
						default:
							available = true;
							break;
					}
					// The enabled flag changes only when the state is known. With a null state the
					// controller keeps its earlier value.
					call.setEnabled(available);
				}
				// A conference call hides the name and avatar buttons and is always enabled.
				call.setBadgeVisibility(ContactSelectionController.Visibility.GONE);
			} else {
				call.setNameVisibility(ContactSelectionController.Visibility.GONE);
				call.setAvatarVisibility(ContactSelectionController.Visibility.GONE);
				call.setEnabled(true);
			}
		}

	}

	/**
	 * Clears earlier results and, when StringUtil.isLong accepts the untrimmed query, puts a raw
	 * entry for that digit string first, so a number can be used without a matching contact.
	 * Contact matches for the trimmed query are appended later by loadContacts.
	 */
	private void performSearch(String query) {
		String trimmedQuery = query.trim(); // leading and trailing spaces are not searched for
		searchAdapter.setQuery(trimmedQuery);
		searchResults.clear();

		if (StringUtil.isLong(query)) {
			ContactEntry2 rawEntry = new ContactEntry2(query, query, ContactSource.ContactSourceType.Local, false);
			searchResults.add(rawEntry);
		}

		searchAdapter.notifyDataSetChanged();
		loadContacts(trimmedQuery);
	}

	/**
	 * Found contacts are appended after any raw number entry. The loader is saved so that the next
	 * keystroke can cancel it.
	 */
	private void loadContacts(final String query) {
		ContactLookup.searchContacts(getActivity(), query, true, new ContactLookup.LookupCallback() {

			@Override
			public void onContactsFound(List<ContactEntry2> entries) {
				searchResults.addAll(entries);
				searchAdapter.notifyDataSetChanged();
			}

			@Override
			public void onLoaderCreated(CursorLoader asyncLoader) {
				searchSession = asyncLoader;
			}

		});
	}

	/**
	 * Two or more calls always disable the new-call button. Otherwise the button follows the
	 * argument.
	 */
	private void updateAddButton(boolean enabled) {
		if (activeCalls.size() >= 2) {
			container.findViewById(R.id.new_call_start_button).setEnabled(false);
		} else {
			container.findViewById(R.id.new_call_start_button).setEnabled(enabled);
		}
	}

	/**
	 * The consultative transfer control appears only when the argument is true, at least two calls
	 * exist and transferAllowed is set. Fewer than two calls also reset transferAllowed to false.
	 * When shown, the button transfers call 0 into call 1, and the detail labels name each call's
	 * first remote party, resolved to a contact name where possible.
	 */
	private void updateTransferButton(boolean enabled) {
		if (activeCalls.size() >= 2) {
			enabled = enabled & transferAllowed;
		} else {
			enabled = false;
			transferAllowed = enabled;
		}

		Button button = (Button) container.findViewById(R.id.transfer_button);
		LinearLayout callsDetailsContainer = (LinearLayout) container.findViewById(R.id
				.transfer_button_container);

		if (button != null) {
			// The button is always enabled; visibility alone decides whether it can be used.
			button.setEnabled(true);
			button.setText(getLocalizedString("android.r2.1.ongoingcalls.consultative.transfer.button.title",
					R.string.ongoingcalls_consultative_transfer_button_title));
			if (enabled && transferAllowed) {
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The call count is checked again at click time, since the list can shrink
						// after this listener is attached.
						if (activeCalls != null && activeCalls.size() >= 2) {
							startConsultativeTransfer(activeCalls.get(0).getDataSource().getCallId(),
									activeCalls.get(1).getDataSource().getCallId());
						}
					}
				});

			} else {
				button.setVisibility(View.GONE);
				callsDetailsContainer.setVisibility(View.GONE);
				return;
			}

			// Reaching this point requires at least two calls, so indexes 0 and 1 exist.
			if (activeCalls.get(0).getDataSource().getRemoteParties() != null
					&& !activeCalls.get(0).getDataSource().getRemoteParties().isEmpty()
					&& activeCalls.get(1).getDataSource().getRemoteParties() != null
					&& !activeCalls.get(1).getDataSource().getRemoteParties().isEmpty()) {
				TextView firstCallText = (TextView) callsDetailsContainer.findViewById(R.id.transfer_button_first_call);
				firstCallText.setText(getLocalizedString("android.r2.1.ongoingcalls.consultative.transfer.label.part.1",
						R.string.ongoingcalls_consultative_transfer_label_part_1));

				String firstParticipant = activeCalls.get(0).getDataSource().getRemoteParties().get(0).getAddress();
				ContactEntry2 firstContactEntry = ContactLookup.findContact(getActivity(), firstParticipant);
				String firstParticipantName = firstContactEntry != null ? firstContactEntry.getName() : firstParticipant;
				TextView callerValueFirstCall = (TextView) callsDetailsContainer.findViewById(R.id
						.transfer_button_caller_value_first_call);
				callerValueFirstCall.setText(firstParticipantName);

				TextView secondCallText = (TextView) callsDetailsContainer.findViewById(R.id.transfer_button_second_call);
				secondCallText.setText(getLocalizedString("android.r2.1.ongoingcalls.consultative.transfer.label.part.2",
						R.string.ongoingcalls_consultative_transfer_label_part_2));

				String secondParticipant = activeCalls.get(1).getDataSource().getRemoteParties().get(0).getAddress();
				ContactEntry2 secondContactEntry = ContactLookup.findContact(getActivity(), secondParticipant);
				String secondParticipantName = secondContactEntry != null ? secondContactEntry.getName() : secondParticipant;
				TextView callerValueSecondCall = (TextView) callsDetailsContainer.findViewById(R.id
						.transfer_button_caller_value_second_call);
				callerValueSecondCall.setText(secondParticipantName);

				callsDetailsContainer.setVisibility(View.VISIBLE);
			} else {
				callsDetailsContainer.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Showing the overlay also wipes all call state through resetState and then fills the two
	 * labels. Hiding it only hides the overlay layout.
	 */
	private void showNoNetworkView(boolean visible) {

		if (visible) {
			resetState();
			container.findViewById(R.id.no_comet_connection_layout).setVisibility(View.VISIBLE);
			TextView noCallsLabel = (TextView) container.findViewById(R.id.no_comet_message_1);
			noCallsLabel.setText(getLocalizedString("android.r2.1.ongoingcalls.no.comet.label.1",
					R.string.ongoingcalls_no_comet_label_1));

			TextView noNetworkLabel = (TextView) container.findViewById(R.id.no_comet_message_2);
			noNetworkLabel.setText(getLocalizedString("android.r2.1.ongoingcalls.no.comet.label.2.network",
					R.string.ongoingcalls_no_comet_label_2_network));
		} else {
			container.findViewById(R.id.no_comet_connection_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the layout, blocks touches that would pass through, and wires the menu button. The
	 * remaining setup, including the new-call button and the initial no-network overlay taken from
	 * hasChannel, runs only when the calls layout is a TouchRLContainer.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ongoing_calls, container, false);
		view.setOnTouchListener(touchBlocker);

		ViewGroup callsLayout = (ViewGroup) view.findViewById(R.id.ongoing_calls_container);
		view.findViewById(R.id.common_header_actionbar).findViewById(R.id.actionbar_menu_button)
				.setOnClickListener(menuClickListener);

		if (callsLayout instanceof TouchRLContainer) {
			this.container = (TouchRLContainer) callsLayout;

			TextView title = (TextView) this.container.findViewById(R.id.ongoing_calls_title);
			title.setText(getLocalizedString("android.r2.1.ongoingcalls.title",
					R.string.ongoingcalls_title));

			TextView newCallTitle = (TextView) this.container.findViewById(R.id.new_call_start_button);
			newCallTitle.setText(getLocalizedString("android.r2.1.ongoingcalls.call.button",
					R.string.ongoingcalls_call_button));

			callsContainer = (LinearLayout) this.container.findViewById(R.id.fragment_calls_dynamic_content);

			callButton = (Button) this.container.findViewById(R.id.new_call_start_button);
			callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					checkContactsPermission(CallAction.NEW_CALL_START, null);
				}
			});

			showNoNetworkView(!hasChannel);
		}

		return view;
	}

	public void startTransfer(ContactSelectionController call) {
		checkContactsPermission(CallAction.TRANSFER_START, call);
	}

	/**
	 * Registers this fragment as a channel listener, removed again in onDestroy. It reads the
	 * connection flag and allocates the collections and the search adapter before any view uses
	 * them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebChannelManager.getInstance().addListener(this);

		Bundle args = getArguments();
		hasChannel = args.getBoolean("HAS_CHANNEL_TAG");

		searchResults = new ArrayList<>();
		activeCalls = new ArrayList<>();
		callAdapters = new HashMap<>();

		searchAdapter = new SearchResultAdapter(searchResults);
	}


	/**
	 * Sends the add-participant request again for the given call id with the normalized number.
	 */
	@Override
	public void onRetry(String numberDigits, String id) {
		sendAddParticipant(id, CacheManager.getInstance().getUsername(), StringUtil.normalizePhoneNumberNoPlus(numberDigits));
	}

	/**
	 * A Disconnected participant is only dropped locally, from its adapter and from the
	 * controller. If fewer than two items remain, the call becomes a GenericCall in Active and the
	 * cards are refreshed. Example: a conference with two items losing one becomes a single-party
	 * card. Any other status sends a remove request and marks the participant busy.
	 */
	@Override
	public void onRemove(String currentParticipant, String callId, ContactItem.ContactStatus status) {
		if (status == ContactItem.ContactStatus.Disconnected) {

			if (callAdapters.containsKey(callId)) {
				callAdapters.get(callId).removeParticipant(currentParticipant);
			}

			for (ContactSelectionController call : activeCalls) {

				if (call.getDataSource().getCallId().equals(callId)) {
					call.removeItem(currentParticipant);

					if (call.getItems() != null && call.getItems().size() < 2) {
						call.getDataSource().setType("GenericCall");
						call.getDataSource().setState(CallRecord.CallState.Active);
						refreshCallStates(callId, CallAction.CANCELLED);
					}
				}
			}
		} else {
			sendRemoveParticipant(callId, CacheManager.getInstance().getUsername(), currentParticipant);
			if (callAdapters.containsKey(callId)) {
				callAdapters.get(callId).markBusy(currentParticipant);
			}
		}
	}

	/**
	 * Forwards the visibility to the container's touch interception; nothing happens before the
	 * container is found.
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {
		if (container != null) {
			container.setIntercept(visible);
		}
	}

	public void startAddParticipant(ContactSelectionController call) {
		checkContactsPermission(CallAction.ADD_PARTICIPANT_START, call);
	}

	/**
	 * Code 0 is treated as success. The returned participant is added or updated as Connecting,
	 * named from contacts when found, and the call is switched to ConferenceCall before the
	 * refresh. Other codes are ignored.
	 */
	@Override
	protected void onCallbackStringPair(String callback, int code, String callId, String result) {
		if (code == 0) {
			for (ContactSelectionController call : activeCalls) {
				if (call.getDataSource().getCallId().equals(callId)) {
					ContactEntry2 entry = ContactLookup.findContact(getActivity(), result);
					call.upsertItem(getActivity(), new ContactItem(result, entry == null ? null : entry.getName(),
							ContactItem.ContactStatus.Connecting, true));

					if (callAdapters.containsKey(call.getDataSource().getCallId())) {
						callAdapters.get(call.getDataSource().getCallId()).updateConference(call);
					}
					call.getDataSource().setType("ConferenceCall");
					refreshCallStates(callId, CallAction.CANCELLED);
				}
			}
		}
	}

	/**
	 * Adds the cached username to the transfer request.
	 */
	public void startConsultativeTransfer(String callId, String destinationCallId) {
		startConsultativeTransfer(callId, destinationCallId, CacheManager.getInstance().getUsername());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Marks the channel closed. The overlay and the reset of state happen only while the fragment
	 * is attached to an activity.
	 */
	@Override
	public void onChannelClosed(StatusInfo msg, String status) {
		hasChannel = false;
		if (getActivity() != null) showNoNetworkView(true);
	}

	/**
	 * Drops every card, controller and adapter, so the next channel message finds activeCalls
	 * empty and rebuilds through loadActiveCalls.
	 */
	@Override
	public void onChannelCreated(ProcessMessageHook hook, String status, String msg) {
		hasChannel = true;
		if (getActivity()!=null) {
			activeCalls.clear();
			callAdapters.clear();
			callsContainer.removeAllViews();
		}
	}

	/**
	 * Ignores the message contents and rereads CallEventAggregator. An empty list triggers a full
	 * load. Otherwise the cards are reconciled and the states, the label and the top buttons are
	 * recomputed.
	 */
	@Override
	public void onChannelMessage(ProcessMessageHook hook, String status, String msg, EventMessage event) {
		if (getActivity() != null) {
			showNoNetworkView(false);

			if (activeCalls.isEmpty()) {
				loadActiveCalls();
			} else {
				syncActiveCalls();
				refreshCallStates(null, CallAction.CANCELLED);
				updateActiveCallsLabel();
				updateTransferButton(true);
				updateAddButton(true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When connected, replays a message with null arguments so the cards match the
		// aggregator's current calls after the fragment resumes.
		if (hasChannel) onChannelMessage(null, null, null, null);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate.
		WebChannelManager.getInstance().removeListener(this);
	}
}
