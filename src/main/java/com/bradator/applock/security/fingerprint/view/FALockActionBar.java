/*
 * Provides an action bar with two mutually exclusive modes, a main bar with navigation, title,
 * search and more icons, and a search bar with a text field and a cancel icon. It inflates its
 * layout into itself and switches modes by toggling the two containers' visibility. Tapping search
 * switches to the search bar, focuses the field, shows the keyboard and notifies the listener, and
 * cancel reverses this and clears the text. Every text change is forwarded to the registered
 * LockActionBarListener as a plain string.
 */
package com.bradator.applock.security.fingerprint.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.utils.Utils;

public class FALockActionBar extends RelativeLayout {

	private LayoutInflater inflater;
	private ImageView img_navigation, img_search, img_more, img_cancel;
	public EditText ed_search;
	private TextView tv_title;
	private RelativeLayout rl_main_bar, rl_search_bar;

	public LockActionBarListener listener;

	public FALockActionBar(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		initializeWidget();
		// Every constructor starts in main-bar mode after the views are bound.
		showMainBar();
	}

	public FALockActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		initializeWidget();
		showMainBar();
	}

	public FALockActionBar(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		inflater = LayoutInflater.from(context);
		initializeWidget();
		showMainBar();
	}

	private void initializeWidget() {
		// Because attachToRoot is true, the returned view is this bar, so the lookups search its
		// inflated children.
		View view = inflater.inflate(R.layout.layout_actionbar_lock_fa, this,
				true);
		rl_main_bar = view.findViewById(R.id.rl_main_bar);
		rl_search_bar = view.findViewById(R.id.rl_search_bar);
		img_navigation = view.findViewById(R.id.img_navigation);
		img_search = view.findViewById(R.id.img_search);
		img_more = view.findViewById(R.id.img_more);
		img_cancel = view.findViewById(R.id.img_cancel);
		tv_title = view.findViewById(R.id.tv_title);
		ed_search = view.findViewById(R.id.ed_search);

		img_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showSearchBar();
				ed_search.requestFocus();
				Utils.showKeyboard(getContext());
				listener.searchBarOnClickListener();
			}
		});

		img_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showMainBar();
				// Clearing the text goes through mTextWatcher, so while it is attached the
				// listener also sees the emptied keyword.
				resetSearchText();
				listener.cancelSearchBarOnClickListener();
			}
		});

		ed_search.addTextChangedListener(mTextWatcher);
		ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard search key only hides the keyboard and consumes the action. Any
				// other action returns false and is left to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							FALockActionBar.this.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires on each edit with the field's full current text, not just the changed part.
			listener.searchBarTextChangedListener(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public void resetSearchText() {
		ed_search.setText("");
	}

	public void setTitleBar(String title) {
		tv_title.setText(title);
	}

	public void setNavigationBarOnClickListener(OnClickListener listener) {
		img_navigation.setOnClickListener(listener);
	}

	public void setMoreBarOnClickListener(OnClickListener listener) {
		img_more.setOnClickListener(listener);
	}

	public void setLockActionBarListener(LockActionBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Detaches the watcher, so later edits, including resetSearchText, no longer reach the
	 * listener.
	 */
	public void removeSearchItemListener() {
		if (mTextWatcher != null) {
			ed_search.removeTextChangedListener(mTextWatcher);
		}
	}

	public interface LockActionBarListener {
		public void searchBarTextChangedListener(String keyword);

		public void searchBarOnClickListener();

		public void cancelSearchBarOnClickListener();
	}

	/**
	 * True only when the search container is visible and the main container is gone, which is the
	 * state showSearchBar sets.
	 */
	public boolean isSearchBarShown() {
		return rl_search_bar.getVisibility() == View.VISIBLE
				&& rl_main_bar.getVisibility() == View.GONE;
	}

	public void requestFocusSearchView() {
		ed_search.requestFocus();
	}

	public void showMainBar() {
		rl_main_bar.setVisibility(View.VISIBLE);
		rl_search_bar.setVisibility(View.GONE);
	}

	/**
	 * Hides only the search icon on the main bar; the current mode is unchanged.
	 */
	public void hideSearchIconBar() {
		img_search.setVisibility(View.GONE);
	}

	public void showSearchIconBar() {
		img_search.setVisibility(View.VISIBLE);
	}

	public void showSearchBar() {
		rl_main_bar.setVisibility(View.GONE);
		rl_search_bar.setVisibility(View.VISIBLE);
	}
}
