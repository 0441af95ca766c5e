/*
 * Hosts the main screen: a side menu of buttons with matching indicator views, and a content area
 * whose fragment each button replaces. buildMenu fills menuItems from menuIds in onCreate. Each
 * button's click listener either runs its MenuAction directly or, while the menu is open, first
 * slides the content and header back and runs the action when the slide ends. The activity also
 * listens to the web channel for call events and closures, which keep the active-calls badge and
 * the error dialogs in step with it. It handles the authorization redirect for contacts import,
 * and counts started instances in a static counter that drives notifications and the in-call
 * overlay.
 */
package com.ixvoza.onm.activity.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvoza.onm.R;
import com.ixvoza.onm.activity.AbstractActivity;
import com.ixvoza.onm.activity.startup.StartupActivity;
import com.ixvoza.onm.service.incall.OverlaysService;
import com.ixvoza.onm.widget.ScrollableView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

import unnamed.CallEventAggregator;
import unnamed.CallForwardFragment;
import unnamed.CallLogFragment;
import unnamed.CallScreenFragment;
import unnamed.CallStateListener;
import unnamed.CacheManager;
import unnamed.ChannelListener;
import unnamed.CollectionUtil;
import unnamed.CommandFragment;
import unnamed.ConfirmDialog;
import unnamed.ContactSource;
import unnamed.ContentsManager;
import unnamed.DoNotDisturbFragment;
import unnamed.EventMessage;
import unnamed.GoogleContactsTask;
import unnamed.BaseFragment;
import unnamed.HuntGroupFragment;
import unnamed.NotificationsManager;
import unnamed.OngoingCallsFragment;
import unnamed.OverlayHelper;
import unnamed.OverlayPrefs;
import unnamed.OverviewFragment;
import unnamed.Person;
import unnamed.PreferencesFragment;
import unnamed.ProcessMessageHook;
import unnamed.RingOrderFragment;
import unnamed.SettingsFragment;
import unnamed.SourceListFragment;
import unnamed.StatusInfo;
import unnamed.StringUtil;
import unnamed.TraceLog;
import unnamed.TrackedCall;
import unnamed.ViewFactory;
import unnamed.WebChannelManager;
import unnamed.WebChannelSupervisor;

/**
 * Implements ChannelListener to react to channel lifecycle events, and
 * ScrollableView.OnSwipeCallback so horizontal swipes on the root view open and close the menu.
 */
public class HomeActivity extends AbstractActivity implements ChannelListener, ScrollableView.OnSwipeCallback {

    private static final String logTag = HomeActivity.class.getSimpleName();

    /**
     * Intent extra holding the index into menuItems to open; onCreate clicks that index, and
     * onNewIntent acts only on the value 1, which is the active calls button.
     */
    public static final String MENU_STARTING_POSITION = "MENU_STARTING_POSITION_SWITCH_TAG";

    /**
     * Order in which buildMenu adds items, so it also fixes the order of menuItems and of the
     * button and indicator views in their containers.
     */
    private static final int[] menuIds = new int[]
            {
                    R.id.overview, R.id.active_calls, R.id.do_not_disturb, R.id.call_forward,
                    R.id.call_screen, R.id.call_waiting, R.id.hunt_groups, R.id.ring,
                    R.id.call_log, R.id.preferences
            };

    /**
     * Shared by every HomeActivity instance: onStart increments it and onStop decrements it, and
     * the count decides whether notifications are enabled and whether the overlay is shown or
     * hidden.
     */
    private final static AtomicInteger startCount = new AtomicInteger(0);

    /**
     * True while at least one HomeActivity is started; the in-call bubble starts hidden then.
     */
    public static volatile boolean isVisible = false;

    /**
     * Last known channel state, set by onChannelCreated and onChannelClosed and passed to
     * OngoingCallsFragment whenever that screen is created; it starts true before any channel
     * event arrives.
     */
    private boolean channelOpen = true;
    /**
     * Fragment last placed in the content area; dialogs, swipes, the menu animation and status
     * broadcasts all go through it, and it is null before the first selection and after onDestroy.
     */
    private CommandFragment currentFragment;
    /**
     * Set in onCreate; when true, onResume hands over to StartupActivity and finishes this
     * activity.
     */
    private boolean restartRequired;
	/**
	 * Contact source type handed to the next PreferencesFragment; handleIntent sets it and
	 * preferencesAction clears it as soon as it reads it, so it applies to one opening only.
	 */
	private ContactSource.ContactSourceType pendingMenuType = null;

    /**
     * One menu entry: the button in the top container and its indicator view in the bottom
     * container, kept together at one index in menuItems.
     */
    class MenuItem {
		private View button;
		private View indicator;

		private MenuItem() {
		}
	}

	/**
	 * Menu width in dp; onCreate converts it to pixels for the slide distance.
	 */
	private float menuWidthDp = 144;
	/**
	 * Slide distance in pixels for the next menu animation; its sign flips after every animation,
	 * positive opening and negative closing. Until onCreate converts it, it holds the raw dp
	 * value.
	 */
	private float menuWidthPx = menuWidthDp;
	/**
	 * Whether the content is slid aside; click listeners read it to decide between animating first
	 * or switching at once.
	 */
	private volatile boolean menuOpen = false;
    /**
     * True while a slide is running; further slide requests are ignored until the last animated
     * view finishes.
     */
    private volatile boolean menuAnimating = false;
	private final List<MenuItem> menuItems = new ArrayList<>();

