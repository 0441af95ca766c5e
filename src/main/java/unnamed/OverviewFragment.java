/*
 * Shows the cached list of features as styled text lines above a help block whose email and phone
 * parts open the browser or dialer. The list is drawn from the cache in onCreateView and replaced
 * when the fetch sent on the first onResume answers; selectedId holds that fetch's id, and only a
 * response with a matching id redraws. The help block's measured height becomes the content
 * container's bottom padding, set by a one-shot layout listener that is registered again on each
 * configuration change. Clicks on the help links are ignored while the container's intercept flag,
 * set from onVisibilityChanged, is true.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ixvoza.onm.widget.ClickSpan;
import com.ixvoza.onm.widget.TouchContainer;

import java.util.List;

public class OverviewFragment extends CommandFragment {

	private TouchContainer touchContainer;
	/**
	 * Id of the pending extensions fetch; null when no response is awaited.
	 */
	private String selectedId;
	private boolean pendingRefresh;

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
			controller.toggleMainMenu(OverviewFragment.this);
		}
	};

	/**
	 * Strips every "tel:" occurrence from the value and adds one back, so the value yields a
	 * single prefix whether or not it already had one. Any exception from building the uri or
	 * switching activity is logged and the click does nothing.
	 */
	private ClickSpan.Callback<String> telCallback = new ClickSpan.Callback<String>() {
		@Override
		public void onSpanClick(View v, String value) {
			try {

				boolean intercept = false;
				// A null container, as after onDestroyView, counts as not intercepting.
				if (touchContainer != null) {
					intercept = touchContainer.getIntercept();
				}

				if (intercept) {
					return;
				}

				if (value != null) {
					Uri uri = Uri.parse("tel:" + value.replaceAll("tel:", ""));
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(uri);
					controller.switchActivity(intent);
				}
			} catch (Exception ex) {
				TraceLog.error("Fragment", logTag, "onCallClick", ex);
			}
		}
	};

	private ClickSpan.Callback<String> helpCallback = new ClickSpan.Callback<String>() {
		@Override
		public void onSpanClick(View v, String value) {
			try {
				boolean intercept = false;
				if (touchContainer != null) {
					intercept = touchContainer.getIntercept();
				}

				if (intercept) {
					return;
				}

				if (value != null) {
					Uri uri = Uri.parse("http://" + value.replaceAll("http://", ""));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					controller.switchActivity(intent);
				}
			} catch (Exception ex) {
				TraceLog.error("Fragment", logTag, "onHelpClick", ex);
			}
		}
	};

	public static OverviewFragment newInstance() {
		OverviewFragment fragment = new OverviewFragment();
		return fragment;
	}

	// Once laid out, sets the layout's bottom padding to the height of the help view
	private void bindPaddingToHeight(final View layout, final View textView) {
		if (layout != null && textView != null) {
			textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					AsyncExecutorUtil.removeOnGlobalLayoutListener(textView.getViewTreeObserver(), this);
					int paddingLeft = layout.getPaddingLeft();
					int paddingTop = layout.getPaddingTop();
					int paddingRight = layout.getPaddingRight();
					int paddingBottom = textView.getMeasuredHeight();
					layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
					layout.invalidate();
				}
			});
		}
	}

	/**
	 * Clears the container and adds the title and a spacer, then one non-clickable text line per
	 * item. Null items and items without a source are skipped; when hasAttachments rejects the
	 * list only the title and spacer remain.
	 */
	private void populateMafList(View v, List<ContentItem> mafList) {
		if (v != null) {
			View parent = v.findViewById(R.id.side_main_fragment_content_parent);
			if (parent instanceof ViewGroup) {
				ViewGroup rowParent = (ViewGroup) parent;
				ViewFactory.recycleViewGroup(rowParent);
				Context context = v.getContext();

				CharSequence mafListTitle = getLocalizedString("android.r2.overview.title", R.string.android_r2_overview_title);
				ViewFactory.createTextView(context, rowParent, mafListTitle);
				ViewFactory.createDefaultRow(context, rowParent);

				boolean hasAttachments = CollectionUtil.hasAttachments(mafList);
				if (hasAttachments) {
					for (int i = 0, isz = mafList.size(); i < isz; i++) {
						ContentItem attachment = mafList.get(i);
						if (attachment == null) {
							continue;
						}
						MafFeature maf = attachment.getSource();
						if (maf == null) {
							continue;
						}
						CharSequence mafLabel = ServiceUtil.getDisplayText(attachment);
						CharSequence text = buildMafText(mafLabel, maf);
						View mafView = ViewFactory.createSubtitleText(context, rowParent, text);
						mafView.setOnClickListener(null);
						mafView.setClickable(false);
					}
				}
			}
		}
	}

	/**
	 * Returns null for a null feature. Otherwise builds "prefix label message", with a space added
	 * after each part only when the text so far is non-empty, and bolds just the label.
	 */
	private CharSequence buildMafText(CharSequence mafLabel, MafFeature maf) {
		SpannableStringBuilder sb;
		if (maf == null) {
			sb = null;
		} else {
			String mafId = maf.getId();
			String mafNumber = maf.getNumber();
			// Unknown ids give -1 as the fallback resource; the localized keys are still built
			// from the id.
			int defaultPrefix = getMafPrefixRes(mafId);
			int defaultMessage = getMafMessageRes(mafId);
			String prefixKey = "android.r2.maf.prefix." + mafId;
			String messageKey = "android.r2.maf." + mafId;
			String localePrefix = getLocalizedString(prefixKey, defaultPrefix);
			String localeMessage = getLocalizedString(messageKey, defaultMessage);

			if (mafNumber != null) {
				// A number equal to the literal checked here is shown as the localized voicemail
				// label instead; any other number replaces the "_number_" placeholder in the
				// message as is.
				boolean isVoicemail = "123".equalsIgnoreCase(mafNumber);
				mafNumber = isVoicemail ? getLocalizedString("android.r2.maf.voicemail", R.string.android_r2_maf_voicemail) : mafNumber;
				localeMessage = localeMessage.replace("_number_", mafNumber);
			}

			sb = new SpannableStringBuilder();
			sb.append(localePrefix);
			if (sb.length() > 0) {
				sb.append(" ");
			}
			int startPos = sb.length();
			sb.append(mafLabel == null ? "" : mafLabel);
			// endPos is the label's length, not an end index. For example, a prefix of 2
			// characters plus its space gives startPos 3, and a 4-character label gives endPos 4,
			// so the bold span covers 3 to 7.
			int endPos = sb.length() - startPos;
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(localeMessage);
			StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
			sb.setSpan(boldSpan, startPos, startPos + endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}

	/**
	 * Case-insensitive match of nine known ids to prefix resources; any other id, or null, yields
	 * -1.
	 */
	private int getMafPrefixRes(String id) {
		int res = -1;
		// @formatter:off
		if ("maf0001".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_prefix_maf0001;
		} else if ("maf0002".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_prefix_maf0002;
		} else if ("maf0003".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_prefix_maf0003;
		} else if ("maf0004".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_prefix_maf0004;
		} else if ("maf0005".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_prefix_maf0005;
		} else if ("maf0006".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_prefix_maf0006;
		} else if ("maf0007".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_prefix_maf0007;
		} else if ("maf0008".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_prefix_maf0008;
		} else if ("maf0009".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_prefix_maf0009;
		}
		// @formatter:on
		return res;
	}

	/**
	 * Same id table as getMafPrefixRes, mapping to message resources instead; -1 for anything
	 * else.
	 */
	private int getMafMessageRes(String id) {
		int res = -1;
		// @formatter:off
		if ("maf0001".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_maf0001;
		} else if ("maf0002".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_maf0002;
		} else if ("maf0003".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_maf0003;
		} else if ("maf0004".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_maf0004;
		} else if ("maf0005".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_maf0005;
		} else if ("maf0006".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_maf0006;
		} else if ("maf0007".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_maf0007;
		} else if ("maf0008".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_maf0008;
		} else if ("maf0009".equalsIgnoreCase(id)) {
			res = R.string.android_r2_maf_maf0009;
		}
		// @formatter:on
		return res;
	}

	/**
	 * Builds four lines: text 1; text 2, a space and the email; text 3; and the phone number. The
	 * email and number each get a bold span and a ClickSpan over the same range, wired to
	 * helpCallback and telCallback.
	 */
	private void setupHelpText(View v) {
		if (v != null) {
			String helpText1 = getLocalizedString("android.r2.overview.help.message.1", R.string.android_r2_overview_help_message_1);
			String helpText2 = getLocalizedString("android.r2.overview.help.message.2", R.string.android_r2_overview_help_message_2);
			String helpEmail = getLocalizedString("android.r2.overview.help.message.link", R.string.android_r2_overview_help_message_link);
			String helpText3 = getLocalizedString("android.r2.overview.help.message.3", R.string.android_r2_overview_help_message_3);
			String helpNumber = getLocalizedString("android.r2.overview.help.message.tel", R.string.android_r2_overview_help_message_tel);

			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(helpText1);
			sb.append("\n");
			sb.append(helpText2);
			sb.append(" ");

			int startEmail = sb.length();
			sb.append(helpEmail);
			// Like endNumber below, this is a length; the end positions are formed by adding the
			// start.
			int endEmail = sb.length() - startEmail;

			sb.append("\n");
			sb.append(helpText3);
			sb.append("\n");

			int startNumber = sb.length();
			sb.append(helpNumber);
			int endNumber = sb.length() - startNumber;

			StyleSpan boldEmail = new StyleSpan(android.graphics.Typeface.BOLD);
			StyleSpan boldNumber = new StyleSpan(android.graphics.Typeface.BOLD);

			int endEmailPosition = startEmail + endEmail;
			int endNumberPosition = startNumber + endNumber;

			ClickSpan emailSpan = new ClickSpan<String>(helpEmail, helpCallback);
			ClickSpan numberSpan = new ClickSpan<String>(helpNumber, telCallback);
			sb.setSpan(boldEmail, startEmail, endEmailPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(boldNumber, startNumber, endNumberPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(emailSpan, startEmail, endEmailPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(numberSpan, startNumber, endNumberPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView helpView = (TextView) v.findViewById(R.id.side_main_cell_label);
			helpView.setText(sb);
			// LinkMovementMethod is needed for taps inside the span ranges to reach the ClickSpan
			// callbacks.
			helpView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.side_main_overview, container, false);
		view.setOnTouchListener(blockTouchListener);

		ViewGroup layout = (ViewGroup) view.findViewById(R.id.side_main_fragment_content_parent);
		ViewFactory.recycleViewGroup(layout);
		if (layout instanceof TouchContainer) {
			touchContainer = (TouchContainer) layout;
		}
		View helpView = view.findViewById(R.id.side_main_help);
		// Help text is set before the padding listener is added, so the first measurement already
		// includes it.
		setupHelpText(helpView);
		bindPaddingToHeight(layout, helpView);

		fitToScreenHeight(layout);

		CacheManager cacheManager = CacheManager.getInstance();
		List<ContentItem> extensions = cacheManager.getExtensions();
		// Draws the cached list at once; the server list arrives later through onGetExtensions.
		populateMafList(view, extensions);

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
	public void onGetExtensions(String id, int responseCode, ContentListHolder response) {
		super.onGetExtensions(id, responseCode, response);
		if (StringUtil.isEqualNonNull(selectedId, id)) {
			selectedId = null;
			List<ContentItem> extensions;
			if (handleSpecialError(response)) {
				CacheManager cacheManager = CacheManager.getInstance();
				extensions = cacheManager.getExtensions();
			} else {
				ContentList list = response.getValue();
				CacheManager cacheManager = CacheManager.getInstance();
				extensions = list.getItems();
				if (CollectionUtil.isEmpty(extensions)) {
					extensions = cacheManager.getExtensions();
				} else {
					cacheManager.setExtensions(extensions);
				}
			}

			View v = getView();
			populateMafList(v, extensions);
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
	public String fetchExtensions() {
		controller.showLoad();
		return super.fetchExtensions();
	}

	@Override
	public void onDestroyView() {
		// Cleared before recycling so the span callbacks and visibility changes skip the old
		// container.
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
			// A new listener is needed because the one from onCreateView removed itself after its
			// first layout.
			bindPaddingToHeight(layout, v.findViewById(R.id.side_main_help));
			fitToScreenHeight(layout);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingRefresh) {
			pendingRefresh = false;
			// Only the first resume after onCreate fetches.
			selectedId = fetchExtensions();
		}
		// Runs on every resume, so a loader left showing is hidden once the tracked fetch is no
		// longer valid.
		updateLoadingState();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
