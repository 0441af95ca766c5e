/*
 * Shows a searchable contact list fed by a ContactLoadTask. After inflation, initViews creates the
 * adapter, wires the search field, clear icon and list, and shows the loading view before starting
 * the load. onContactsLoaded fills the adapter and swaps the loading view for the content layer.
 * Each edit of the search text refilters the adapter. The adapter's change notifications reach
 * onChanged, which decides between the list and the empty text. A tapped row's node is passed to
 * the Callback.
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
import unnamed.ContactLoadTask;
import unnamed.SearchableNode;

public class PageSystemPhoneBook extends RelativeLayout implements
		ContactAdapter.ChangeListener, ContactLoadTask.Listener {
	/**
	 * Gets the tapped row's view and SearchableNode; nothing is sent while no callback is set.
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
	private ContactLoadTask phoneBookLoader;
	private Callback callback;

	/**
	 * Passes the full field text to applyFilter after each edit, including the empty text written
	 * by the clear icon.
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
			// adapter is assigned only in initViews, so edits before that ran are ignored.
			if (adapter == null) {
				return;
			}

			final String text = s.toString();
			adapter.applyFilter(text);
		}
	};

	/**
	 * Losing focus, for instance to the clear icon, closes the soft keyboard.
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
			// The list receives this adapter in initViews, so it is set whenever a row can be
			// clicked.
			SearchableNode data = (SearchableNode) adapter.getItem(position);
			if (callback != null) {
				callback.onItemSelected(view, data);
			}
		}
	};

	public PageSystemPhoneBook(Context context) {
		super(context);
	}

	public PageSystemPhoneBook(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageSystemPhoneBook(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Both labels are fetched by text key plus string resource id. The null checks allow for an
	 * initViews run that ended early.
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
	 * A failed lookup or cast ends setup at that point and only prints a trace, leaving every
	 * later field null. The content layer is hidden and the loading view shown before the load
	 * begins.
	 */
	private void initViews() {
		try {
			Context context = getContext();
			adapter = new ContactAdapter(context);
			adapter.setListener(this);
			contentLayer = (ViewGroup) findViewById(R.id.popup_content);
			contentLayer.setVisibility(View.GONE);
			searchField = (EditText) findViewById(R.id.search_field);
			// Removing the watcher before adding it keeps a single registration if initViews is
			// run more than once.
			searchField.removeTextChangedListener(searchWatcher);
			searchField.addTextChangedListener(searchWatcher);
			searchField.setOnFocusChangeListener(focusListener);

			// clear focus, then hide keyboard so it isn't shown
			// when page is loaded
			searchField.clearFocus();
			hideKeyboard(context);
			clearButton = findViewById(R.id.search_clear_icon);
			clearButton.setOnClickListener(clearClickListener);
			// Gives focus to the clear icon, so the search field does not take it and open the
			// keyboard on load.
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
			// Started last, so a completed load finds all views and the adapter in place.
			loadContacts(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateEmptyState() {
		// A missing adapter is treated as 0 entries, which shows the empty text and hides the
		// list.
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
		// Only one loader is kept; a new call cancels the pending one through cancelLoading first.
		cancelLoad();
		phoneBookLoader = new ContactLoadTask(context, this);
		AsyncExecutorUtil.executeTask(phoneBookLoader);
	}

	@Override
	public void onContactsLoaded(List<SearchableNode> data) {
		// The adapter gets the contacts, the list or empty text is chosen, and only then does the
		// content layer replace the loading view.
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
			phoneBookLoader.cancelLoading();
			phoneBookLoader = null;
		}
	}

	protected void hideKeyboard(Context context) {
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	@Override
	protected void onFinishInflate() {
		// Children are found only after inflation, so initViews cannot run from the constructors.
		super.onFinishInflate();
		initViews();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