    /**
     * Registered in onResume and unregistered in onPause; receiverRegistered tracks that so
     * neither call runs twice, since unregistering a receiver that is not registered throws.
     */
    private StatusCodeReceiver statusReceiver = null;
    private boolean receiverRegistered = false;
    
    /**
     * Work a menu button performs to show its screen; called either directly on click or at the
     * end of the menu slide.
     */
    interface MenuAction {
    	void onItemSelected(View view);
    }

    /**
     * Opens the overview screen. Like every action here it does nothing if the button is already
     * selected, so a repeat tap or the second call from animateMenuSwitch does not recreate the
     * fragment; otherwise it scrolls the menu up, marks the button and replaces the content.
     */
    private MenuAction overviewAction = new MenuAction() {
		@Override
		public void onItemSelected(View view) {
			if (!view.isSelected())
			{
				scrollMenuToTop();

				selectMenuItem(view);
				currentFragment = OverviewFragment.newInstance();
				switchFragment(currentFragment);
			}
		}
	};

	/**
	 * Shared click pattern: with the menu open, the tap closes it first and the action runs when
	 * the slide ends; with it closed, the action runs at once.
	 */
	private View.OnClickListener overviewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (menuOpen)
			{
				switchMenuWithAnimation(view, overviewAction);
			}
			else
			{
				overviewAction.onItemSelected(view);
			}
		}
	};

	/**
	 * Opens OngoingCallsFragment with the current channel state, so that screen knows whether the
	 * channel was open when it was created.
	 */
	private MenuAction callLogAction = new MenuAction() {
		@Override
		public void onItemSelected(View view) {
			if (!view.isSelected())
			{
				scrollMenuToTop();

				selectMenuItem(view);
				currentFragment = OngoingCallsFragment.newInstance(channelOpen);
				switchFragment(currentFragment);
			}
		}
	};

	/**
	 * Attached to the active calls button by buildMenu.
	 */
	private View.OnClickListener callLogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (menuOpen)
			{
				switchMenuWithAnimation(view, callLogAction);
			}
			else
			{
				callLogAction.onItemSelected(view);
			}
		}
	};

	/**
	 * Opens the do not disturb screen.
	 */
	private MenuAction doNotDisturbAction = new MenuAction() {
		@Override
		public void onItemSelected(View view) {
			if (!view.isSelected())
			{
				scrollMenuToTop();

				selectMenuItem(view);
				currentFragment = DoNotDisturbFragment.newInstance();
				switchFragment(currentFragment);
			}
		}
	};

	private View.OnClickListener doNotDisturbClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (menuOpen)
			{
				switchMenuWithAnimation(view, doNotDisturbAction);
			}
			else
			{
				doNotDisturbAction.onItemSelected(view);
			}
		}
	};

	/**
	 * Opens the call forward screen.
	 */
	private MenuAction callForwardAction = new MenuAction() {
		@Override
		public void onItemSelected(View view) {
			if (!view.isSelected())
			{
				scrollMenuToTop();

				selectMenuItem(view);
				currentFragment = CallForwardFragment.newInstance();
				switchFragment(currentFragment);
			}
		}
	};

	private View.OnClickListener callForwardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (menuOpen)
			{
				switchMenuWithAnimation(view, callForwardAction);
			}
			else
			{
				callForwardAction.onItemSelected(view);
			}
		}
	};

	/**
	 * Opens the call screen fragment; its button exists only when managers or secretaries are
	 * cached.
	 */
	private MenuAction callScreenAction = new MenuAction() {
		@Override
		public void onItemSelected(View view) {
			if (!view.isSelected())
			{
				scrollMenuToTop();

				selectMenuItem(view);
				currentFragment = CallScreenFragment.newInstance();
				switchFragment(currentFragment);
			}
		}
	};

	private View.OnClickListener callScreenClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (menuOpen)
			{
				switchMenuWithAnimation(view, callScreenAction);
			}
			else
			{
				callScreenAction.onItemSelected(view);
			}
		}
	};

	/**
	 * The call waiting button opens SettingsFragment.
	 */
	private MenuAction callWaitingAction = new MenuAction() {
		@Override
		public void onItemSelected(View view) {
			if (!view.isSelected())
			{
				scrollMenuToTop();

				selectMenuItem(view);
                currentFragment = SettingsFragment.newInstance();
				switchFragment(currentFragment);
			}
		}
	};

	private View.OnClickListener callWaitingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (menuOpen)
			{
				switchMenuWithAnimation(view, callWaitingAction);
			}
			else
			{
				callWaitingAction.onItemSelected(view);
			}
		}
	};

	/**
	 * Opens the hunt group screen; its button exists only when hunt groups are cached.
	 */
	private MenuAction huntGroupsAction = new MenuAction() {
		@Override
		public void onItemSelected(View view) {
			if (!view.isSelected())
			{
				scrollMenuToTop();

				selectMenuItem(view);
				currentFragment = HuntGroupFragment.newInstance();
				switchFragment(currentFragment);
			}
		}
	};

	private View.OnClickListener huntGroupsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (menuOpen)
			{
				switchMenuWithAnimation(view, huntGroupsAction);
			}
			else
			{
				huntGroupsAction.onItemSelected(view);
			}
		}
	};

	/**
	 * Opens the ring order screen behind the how phones ring button.
	 */
	private MenuAction ringAction = new MenuAction() {
		@Override
		public void onItemSelected(View view) {
			if (!view.isSelected())
			{
				scrollMenuToTop();

				selectMenuItem(view);
				currentFragment = RingOrderFragment.newInstance();
				switchFragment(currentFragment);
			}
		}
	};

	private View.OnClickListener ringClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (menuOpen)
			{
				switchMenuWithAnimation(view, ringAction);
			}
			else
			{
				ringAction.onItemSelected(view);
			}
		}
	};

	/**
	 * Opens CallLogFragment; buildMenu attaches its listener to the call log button.
	 */
	private MenuAction activeCallsAction = new MenuAction() {
		@Override
		public void onItemSelected(View view) {
			if (!view.isSelected())
			{
				scrollMenuToTop();

				selectMenuItem(view);
				currentFragment = CallLogFragment.newInstance();
				switchFragment(currentFragment);
			}
		}
	};

	/**
	 * Attached to the call log button by buildMenu.
	 */
	private View.OnClickListener activeCallsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (menuOpen)
			{
				switchMenuWithAnimation(view, activeCallsAction);
			}
			else
			{
				activeCallsAction.onItemSelected(view);
			}
		}
	};

	/**
	 * Opens preferences and hands it the pending contact source type.
	 */
	private MenuAction preferencesAction = new MenuAction() {
		@Override
		public void onItemSelected(View view) {
			if (!view.isSelected())
			{
				scrollMenuToTop();

				selectMenuItem(view);
				// Read and cleared before the fragment is built, so a later plain tap on
				// preferences opens it without a type.
				ContactSource.ContactSourceType menuType = pendingMenuType;
				pendingMenuType = null;
				currentFragment = PreferencesFragment.newInstance(menuType);
				switchFragment(currentFragment);
			}
		}
	};

	private View.OnClickListener preferencesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (menuOpen)
			{
				switchMenuWithAnimation(view, preferencesAction);
			}
			else
			{
				preferencesAction.onItemSelected(view);
			}
		}
	};

	/**
	 * Returns the root to the top when it is a ScrollView; for any other root type the scroll is
	 * skipped.
	 */
	private void scrollMenuToTop() {
		View root = findViewById(R.id.root);
		if (root instanceof ScrollView) {
			((ScrollView) root).scrollTo(0, 0);
		}
	}

	// Selects the given button and its indicator, plus the indicator of the item before it
	private void selectMenuItem(View button) {
		// Walks every item in index order, skipping null entries and entries missing either view.
		final int ct = menuItems.size();
        for (int i = 0; i < ct; i++) {
			MenuItem item = menuItems.get(i);
			if (item == null) continue;

			final View btn = item.button;
			final View ind = item.indicator;
			if (btn == null || ind == null) continue;

			if (btn == button) {
				btn.setSelected(true);
				ind.setSelected(true);
				// Item i-1 was already deselected on the previous pass, so re-selecting its
				// indicator here is what leaves it lit; for example, selecting index 3 ends with
				// button 3 and indicators 2 and 3 selected.
				if (i > 0) {
					item = menuItems.get(i - 1);
					if (item != null && item.indicator != null) {
						item.indicator.setSelected(true);
					}
				}
			} else {
				btn.setSelected(false);
				ind.setSelected(false);
			}
		}
	}

	/**
	 * Slides the content and header together by menuWidthPx; toggleMainMenu calls it with a null
	 * button and action to move the menu without switching screens.
	 */
	private void switchMenuWithAnimation(final View button, final MenuAction menuAction) {
		View[] menuButtons = new View[] {
			findViewById(R.id.content_layout),
			findViewById(R.id.header_layout)
		};
		animateMenuSwitch(menuWidthPx, button, menuAction, menuButtons);
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void animateMenuSwitch(final float distance, final View button, final MenuAction menuAction,
								   final View... views) {
        // Property animations need API 11, so on older versions the menu never moves and no action
        // runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        // New requests are ignored while a slide is in progress, so the tap that caused this call
        // is dropped.
        if (menuAnimating) return;

		final int ct = views.length;
		// Counts down the animated views; with two views, the menu state flips only when the
		// second animation ends.
		final AtomicInteger status = new AtomicInteger(ct);
		for (final View view : views) {
            menuAnimating = true;
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Flips the sign of the distance for the next call: with 144dp at density 2.0
					// the opening slide moves +288px and this sets -288, so the next slide closes
					// by -288 and sets +288 again. Each listener sets the same value, so it runs
					// twice without harm.
					menuWidthPx = -distance;
					view.setLayerType(View.LAYER_TYPE_NONE, null);
					view.clearAnimation();
					// Runs once per animated view; the first run selects the button, so the second
					// sees it selected and does nothing.
					if (menuAction != null) {
						menuAction.onItemSelected(button);
					}
					if (status.decrementAndGet() < 1) {
						// Only after all views stop is menuOpen flipped, the fragment told the new
						// visibility, and further slides allowed.
						menuOpen = !menuOpen;
						currentFragment.onVisibilityChanged(menuOpen);
                        menuAnimating = false;
					}
				}
			};
            // Drops any leftover layer type or view animation before starting the property
            // animation.
            view.setLayerType(View.LAYER_TYPE_NONE, null);
            view.clearAnimation();
			// translationXBy adds to the current offset, which is why the distance alternates in
			// sign instead of targeting fixed positions.
			view.animate().translationXBy(distance).setDuration(150).setListener(listener);
		}
	}

    /**
     * Handles redirects delivered to the running instance, then opens the ongoing calls screen
     * when the start position extra is 1. Index 1 is the active calls button, because overview and
     * active calls are the first two ids and both are added unconditionally.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		handleIntent(intent);
		if (intent != null && intent.getExtras() != null) {
			if (intent.getExtras().getInt(MENU_STARTING_POSITION, 0) == 1) {
				selectMenuItem(menuItems.get(1).button);
				// Switches directly instead of clicking, so the content changes even if the button
				// was already selected, and the menu is not slid.
				currentFragment = OngoingCallsFragment.newInstance(channelOpen);
				switchFragment(currentFragment);
			}
		}
    }


    /**
     * Only the authorization redirect action is handled; other or missing actions are ignored.
     */
    private void handleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				switch (action) {
					case "pt.vodafone.onm.HANDLE_AUTHORIZATION_RESPONSE":
						// Leaves a contact source list first, as onBackPressed does.
						if (currentFragment instanceof SourceListFragment) {
							currentFragment = PreferencesFragment.create();
							switchFragment(currentFragment);
						}
						// Set before the click so preferencesAction passes it to the new
						// PreferencesFragment; the last item is the preferences button. If that
						// button is already selected the action is skipped, and the type stays
						// pending for the next opening.
						pendingMenuType = ContactSource.ContactSourceType.GoogleContacts;
						menuItems.get(menuItems.size() - 1).button.performClick();
						if (!intent.hasExtra("USED_INTENT")) {
							handleAuthorization(intent);
							// Mark the intent as used so it is handled only once
							intent.putExtra("USED_INTENT", true);
						}
						break;
				}
			}
		}
	}

	/**
	 * Exchanges the authorization code from the redirect for tokens with AppAuth, then starts a
	 * contacts import with the access token. Intents without an authorization response do nothing.
	 */
	private void handleAuthorization(Intent intent) {
		final AuthorizationResponse authRequest = AuthorizationResponse.fromIntent(intent);

		if (authRequest != null) {

			final AuthorizationService service = new AuthorizationService(this);

			// The token request is asynchronous; the callback runs later, after handleIntent has
			// already marked the intent as used.
			service.performTokenRequest(authRequest.createTokenExchangeRequest(),
					new AuthorizationService.TokenResponseCallback() {
						@Override
						public void onTokenRequestCompleted(TokenResponse tokenResponse,
								AuthorizationException authException) {
                            // Any error carried on the redirect itself is read from the intent and
                            // stored in the AuthState next to the response.
                            AuthorizationException authorizationResponse = AuthorizationException.fromIntent(intent);
							AuthState authState = new AuthState(authRequest, authorizationResponse);
							Log.i(logTag, String.format("Handled Authorization Response %s ", authState.jsonSerializeString()));
							// A failed exchange is only logged; no message reaches the user and no
							// import starts.
							if (authException != null) {
								Log.w(logTag, "Token Exchange failed", authException);
							} else if (tokenResponse != null) {
								authState.update(tokenResponse, authException);
								// Gets the access token through the AuthState, refreshing it first
								// if needed, and hands it to GoogleContactsTask.
								authState.performActionWithFreshTokens(service, new AuthState.AuthStateAction() {

									@Override
									public void execute(String accessToken, String idToken, AuthorizationException ex) {
										Log.d(logTag, "Access token received");
										new GoogleContactsTask(HomeActivity.this).execute(accessToken);
									}
								});
							}
						}
					});
		}
	}

    /**
     * Sets up the layout and channel listeners, converts the menu width and attaches the swipe
     * callback. It then either builds the menu and opens the requested item or marks the activity
     * for restart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        statusReceiver = new StatusCodeReceiver();

        // Registers with the call state listener, the channel supervisor and the channel manager;
        // the manager listener is removed again in onDestroy.
        CallStateListener.getInstance().start(this);
        WebChannelSupervisor.getInstance().onActivityCreate();
        WebChannelManager.getInstance().addListener(this);

		// Convert the dps to pixels, based on density scale
		final Resources resources = getResources();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		// For example, 144dp gives 288px at density 2.0 and 216px at 1.5.
		menuWidthPx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, menuWidthDp, metrics
		);

		// The cast requires the root view in activity_home to be a ScrollableView.
		final ScrollableView root = (ScrollableView) findViewById(R.id.root);
		root.setCallback(this);

        // When applicationState is 1, the menu is not built and nothing is selected; onResume then
        // hands over to StartupActivity. Code that reads menuItems by index assumes the other
        // branch ran.
        if (applicationState.get() == 1) {
            restartRequired = true;
        } else {
            restartRequired = false;
			buildMenu();

            // Open the menu item requested by the caller
			int position_switch = getIntent().getIntExtra(MENU_STARTING_POSITION, 0);
			// Performing a click runs the item's listener, so the first screen opens just as a
			// user tap would; the default 0 opens overview.
			menuItems.get(position_switch).button.performClick();
        }
    }

    @Override
    public void hideLoad() {
        hideItem(R.id.info_modal_layout);
    }

    @Override
    public void showLoad() {
        showItem(R.id.info_modal_layout);
    }

    /**
     * Drops the menu references and the fragment, tells the supervisor the activity is gone and
     * stops channel callbacks. It recycles the view tree before the framework destroys the
     * activity.
     */
    @Override
    public void onDestroy() {
        menuItems.clear();
        currentFragment = null;

        releaseChannel();
        WebChannelManager.getInstance().removeListener(this);

        final View homeLayout = findViewById(R.id.home_layout);
        ViewFactory.recycleView(homeLayout);

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        WebChannelSupervisor.getInstance().onActivityStart();
        // After the increment the count is at least 1, so notifications are enabled and
        // updateOverlayService receives false, which hides the overlay while the screen is
        // visible.
        final int count = startCount.incrementAndGet();
        isVisible = true;
        NotificationsManager.getInstance().setEnabled(count > 0);
        updateOverlayService(count <= 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        WebChannelSupervisor.getInstance().onActivityStop();
        // The counter is set back to 0 if it went negative, while count keeps its value for the
        // checks below; at 0 or below, isVisible turns false and the overlay is shown.
        int count = startCount.decrementAndGet();
        if (count < 0) {
            startCount.set(0);
        }
        isVisible = count > 0;
        NotificationsManager.getInstance().setEnabled(count > 0);
        updateOverlayService(count <= 0);
    }

    /**
     * Tells the supervisor this activity is destroyed; called from onDestroy.
     */
    private void releaseChannel() {
        WebChannelSupervisor.getInstance().onActivityDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        TraceLog.logDebug("Activity", logTag, "onResume", "Restart:[" + restartRequired + "]");

        // Replaces this activity with StartupActivity when onCreate skipped building the menu.
        if (restartRequired) {
            switchActivity(StartupActivity.class);
            finish();
        }
        
        // From Android 13 the flagged form of registerReceiver is available; RECEIVER_NOT_EXPORTED
        // limits this receiver to broadcasts from within the app.
        if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter("com.ixvoza.onm.STATUS_CODE");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(statusReceiver, filter);
			}
            receiverRegistered = true;
		}

		// Refreshes the badge from the aggregator's current call list; a null list counts as 0,
		// which hides the badge.
		List<TrackedCall> calls = CallEventAggregator.getInstance().getCalls();
		setActiveCallsNumber((calls != null) ? calls.size() : 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only if onResume registered, keeping the two calls paired.
        if (receiverRegistered) {
			unregisterReceiver(statusReceiver);
            receiverRegistered = false;
		}
    }

    // Relabels the menu after a language change
    @Override
    public void onLanguageChanged(BaseFragment fragment) {
		refreshMenuLabels();
    }
    
    
    /**
     * Maps each button id to its localization key and fallback resource and sets the button's
     * menu_text; ids without a case keep their label. The keys are the same ones buildMenu and the
     * add methods use, so a relabel yields the text a fresh build would.
     */
    private void refreshMenuLabels() {
		String key;
		int value;
		final int ct = menuItems.size();
        for (int i = 0; i < ct; i++) {
			MenuItem item = menuItems.get(i);
			if (item == null) continue;

			final View btn = item.button;
			if (btn == null) continue;

			final TextView menuText = (TextView) btn.findViewById(R.id.menu_text);
			switch (btn.getId()) {
				case R.id.active_calls:
					key = "android.r2.1.menu.activecalls";
					value = R.string.android_r2_1_menu_activecalls;
					break;
				case R.id.call_forward:
					key = "android.r2.menu.callforward";
					value = R.string.android_r2_menu_callforward;
					break;
				case R.id.call_log:
					key = "android.r2.menu.calllog";
					value = R.string.android_r2_menu_calllog;
					break;
				case R.id.call_screen:
					key = "android.r2.menu.callscreen";
					value = R.string.android_r2_menu_callscreen;
					break;
				case R.id.call_waiting:
					key = "android.r2.menu.callwaiting";
					value = R.string.android_r2_menu_callwaiting;
					break;
				case R.id.do_not_disturb:
					key = "android.r2.menu.donotdisturb";
					value = R.string.android_r2_menu_donotdisturb;
					break;
				case R.id.hunt_groups:
					key = "android.r2.menu.huntgroups";
					value = R.string.android_r2_menu_huntgroups;
					break;
				case R.id.overview:
					key = "android.r2.menu.overview";
					value = R.string.android_r2_menu_overview;
					break;
				case R.id.ring:
					key = "android.r2.menu.howphonesring";
					value = R.string.android_r2_menu_howphonesring;
					break;
				case R.id.preferences:
					key = "android.r2.menu.preferences";
					value = R.string.android_r2_menu_preferences;
					break;
				default:
					continue;
			}

			menuText.setText(localize(key, value));
		}
    }

    @Override
    public void onBackPressed() {
        // From a contact source list, back returns to preferences: the fragment is replaced
        // directly, then the last button, preferences, is clicked, and that click does nothing
        // more if the button is already selected.
        if (currentFragment instanceof SourceListFragment) {
            MenuItem menuItem = menuItems.get(menuItems.size() - 1);
            currentFragment = PreferencesFragment.create();
            switchFragment(currentFragment);
            menuItem.button.performClick();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onChannelCreated(ProcessMessageHook processMessageHook, String processId, String processType) {
        // Marks the channel open and subscribes to call events for the new process id; the other
        // arguments are passed as null.
        channelOpen = true;
        // The subscription response is only logged
        String result = ContentsManager.getInstance().createCallSubscription(null, null, processId, null);
        Log.i(logTag, "Subscribe response: " + result);
    }

    @Override
    public void onChannelMessage(ProcessMessageHook processMessageHook, String processId, String processType, EventMessage message) {
		// Every channel message recounts the tracked calls, whatever the message content.
		List<TrackedCall> calls = CallEventAggregator.getInstance().getCalls();
		int activeCalls = (calls != null) ? calls.size() : 0;
		setActiveCallsNumber(activeCalls);
    }

    /**
     * Hides the badge when the channel stops; it reappears at the next count above zero.
     */
    public void onChannelStopped(ProcessMessageHook processMessageHook, String processId, String processType) {
        View badge = findViewById(R.id.active_calls_number);
        if (badge != null) {
            badge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChannelClosed(StatusInfo statusCode, String processId) {
        // Marks the channel closed and informs the supervisor; for status codes above 1, a
        // localized error is then shown through the current fragment.
        channelOpen = false;

        WebChannelSupervisor.getInstance().onChannelClosed();

        // A null status or a code of 1 or lower shows nothing; only codes 2 to 8 set a message,
        // and any other code leaves it empty.
        if (statusCode != null && statusCode.getCode() > 1) {
            String message = "";
            String resultTitle = localize("android.r2.alert.error", R.string.android_r2_alert_error);
            String positiveBtn = localize("android.r2.ok", R.string.android_r2_ok);
            boolean reconnect = false;

            switch (statusCode.getCode()) {
                case 2:
                    message = localize("android.r2.1.comet.channel.closed.client", R.string.android_r2_1_comet_channel_closed_client);
                    break;
                case 3:
                    message = localize("android.r2.1.comet.channel.closed.new.connection", R.string.android_r2_1_comet_channel_closed_new_connection);
                    reconnect = true;
                    break;
                case 4:
                    message = localize("android.r2.1.comet.channel.closed.heartbeat", R.string.android_r2_1_comet_channel_closed_heartbeat);
                    break;
                case 5:
                    message = localize("android.r2.1.comet.channel.closed.ack.missing", R.string.android_r2_1_comet_channel_closed_ack_missing);
                    break;
                case 7:
                    message = localize("android.r2.1.comet.channel.closed.generic.error", R.string.android_r2_1_comet_channel_closed_generic_error);
                    break;
                case 8:
                    message = localize("android.r2.1.comet.channel.closed.octi.register.error", R.string.android_r2_1_comet_channel_closed_octi_register_error);
                    break;
                case 6:
                    message = localize("android.r2.1.comet.channel.closed.session.not.found", R.string.android_r2_1_comet_channel_closed_session_not_found);
                    break;
                default:
                    break;
            }

            if (!StringUtil.isEmpty(message) && currentFragment != null) {

                // Code 3 is the only case that sets reconnect, and it gets a single OK button;
                // every other message gets reconnect and cancel buttons.
                if (reconnect) {
                    currentFragment.showDialog(resultTitle, message, positiveBtn);
                } else {
                    String reconnectBtn = localize("android.r2.1.reconnect", R.string.android_r2_1_reconnect);
                    String negativeBtn = localize("android.r2.cancel", R.string.android_r2_cancel);
                    currentFragment.showDialog(resultTitle, message, reconnectBtn, negativeBtn, new ConfirmDialog.ButtonListener() {
                        @Override
                        public void onPositive() {
                            // Reconnecting reuses the supervisor's start hook; cancel only closes
                            // the dialog.
                            WebChannelSupervisor.getInstance().onActivityStart();
                        }

                        @Override
                        public void onNegative() {
                        }
                    });
                }
            }
        }
    }

    public void onChannelSessionExpired() {
        // Lets the current fragment decide whether to refresh or redirect after the session
        // expires.
        currentFragment.refreshOrRedirect();
    }

    @Override
    public void onLeftToRightSwipe() {
        // A left-to-right swipe opens the menu only when it is closed, and the reverse swipe below
        // closes it only when open, so a swipe never moves it the wrong way.
        if (!menuOpen) {
            toggleMainMenu(currentFragment);
        }
    }

    @Override
    public void onRightToLeftSwipe() {
        if (menuOpen) {
            toggleMainMenu(currentFragment);
        }
    }

    @Override
    public void switchFragment(BaseFragment fragment) {
        // Places the fragment in content_layout under one shared tag, then moves the badge to
        // match the new screen.
        replaceFragment(fragment, "TAG_FRAGMENT", R.id.content_layout);
        adjustBadgeMargin(fragment);
    }

    @Override
    public void toggleMainMenu(BaseFragment fragment) {
        // Ignores the fragment argument and slides without running any menu action.
        switchMenuWithAnimation(null, null);
    }

    /**
     * The order of menuItems follows menuIds.
     * Hunt groups and call screen are added only when the cache has data, so indices shift.
     * Overview is always first and preferences always last; onCreate's default index 0,
     * handleIntent and onBackPressed rely on that. Example: with no hunt groups, managers or
     * secretaries the list is overview, active calls, do not disturb, call forward, call waiting,
     * ring, call log, preferences, so preferences sits at index 7. With both present it sits at 9.
     */
    private void buildMenu() {
        final ViewGroup topContainer = (ViewGroup) findViewById(R.id.top_menu_container);
        final ViewGroup bottomContainer = (ViewGroup) findViewById(R.id.bottom_menu_container);
		
        // Clearing first keeps the indices in line with menuIds if this runs again.
        menuItems.clear();

        // Each id has its own add method; the two call items share addCallsItem with their own
        // label, layouts and listener.
        for (int id, i = 0; i < menuIds.length; i++) {
            id = menuIds[i];
            switch (id) {
                case R.id.call_screen:
                    addCallScreenItem(topContainer, bottomContainer);
                    break;
                case R.id.call_forward:
                    addCallForwardItem(topContainer, bottomContainer);
                    break;
                case R.id.call_waiting:
                    addCallWaitingItem(topContainer, bottomContainer);
                    break;
                case R.id.ring:
                    addRingItem(topContainer, bottomContainer);
                    break;
                case R.id.hunt_groups:
                    addHuntGroupsItem(topContainer, bottomContainer);
                    break;
                case R.id.preferences:
                    addPreferencesItem(topContainer, bottomContainer);
                    break;
                case R.id.overview:
                    addOverviewItem(topContainer, bottomContainer);
                    break;
                case R.id.do_not_disturb:
                    addDoNotDisturbItem(topContainer, bottomContainer);
                    break;
                // callLogAction opens OngoingCallsFragment and activeCallsAction opens CallLogFragment.
                case R.id.active_calls:
                    addCallsItem(topContainer, bottomContainer, localize("android.r2.1.menu.activecalls", R.string.android_r2_1_menu_activecalls), R.layout.active_calls_button_layout, R.layout.active_calls_indicator_layout, callLogClickListener);
                    break;
                case R.id.call_log:
                    addCallsItem(topContainer, bottomContainer, localize("android.r2.menu.calllog", R.string.android_r2_menu_calllog), R.layout.call_log_button_layout, R.layout.call_log_indicator_layout, activeCallsClickListener);
                    break;
            }
        }
    }

    /**
     * Uses the wider selected margin only while OngoingCallsFragment is shown, the screen behind
     * the active calls button; the cast requires the badge's layout params to be RelativeLayout
     * params.
     */
    private void adjustBadgeMargin(BaseFragment fragment) {
        final View badge = findViewById(R.id.active_calls_number);
        if (badge != null) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)badge.getLayoutParams();
            int value = (fragment instanceof OngoingCallsFragment)
                    ? getResources().getDimensionPixelSize(R.dimen.active_calls_menu_margin_selected)
                    : getResources().getDimensionPixelSize(R.dimen.active_calls_menu_margin);
            params.setMargins(0, 0, value, 0);
            badge.setLayoutParams(params);
        }
    }

    /**
     * Builds either call item from the given label, layouts and listener; as in every add method,
     * the indicator's click listener is cleared so only the button handles taps.
     */
    private void addCallsItem(ViewGroup topView, ViewGroup bottomView, String text, int buttonLayout, int indicatorLayout, View.OnClickListener listener) {
        MenuItem menuItem = new MenuItem();
        menuItem.button = ViewFactory.createItemViewWithText(getInflater(), topView, buttonLayout, text);
        menuItem.indicator = ViewFactory.createItemView(getInflater(), bottomView, indicatorLayout);
        menuItem.button.setOnClickListener(listener);
        menuItem.indicator.setOnClickListener(null);
        menuItems.add(menuItem);
    }

    /**
     * Overview uses the generic menu layouts and is always the first item.
     */
    private void addOverviewItem(ViewGroup topView, ViewGroup bottomView) {
        MenuItem menuItem = new MenuItem();
        String text = localize("android.r2.menu.overview", R.string.android_r2_menu_overview);
        menuItem.button = ViewFactory.createItemViewWithText(getInflater(), topView, R.layout.menu_button_layout, text);
        menuItem.indicator = ViewFactory.createItemView(getInflater(), bottomView, R.layout.menu_indicator_layout);
        menuItem.button.setOnClickListener(overviewClickListener);
        menuItem.indicator.setOnClickListener(null);
        menuItems.add(menuItem);
    }

    /**
     * Always the last item, which handleIntent and onBackPressed find at menuItems.size() - 1.
     */
    private void addPreferencesItem(ViewGroup topView, ViewGroup bottomView) {

        MenuItem menuItem = new MenuItem();
        String text = localize("android.r2.menu.preferences", R.string.android_r2_menu_preferences);
        menuItem.button = ViewFactory.createItemViewWithText(getInflater(), topView, R.layout.preferences_button_layout, text);
        menuItem.indicator = ViewFactory.createItemView(getInflater(), bottomView, R.layout.preferences_indicator_layout);
        menuItem.button.setOnClickListener(preferencesClickListener);
        menuItem.indicator.setOnClickListener(null);
        menuItems.add(menuItem);
    }

    private void addRingItem(ViewGroup topView, ViewGroup bottomView) {
        MenuItem menuItem = new MenuItem();
        String text = localize("android.r2.menu.howphonesring", R.string.android_r2_menu_howphonesring);
        menuItem.button = ViewFactory.createItemViewWithText(getInflater(), topView, R.layout.ring_button_layout, text);
        menuItem.indicator = ViewFactory.createItemView(getInflater(), bottomView, R.layout.ring_indicator_layout);
        menuItem.button.setOnClickListener(ringClickListener);
        menuItem.indicator.setOnClickListener(null);
        menuItems.add(menuItem);
    }

    /**
     * Reads the cached hunt groups once, at build time; with none cached no item is added, and
     * every later index shifts down by one.
     */
    private void addHuntGroupsItem(ViewGroup topView, ViewGroup bottomView) {
        CacheManager cacheManager = CacheManager.getInstance();
        Collection<?> groups = cacheManager.getHuntGroups();
		boolean visible = false;
        visible |= !CollectionUtil.isEmpty(groups);
        if (visible) {
            MenuItem menuItem = new MenuItem();
            String text = localize("android.r2.menu.huntgroups", R.string.android_r2_menu_huntgroups);
            menuItem.button = ViewFactory.createItemViewWithText(getInflater(), topView, R.layout.hunt_groups_button_layout, text);
            menuItem.indicator = ViewFactory.createItemView(getInflater(), bottomView, R.layout.hunt_groups_indicator_layout);
            menuItem.button.setOnClickListener(huntGroupsClickListener);
            menuItem.indicator.setOnClickListener(null);
            menuItems.add(menuItem);
        }
    }

    private void addCallWaitingItem(ViewGroup topView, ViewGroup bottomView) {
        MenuItem menuItem = new MenuItem();
        String text = localize("android.r2.menu.callwaiting", R.string.android_r2_menu_callwaiting);
        menuItem.button = ViewFactory.createItemViewWithText(getInflater(), topView, R.layout.call_waiting_button_layout, text);
        menuItem.indicator = ViewFactory.createItemView(getInflater(), bottomView, R.layout.call_waiting_indicator_layout);
        menuItem.button.setOnClickListener(callWaitingClickListener);
        menuItem.indicator.setOnClickListener(null);
        menuItems.add(menuItem);
    }

    /**
     * Adds the call screen item when either managers or secretaries are cached; with both empty no
     * item is added, and later indices shift down.
     */
    private void addCallScreenItem(ViewGroup topView, ViewGroup bottomView) {
        CacheManager cacheManager = CacheManager.getInstance();
        List<Person> managers = cacheManager.getManagers();
        List<Person> secretaries = cacheManager.getSecretaries();
		boolean visible = false;

        visible |= !CollectionUtil.isEmpty(managers);
        visible |= !CollectionUtil.isEmpty(secretaries);

        if (visible) {
            MenuItem menuItem = new MenuItem();
            String text = localize("android.r2.menu.callscreen", R.string.android_r2_menu_callscreen);
            menuItem.button = ViewFactory.createItemViewWithText(getInflater(), topView, R.layout.call_screen_button_layout, text);
            menuItem.indicator = ViewFactory.createItemView(getInflater(), bottomView, R.layout.call_screen_indicator_layout);
            menuItem.button.setOnClickListener(callScreenClickListener);
            menuItem.indicator.setOnClickListener(null);
            menuItems.add(menuItem);
        }
    }

    private void addCallForwardItem(ViewGroup topView, ViewGroup bottomView) {
        MenuItem menuItem = new MenuItem();
        String text = localize("android.r2.menu.callforward", R.string.android_r2_menu_callforward);
        menuItem.button = ViewFactory.createItemViewWithText(getInflater(), topView, R.layout.call_forward_button_layout, text);
        menuItem.indicator = ViewFactory.createItemView(getInflater(), bottomView, R.layout.call_forward_indicator_layout);
        menuItem.button.setOnClickListener(callForwardClickListener);
        menuItem.indicator.setOnClickListener(null);
        menuItems.add(menuItem);
    }

    private void addDoNotDisturbItem(ViewGroup topView, ViewGroup bottomView) {
        MenuItem menuItem = new MenuItem();
        String text = localize("android.r2.menu.donotdisturb", R.string.android_r2_menu_donotdisturb);
        menuItem.button = ViewFactory.createItemViewWithText(getInflater(), topView, R.layout.do_not_disturb_button_layout, text);
        menuItem.indicator = ViewFactory.createItemView(getInflater(), bottomView, R.layout.do_not_disturb_indicator_layout);
        menuItem.button.setOnClickListener(doNotDisturbClickListener);
        menuItem.indicator.setOnClickListener(null);
        menuItems.add(menuItem);
    }

	/**
	 * Replaces the fragment reference used for dialogs, swipes and the menu animation without
	 * changing what is displayed.
	 */
	public void setFragment(CommandFragment commandFragment) {
		currentFragment = commandFragment;
	}

    public CommandFragment getFragment() {
        return currentFragment;
    }

    /**
     * Shows the count on the badge, so 3 shows "3", while 0 hides it; nothing happens when the
     * layout has no badge.
     */
    public void setActiveCallsNumber(int number) {
        TextView activeCallsText = (TextView) findViewById(R.id.active_calls_number);
        if (activeCallsText == null) {
            return;
        }

        if (number != 0) {
            activeCallsText.setVisibility(View.VISIBLE);
            activeCallsText.setText(String.valueOf(number));
        } else {
            activeCallsText.setVisibility(View.GONE);
        }
    }

    private void updateOverlayService(boolean isRemove) {
        // Acts only when the overlay service is running: isRemove true, meaning no HomeActivity is
        // started, shows the overlay, and false hides it.
        if (!OverlayPrefs.isOverlayServiceRunning()) return;

        int action = isRemove ? OverlaysService.SHOW_OVERLAY : OverlaysService.HIDE_OVERLAY;
		OverlayHelper.startOverlaysService(this, action, "");
    }

    /**
     * Shows each status code broadcast as an error dialog with the text of the STATUS_CODE_MESSAGE
     * extra and an OK button; broadcasts that arrive with no current fragment are dropped. As an
     * inner class it uses the activity's localize and currentFragment.
     */
    public class StatusCodeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (currentFragment != null) {
                String resultTitle = localize("android.r2.alert.error", R.string.android_r2_alert_error);
                String message = intent.getStringExtra("STATUS_CODE_MESSAGE");
                String positiveBtn = localize("android.r2.ok", R.string.android_r2_ok);
                currentFragment.showDialog(resultTitle, message, positiveBtn);
            }
        }
    }

}
