/*
 * Shows a searchable contact list fed by a PhoneBookLoadTask. After inflation, initViews builds a
 * ContactAdapter, wires the search field, clear icon and list, shows the loading view and starts
 * the load. The task reports back through onContactsLoaded, which fills the adapter and swaps the
 * loading view for the content layer. Typing refilters the adapter. The adapter reports its
 * changes through onChanged, which switches between the list and the empty text. A tapped row's
 * SearchableNode goes to the Callback, if one is set.
 */
package com.ixvoza.onm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import com.ixvoza.onm.R;

import unnamed.AsyncExecutorUtil;
import unnamed.CacheManager;
import unnamed.ContactAdapter;
import unnamed.PhoneBookLoadTask;
import unnamed.SearchableNode;

public class PageMarkedPhoneBook extends RelativeLayout implements
		ContactAdapter.ChangeListener, PhoneBookLoadTask.Listener {
	/**
	 * Receives the tapped row's view and its SearchableNode; taps made while no callback is set
	 * are dropped.
	 */
	public interface Callback {
		public void onItemSelected(View view, SearchableNode data);
	}

	private ContactAdapter adapter;
	private EditText searchField;
	private View clearButton;
	private ListView resultList;
	private ViewGroup loadingView;
	private ViewGroup contentLayer;
	private TextView emptyView;
	private PhoneBookLoadTask phoneBookLoader;
	private Callback callback;

	/**
	 * Sends the whole current text to the adapter after every edit, so the clear icon's
	 * setText("") also produces a filter call, with empty text.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// adapter is assigned only in initViews, so edits made before that ran are ignored.
			if (adapter == null) {
				return;
			}

			final String text = s.toString();
			adapter.applyFilter(text);
		}
	};

	/**
	 * Hides the soft keyboard whenever the search field loses focus, for example after focus moves
	 * to the clear icon.
	 */
	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Context context = getContext();
			if (!hasFocus) {
				hideKeyboard(context);
			}
		}
	};

	private OnClickListener clearClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = getContext();
			hideKeyboard(context);
			if (searchField != null) {
				searchField.setText("");
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the adapter that initViews attached to the list, so adapter is
			// already set whenever a row can be tapped.
			SearchableNode data = (SearchableNode) adapter.getItem(position);
			if (callback != null) {
				callback.onItemSelected(view, data);
			}
		}
	};

	public PageMarkedPhoneBook(Context context) {
		super(context);
	}

	public PageMarkedPhoneBook(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageMarkedPhoneBook(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Fetches each label by a text key together with a string resource id. The null checks cover
	 * an initViews run that stopped before that view was found.
	 */
	private void applyLabels() {
		CacheManager cacheManager = CacheManager.getInstance();
		String searchHint = cacheManager.getText(
				"android.r2.incall.phonebook.search",
				R.string.android_r2_incall_phonebook_search);
		String emptyText = cacheManager.getText(
				"android.r2.incall.phonebook.empty",
				R.string.android_r2_incall_phonebook_empty);

		if (searchField != null) {
			searchField.setHint(searchHint);
		}
		if (emptyView != null) {
			emptyView.setText(emptyText);
		}
	}

	/**
	 * Any missing view or wrong view type throws inside the try and only prints a trace, so every
	 * field after that point stays null; this is why the other methods check for null. The content
	 * layer is hidden and the loading view shown before the load starts, so the list never appears
	 * half filled.
	 */
	private void initViews() {
		try {
			Context context = getContext();
			adapter = new ContactAdapter(context);
			adapter.setListener(this);
			contentLayer = (ViewGroup) findViewById(R.id.popup_content);
			contentLayer.setVisibility(View.GONE);
			searchField = (EditText) findViewById(R.id.search_field);
			// Removing first keeps the watcher registered once, even if initViews runs again.
			searchField.removeTextChangedListener(searchWatcher);
			searchField.addTextChangedListener(searchWatcher);
			searchField.setOnFocusChangeListener(focusListener);

			// clear focus, then hide keyboard so it isn't shown
			// when page is loaded
			searchField.clearFocus();
			hideKeyboard(context);
			clearButton = findViewById(R.id.search_clear_icon);
			clearButton.setOnClickListener(clearClickListener);
			// Moving focus to the clear icon keeps it off the search field, so the keyboard does
			// not open when the page is shown.
			clearButton.requestFocus();
			emptyView = (TextView) findViewById(R.id.text);
			emptyView.setVisibility(View.GONE);
			resultList = (ListView) findViewById(R.id.phonebook_list);
			resultList.setAdapter(adapter);
			resultList.setOnItemClickListener(itemClickListener);
			resultList.setVisibility(View.GONE);
			loadingView = (ViewGroup) findViewById(R.id.loading_view);
			loadingView.setVisibility(View.VISIBLE);
			applyLabels();
			// Runs last, so a load that completes finds the adapter and every view already
			// assigned.
			loadContacts(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateEmptyState() {
		// A null adapter counts as 0. For example, a filter that matches nothing gives count 0, so
		// the list is hidden and the empty text is shown.
		int count = (adapter != null) ? adapter.getCount() : 0;
		if (count == 0) {
			if (resultList != null) {
				resultList.setVisibility(View.GONE);
			}
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			if (resultList != null) {
				resultList.setVisibility(View.VISIBLE);
			}
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onChanged() {
		updateEmptyState();
	}

	@Override
	public void onContactLoaded(SearchableNode data) {
		// nothing to do
	}

	protected void loadContacts(Context context) {
		// Cancelling first keeps at most one loader referenced, so calling this again replaces the
		// pending load.
		cancelLoad();
		phoneBookLoader = new PhoneBookLoadTask(context, this);
		AsyncExecutorUtil.executeTask(phoneBookLoader);
	}

	@Override
	public void onContactsLoaded(List<SearchableNode> data) {
		// Loading state ends in this order: contacts go into the adapter, the list or empty text
		// is chosen, then the content layer replaces the loading view.
		if (adapter != null) {
			adapter.setContacts(data);
		}
		updateEmptyState();
		if (contentLayer != null) {
			contentLayer.setVisibility(View.VISIBLE);
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	protected void cancelLoad() {
		if (phoneBookLoader != null) {
			phoneBookLoader.cancelTask();
			phoneBookLoader = null;
		}
	}

	protected void hideKeyboard(Context context) {
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses this view's window token, so the keyboard is hidden for whichever window holds
			// this page.
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	@Override
	protected void onFinishInflate() {
		// Child views exist only after inflation, so the setup in initViews cannot run from the
		// constructors.
		super.onFinishInflate();
		initViews();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
