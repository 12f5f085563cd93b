/*
 * Lets the user look up support material by model number and opens the first match. The Go button
 * checks for non-empty text, then retrieveProductSupport builds a JSON body, shows a spinner and
 * starts OfflineSyncIntentService as a POST to /productSupport/retrieve with a ResultReceiver. The
 * receiver runs on the UI thread: it hides the spinner and parses the reply as MizeResponse. On
 * SUCCESS it maps the items to ProductSupport and sends the first one, as JSON, to
 * OwnerSupportResultsDisplayFragment. Any other status shows the server's messages in a dialog.
 * The menu's "New" text clears the model field.
 */
package com.selvimex.knowledgecenter.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.knowledgecenter.R;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.knowledgecenter.common.ProductSupport;
import com.selvimex.syncengine.OfflineSyncIntentService;

import org.json.JSONObject;

public class OwnerSupportHomeFragment extends Fragment {
    EditText modelEditText;
    TextView modelNumberTxt;
    Button btnGo;

    /**
     * Created once, on the first lookup, and reused for later lookups.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.owner_support_home_layout, container,
                false);

        modelEditText =(EditText) rootView.findViewById(R.id.modelEditText);
        modelNumberTxt = (TextView) rootView.findViewById(R.id.modelNumberTxt);
        btnGo = (Button) rootView.findViewById(R.id.btn_go);

        // Without this the fragment's onCreateOptionsMenu is never called and the "New" entry does
        // not appear.
        setHasOptionsMenu(true);


        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so input made only of spaces passes this check and is
                // sent.
                if(modelEditText !=null && modelEditText.getText()!=null && !modelEditText.getText().toString().isEmpty()){
                    retrieveProductSupport(modelEditText.getText().toString());

                }else{
                    Toast.makeText((AppCompatActivity) getActivity(),"Valid Model Number is required",Toast.LENGTH_LONG).show();
                }


            }
        });

        displayLocalizationLables();
        return rootView;
    }

    /**
     * Sets the model label and Go button text through LocalizationHelper, passing two string
     * resources for each.
     */
    private void displayLocalizationLables() {
        modelNumberTxt.setText(LocalizationHelper.getInstance()
                .getLocaleString(((AppCompatActivity) getActivity()),
                        R.string.PF_LABEL_MODEL_NUMBER,
                        R.string.model_number));
        btnGo.setText(LocalizationHelper.getInstance()
                .getLocaleString(((AppCompatActivity) getActivity()),
                        R.string.KC_BUTTON_GO ,
                        R.string.KC_LABEL_GO));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.owner_support_menu,menu);

        // The "New" entry is a custom action view, so the click is bound to its text view rather
        // than handled as a menu item selection.
        final View v = menu.findItem(R.id.tr_newItem).getActionView();
        final TextView new_txt = (TextView) v.findViewById(R.id.tr_textViewNew);
        new_txt.setText(LocalizationHelper.getInstance()
                .getLocaleString(getString(R.string.Label_New), getString(R.string.os_new)));
        RelativeLayout new_menu = (RelativeLayout) v.findViewById(R.id.tr_menuButton);

