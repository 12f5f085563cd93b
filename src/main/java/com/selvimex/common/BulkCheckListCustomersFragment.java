/*
 * Shows the inherited inbox as a customer list and, when an entry is picked, starts the bulk
 * checklist download for that customer's owner code. The options menu is rebuilt with only a
 * search box. Submitting the keyboard search action reloads the list filtered by the typed text,
 * and collapsing the box reloads it unfiltered. Both reloads go through performSearch, which
 * passes the inherited current page index.
 */
package com.selvimex.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.domain.home.HomeList;
import com.selvimex.pdi.R;

public class BulkCheckListCustomersFragment extends MZInboxFragment {

    EditText edtSearchText;
    TextView clear_text;

    /**
     * Replaces the parent's per-entry options with a console trace only; the parent's version is
     * not invoked.
     */
    @Override
    protected void showEntityOptions(HomeList list, int position) {
        if(list != null) {
            System.out.println("dev--- showEntityOptions");
        }
    }

    /**
     * Global search and creating new entries do nothing here; their menu icons are also hidden in
     * onCreateOptionsMenu.
     */
    @Override
    protected void launchGlobalSearch() {

    }

    @Override
    protected void launchNew() {

    }

    @Override
    public void getDetails(HomeList list){
        if(list != null) {
            // The owner code of the selected row is the customer ID handed to the download; a null
            // list is ignored.
            String custId = getValueFromList(list, "master_EquipmentOwner_OwnerCode");
            InspectionSpecs.getInstance().downloadBulkCheckListInboxJson((AppCompatActivity) getActivity(), custId);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle bundle){
        super.onViewCreated(view, bundle);
        // Sets the inherited loaded flag once the parent has built the view.
        isInboxLoaded = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Title and icon views are inherited and may be null, so each is checked before the
        // customer text is applied on every resume.
        if(textView_inboxTitle != null)
            textView_inboxTitle.setText("Customers");
        if(textView_smartBloxIcon != null)
            textView_smartBloxIcon.setText(getResources().getString(R.string.icon_users));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from an earlier inflation piling up when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.mzinbox_menu, menu);
        oncretealreadyCalled = true;

        LinearLayout lin_search = (LinearLayout) menu.findItem(R.id.global_search).getActionView();
        globalSearchIcon = (TextView) lin_search.findViewById(com.selvimex.components.R.id.text_search_icon);
        globalSearchIcon.setTypeface(typeFace);
        globalSearchIcon.setVisibility(View.GONE);

        LinearLayout lin_filter = (LinearLayout) menu.findItem(R.id.search_productfilter).getActionView();
        globalFilterIcon = (TextView) lin_filter.findViewById(R.id.button_filter);
        globalFilterIcon.setVisibility(View.GONE);


        // The bulk search item is forced visible, and its action view supplies the search field
        // and clear button used below.
        final MenuItem searchItem = menu.findItem(R.id.blkSearch);
        LinearLayout searchLinearLayout = (LinearLayout) (menu.findItem(R.id.blkSearch)).getActionView();
        searchItem.setVisible(true);

        edtSearchText = (EditText) searchLinearLayout.findViewById(R.id.edtblksearch_area);
        clear_text = (TextView) searchLinearLayout.findViewById(R.id.clear_text);
        clear_text.setTypeface(typeFace);

        // Collapsing rebuilds the menu and reloads with an empty term, restoring the unfiltered
        // list; returning true from either callback lets the expand or collapse go ahead.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                ((AppCompatActivity) getActivity()).invalidateOptionsMenu();
                performSearch("");
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

        });
        clear_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                edtSearchText.setText("");
            }
        });

        edtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String strSearch = edtSearchText.getText().toString();
                // Only the keyboard search action runs a search and consumes the event; for other
                // actions the clear handler is registered again and false is returned, so the
                // editor handles them normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(strSearch);
                    return true;
                } else {
                    clear_text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            edtSearchText.setText("");
                        }
                    });

                }
                return false;
            }
        });
        // The clear button only empties the field; the list stays filtered until a new search or a
        // collapse.
        clear_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                edtSearchText.setText("");
            }
        });
    }

    private void performSearch(String strSearch) {
        // Skipped while the inherited list view is not yet set; otherwise the term is sent with
        // the current page index mPdiPageIndex.
        if (mzInboxListView != null) {
            mzInboxListView.getInboxList(strSearch, mPdiPageIndex);
        }
    }
}
