/*
 * Shows the hunt groups as a list of on/off rows per group, drawn first from the cached list and
 * refreshed from the server. selectedId holds the id of the one command this fragment waits for:
 * the first onResume after onCreate stores the fetch id, and each toggle stores the id of its
 * status command. A response is applied only when its id matches selectedId, and
 * onCommandUpdatedID keeps that id current when a command is renamed. Every response, resume or
 * rename ends in updateLoadingState, which hides the loader once the tracked command is no longer
 * valid.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.onm.widget.TouchContainer;

import java.util.List;

public class HuntGroupFragment extends CommandFragment {

	private TouchContainer touchContainer;
	/**
	 * Set in onCreate and cleared by the first onResume, so each created instance fetches exactly
	 * once.
	 */
	private boolean pendingRefresh;
	/**
	 * Id of the single outstanding command whose response should redraw the list; null when
	 * nothing is awaited.
	 */
	private String selectedId;

	// Consumes every touch on the root view so it does not reach the views below
	private View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			controller.toggleMainMenu(HuntGroupFragment.this);
		}
	};

	/**
	 * The listener for each row is built in addHuntUnitRow from the member and the section title,
	 * which arrive here as group and controlId. Storing the new command id replaces any earlier
	 * one, so a response to an older toggle no longer matches selectedId and is not drawn.
	 */
	private ToggleClickListener.ToggleClickCallback<SectionItem, String> switchCallback = new ToggleClickListener.ToggleClickCallback<SectionItem, String>() {
		@Override
		public void invoke(View v, SectionItem group, String controlId, View[] toShow) {
			if (group != null && controlId != null) {
				String groupCode = group.getName();
				// Request the opposite of the current state
				if (group.isRequired()) {
					selectedId = setGroupStatus(false, controlId, groupCode);
				} else {
					selectedId = setGroupStatus(true, controlId, groupCode);
				}
			}
			// Logged even when either argument is null and no command was sent.
			TraceLog.debug("Fragment", logTag, "onSwitchHuntUnit", v);
		}
	};

	public static HuntGroupFragment newInstance() {
		HuntGroupFragment fragment = new HuntGroupFragment();
		return fragment;
	}

	/**
	 * Rebuilds the content container from scratch: title, description and spacer, then for each
	 * section with a non-empty title a header, one toggle row per non-null member and an 8-unit
	 * gap. The footer is added only when at least one row was made; for example, a single section
	 * with no members gives its header and gap but no footer. Returns quietly when the view is
	 * null, as it is after the view is destroyed.
	 */
	private void populateHuntGroups(View v, List<Section> huntGroupList) {
		if (v != null) {
			View parentView = v.findViewById(R.id.side_main_fragment_content_parent);
			if (parentView instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) parentView;
				// Clear the old rows first so repeated responses do not stack duplicate lists.
				ViewFactory.recycleViewGroup(parent);

				Context context = v.getContext();

				CharSequence title = getLocalizedString("android.r2.huntgroups.title", R.string.android_r2_huntgroups_title);
				String desc = getLocalizedString("android.r2.huntgroups.description",
						R.string.android_r2_huntgroups_description);

				ViewFactory.createTextView(context, parent, title);
				ViewFactory.createLabelView(context, parent, desc);
				ViewFactory.createDefaultRow(context, parent);

				boolean hasContent = false;
				if (CollectionUtil.hasEntries(huntGroupList)) {
					int huntGroupCount = huntGroupList.size();
					for (int i = 0; i < huntGroupCount; i++) {
						Section o = huntGroupList.get(i);
						if (o == null) {
							continue;
						}

						String groupCode = o.getTitle();
						if (StringUtil.isEmpty(groupCode)) {
							continue;
						}

						ViewFactory.createNoteText(context, parent, groupCode);

						List<SectionItem> memberList = o.getItems();

						int memberCount = 0;
						if (memberList != null) {
							memberCount = memberList.size();
						}
						for (int j = 0; j < memberCount; j++) {
							SectionItem member = memberList.get(j);
							if (member == null) {
								continue;
							}
							addHuntUnitRow(context, parent, groupCode, member);
							hasContent = true;
						}
						ViewFactory.createFixedHeightView(context, parent, 8);
					}
				}

				if (hasContent) {
					String info = getLocalizedString("android.r2.huntgroups.info", R.string.android_r2_huntgroups_info);
					ViewFactory.createDefaultRow(context, parent);
					ViewFactory.createHeaderText(context, parent, info);
				}
			}
		}
	}

	/**
	 * Row label is the member's code and its initial switch state is isRequired, the same flag the
	 * switch callback inverts.
	 */
	private void addHuntUnitRow(Context context, ViewGroup parent, String groupId, SectionItem unitMember) {
		if (groupId == null || unitMember == null) {
			return;
		}

		String unitId = unitMember.getCode();
		boolean unitStatus = unitMember.isRequired();
		String yesLabel = getLocalizedString("android.r2.on", R.string.android_r2_on);
		String noLabel = getLocalizedString("android.r2.off", R.string.android_r2_off);
		View childView = ViewFactory.createToggleRow(context, parent, unitId, yesLabel, noLabel, unitStatus);
		ToggleClickListener listener = new ToggleClickListener<>(unitMember, groupId, switchCallback);
		// Only the switch takes clicks, not the whole row.
		childView.findViewById(R.id.toggle_button).setOnClickListener(listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.side_main_huntgroup, container, false);
		view.setOnTouchListener(blockTouchListener);

		ViewGroup layout = (ViewGroup) view.findViewById(R.id.side_main_fragment_content_parent);
		ViewFactory.recycleViewGroup(layout);
		// Sizing must follow the recycle step, since the container is emptied before its height is
		// fixed.
		fitToScreenHeight(layout);
		if (layout instanceof TouchContainer) {
			touchContainer = (TouchContainer) layout;
		}

		CacheManager cacheManager = CacheManager.getInstance();
		List<Section> huntGroupList = cacheManager.getHuntGroups();
		// Draws the cached list immediately; the fresh list only arrives after the fetch started
		// in onResume.
		populateHuntGroups(view, huntGroupList);

		View bar = view.findViewById(R.id.side_main_bottom_bar);
		View buttonView = bar.findViewById(R.id.side_main_menu_button);
		buttonView.setOnClickListener(menuClickListener);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pendingRefresh = true;
	}

	// Hides the loading indicator once the tracked command is no longer pending
	private void updateLoadingState() {
		if (!isValidCommand(selectedId)) {
			controller.hideLoad();
		}
	}

	@Override
	public void onGetHuntGroups(String id, int responseCode, SectionListWrapper response) {
		super.onGetHuntGroups(id, responseCode, response);
		if (StringUtil.isEqualNonNull(selectedId, id)) {
			selectedId = null;
			List<Section> huntGroupList;
			if (handleSpecialError(response)) {
				CacheManager cacheManager = CacheManager.getInstance();
				huntGroupList = cacheManager.getHuntGroups();
			} else {
				SectionList list = response.getValue();
				CacheManager cacheManager = CacheManager.getInstance();
				huntGroupList = list.getSections();
				if (CollectionUtil.isEmpty(huntGroupList)) {
					huntGroupList = cacheManager.getHuntGroups();
				} else {
					cacheManager.setHuntGroups(huntGroupList);
				}
			}

			View v = getView();
			populateHuntGroups(v, huntGroupList);
		}
		updateLoadingState();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (touchContainer != null) {
			touchContainer.setIntercept(visible);
		}
	}

	@Override
	public String fetchHuntGroups() {
		controller.showLoad();
		return super.fetchHuntGroups();
	}

	@Override
	public String setGroupStatus(boolean flag, String groupId, String unitId) {
		controller.showLoad();
		return super.setGroupStatus(flag, groupId, unitId);
	}

	@Override
	public void onSetHuntGroups(String id, int responseCode, ItemListWrapper response) {
		super.onSetHuntGroups(id, responseCode, response);
		if (StringUtil.isEqualNonNull(selectedId, id)) {
			selectedId = null;
			List<Section> huntGroupList;
			if (handleSpecialError(response)) {
				CacheManager cacheManager = CacheManager.getInstance();
				huntGroupList = cacheManager.getHuntGroups();
				View v = getView();
				populateHuntGroups(v, huntGroupList);
			} else {
				CacheManager cacheManager = CacheManager.getInstance();
				huntGroupList = cacheManager.getHuntGroups();
				ServiceUtil.setGroupStatus(huntGroupList, response.getValue());
				cacheManager.setHuntGroups(huntGroupList);
				View v = getView();
				populateHuntGroups(v, huntGroupList);
			}
		}
		updateLoadingState();
	}

	@Override
	public void onDestroyView() {
		// Drop the container before recycling so later visibility changes do not reach a recycled
		// view.
		touchContainer = null;
		View view = getView();
		ViewFactory.recycleView(view);
		super.onDestroyView();
	}

	@Override
	public void onCommandUpdatedID(String oldID, String newID) {
		super.onCommandUpdatedID(oldID, newID);
		if (StringUtil.isEqualNonNull(oldID, selectedId)) {
			selectedId = newID;
		}
		updateLoadingState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View v = getView();
		if (v != null) {
			ViewGroup layout = (ViewGroup) v.findViewById(R.id.side_main_fragment_content_parent);
			fitToScreenHeight(layout);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume after onCreate fetches.
		if (pendingRefresh) {
			pendingRefresh = false;
			selectedId = fetchHuntGroups();
		}
		// If fetchHuntGroups returned an id that isValidCommand rejects, the loader it just showed
		// is hidden at once.
		updateLoadingState();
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