        new_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInfo();
            }
        });

    }

    /**
     * fucntion to clear all fields
     */
    private void clearInfo(){
        // Only the model field is reset; no request or other screen is affected.
        modelEditText.setText("");
    }
    private void retrieveProductSupport(String model){
        // Callers inside this class already reject empty text; this guards only against null.
        if(model!=null){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject();
                JSONObject entityObject =new JSONObject();
                // For model "A1" the body becomes
                // {"strModel":"A1","entityLockInfo":{"holdLock":"Y"}}.
                entityObject.put("holdLock","Y");
                jsonObject.put("strModel",model);
                jsonObject.put("entityLockInfo",entityObject);

                if(progressDialog == null) {
                    progressDialog = new ProgressDialog((AppCompatActivity)getActivity());
                }

                String locaText = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
                if (locaText == null) {
                    progressDialog.setMessage(getString(R.string.msg_loading));
                }
                else{
                    progressDialog.setMessage(locaText);
                }
                progressDialog.show();

                // new Handler() binds to the calling thread's looper, the UI thread here from the
                // click, so onReceiveResult can touch the dialog and fragments.
                ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        // Dismissed before any parsing, so the spinner goes away on every
                        // callback, including unreadable or failed replies.
                        progressDialog.dismiss();
                        if (resultData != null) {
                            // The service returns the raw JSON reply under this key; a missing
                            // bundle or string ends the callback silently.
                            String result = resultData.getString("intent_service_result");
                            if (result != null) {

                                Gson gson = new Gson();
                                MizeResponse mizeResponse;
                                try {
                                    mizeResponse = gson.fromJson(result, MizeResponse.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                    // Malformed JSON ends the callback with no message to the
                                    // user.
                                    return;
                                }
                                if (mizeResponse != null) {
                                    if (mizeResponse.getMeta() != null) {
                                        if (mizeResponse.getMeta().getStatus() != null) {
                                            // The status is compared case-insensitively; a null
                                            // meta or null status shows nothing at all.
                                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase(("SUCCESS"))) {
                                               if(mizeResponse.getItems()!=null){

                                                   // The generic items are serialized and parsed again
                                                   // to turn them into typed ProductSupport objects.
                                                   String itemJson =  gson.toJson(mizeResponse.getItems());
                                                   System.out.println("Alex: service call success");
                                                   ProductSupport[] ownerDisplayResults = gson.fromJson(itemJson, ProductSupport[].class);

                                                   // Only the first result is used; an empty array
                                                   // leaves the user on this screen with no message.
                                                   if (ownerDisplayResults != null && ownerDisplayResults.length > 0) {
                                                       Bundle bundle = new Bundle();
                                                       // The chosen result travels as a JSON string under
                                                       // "support_obj", which the results fragment parses
                                                       // back.
                                                       String owner_obj = gson.toJson(ownerDisplayResults[0]);
                                                       bundle.putString("support_obj",owner_obj);
                                                       OwnerSupportResultsDisplayFragment ownerSupportResultsDisplayFragment = new OwnerSupportResultsDisplayFragment();
                                                       ownerSupportResultsDisplayFragment.setArguments(bundle);
                                                       moveToFragment(ownerSupportResultsDisplayFragment);
                                                   }
                                               }

                                            } else {
                                                // Any non-SUCCESS status goes here, and the messages
                                                // are shown only if the meta carries some.
                                                showErrorDialog(mizeResponse.getMeta());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                };

                // The request runs in the service; the ResultReceiver is parcelable, which lets
                // the service call back into this fragment.
                Intent offlineSyncIntentService = new Intent((AppCompatActivity) getActivity(), OfflineSyncIntentService.class);
                Bundle bundleCreate = new Bundle();
                bundleCreate.putString("URL", "/productSupport/retrieve");
                bundleCreate.putString("ServiceRequestType", "POST");
                bundleCreate.putString("postString", jsonObject.toString());
                // False here keeps this lookup out of the service's local storage path.
                bundleCreate.putBoolean("save_to_realm", false);
                bundleCreate.putParcelable("intent_service_listener", resultReceiver);
                offlineSyncIntentService.putExtras(bundleCreate);
                getActivity().startService(offlineSyncIntentService);
            }catch (Exception e){
                // An exception while building or starting the request is only logged; the spinner
                // may already be showing.
                e.printStackTrace();
            }
        }
    }

    /**
     * method to show error dialog
     * @param responseMeta
     */
    private void showErrorDialog(ResponseMeta responseMeta){
        try {
            // Returns with no dialog when there are no app messages.
            if (responseMeta == null || responseMeta.getAppMessages() == null || responseMeta.getAppMessages().size() <= 0)
                return;

            String msg = "";
            for (int i = 0; i < responseMeta.getAppMessages().size(); i++) {
                AppMessage appMessage = responseMeta.getAppMessages().get(i);
                // Each short description is followed by a newline; for messages "A" and "B" the
                // text is "A\nB\n".
                msg = msg + appMessage.getShortDesc() + "\n";
            }

            CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getActivity().getString(R.string.info), msg, getActivity().getString(R.string.ok));
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * method to move fragment
     * @param fragToReplace
     */
    public void moveToFragment(Fragment fragToReplace){
        try {
            NavigationHandler navigationHandler = NavigationHandler.getInstance();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            navigationHandler.navigateExistingFragmentWithDifferentSmartBlock(R.id.activity_knowledge_center, getActivity().getSupportFragmentManager(), transaction, fragToReplace,
                    KnowledgeCenterSpecs.getInstance().getItemSrc());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
