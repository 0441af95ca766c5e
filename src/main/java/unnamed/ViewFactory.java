/*
 * Builds list rows and small widgets by inflating layout resources, filling in their text, state
 * and icons, and appending them to a parent. Nearly every builder goes through inflateAndAdd,
 * which inflates against the parent so the view gets layout params and then adds the view itself;
 * with a null parent the view stays detached. Most child lookups are guarded by instanceof checks,
 * so a layout lacking an id leaves that part unset. moveView reorders a child within its parent,
 * and recycleView and recycleViewGroup tear a view tree down by calling each other.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.onm.widget.ExpandLayout;
import com.ixvoza.onm.widget.OrderEntry;
import com.ixvoza.onm.widget.OrderGroup;
import com.ixvoza.onm.widget.SliderLayout;
import com.ixvoza.onm.widget.SwitchView;
import com.ixvoza.onm.widget.TextEdit;

public class ViewFactory
{
	/**
	 * Inflates with no root, so the inflater generates no layout params from a parent and the
	 * caller must attach the view.
	 */
	public static View inflate (Context context, int layout)
	{
		return LayoutInflater.from(context).inflate(layout, null);
	}

	public static View inflateIntoGroup (Context context, int layout, ViewGroup parent)
	{
		// Passing the parent with attachToRoot false lets the parent build layout params from the
		// layout's attributes while leaving the view unattached.
		return LayoutInflater.from(context).inflate(layout, parent, false);
	}

	public static View createDefaultRow (Context context, ViewGroup parent)
	{
		return inflateAndAdd(context, R.layout.item_default, parent);
	}

	public static View createItemView (Context context, ViewGroup parent, int layout)
	{
		View view;
		// Only the listed text layouts are built; any other id returns null and adds nothing to
		// the parent.
		switch (layout)
		{
			case R.layout.item_text:
			case R.layout.item_text_multi:
			case R.layout.item_text_icon_1:
			case R.layout.item_text_icon_2:
			case R.layout.item_text_icon_3:
			case R.layout.item_selectable_text:
			case R.layout.item_selectable_text_multi:
			case R.layout.item_text_toggle:
			case R.layout.item_text_switch:
			case R.layout.item_tab_text:
			{
				view = inflateAndAdd(context, layout, parent);
				break;
			}

			default:
			{
				view = null;
				break;
			}
		}

		return view;
	}

	public static View createItemViewWithText (Context context, ViewGroup parent, int layout,
	                                           CharSequence text)
	{
		View view;

		// Accepts only the listed label layouts; for any other id the view stays null and the text
		// step below is skipped.
		switch (layout)
		{
			case R.layout.item_label_1:
			case R.layout.item_label_2:
			case R.layout.item_label_title_1:
			case R.layout.item_label_title_2:
			case R.layout.item_label_title_3:
			case R.layout.item_label_master_1:
			case R.layout.item_label_master_2:
			case R.layout.item_label_master_header_1:
			case R.layout.item_label_master_header_2:
			case R.layout.item_label_master_header_3:
			{
				view = inflateAndAdd(context, layout, parent);
				break;
			}

			default:
				view = null;
		}

		// Each accepted label layout must hold a TextView with id text, since the result is cast
		// without a check.
		if (view != null)
		{
			((TextView) view.findViewById(R.id.text)).setText(text);
		}

		return view;
	}

	/**
	 * Inflates any layout with the given inflater and appends it to the parent. HomeActivity
	 * builds its menu buttons and indicators with it.
	 */
	public static View createItemView (LayoutInflater inflater, ViewGroup parent, int layout)
	{
		View view = inflater.inflate(layout, parent, false);
		if (parent != null)
		{
			parent.addView(view);
		}

		return view;
	}

	/**
	 * Same as the inflater form of createItemView, and the label goes into the menu_text view.
	 */
	public static View createItemViewWithText (LayoutInflater inflater, ViewGroup parent, int layout,
	                                           CharSequence text)
	{
		View view = createItemView(inflater, parent, layout);

		// A layout without a TextView under menu_text is still inflated and added, just with no
		// label set.
		View label = view.findViewById(R.id.menu_text);
		if (label instanceof TextView)
		{
			((TextView) label).setText(text);
		}

		return view;
	}

	/**
	 * Builds a two-status row in which status decides which side is highlighted. With status 0 the
	 * first value gets the green background and active colour and the second gets red and
	 * inactive; any other status reverses that. first and second control visibility, and INVISIBLE
	 * rather than GONE keeps each slot's space in the layout.
	 */
	public static ViewGroup createDualStatusRow (Context context, ViewGroup parent, int status,
	                                             CharSequence value1, CharSequence value2,
	                                             boolean first, boolean second)
	{
		ViewGroup group = (ViewGroup) inflateAndAdd(context, R.layout.item_status, parent);
		Resources res = context.getResources();
		int activeTextColor = res.getColor(R.color.active_bg);
		int inactiveTextColor = res.getColor(R.color.inactive_bg);

		View status1 = group.findViewById(R.id.status_1);
		if (status1 instanceof TextView)
		{
			TextView statusView1 = (TextView) status1;
			statusView1.setText(value1);

			if (status == 0)
			{
				statusView1.setBackgroundResource(R.drawable.status_green);
				statusView1.setTextColor(activeTextColor);
			}
			else
			{
				statusView1.setBackgroundResource(R.drawable.status_red);
				statusView1.setTextColor(inactiveTextColor);
			}
		}
		// Visibility is set outside the instanceof check, so the layout must contain a status_1
		// view of some kind; the same holds for status_2 below.
		status1.setVisibility(first ? View.VISIBLE : View.INVISIBLE);

		View status2 = group.findViewById(R.id.status_2);
		if (status2 instanceof TextView)
		{
			TextView statusView2 = (TextView) status2;
			statusView2.setText(value2);

			if (status == 0)
			{
				statusView2.setBackgroundResource(R.drawable.status_red);
				statusView2.setTextColor(inactiveTextColor);
			}
			else
			{
				statusView2.setBackgroundResource(R.drawable.status_green);
				statusView2.setTextColor(activeTextColor);
			}
		}
		status2.setVisibility(second ? View.VISIBLE : View.INVISIBLE);

		return group;
	}

	public static ViewGroup createIconRow (Context context, ViewGroup parent, Bitmap image,
	                                       CharSequence text, boolean selected, int icons)
	{
		int layout;

		// icons picks the layout with one, two or three icon slots; any other count throws before
		// inflating, so nothing is added to the parent.
		switch (icons)
		{
			case 1:
				layout = R.layout.item_icon_1;
				break;
			case 2:
				layout = R.layout.item_icon_2;
				break;
			case 3:
				layout = R.layout.item_icon_3;
				break;
			default:
				throw new UnsupportedOperationException();
		}

		ViewGroup group = (ViewGroup) inflateAndAdd(context, layout, parent);
		group.setSelected(selected);

		View icon = group.findViewById(R.id.icon_1);
		if (icon instanceof ImageView)
		{
			ImageView imageView = (ImageView) icon;
			imageView.setImageBitmap(image);
			// A null bitmap hides the first icon with GONE, so it takes no space.
			imageView.setVisibility(image != null ? View.VISIBLE : View.GONE);
		}

		View label = group.findViewById(R.id.text);
		if (label instanceof TextView)
		{
			((TextView) label).setText(text);
		}

		return group;
	}

	/**
	 * Shorthand for createBadgeRow with state duplication turned off.
	 */
	public static ViewGroup createBackgroundRow (Context context, ViewGroup parent,
	                                             CharSequence text, int background, boolean enabled)
	{
		return createBadgeRow(context, parent, text, background, enabled, false);
	}

	public static ViewGroup createBadgeRow (Context context, ViewGroup parent, CharSequence text,
	                                        int background, boolean enabled, boolean inherit)
	{
		ViewGroup group = (ViewGroup) inflateAndAdd(context, R.layout.item_badge, parent);

		View label = group.findViewById(R.id.text);
		// With inherit true, the label and the icon draw with the group's state, such as pressed
		// or disabled, instead of their own.
		label.setDuplicateParentStateEnabled(inherit);
		if (label instanceof TextView)
		{
			((TextView) label).setText(text);
		}

		View icon = group.findViewById(R.id.icon_1);
		icon.setDuplicateParentStateEnabled(inherit);
		// background is a drawable resource id; 0 or a negative value hides the icon with GONE
		// instead of setting a background.
		if (background > 0)
		{
			icon.setBackgroundResource(background);
			icon.setVisibility(View.VISIBLE);
		}
		else
		{
			icon.setVisibility(View.GONE);
		}

		// The row is always reset to unselected; only its enabled state comes from the caller.
		group.setSelected(false);
		group.setEnabled(enabled);

		return group;
	}

	public static ViewGroup createEditRow (Context context, ViewGroup parent, CharSequence text1,
	                                       CharSequence text2, CharSequence hint)
	{
		ViewGroup group = (ViewGroup) inflateAndAdd(context, R.layout.item_edit, parent);

		View text_1 = group.findViewById(R.id.text);
		if (text_1 instanceof TextView)
		{
			((TextView) text_1).setText(text1);
		}

		View text_2 = group.findViewById(R.id.input);
		if (text_2 instanceof EditText)
		{
			EditText editText2 = (EditText) text_2;
			editText2.setText(text2);
			editText2.setHint(hint);

			// The input is forced enabled and unselected, whatever the layout declares.
			editText2.setSelected(false);
			editText2.setEnabled(true);
		}

		return group;
	}

	public static ViewGroup createSwitchRow (Context context, ViewGroup parent, CharSequence text,
	                                         CharSequence detail, CharSequence textOn,
	                                         CharSequence textOff, boolean enabled)
	{
		ViewGroup group = (ViewGroup) inflateAndAdd(context, R.layout.item_switch, parent);
		// The enabled argument sets the row's selected state, not its enabled state.
		group.setSelected(enabled);

		View textView = group.findViewById(R.id.text);
		if (textView instanceof TextView)
		{
			((TextView) textView).setText(text);
		}

		View detailView = group.findViewById(R.id.detail);
		if (detailView instanceof TextView)
		{
			((TextView) detailView).setText(detail);
		}

		// Only a null detail hides the detail view; an empty one leaves it visible.
		if (detail == null)
		{
			detailView.setVisibility(View.GONE);
		}

		View switchView = group.findViewById(R.id.switch_control);
		if (switchView instanceof SwitchView)
		{
			((SwitchView) switchView).setTexts(textOn, textOff);
		}

		return group;
	}

	public static ViewGroup createToggleRow (Context context, ViewGroup parent, CharSequence text,
	                                         CharSequence textOn, CharSequence textOff, boolean on)
	{
		ViewGroup group = (ViewGroup) inflateAndAdd(context, R.layout.item_toggle, parent);
		// on is applied to both the row and the switch in the detail slot, so the two start in the
		// same selected state.
		group.setSelected(on);

		View text_1 = group.findViewById(R.id.text);
		if (text_1 instanceof TextView)
		{
			((TextView) text_1).setText(text);
		}

		// Here the detail id is expected to be a SwitchView rather than a TextView; any other view
		// type there is left as inflated.
		View text_2 = group.findViewById(R.id.detail);
		if (text_2 instanceof SwitchView)
		{
			SwitchView switchView = (SwitchView) text_2;
			switchView.setTexts(textOn, textOff);
			switchView.setSelected(on);
		}

		return group;
	}

	/**
	 * Each enabled flag is applied as the selected state of its own status label, not as its
	 * enabled state.
	 */
	public static ViewGroup createThreeLabelRow (Context context, ViewGroup parent, CharSequence text1,
	                                             CharSequence text2, CharSequence text3,
	                                             boolean enabled1, boolean enabled2, boolean enabled3)
	{
		ViewGroup group = (ViewGroup) inflateAndAdd(context, R.layout.item_status_two, parent);

		View text_1 = group.findViewById(R.id.status_1);
		if (text_1 instanceof TextView)
		{
			TextView statusView1 = (TextView) text_1;
			statusView1.setText(text1);
			statusView1.setSelected(enabled1);
		}

		View text_2 = group.findViewById(R.id.status_2);
		if (text_2 instanceof TextView)
		{
			TextView statusView2 = (TextView) text_2;
			statusView2.setText(text2);
			statusView2.setSelected(enabled2);
		}

		View text_3 = group.findViewById(R.id.status_3);
		if (text_3 instanceof TextView)
		{
			TextView statusView3 = (TextView) text_3;
			statusView3.setText(text3);
			statusView3.setSelected(enabled3);
		}

		return group;
	}

	public static ViewGroup createSelectableTwoLabelRow (Context context, ViewGroup parent,
	                                                     CharSequence text1, CharSequence text2,
	                                                     boolean selected)
	{
		ViewGroup group = (ViewGroup) inflateAndAdd(context, R.layout.item_selectable_two, parent);
		group.setSelected(selected);

		group.findViewById(R.id.icon_1);

		View text_1 = group.findViewById(R.id.text);
		if (text_1 instanceof TextView)
		{
			((TextView) text_1).setText(text1);
		}

		View text_2 = group.findViewById(R.id.detail);
		if (text_2 instanceof TextView)
		{
			((TextView) text_2).setText(text2);
		}

		return group;
	}

	public static ViewGroup createTwoTextRow (Context context, ViewGroup parent, CharSequence text1,
	                                          CharSequence text2, boolean enabled1, boolean enabled2)
	{
		ViewGroup group = (ViewGroup) inflateAndAdd(context, R.layout.item_status_plain, parent);

		View status1View = group.findViewById(R.id.status_1);
		if (status1View instanceof TextView)
		{
			TextView statusView1 = (TextView) status1View;
			statusView1.setText(text1);
			// Unlike createThreeLabelRow and createSelectableRow, these flags set enabled rather
			// than selected on each label.
			statusView1.setEnabled(enabled1);
		}

		View status2View = group.findViewById(R.id.status_2);
		if (status2View instanceof TextView)
		{
			TextView statusView2 = (TextView) status2View;
			statusView2.setText(text2);
			statusView2.setEnabled(enabled2);
		}

		return group;
	}

	public static ViewGroup createTextRow (Context context, ViewGroup parent, CharSequence text,
	                                       boolean enabled)
	{
		ViewGroup group = (ViewGroup) inflateAndAdd(context, R.layout.item_status_minimal, parent);

		// The row starts unselected, and enabled also decides whether the icon shows, which is
		// GONE when the row is disabled.
		group.setSelected(false);
		group.setEnabled(enabled);

		View text_1 = group.findViewById(R.id.text);
		if (text_1 instanceof TextView)
		{
			((TextView) text_1).setText(text);
		}

		View icon = group.findViewById(R.id.icon_1);
		icon.setVisibility(enabled ? View.VISIBLE : View.GONE);

		return group;
	}

	public static ViewGroup createImageRow (Context context, ViewGroup parent, boolean enabled1,
	                                        boolean enabled2)
	{
		ViewGroup group = (ViewGroup) inflateAndAdd(context, R.layout.item_status_image, parent);

		// Only the enabled state of the two images changes here; their content is whatever the
		// layout supplies.
		View status1 = group.findViewById(R.id.status_1);
		if (status1 instanceof ImageView)
		{
			((ImageView) status1).setEnabled(enabled1);
		}

		View status2 = group.findViewById(R.id.status_2);
		if (status2 instanceof ImageView)
		{
			((ImageView) status2).setEnabled(enabled2);
		}

		return group;
	}

	public static TextView createTextView (Context context, ViewGroup parent, CharSequence text)
	{
		// The layout's root must itself be a TextView, since the inflated view is cast directly.
		TextView text_1 = (TextView) inflateAndAdd(context, R.layout.item_text_view, parent);
		text_1.setText(text);

		return text_1;
	}

	public static TextView createStringTextView (Context context, ViewGroup parent, String text)
	{
		TextView text_1 = (TextView) inflateAndAdd(context, R.layout.item_status_label, parent);
		text_1.setText(text);

		return text_1;
	}

	public static SliderLayout createSliderRow (Context context, ViewGroup parent,
	                                            long value, String valueUnit,
	                                            long limitUp, long limitDown,
	                                            String limitUpUnit, String limitDownUnit)
	{
		// The layout root must be a SliderLayout; the value, the upper limit and the lower limit
		// each carry their own unit string.
		SliderLayout slider = (SliderLayout) inflateAndAdd(context, R.layout.item_slider, parent);
		slider.setValue(value, valueUnit);
		slider.setUpperLimit(limitUp, limitUpUnit);
		slider.setLowerLimit(limitDown, limitDownUnit);

		return slider;
	}

	public static TextEdit createTextEdit (Context context, ViewGroup parent, CharSequence text,
	                                       CharSequence hint)
	{
		TextEdit input = (TextEdit) inflateAndAdd(context, R.layout.item_input, parent);
		input.setText(text);
		input.setHint(hint);

		// The same reset as in createEditRow, applied here to the root TextEdit itself.
		input.setSelected(false);
		input.setEnabled(true);

		return input;
	}

	// Moves the view one position up (upDown == true) or down within its parent
	public static void moveView(Context context, ViewGroup parent, View view, boolean upDown)
	{
		if (parent != null)
		{
			int position = parent.indexOfChild(view);

			// A view that is not a child of parent gets index -1 and is ignored, just as a null
			// parent is.
			if (position != -1)
			{
				// numItems is the last valid index, e.g. 3 for four children, so a view already at
				// that index cannot move down.
				int numItems = parent.getChildCount() - 1;

				if (upDown)
				{
					if (position <= 0)
					{
						return;
					}
					// Moving up from index 2 removes the view there, decrements position to 1 and
					// re-adds the view at 1, ahead of its former predecessor.
					parent.removeViewAt(position--);
				}
				else
				{
					if (position >= numItems)
					{
						return;
					}
					// Moving down from index 2 among A, B, C, D removes C, leaving A, B, D, then
					// re-adds it at 3 to give A, B, D, C.
					parent.removeViewAt(position++);
				}
				parent.addView(view, position);
			}
		}
	}
	/**
	 * Detaches drawables, listeners and caches from a view before it is dropped, and descends into
	 * plain view groups through recycleViewGroup.
	 */
	public static void recycleView (View view)
	{
		if (view != null)
		{
			// Unbind
			if (view instanceof ImageView || view instanceof ImageButton)
			{
				// ImageButton extends ImageView, so this cast holds for both; the drawable's
				// callback is cleared first so the old drawable no longer refers back to this
				// view.
				ImageView imageView = (ImageView) view;
				if (imageView.getDrawable() != null)
				{
					imageView.getDrawable().setCallback(null);
				}
				imageView.setImageDrawable(null);
				imageView.setImageBitmap(null);
			}
			else if (view instanceof WebView)
			{
				// The WebView is taken out of its parent, hidden and emptied before destroy is
				// called.
				WebView webView = (WebView) view;
				ViewParent viewParent = webView.getParent();
				if (viewParent instanceof ViewGroup)
				{
					ViewGroup group = (ViewGroup) viewParent;
					group.removeView(webView);
				}
				webView.setVisibility(View.GONE);
				webView.removeAllViews();
				webView.destroy();
			}
			else if (view instanceof AdapterView)
			{
				((AdapterView) view).setOnItemClickListener(null);
			}
			else if (view instanceof ViewGroup)
			{
				// WebView and AdapterView are also ViewGroups but are matched by the earlier
				// branches, so only other groups have their children recycled here.
				recycleViewGroup((ViewGroup) view);
			}

			// Unbind background
			Drawable background = view.getBackground();
			// This part runs for every view type, after the type-specific branch above.
			if (background != null)
			{
				background.setCallback(null);
			}
			Resources resources = view.getResources();
			if (resources != null)
			{
				resources.flushLayoutCache();
			}
			view.destroyDrawingCache();

			// Unbind events
			try
			{
				// AdapterView throws from setOnClickListener, so the try keeps that exception from
				// ending the teardown.
				view.setOnTouchListener(null);
				view.setOnClickListener(null);
			}
			catch (Exception e)
			{
				// Ignore
			}
		}
	}

	public static void recycleViewGroup (ViewGroup viewGroup)
	{
		if (viewGroup != null)
		{
			// The child count is read once before the loop, and the children are removed together
			// afterwards with removeAllViews.
			for (int n = 0, depth = viewGroup.getChildCount(); n < depth; ++n)
			{
				View child = viewGroup.getChildAt(n);
				recycleView(child);
			}
			try
			{
				// Exceptions from removeAllViews are swallowed; AdapterView, for one, rejects that
				// call.
				viewGroup.removeAllViews();
			}
			catch (Exception e)
			{
				// Ignore
			}
		}
	}

	/**
	 * The shared builder for this class: it inflates against parent so layout params come from it,
	 * then appends the view as the last child; with a null parent it only inflates.
	 */
	public static View inflateAndAdd(Context context, int layout, ViewGroup parent)
	{
		View view = inflateIntoGroup(context, layout, parent);
		if (parent != null)
		{
			parent.addView(view);
		}

		return view;
	}

	/**
	 * Adds the empty layout and forces its height to the given dp value converted to pixels.
	 */
	public static View createFixedHeightView (Context context, ViewGroup parent, int dp)
	{
		View view = inflateAndAdd(context, R.layout.item_empty, parent);

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Converts dp to pixels using the display density and truncates the result, e.g. 10 dp at
		// density 1.5 gives 15 px and 11 dp gives 16 (16.5 truncated).
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);

		// These are the params the parent generated at inflation, so a parent is needed for there
		// to be params to set.
		LayoutParams params = view.getLayoutParams();
		params.height = pixels;

		return view;
	}

	public static View createLabelView (Context context, ViewGroup parent,
	                                    CharSequence label)
	{
		TextView view = (TextView) inflateAndAdd(context, R.layout.item_label, parent);
		view.setText(label);

		return view;
	}

	public static ViewGroup createLabelPairRow (Context context, ViewGroup parent,
	                                            CharSequence topLabel, CharSequence subLabel)
	{
		ViewGroup group = (ViewGroup) inflateAndAdd(context, R.layout.item_label_pair, parent);

		View text = group.findViewById(R.id.text);
		if (text instanceof TextView)
		{
			((TextView) text).setText(topLabel);
		}

		View detail = group.findViewById(R.id.detail);
		if (detail instanceof TextView)
		{
			((TextView) detail).setText(subLabel);
		}

		return group;
	}

	/**
	 * Like createThreeLabelRow but with two labels: each flag becomes the selected state of its
	 * label.
	 */
	public static ViewGroup createSelectableRow (Context context, ViewGroup parent,
	                                             CharSequence status1, CharSequence status2,
	                                             boolean selected1, boolean selected2)
	{
		ViewGroup group = (ViewGroup) inflateAndAdd(context, R.layout.item_status_selectable, parent);

		View status1View = group.findViewById(R.id.status_1);
		if (status1View instanceof TextView)
		{
			TextView statusView1 = (TextView) status1View;
			statusView1.setText(status1);
			statusView1.setSelected(selected1);
		}

		View status2View = group.findViewById(R.id.status_2);
		if (status2View instanceof TextView)
		{
			TextView statusView2 = (TextView) status2View;
			statusView2.setText(status2);
			statusView2.setSelected(selected2);
		}

		return group;
	}

	public static ExpandLayout createExpandLayout (Context context, ViewGroup parent)
	{
		ExpandLayout layout = (ExpandLayout) inflateAndAdd(context, R.layout.item_expand, parent);
		// The layout starts collapsed before it is returned.
		layout.collapse(false);

		return layout;
	}

	public static OrderEntry createOrderEntry (Context context, ViewGroup parent,
	                                           CharSequence label, boolean checked)
	{
		OrderEntry item = (OrderEntry) inflateAndAdd(context, R.layout.item_order, parent);
		// The entry starts unselected; its checked state and label come from the caller.
		item.setSelected(false);
		item.setChecked(checked);
		item.setLabel(label);

		return item;
	}

	public static View createPlaceholderView (Context context, ViewGroup parent)
	{
		return inflateAndAdd(context, R.layout.item_placeholder, parent);
	}

	public static TextView createHeaderText (Context context, ViewGroup parent, CharSequence label)
	{
		TextView headerText = (TextView) inflateAndAdd(context, R.layout.item_header, parent);
		headerText.setText(label);

		return headerText;
	}

	public static ViewGroup createGroupView (Context context, ViewGroup parent)
	{
		return (ViewGroup) inflateAndAdd(context, R.layout.item_group, parent);
	}

	public static TextView createLinkText (Context context, ViewGroup parent, CharSequence label)
	{
		TextView linkText = (TextView) inflateAndAdd(context, R.layout.item_link, parent);
		linkText.setText(label);
		// LinkMovementMethod makes the link spans in the text respond to taps.
		linkText.setMovementMethod(LinkMovementMethod.getInstance());

		return linkText;
	}

	public static View createSpacerView (Context context, ViewGroup parent)
	{
		return inflateAndAdd(context, R.layout.item_spacer, parent);
	}

	public static TextView createNoteText (Context context, ViewGroup parent, CharSequence label)
	{
		TextView noteText = (TextView) inflateAndAdd(context, R.layout.item_note, parent);
		noteText.setText(label);

		return noteText;
	}

	public static TextView createCaptionText (Context context, ViewGroup parent, CharSequence caption)
	{
		TextView dateText = (TextView) inflateAndAdd(context, R.layout.item_caption, parent);
		dateText.setText(caption);

		return dateText;
	}

	public static OrderGroup createOrderGroup (Context context, ViewGroup parent)
	{
		return (OrderGroup) inflateAndAdd(context, R.layout.item_order_group, parent);
	}

	public static TextView createSubtitleText (Context context, ViewGroup parent, CharSequence label)
	{
		TextView subtitleText = (TextView) inflateAndAdd(context, R.layout.item_subtitle, parent);
		subtitleText.setText(label);

		return subtitleText;
	}

	public static TextView createHintText (Context context, ViewGroup parent, CharSequence label)
	{
		TextView hintText = (TextView) inflateAndAdd(context, R.layout.item_hint, parent);
		hintText.setText(label);

		return hintText;
	}
}
