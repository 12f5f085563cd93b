/*
 * Lists the documents of one product-support result and opens the one the user taps. onCreateView
 * parses the ProductSupport JSON passed under "support_obj" and fills the list through
 * KCOwnerSupportResultsDisplayAdapter. A tap starts WebViewActivity with that document's URL, a
 * title from the smart-block locale settings, and content type "pdf". It also rebinds
 * OwnerSupportActivity's back arrow so that it returns to a new home screen.
 */
package com.selvimex.knowledgecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.knowledgecenter.R;
import com.selvimex.knowledgecenter.activity.OwnerSupportActivity;
import com.selvimex.knowledgecenter.adapter.KCOwnerSupportResultsDisplayAdapter;
import com.selvimex.knowledgecenter.common.Document;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.knowledgecenter.common.ProductSupport;

import java.util.List;

public class OwnerSupportResultsDisplayFragment extends Fragment{
    ListView owner_support_list;
    /**
     * Stays null when no "support_obj" argument was given; the item click handler reads it.
     */
    ProductSupport productSupport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.owner_support_results_display_layout, container,
                false);

        owner_support_list = (ListView) rootView.findViewById(R.id.owner_support_list);

        // Only a fragment built with the JSON argument gets a list; otherwise the list stays
        // empty.
        if(getArguments()!=null && getArguments().get("support_obj")!=null){
            Gson gson = new Gson();
            productSupport = gson.fromJson(getArguments().get("support_obj").toString(), ProductSupport.class);

            // A null document list leaves the list without an adapter.
            setAdapterForOwnerSupportList(productSupport.getDocumentList());
        }

        owner_support_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(((AppCompatActivity) getActivity()),WebViewActivity.class);
                // The row position indexes the same list given to the adapter, so row i opens
                // document i.
                intent.putExtra("ACCESS_URL", productSupport.getDocumentList().get(position).getUrl());
                intent.putExtra("WEBVIEW_TITLE",LocalizationHelper.getInstance().getLocaleString(KnowledgeCenterSpecs.getInstance().getSmartBlockLocaleCode(),
                        KnowledgeCenterSpecs.getInstance().getSmartBlockName()));
                // Tells WebViewActivity to treat the URL as a PDF.
                intent.putExtra("CONTENT_TYPE","pdf");
                startActivity(intent);
            }
        });

        // The back arrow is a shared view on the activity instance, so this listener replaces any
        // set before it and stays after this fragment leaves.
        OwnerSupportActivity.getInstance().text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before switching, since the home screen takes text input.
                CommonUtilities.getInstance().hideSoftKeyboard(OwnerSupportActivity.getInstance());
                // A new instance is created, so the model field starts empty rather than keeping
                // the earlier search.
                OwnerSupportHomeFragment knowledgeCenterHomeFragment = new OwnerSupportHomeFragment();
                moveToFragment(knowledgeCenterHomeFragment);
            }
        });


        return rootView;
    }

    /**
     * set Adapter of Owner Resutl list
     * @param documentList
     */
    private void setAdapterForOwnerSupportList(List<Document> documentList){
        if(documentList!=null){
            KCOwnerSupportResultsDisplayAdapter kcOwnerSupportResultsDisplayAdapter = new KCOwnerSupportResultsDisplayAdapter((AppCompatActivity) getActivity(),documentList);
            owner_support_list.setAdapter(kcOwnerSupportResultsDisplayAdapter);
        }
    }
    /**
     * method to move fragment
     * @param fragToReplace
     */
    public void moveToFragment(Fragment fragToReplace){
        try {
            NavigationHandler navigationHandler = NavigationHandler.getInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            navigationHandler.navigateToFragment(R.id.activity_knowledge_center, getFragmentManager(), transaction, fragToReplace);

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
