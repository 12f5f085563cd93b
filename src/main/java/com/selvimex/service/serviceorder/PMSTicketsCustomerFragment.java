/*
 * Shows a customer list on the shared inbox screen, with an inline search box in the action bar.
 * Choosing a row passes that row's "master_Requester_Code" value to the ServiceOrderSpecs
 * singleton, which downloads the PMS tickets inbox for it. The IME search action, the back key and
 * collapsing the search item share the isSearchDisplayed flag. A search sets it; the first back
 * press or a collapse resets the list and clears it.
 */
package com.selvimex.service.serviceorder;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.domain.home.HomeList;
import com.selvimex.service.R;
import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;

public class PMSTicketsCustomerFragment extends MZInboxFragment {

	/**
	 * Bound in onCreateOptionsMenu, so it is null until the menu has been built.
	 */
	private EditText edtSearchText;
	private TextView clear_text;
	/**
	 * True only while the list shows the results of an IME search; the back-key listener and the
	 * collapse listener reset it.
	 */
	private boolean isSearchDisplayed;

	public PMSTicketsCustomerFragment() {

	}

	@Override
	public void onResume() {
			super.onResume();
			// The title and icon views are inherited fields, guarded here because they may not be
			// bound yet when resume runs.
			if (textView_inboxTitle != null) {
			textView_inboxTitle.setText("Customers");
					}
	
					if (textView_smartBloxIcon != null) {
			textView_smartBloxIcon.setText(getResources().getString(R.string.icon_users));
					}
					}


	@Override
	public void getDetails(HomeList homeList) {
		// A null row leaves the screen unchanged and starts no download.
		if (homeList == null) {
			return;
		}
		// The requester code of the chosen row is passed on as the branch code argument for the
		// ticket download.
		String branch_code = getValueFromList(homeList, "master_Requester_Code");
		ServiceOrderSpecs soSpecs = ServiceOrderSpecs.getInstance();
		soSpecs.downloadPMSTicketsInboxJson((AppCompatActivity) getActivity(),branch_code);
	}



	@Override
	protected void launchNew() {

	}

	@Override
	protected void launchGlobalSearch() {

	}

	@Override
	public void addBackClickListener(View view) {
		super.addBackClickListener(view);
		// make sure this layout is inasble mode and the clickable events get detected there.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_UP is handled, so one press of the back key acts once and not on
				// both key-down and key-up.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// With search results showing, back restores the full list and stays on
						// this screen. Only a later press reaches the activity's back handling.
						if (isSearchDisplayed) {
							if(mzInboxListView !=null){
								mzInboxListView.updateInboxList();
							}
							isSearchDisplayed = false;
							return true;
						} else {
							isSearchDisplayed = false;
							getActivity().onBackPressed();
							return true;
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isInboxLoaded = true;
	}

	@Override
	protected void showEntityOptions(HomeList item, int position) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.blkSearch) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Forces the soft keyboard open when the search item is tapped; the base class still
			// handles the item afterwards.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared first so that repeated calls do not stack a second copy of the inbox
		// menu.
		menu.clear();
		inflater.inflate(R.menu.mzinbox_menu, menu);
		oncretealreadyCalled = true;

		MenuItem menuItem_Global_search = menu.findItem(R.id.global_search);
		LinearLayout linear = (LinearLayout) menuItem_Global_search.getActionView();
		globalSearchIcon = (TextView) linear.findViewById(com.selvimex.components.R.id.text_search_icon);
		globalSearchIcon.setTypeface(typeFace);
		// The global search and filter icons are hidden, leaving the inline search box as the only
		// search entry.
		globalSearchIcon.setVisibility(View.GONE);

		MenuItem menuItem_global_filter = menu.findItem(R.id.search_productfilter);
		LinearLayout linear_filterIcon = (LinearLayout) menuItem_global_filter.getActionView();
		globalFilterIcon = (TextView) linear_filterIcon.findViewById(R.id.button_filter);
		globalFilterIcon.setVisibility(View.GONE);

		MenuItem blkSearchItem = menu.findItem(R.id.blkSearch);
		LinearLayout searchItem = (LinearLayout) menu.findItem(R.id.blkSearch).getActionView();
		blkSearchItem.setVisible(true);
		edtSearchText = (EditText) searchItem.findViewById(R.id.edtblksearch_area);
		edtSearchText.requestFocus();
		clear_text = (TextView) searchItem.findViewById(R.id.clear_text);
		clear_text.setTypeface(typeFace);
		blkSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
				// Collapsing rebuilds the menu and runs an empty search, which resets the list
				// before the flag is cleared.
				appCompatActivity.invalidateOptionsMenu();
				performSearch("");
				isSearchDisplayed = false;
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}
		});

		//onClick
		clear_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				edtSearchText.setText("");
			}
		});

		edtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String searchText = edtSearchText.getText().toString();

				// Only the IME search action filters the list. Returning false for other actions
				// leaves them to the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch(searchText);
					isSearchDisplayed = true;
					return true;
				}
				clear_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						edtSearchText.setText("");
					}
				});
				return false;
			}
		});

		clear_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				edtSearchText.setText("");
			}
		});
	}

	/**
	 * Passes the text and the current page index to the list view. The keyboard is hidden even
	 * when the list view is null; the collapse listener passes "" to reset.
	 */
	private void performSearch(String searchText) {
		if (mzInboxListView != null)
			mzInboxListView.getInboxList(searchText, mPdiPageIndex);
		// Hide the soft keyboard when search is performed.
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		CommonUtilities.hideSoftKeyboard(activity);
	}


}
