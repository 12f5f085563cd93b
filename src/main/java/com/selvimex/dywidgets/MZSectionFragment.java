/*
 * Builds one screen of a metadata-driven form. It rebuilds a section description from the fragment
 * arguments, reads the host activity's domain-object JSON, and turns each field of the section
 * into a view stacked in a container. onCreateView sets up the header, the add and delete controls
 * for repeatable sections, and the previous/next bar from section attributes and the host's mode.
 * onViewCreated and reloadUI then clear and rebuild the field views through loadDynamicUI and
 * attachView. Every edit path (add, delete, scan results) re-reads the host's domObjJSonString,
 * rebuilds MZDomainUtils over it and asks the host to reload.
 */
package com.selvimex.dywidgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.barcodescanner.CameraTestActivity;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZDyWidgetConstants;
import com.selvimex.common.UIException;
import com.selvimex.components.businessEntity.ServiceEntityRequesterView;
import com.selvimex.domain.form.Intl;
import com.selvimex.domain.serviceentity.ServiceEntityRequester;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaLabel;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MZSectionFragment extends Fragment implements DyUIComponent, MZDyWidgetConstants, MZDynamicViewContainer{
    /**
     * Host activity, set in onAttach when the context is an AppCompatActivity and otherwise filled
     * from getActivity in onCreateView. onCreateView and many handlers cast it to MZBaseDyActivity
     * without a check, so building the view needs that host type.
     */
    AppCompatActivity mzContext;
    /**
     * Meta summary parsed from the stored _META_JSON entity in onCreateView. The add and delete
     * handlers below read the summary from storage again rather than using this copy.
     */
    MZMetaSummary curSummaryMetaObj;
    LinearLayout sectionContainerLayout;

    /**
     * Zero-based position of this section among its siblings, taken from the SECTION_INDEX
     * argument. It is compared with SECTION_TOTAL_COUNT to style the navigation buttons, and
     * loadDynamicUI uses it as the base of its per-field numbers.
     */
    int SECTION_INDEX = 0;
    /**
     * After onCreateView this holds the SECTION_TOTAL_COUNT argument minus one, which is the index
     * of the last section. With three sections it is 2, and 0 means there is only one section.
     */
    int SECTION_TOTAL_COUNT = 0;
    MZDomainUtils domUtils;
    String domainObjectStr;
          MZFieldGroupDetailsDialog curFieldGroupDetailsDialog;
    private Gson gson;
    /**
     * Section alias attributes built from selectedSection by MZDomainUtils.loadSectionAliasMap.
     * The map is handed unchanged to each field-group view that attachView creates.
     */
    HashMap<String, HashMap<String, String>> secAliasAttrMap;
    MZMetaSection selectedSection;
    LinearLayout repeatableLayout;
    LinearLayout entityStatusLayout;
    LinearLayout bottomButtonsLayout;
    LinearLayout section_header_layout;
    TextView entity_id_text, titleTextView;
    TextView back_btn_text;
    TextView addSectionIcon;
    FrameLayout floatingAddSectionButton;
    /**
     * Icon font loaded from the app assets in onCreateView. Text set on the icon TextViews here
     * and in the bottom sheet adapter is drawn with it, so it must be loaded before the adapter
     * binds rows.
     */
    Typeface typeface = null;
    TextView entity_status_text;
    TextView entityLockSectionIconText;
    TextView deleteSectionIcon;
    TextView options_menu_text;
    /**
     * Mirrors the user-visible hint. It stays false until setUserVisibleHint reports visibility,
     * and reloadUI does nothing while it is false.
     */
    private boolean isVisible;
    Button previous_section_btn;
    Button next_section_btn;
    Button delete_section_btn;
    /**
     * Base number for the field being built. loadDynamicUI recomputes it for each field, and
     * attachView adds a per-type offset to it before passing it to getView.
     */
    int mSectionIndex = 0 ;
    /**
     * Set from the optional SINGLE_SECTION argument. When true, the previous/next bar is hidden
     * even if more sections exist.
     */
    boolean SINGLE_SECTION = false;
    /**
     * View produced by the latest attachView call. It is reset to null before each build, so a
     * case that creates nothing leaves no view to add.
     */
    View curView = null;

    /**
     * Creates the Gson instance on first use and reuses it for every later parse in this fragment.
     */
    private Gson getGson(){
        if (gson == null){
            gson = new Gson();
        }
        return gson;
    }
    /**
     * The system re-creates fragments through this constructor, so every input arrives through the
     * arguments bundle that onCreateView reads.
     */
    public MZSectionFragment() {
        // Required empty public constructor
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("ERRLOG", "onResume");
    }

    /**
     * Captures the host only when it is an AppCompatActivity. When this leaves the field null,
     * onCreateView falls back to getActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            mzContext = (AppCompatActivity) context;
        }
    }

    /**
     * Reads the arguments and the host's domain JSON, fills the header from section attributes and
     * host state, configures the add/delete and navigation controls, and returns the inflated
     * view. The fields themselves are built later, in onViewCreated. It needs the SEL_SECTION,
     * SECTION_INDEX and SECTION_TOTAL_COUNT arguments and a host that is an MZBaseDyActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.mzsection_fragment, container, false);
        // SEL_SECTION carries the section as JSON, which Gson turns back into an object here. Most
        // of this method dereferences selectedSection, so the argument has to be present.
        String selectedSectionStr = getArguments().getString("SEL_SECTION");
        selectedSection = getGson().fromJson(selectedSectionStr, MZMetaSection.class);
        // The domain JSON comes from whichever host type matches; if both checks match, the second
        // assignment wins. domUtils is then built over that string.
        if (this.mzContext instanceof MZBaseDyActivity){
            this.domainObjectStr = ((MZBaseDyActivity)this.mzContext).domObjJSonString;
        }
        if (this.mzContext instanceof  MZBaseDyAppCompatActivity){
            this.domainObjectStr = ((MZBaseDyAppCompatActivity)this.mzContext).domObjJSonString;
        }
        this.domUtils = MZDomainUtils.getInstance(this.domainObjectStr);

        SECTION_INDEX = getArguments().getInt("SECTION_INDEX");
        SECTION_TOTAL_COUNT = getArguments().getInt("SECTION_TOTAL_COUNT");
        // Turns the count into the last valid index. An argument of 4 gives 3, so SECTION_INDEX ==
        // SECTION_TOTAL_COUNT below marks the final section.
        SECTION_TOTAL_COUNT = SECTION_TOTAL_COUNT-1;
        if (getArguments().containsKey("SINGLE_SECTION"))
            SINGLE_SECTION = getArguments().getBoolean("SINGLE_SECTION");


        // onAttach leaves mzContext null for a context that is not an AppCompatActivity. This
        // fallback casts getActivity instead, which also requires an AppCompatActivity host.
        if (mzContext == null) {
            mzContext = (AppCompatActivity) getActivity();
        }
        // Loads the meta summary stored under the host's meta storage name plus the _META_JSON
        // suffix. The cast here assumes the host is an MZBaseDyActivity.
        curSummaryMetaObj = getGson().fromJson(new OfflineDataHelper().getEntityFromDB(this.mzContext, Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity)mzContext).SB_NAME) + "_META_JSON"), MZMetaSummary.class);



        secAliasAttrMap = MZDomainUtils.loadSectionAliasMap(selectedSection);

        // The icon font is loaded each time the view is created. The back, menu, lock and delete
        // icons use it, and so do the bottom sheet glyphs.
        typeface =Typeface.createFromAsset(mzContext.getAssets(),  "fonts/ccmize.ttf");
        entityStatusLayout = (LinearLayout)v.findViewById(R.id.entityStatusLayout);
        titleTextView = (TextView) v.findViewById(R.id.titleTextView);
        section_header_layout = (LinearLayout)v.findViewById(R.id.section_header_layout);
        bottomButtonsLayout = (LinearLayout)v.findViewById(R.id.bottomButtonsLayout);
        entity_id_text = (TextView)v.findViewById(R.id.entity_id_text);
        entity_status_text = (TextView)v.findViewById(R.id.entity_status_text);
        entityLockSectionIconText = (TextView) v.findViewById(R.id.entityLockSectionIconText);
        entityLockSectionIconText.setTypeface(typeface);

        options_menu_text = (TextView)v.findViewById(R.id.options_menu_text);
        back_btn_text = (TextView)v.findViewById(R.id.back_btn_text);

        // Branding colours are applied to the header and bottom bars, their title text and the
        // arrow icons before any of the visibility changes below.
        CXBranding.getInstance().setActionBarColor(mzContext, section_header_layout);
        CXBranding.getInstance().setActionBarColor(mzContext, bottomButtonsLayout);

        CXBranding.getInstance().setActionBarTitleColor(mzContext, titleTextView);
        CXBranding.getInstance().setActionBarTitleColor(mzContext, entity_id_text);

        CXBranding.getInstance().setActionBarBackArrowColor(mzContext, options_menu_text);
        CXBranding.getInstance().setActionBarBackArrowColor(mzContext, back_btn_text);

        // hideMenuIcon equal to Y, in any case, removes the menu icon. The attribute lookup runs
        // twice: once for the null check and once for the comparison.
        if (selectedSection != null && MZDomainUtils.getValueFrmAttrs("hideMenuIcon", selectedSection.getAttrs()) != null && MZDomainUtils.getValueFrmAttrs("hideMenuIcon", selectedSection.getAttrs()).equalsIgnoreCase("Y")) {
            options_menu_text.setVisibility(View.GONE);

        }
        back_btn_text.setTypeface(typeface); options_menu_text.setTypeface(typeface);
        // The menu icon opens the host's right menu only when the host is an MZBaseDyActivity.
        // Other hosts ignore the tap.
        options_menu_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MZBaseDyActivity){
                    ((MZBaseDyActivity)getActivity()).showRightMenu();
                }
            }
        });
        back_btn_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mzContext.onBackPressed();

            }
        });
        // The title is set here and set again in onViewCreated. A missing label shows a single
        // space rather than an empty string.
        if (selectedSection != null && selectedSection.getLabel() != null) {
            titleTextView.setText(getStringDisplayValueForSectionTitile(selectedSection.getLabel(), selectedSection.getAttrs()));
        }else {
            titleTextView.setText(" ");
        }
        // Header identity for MZBaseDyActivity hosts. New mode shows New and Draft. Otherwise, a
        // null id or the literal text null (in any case) shows New, and the status is shown only
        // when the host has one.
        if (mzContext instanceof MZBaseDyActivity){
            if (((MZBaseDyActivity)mzContext).MODE == Constants.NEW_MODE_CONSTATNT){
                entity_id_text.setText("New");
                entity_status_text.setText("Draft");
            }else{
                if(((MZBaseDyActivity)mzContext).entityId !=null){
                    if(((MZBaseDyActivity)mzContext).entityId.equalsIgnoreCase("null")){
                        entity_id_text.setText("New");
                    }else{
                        entity_id_text.setText(((MZBaseDyActivity)mzContext).entityId);
                    }
                }else{
                    entity_id_text.setText("New");
                }
                if(((MZBaseDyActivity)mzContext).entityStatus !=null){
                    entity_status_text.setText(((MZBaseDyActivity)mzContext).entityStatus);
                }
            }

        }


        sectionContainerLayout = (LinearLayout)v.findViewById(R.id.sectionContainerLayout);

        Log.e("ERRLOG", "onCreateView");
        selectedSection.getLabel();
        repeatableLayout = (LinearLayout)v.findViewById(R.id.repeatableLayout);
        deleteSectionIcon = (TextView)v.findViewById(R.id.deleteSectionIcon);
        delete_section_btn = (Button)v.findViewById(R.id.delete_section_btn);
        addSectionIcon = (TextView)v.findViewById(R.id.addSectionIcon);
        floatingAddSectionButton = (FrameLayout)v.findViewById(R.id.floatingAddSectionButton);



        deleteSectionIcon.setTypeface(typeface);

        // These attributes decide the add and delete controls. Values are compared
        // case-insensitively with Y, and a missing attribute counts as not set.
        String repeatable = MZDomainUtils.getValueFrmAttrs("repeatable", selectedSection.getAttrs());
        String repeatModalKey = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
        String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
        String nonEditableRepeat = MZDomainUtils.getValueFrmAttrs("nonEditableRepeat", selectedSection.getAttrs());
        String isActionsType = MZDomainUtils.getValueFrmAttrs("isActionsType", selectedSection.getAttrs());

        // Order of checks for repeatable sections: nonEditableRepeat hides the controls first;
        // then an actions-type section hides them for a user whose group name is technician; then
        // the host mode decides. Example: repeatable Y, no nonEditableRepeat, no isActionsType,
        // edit mode gives a visible floating add button, and the delete controls then depend only
        // on whether repeatModalKey equals mapModalKey.
        if (repeatable != null && repeatable.equalsIgnoreCase("Y")) {
            if (nonEditableRepeat != null && nonEditableRepeat.equalsIgnoreCase("Y") ){
                repeatableLayout.setVisibility(View.GONE);
                floatingAddSectionButton.setVisibility(View.GONE);
                delete_section_btn.setVisibility(View.INVISIBLE);
            }else {
                // getGroupName's result is compared directly, so this branch assumes it returns a
                // non-null string whenever isActionsType is Y.
                if (isActionsType != null && isActionsType.equalsIgnoreCase("Y") && CommonUtilities.getInstance().getGroupName(mzContext).equalsIgnoreCase("technician") ){
                    repeatableLayout.setVisibility(View.GONE);
                    floatingAddSectionButton.setVisibility(View.GONE);
                    delete_section_btn.setVisibility(View.INVISIBLE);
                }else {
                    // New and edit modes show the add controls. View mode hides them and makes the
                    // delete button INVISIBLE, which keeps its space in the bar, unlike GONE.
                    if (((MZBaseDyActivity) mzContext).MODE == Constants.EDIT_MODE_CONSTATNT || ((MZBaseDyActivity) mzContext).MODE == Constants.NEW_MODE_CONSTATNT) {
                        repeatableLayout.setVisibility(View.VISIBLE);
                        floatingAddSectionButton.setVisibility(View.VISIBLE);
                    }
                    else if (((MZBaseDyActivity) mzContext).MODE == Constants.VIEW_MODE_CONSTATNT) {
                        repeatableLayout.setVisibility(View.GONE);
                        floatingAddSectionButton.setVisibility(View.GONE);
                        delete_section_btn.setVisibility(View.INVISIBLE);

                    }


                    // The delete controls appear only when the section repeats over the same key
                    // it maps to, compared ignoring case. This can make the delete button visible
                    // again after view mode hid it; the mode check below undoes that.
                    if (repeatModalKey != null && mapModalKey != null && repeatModalKey.equalsIgnoreCase(mapModalKey)) {
                        deleteSectionIcon.setVisibility(View.VISIBLE);
                        delete_section_btn.setVisibility(View.VISIBLE);
                    } else {
                        deleteSectionIcon.setVisibility(View.GONE);
                        delete_section_btn.setVisibility(View.GONE);
                    }
                }
            }
        }else{
            repeatableLayout.setVisibility(View.GONE);
            floatingAddSectionButton.setVisibility(View.GONE);
            delete_section_btn.setVisibility(View.INVISIBLE);
        }

        // Runs after the attribute branches, so in view mode the delete button ends invisible
        // whatever those branches set.
        if(((MZBaseDyActivity)mzContext).MODE== Constants.VIEW_MODE_CONSTATNT){
            delete_section_btn.setVisibility(View.INVISIBLE);

        }

        // A repeat list holding exactly one item also hides delete; checkIfSingleItem decides
        // this.
        if (checkIfSingleItem()){
            delete_section_btn.setVisibility(View.INVISIBLE);

        }
        // Deletes the entry at the section's current index. The host JSON is read before the
        // delete, deleteItem is handed the activity, and the updated string is then read back from
        // the host. The reload mode is 1 only for an MZActivity host whose repeatModalKey equals
        // mapModalKey; every other combination passes 0.
        delete_section_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);
                String repeatModalKey = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
                String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
                domUtils.deleteItem(repeatModalKey, mzContext, selectedSection.getCurInd());
                domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);
                if (mzContext instanceof MZActivity) {
                    if (repeatModalKey != null && mapModalKey != null && repeatModalKey.equalsIgnoreCase(mapModalKey))
                        ((MZActivity)mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                                mzContext,
                                Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity)mzContext).SB_NAME) + "_META_JSON"),
                                MZMetaSummary.class), 1);
                    else
                        ((MZActivity)mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                                mzContext,
                                Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity)mzContext).SB_NAME) + "_META_JSON"),
                                MZMetaSummary.class), 0);
                }
                if (mzContext instanceof MZActivity_Edit_SO) {
                    if (repeatModalKey != null && mapModalKey != null && repeatModalKey.equalsIgnoreCase(mapModalKey))
                        ((MZActivity_Edit_SO)mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                                mzContext,
                                Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity)mzContext).SB_NAME) + "_META_JSON"),
                                MZMetaSummary.class), 0);
                    else
                        ((MZActivity_Edit_SO)mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                                mzContext,
                                Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity)mzContext).SB_NAME) + "_META_JSON"),
                                MZMetaSummary.class), 0);
                }

            }
        });
        // Same delete flow as the delete button, except that an MZActivity_Edit_SO host also
        // receives reload mode 1 when repeatModalKey equals mapModalKey.
        deleteSectionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);
                String repeatModalKey = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
                String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
                domUtils.deleteItem(repeatModalKey, mzContext, selectedSection.getCurInd());
                domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);
                if (mzContext instanceof MZActivity) {
                    if (repeatModalKey != null && mapModalKey != null && repeatModalKey.equalsIgnoreCase(mapModalKey))
                        ((MZActivity)mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                                mzContext,
                                Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity)mzContext).SB_NAME) + "_META_JSON"),
                                MZMetaSummary.class), 1);
                    else
                        ((MZActivity)mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                                mzContext,
                                Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity)mzContext).SB_NAME) + "_META_JSON"),
                                MZMetaSummary.class), 0);
                }
                if (mzContext instanceof MZActivity_Edit_SO) {
                    if (repeatModalKey != null && mapModalKey != null && repeatModalKey.equalsIgnoreCase(mapModalKey))
                        ((MZActivity_Edit_SO)mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                                mzContext,
                                Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity)mzContext).SB_NAME) + "_META_JSON"),
                                MZMetaSummary.class), 1);
                    else
                        ((MZActivity_Edit_SO)mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                                mzContext,
                                Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity)mzContext).SB_NAME) + "_META_JSON"),
                                MZMetaSummary.class), 0);
                }

            }
        });

        // The add label shows a plus sign and the section group name; for example, group Parts
        // gives " + Parts".
        addSectionIcon.setText(" + " + selectedSection.getSectionGroupName());
        // The floating add button takes one of three paths. Actions-type sections hand the tapped
        // view to the host's performAddAction, and an MZActivity host also gets the tag
        // addNewTechnician on that view. showMultipleAddOptions Y opens the option sheet. Anything
        // else adds a blank item directly.
        floatingAddSectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String isActionsType = MZDomainUtils.getValueFrmAttrs("isActionsType", selectedSection.getAttrs());
                String showMultipleAddOptions = MZDomainUtils.getValueFrmAttrs("showMultipleAddOptions", selectedSection.getAttrs());
                if (isActionsType != null && isActionsType.equalsIgnoreCase("Y")){
                    if (mzContext instanceof MZActivity){
                        view.setTag("addNewTechnician");
                        ((MZActivity)mzContext).performAddAction(view);
                    }else if (mzContext instanceof MZActivity_Edit_SO){
                        ((MZActivity_Edit_SO)mzContext).performAddAction(view);
                    }
                }else {
                    if (showMultipleAddOptions !=null && showMultipleAddOptions.equalsIgnoreCase("Y")){
                        showOptionsBottomSheet(selectedSection.getAttrs());
                    }else {
                        addItem();
                    }
                }
            }
        });
        // Adds a blank item and reloads the same way addItem does, but does not set isFromAddItem
        // or curRepeatModalKey on the host.
        addSectionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String repeatModalKey = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
                String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
                String incIdKey = MZDomainUtils.getValueFrmAttrs("incIdKey", selectedSection.getAttrs());
                domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);
                domUtils.addNewItem(repeatModalKey, mzContext, incIdKey);
                domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);
                // Mode 1 when the section repeats over the key it maps to, otherwise 0. The value
                // is passed unchanged to whichever host type matches.
                int reloadMode = 0;
                if (repeatModalKey != null && mapModalKey != null && repeatModalKey.equalsIgnoreCase(mapModalKey)) {
                    reloadMode = 1;
                }
                if (mzContext instanceof MZActivity) {
                    ((MZActivity) mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                            mzContext,
                            Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"),
                            MZMetaSummary.class),reloadMode);
                }
                if (mzContext instanceof MZActivity_Edit_SO) {
                    ((MZActivity_Edit_SO) mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                            mzContext,
                            Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"),
                            MZMetaSummary.class),reloadMode);
                }
            }
        });
        repeatableLayout.setVisibility(View.GONE);

        previous_section_btn = (Button)v.findViewById(R.id.previous_section_btn);
        next_section_btn= (Button)v.findViewById(R.id.next_section_btn);

        CXBranding.getInstance().setButtonColor(mzContext, previous_section_btn);
        CXBranding.getInstance().setButtonColor(mzContext, next_section_btn);

        // The bar is hidden for a single section (last index 0) or when SINGLE_SECTION is set.
        // With more sections it is shown, although hideBottomNavBar can still hide it further
        // down.
        if (SECTION_TOTAL_COUNT == 0 || SINGLE_SECTION) {
            bottomButtonsLayout.setVisibility(View.GONE);
            previous_section_btn.setVisibility(View.GONE);
            next_section_btn.setVisibility(View.GONE);
        }else if (SECTION_TOTAL_COUNT > 0) {
            bottomButtonsLayout.setVisibility(View.VISIBLE);
        }
        // Styling by position: the first section greys previous, the last greys next, and middle
        // sections get transparent borders recoloured with branding. With one section, index 0
        // takes the first branch, but the bar is already hidden.
        if (SECTION_INDEX == 0){
            previous_section_btn.setBackgroundResource(R.drawable.grey_button_white_border);
        }else if (SECTION_INDEX == SECTION_TOTAL_COUNT){
            next_section_btn.setBackgroundResource(R.drawable.grey_button_white_border);
        }else{
            previous_section_btn.setBackgroundResource(R.drawable.trans_button_white_border);
            next_section_btn.setBackgroundResource(R.drawable.trans_button_white_border);
            CXBranding.getInstance().setButtonColor(mzContext, previous_section_btn);
            CXBranding.getInstance().setButtonColor(mzContext, next_section_btn);
        }

        // modifyNextButton replaces the next button's label and tag, but only on the last section.
        // When modifyNextButtonColor is also present, a rounded background replaces the drawable.
        String modifyNextButton= MZDomainUtils.getValueFrmAttrs("modifyNextButton", selectedSection.getAttrs());
        String modifyNextButtonColor= MZDomainUtils.getValueFrmAttrs("modifyNextButtonColor", selectedSection.getAttrs());

        if (modifyNextButton !=null && !modifyNextButton.isEmpty()){
            if (SECTION_INDEX == SECTION_TOTAL_COUNT){
                next_section_btn.setText(modifyNextButton);
                next_section_btn.setTag(modifyNextButton);
                if (modifyNextButtonColor !=null && !modifyNextButtonColor.isEmpty()){
                    GradientDrawable shape =  new GradientDrawable();
                    // A corner radius of 5 dp converted to pixels for this display; at a density
                    // of 2.0 that gives 10 px.
                    shape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mzContext.getResources().getDisplayMetrics()));

                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException for a value it cannot parse; nothing in this method
                    // catches it.
                    shape.setColor(Color.parseColor(modifyNextButtonColor));
                    next_section_btn.setBackground(shape);
                }
            }
        }

        // Previous moves the host back one section only for MZBaseDyActivity hosts; index bounds
        // are left to the host.
        previous_section_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mzContext instanceof  MZBaseDyActivity){
                    ((MZBaseDyActivity)mzContext).moveToPreviousIndex();
                }
            }
        });
        // Next navigates only when the section has no modifyNextButton. When it has one, the tap
        // goes to an MZActivity_Edit_SO host's performButtonClick with this button, whose tag
        // holds the label, and other hosts do nothing. The attribute is read again at tap time
        // without checking the section index.
        next_section_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String modifyNextButton= MZDomainUtils.getValueFrmAttrs("modifyNextButton", selectedSection.getAttrs());
                if (modifyNextButton== null || modifyNextButton.isEmpty()){
                    if (mzContext instanceof  MZBaseDyActivity){
                        ((MZBaseDyActivity)mzContext).moveToNextIndex();
                    }
                }else{
                    if (mzContext instanceof MZActivity_Edit_SO){
                        ((MZActivity_Edit_SO)mzContext).performButtonClick(next_section_btn);
                    }

                }
            }
        });
        // The lock icon follows the host's isOutsideEntityLock flag at view creation; this class
        // does not update it afterwards.
        if (mzContext instanceof  MZBaseDyActivity) {
            if (((MZBaseDyActivity) mzContext).isOutsideEntityLock) {

                entityLockSectionIconText.setVisibility(View.VISIBLE);
            } else {
                entityLockSectionIconText.setVisibility(View.GONE);
            }
        }
        // hideStatusTitle Y hides the status block and gives it layout weight 0; otherwise it gets
        // weight 0.5. hideBottomNavBar Y hides the navigation bar regardless of the section-count
        // logic above.
        if (selectedSection !=null && selectedSection.getAttrs() !=null){
            if (MZDomainUtils.getValueFrmAttrs("hideStatusTitle", selectedSection.getAttrs()) !=null && MZDomainUtils.getValueFrmAttrs("hideStatusTitle", selectedSection.getAttrs()).equalsIgnoreCase("Y")){
                entityStatusLayout.setVisibility(View.GONE);
                entityStatusLayout.setLayoutParams (new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
            }else{
                entityStatusLayout.setVisibility(View.VISIBLE);
                entityStatusLayout.setLayoutParams (new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
            }
            if (MZDomainUtils.getValueFrmAttrs("hideBottomNavBar", selectedSection.getAttrs()) !=null && MZDomainUtils.getValueFrmAttrs("hideBottomNavBar", selectedSection.getAttrs()).equalsIgnoreCase("Y")){
                bottomButtonsLayout.setVisibility(View.GONE);
                previous_section_btn.setVisibility(View.GONE);
                next_section_btn.setVisibility(View.GONE);
            }
        }


        return v;
    }
    /**
     * Returns true only when the array at repeatModalKey in fresh host JSON has exactly one
     * element. One item gives true; zero items, a missing array or a missing key give false. As a
     * side effect it refreshes domainObjectStr and domUtils.
     */
    private boolean checkIfSingleItem(){
        domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
        domUtils = MZDomainUtils.getInstance(domainObjectStr);
        String repeatModalKey = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
        if (repeatModalKey !=null && !repeatModalKey.isEmpty()) {
            JSONArray ja = domUtils.getJSArrayValue(repeatModalKey);
            if (ja !=null && ja.length() == 1) {
                return true;
            }
        }
        return false;
    }
    /**
     * Appends a blank entry to the repeat array, passing incIdKey to addNewItem, then refreshes
     * from the host JSON. The host's isFromAddItem and curRepeatModalKey are set before the reload
     * call, so they are already in place when the host reloads.
     */
    private void addItem(){
        String repeatModalKey = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
        String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
        String incIdKey = MZDomainUtils.getValueFrmAttrs("incIdKey", selectedSection.getAttrs());
        domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
        domUtils = MZDomainUtils.getInstance(domainObjectStr);
        domUtils.addNewItem(repeatModalKey, mzContext, incIdKey);
        domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
        domUtils = MZDomainUtils.getInstance(domainObjectStr);
        int reloadMode = 0;
        if (repeatModalKey != null && mapModalKey != null && repeatModalKey.equalsIgnoreCase(mapModalKey)) {
            reloadMode = 1;
        }
        ((MZBaseDyActivity)mzContext).isFromAddItem = true;
        ((MZBaseDyActivity)mzContext).curRepeatModalKey = repeatModalKey;
        if (mzContext instanceof MZActivity) {
            ((MZActivity) mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                    mzContext,
                    Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"),
                    MZMetaSummary.class),reloadMode);
        }
        if (mzContext instanceof MZActivity_Edit_SO) {
            ((MZActivity_Edit_SO) mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                    mzContext,
                    Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"),
                    MZMetaSummary.class),reloadMode);
        }
    }

    /**
     * Adds one entry with modelKey set to modelValue and sets the same host flags, but does not
     * reload. onActivityResult calls it for each scanned value and reloads once afterwards.
     */
    private void addItemWithValue(String modelKey, String modelValue){
        String repeatModalKey = MZDomainUtils.getValueFrmAttrs("repeatModalKey", selectedSection.getAttrs());
        String mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
        String incIdKey = MZDomainUtils.getValueFrmAttrs("incIdKey", selectedSection.getAttrs());
        domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
        domUtils = MZDomainUtils.getInstance(domainObjectStr);
        domUtils.addNewItemWithValue(repeatModalKey, mzContext, incIdKey, modelKey,modelValue);
        domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
        domUtils = MZDomainUtils.getInstance(domainObjectStr);
        ((MZBaseDyActivity)mzContext).isFromAddItem = true;
        ((MZBaseDyActivity)mzContext).curRepeatModalKey = repeatModalKey;
    }
    /**
     * Builds a bottom sheet whose rows come from the section's optionsLabels attribute. A row
     * whose text contains scan starts multi-scan, one containing manual adds a blank item, and
     * other rows do nothing.
     */
    private void showOptionsBottomSheet(ArrayList<MZMetaAttrs> attrs){
        final BottomSheetDialog actionsDialog = new BottomSheetDialog(mzContext);

        final View dialogView = mzContext.getLayoutInflater().inflate(R.layout.mzbottomsheet_list_layout, null);
        actionsDialog.setContentView(dialogView);
        // The behaviour is attached to the sheet's parent container, so it can only be taken after
        // setContentView has placed the view.
        final BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) dialogView.getParent());
        actionsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Once the sheet is shown, the peek height is set to the content's measured
                // height, so the whole list is visible without dragging.
                mBehavior.setPeekHeight(dialogView.getHeight());
            }
        });
        TextView closeIcon = (TextView) dialogView.findViewById(R.id.closeIconTxt);
        ListView bottomSheetAddOptionslistView = (ListView)dialogView.findViewById(R.id.bottomSheetOptListView);
        closeIcon.setTypeface(typeface);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionsDialog.dismiss();
            }
        });
        String optionsLabels = MZDomainUtils.getValueFrmAttrs("optionsLabels", selectedSection.getAttrs());
        final ArrayList<String> optionsList = new ArrayList<String>();
        // Labels are split only when the string contains a comma. "Scan,Manual" gives two rows,
        // each localized with the raw label as fallback, while a single label with no comma yields
        // an empty list. Entries are not trimmed, so "Scan, Manual" looks up " Manual".
        if (optionsLabels !=null && optionsLabels.contains(",")){
            String[] labels = optionsLabels.split(",");
            if (labels !=null && labels.length > 0){
                for (int i = 0; i < labels.length; i++){
                    optionsList.add(LocalizationHelper.getInstance().getLocaleString(labels[i], labels[i]));
                }
            }
        }
        MZBottomSheetAdapter bottomSheetAdapter = new MZBottomSheetAdapter(mzContext, R.layout.mzbottomsheet_item_view, optionsList);
        bottomSheetAddOptionslistView.setAdapter(bottomSheetAdapter);
        bottomSheetAddOptionslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Matching uses the localized row text in lowercase, so a translation without the
                // words scan or manual leaves that row inert. Scan is checked first, so a label
                // containing both starts the scanner.
                if (optionsList.get(position).toLowerCase().contains("scan")){
                    actionsDialog.dismiss();
                    Intent mzCamera = new Intent(mzContext, CameraTestActivity.class);
                    mzCamera.putExtra("enableMultiScan", true);
                    // Started from the fragment, so the result returns to this fragment's
                    // onActivityResult with MULTI_SCANNER_REQUEST_CODE.
                    startActivityForResult(mzCamera, Constants.MULTI_SCANNER_REQUEST_CODE);
                }else if (optionsList.get(position).toLowerCase().contains("manual")){
                    actionsDialog.dismiss();
                    addItem();
                }
            }
        });
        actionsDialog.setCancelable(true);
        actionsDialog.show();
    }

    /**
     * Chooses the section title. With both intl and code it localizes code, using the intl display
     * text as fallback; with intl only it uses that text; with code only it localizes code,
     * falling back to the code itself; with neither it returns null. getDispValue is called with
     * index 0 here, while the field-group dialog title uses index 1.
     */
    private String getStringDisplayValueForSectionTitile(MZMetaLabel mzLabel, ArrayList<MZMetaAttrs> attrs) {
        String showLabel = null;
        if (mzLabel.getIntl() !=null && mzLabel.getCode() !=null)
            showLabel = LocalizationHelper.getInstance().getLocaleString(mzLabel.getCode(), MZDomainUtils.getDispValue(mzLabel.getIntl(),0));
        else if (mzLabel.getIntl() !=null && mzLabel.getCode() ==null)
            showLabel = MZDomainUtils.getDispValue(mzLabel.getIntl(),0);
        else if (mzLabel.getIntl()==null && mzLabel.getCode() !=null)
            showLabel = LocalizationHelper.getInstance().getLocaleString(mzLabel.getCode(), mzLabel.getCode());
        else
            return null;

        // appendTitle names a domain key. When it is not the text NULL and resolves to a value,
        // the title becomes " - " + label + " # " + value; for example, label Parts and value 12
        // give " - Parts # 12".
        if (showLabel !=null && attrs !=null){
            String appendTitle = MZDomainUtils.getValueFrmAttrs("appendTitle", attrs);
            if (appendTitle != null && !appendTitle.equalsIgnoreCase("NULL")){
                String appendLabel = domUtils.getValue(appendTitle);
                if (appendLabel !=null)
                    showLabel = " - " + showLabel + " # " +  domUtils.getValue(appendTitle);
            }

            // showSectionGroupTitle Y, after trimming, replaces the whole title, including any
            // appended value, with the trimmed group name when that name is not blank.
            String showSectionGroupTitle = MZDomainUtils.getValueFrmAttrs("showSectionGroupTitle", attrs);
            if (showSectionGroupTitle != null && showSectionGroupTitle.trim().equalsIgnoreCase("Y")){
                if (selectedSection.getSectionGroupName() != null && selectedSection.getSectionGroupName().trim().length() > 0){
                    showLabel =  selectedSection.getSectionGroupName().trim();
                }
            }
        }

        return showLabel;
    }


    /**
     * Walks the section's fields in order and attaches each one that passes its visibility rules
     * to sectionContainerLayout. Views are only appended, so callers clear the container first,
     * and they check that the field array is non-empty before calling.
     */
    private void loadDynamicUI(MZMetaSection mzSection, int secIndex) throws UIException {
        MZMetaField[] fields = mzSection.getFields();
        curView = null;
        // Each field gets a base of (section+1)*1000 + (field+1)*100. Section 1, field 2 gives
        // 2000 + 300 = 2300, and a text field there passes 2307 to getView.
        for (int j = 0; j < fields.length; j++) {
            // Base id for the views of this field
            mSectionIndex = ((secIndex + 1) * 1000) + ((j + 1) * 100);
            MZMetaField curField = fields[j];
            String displayStatusModelKey = null, displayStatusCondition = null, displayStatuValue = null;
            displayStatusModelKey = MZDomainUtils.getValueFrmAttrs("displayModalKey", curField.getAttrs());
            displayStatusCondition = MZDomainUtils.getValueFrmAttrs("displayCondition", curField.getAttrs());
            displayStatuValue = MZDomainUtils.getValueFrmAttrs("displayValue", curField.getAttrs());
            // Refreshed for each field, so every formula and model lookup reads the host's current
            // JSON rather than the copy taken when the fragment was created.
            domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
            domUtils = MZDomainUtils.getInstance(domainObjectStr);

            MZMetaAttrs hiddenAttr = MZDomainUtils.getAttrFromList("hidden", curField.getAttrs());
            MZMetaAttrs showMultipleSelectionInToolBar = MZDomainUtils.getAttrFromList("showMultipleSelectionInToolBar", curField.getAttrs());
            // A field marked hidden Y is attached only when it has a formula and that formula
            // evaluates false. A field marked hidden Y without a formula is never shown.
            if (hiddenAttr != null && hiddenAttr.getValue() != null && hiddenAttr.getValue().equalsIgnoreCase("y")){
                if (hiddenAttr.getFormula() !=null){
                    if (!domUtils.evalFormula(mzContext, hiddenAttr.getFormula())){

                        attachView(curField);

                    }
                }
            }else if(showMultipleSelectionInToolBar !=null && showMultipleSelectionInToolBar.getValue() !=null && showMultipleSelectionInToolBar.getValue().equalsIgnoreCase("y")) {
                // A toolbar multi-selection field is attached only when the hidden attribute
                // exists with a formula and the toolbar attribute's formula evaluates false;
                // otherwise it is skipped.
                if (hiddenAttr != null && hiddenAttr.getFormula() != null) {
                    if (!domUtils.evalFormula(mzContext, showMultipleSelectionInToolBar.getFormula())) {

                        attachView(curField);
                    }
                }
            }else if (displayStatusModelKey == null || displayStatusCondition ==null || displayStatuValue ==null) {

                // If any of displayModalKey, displayCondition or displayValue is missing, the
                // field is attached unconditionally.
                attachView(curField);

            }else if(displayStatusCondition !=null && displayStatusCondition.equalsIgnoreCase("NEQ")){
                // Only the NEQ condition is handled. The field shows when displayValue differs,
                // ignoring case, from the model value, so displayValue Closed hides it when the
                // model value is closed. Any other condition name leaves the field out.
                if(!displayStatuValue.equalsIgnoreCase(domUtils.getValue(displayStatusModelKey)) )
                    attachView(curField);

            }
        }

    }
    /**
     * Builds the view for one field from its lowercased type, passing getView mSectionIndex plus a
     * per-type offset (a few types pass fixed numbers instead). It tags the view with the field
     * metadata and appends it to the container. Unknown types fall back to a label. A case that
     * leaves curView null, such as a non-repeatable 1fieldgroup or a failed floating-label build,
     * adds nothing.
     */
    private void attachView(MZMetaField f)throws UIException{
        curView = null;
        switch (f.getType().toLowerCase()) {
            case "phone":
                curView = new MZPhoneView(mzContext, f, domUtils).getView(mSectionIndex + 4);
                // Each created view is tagged with its MZMetaField, so code holding the view can
                // get back to the field's metadata.
                curView.setTag(f);
                break;
            case "addentity":
                // addentity, rating and importentity pass fixed numbers (4, 26 and 22) that do not
                // depend on the section or field position.
                curView = new MZAddEntityView(mzContext, f, domUtils).getView(4);
                curView.setTag(f);
                break;
            case "discountandtax":
                curView = new MZDiscountAndTaxView(mzContext, f, domUtils).getView(mSectionIndex + 40);
                curView.setTag(f);
                break;
            case "lookup":
            case "searchandscan":
                // Lookup and search-and-scan fields become a contact view when isContactLookup is
                // Y; otherwise they become a lookup view that also receives this fragment.
                if (MZDomainUtils.getValueFrmAttrs("isContactLookup", f.getAttrs()) != null && MZDomainUtils.getValueFrmAttrs("isContactLookup", f.getAttrs()).equalsIgnoreCase("Y")) {
                    curView = new MZContactView(mzContext, f, domUtils).getView(
                            mSectionIndex + 4);
                    curView.setTag(f);
                }else{
                    curView = new MZLookupView(mzContext, f, domUtils, this).getView(
                            mSectionIndex + 1);
                    curView.setTag(f);
                }
                break;
            case "importlookup":
                curView = new MZLookupView(mzContext, f, domUtils, this).getView(mSectionIndex + 2);
                curView.setTag(f);
                break;
            case "twinlookup":
                curView = new MZTwinLookUp(mzContext, f, domUtils).getView(
                        mSectionIndex + 28);
                curView.setTag(f);
                break;
            case "contact":
                curView = new MZContactView(mzContext, f, domUtils).getView(
                        mSectionIndex + 4);
                curView.setTag(f);
                break;
            case "contactview":
                curView = new MZContactView(mzContext, f, domUtils).getView(mSectionIndex + 4);
                curView.setTag(f);
                break;
            case "dropdown":
                curView = new MZCatalogView(mzContext, f, domUtils).getView(mSectionIndex + 5);
                curView.setTag(f);
                break;
            case "rating":
                curView = new MZRatingView(mzContext, f, domUtils).getView(26);
                curView.setTag(f);
                break;
            case "editabledropdown":
                curView = new MZEditableSpinnerView(mzContext, f, domUtils).getView(mSectionIndex + 6);
                curView.setTag(f);
                break;
            case "productsku":
                curView = new MZEditTextWithIcon(mzContext, f, domUtils, this).getView(mSectionIndex + 77);
                curView.setTag(f);
                break;
            case "importentity":
                curView = new MZBottomSheetSpinner(mzContext, f, domUtils).getView(22);
                curView.setTag(f);
                break;
            case "formname":
                curView = new MZFormNameCatalog(mzContext, f, domUtils).getView(mSectionIndex + 78);
                curView.setTag(f);
                break;
            case "text":
                curView = new MZEditTextWithLable(mzContext, f, domUtils, this).getView(mSectionIndex + 7);
                curView.setTag(f);
                break;
            case "textarea":
                curView = new MZEditTextWithLable(mzContext, f, domUtils, this).getView(mSectionIndex + 8, false);
                curView.setTag(f);
                break;
            case "decimal":
                curView = new MZEditTextWithLable(mzContext, f, domUtils, this).getView(mSectionIndex + 9);
                curView.setTag(f);
                break;
            case "instruction":
            case "label":
                curView = new MZLabel(mzContext, f, domUtils).getView(mSectionIndex + 10);
                curView.setTag(f);
                break;
            case "checkbox":
                curView = new MZCheckBox(mzContext, f, domUtils).getView(mSectionIndex + 11);
                curView.setTag(f);
                break;
            case "address":
                curView = new MZAddressView(mzContext, f, domUtils).getView(mSectionIndex + 12);
                curView.setTag(f);
                break;
            case "autofilladdress":
                curView = new MZEditTextLocationView(mzContext, f, domUtils, this).getView(mSectionIndex + 19);
                curView.setTag(f);
                break;
            case "signature":
                curView = new MZMetaSignatureView(mzContext, f, domUtils).getView(mSectionIndex + 13);
                curView.setTag(f);
                break;
            case "customercontact":
            case "businessentity":
            case "beedit":
                curView = new MZBusinessEntityEdit(mzContext, f, domUtils).getView(mSectionIndex + 12);
                curView.setTag(f);
                break;
            case "amounts":
                curView = new MZAmountView(mzContext, f, domUtils).getView(mSectionIndex + 21);
                curView.setTag(f);
                break;
            case "date":
                curView = new MZDateView(mzContext, f, domUtils).getView(mSectionIndex + 13);
                curView.setTag(f);
                break;
            case "datetime":
                curView = new MZDateTimeView(mzContext, f, domUtils, this).getView(mSectionIndex + 31);
                curView.setTag(f);
                break;
            case "attachments":
                // Attachments and comments views also receive the host's mode, which requires an
                // MZBaseDyActivity host.
                curView = new MZAttachmentsView(mzContext, f, domUtils, null,
                        ((MZBaseDyActivity)mzContext).MODE).getView(mSectionIndex + 14);
                curView.setTag(f);
                break;
            case "comments":
                ArrayList<MZMetaAttrs> fieldAttrs = f.getAttrs();
                curView = new MZCommentsView(mzContext, f, domUtils, null,
                        ((MZBaseDyActivity)mzContext).MODE).getView(mSectionIndex + 15);
                curView.setTag(f);
                break;
            case "genericsearch":
                curView = new MZGenerisSearchView(mzContext, f, domUtils, ((MZBaseDyActivity)mzContext).MODE).getView(mSectionIndex + 16);
                curView.setTag(f);
                break;
            case "relatedentity":
                curView = new MZRelatedEntityView(mzContext, f, domUtils).getView(mSectionIndex + 3);
                curView.setTag(f);
                break;
            case "action":
            case "button":
                // Buttons take their click listener from an MZActivity or MZActivity_Edit_SO host
                // when that host provides one; otherwise MZButton is built without an external
                // listener.
                if (mzContext instanceof MZActivity && ((MZActivity) mzContext).buttonClickListener != null) {
                    curView = new MZButton(mzContext, f, domUtils).getView(mSectionIndex + 26, ((MZActivity) mzContext).buttonClickListener);

                } else if (mzContext instanceof MZActivity_Edit_SO && ((MZActivity_Edit_SO) mzContext).buttonClickListener != null) {
                    curView = new MZButton(mzContext, f, domUtils).getView(mSectionIndex + 26, ((MZActivity_Edit_SO) mzContext).buttonClickListener);


                } else {
                    curView = new MZButton(mzContext, f, domUtils).getView(mSectionIndex + 26);
                }
                curView.setTag(f);
                break;
            case "1fieldgroup":
                // A 1fieldgroup produces a view only when repeatable is Y. The repeat group is
                // registered in the host's curRepFGMap under its repeatModalKey, replacing any
                // earlier group with that key, and gets this fragment as parentFragment.
                HashMap<String, String> attrMap = MZDomainUtils.getAttrMap(f.getAttrs());
                if (attrMap != null && attrMap.containsKey("repeatable")
                        && attrMap.get("repeatable").equalsIgnoreCase("Y")) {
                    MZRepeatableFieldGroup rfg = new MZRepeatableFieldGroup(mzContext,
                            f,
                            domUtils,
                            secAliasAttrMap, selectedSection.getAttrs());
                    rfg.parentFragment = this;
                    curView = rfg.getView(mSectionIndex + 18);
                    ((HashMap)((MZBaseDyActivity)mzContext).curRepFGMap).put(attrMap.get("repeatModalKey"), rfg);
                    curView.setTag(f);
                }
                break;
            case "fieldgroup":
                // Repeatable groups are chosen by attribute: repeatableMultiSelection Y gives the
                // selection variant (offset 287), nonEditableRepeat Y gives the plain repeat group
                // (offset 18), and other repeatable groups use offset 187. Each is registered in
                // curRepFGMap. Non-repeatable groups become a same-row view when isSameRow is Y,
                // otherwise a section view that opens a details dialog on tap.
                HashMap<String, String> attrMapF = MZDomainUtils.getAttrMap(f.getAttrs());
                if (attrMapF != null && attrMapF.containsKey("repeatable")
                        && attrMapF.get("repeatable").equalsIgnoreCase("Y")) {
                    if (attrMapF.containsKey("repeatableMultiSelection")
                            && attrMapF.get("repeatableMultiSelection").equalsIgnoreCase("Y")){
                        MZRepeatableFieldGroupWithSelection rfg = new MZRepeatableFieldGroupWithSelection(mzContext,
                                f,
                                domUtils,
                                secAliasAttrMap, selectedSection.getAttrs());
                        rfg.parentFragment = this;
                        curView = rfg.getView(mSectionIndex + 287);
                        ((HashMap) ((MZBaseDyActivity) mzContext).curRepFGMap).put(attrMapF.get("repeatModalKey"), rfg);
                        curView.setTag(f);
                    }else if (attrMapF.containsKey("nonEditableRepeat") && attrMapF.get("nonEditableRepeat").equalsIgnoreCase("Y")) {
                        MZRepeatableFieldGroup rfg = new MZRepeatableFieldGroup(mzContext,
                                f,
                                domUtils,
                                secAliasAttrMap, selectedSection.getAttrs());
                        rfg.parentFragment = this;
                        curView = rfg.getView(mSectionIndex + 18);
                        ((HashMap) ((MZBaseDyActivity) mzContext).curRepFGMap).put(attrMapF.get("repeatModalKey"), rfg);
                        curView.setTag(f);
                    }else{
                        MZRepeatableFieldGroup rfg = new MZRepeatableFieldGroup(mzContext,
                                f,
                                domUtils,
                                secAliasAttrMap, selectedSection.getAttrs());
                        rfg.parentFragment = this;
                        curView = rfg.getView(mSectionIndex + 187);
                        ((HashMap) ((MZBaseDyActivity) mzContext).curRepFGMap).put(attrMapF.get("repeatModalKey"), rfg);
                        curView.setTag(f);
                    }
                } else if (attrMapF != null && attrMapF.containsKey("isSameRow")
                        && attrMapF.get("isSameRow").equalsIgnoreCase("Y")) {
                    curView = new MZFieldGroupSameRowView(mzContext, f, domUtils, secAliasAttrMap, selectedSection.getAttrs()).getView(mSectionIndex + 18);
                    curView.setTag(f);
                } else {
                    curView = new MZFieldGroupSectionView(mzContext, f, domUtils, secAliasAttrMap, selectedSection.getAttrs()).getView(mSectionIndex + 18);
                    curView.setTag(f);
                    // The inline group view has its delete icon removed; tapping its container
                    // opens the details dialog instead.
                    curView.findViewById(R.id.deleteFieldGroupIcon).setVisibility(View.GONE);
                    curView.findViewById(R.id.fgContainerLayout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap re-reads the host JSON, so the dialog works on current data.
                            // mSectionIndex is read when the tap happens, not when the listener
                            // was created, and the dialog gets that value plus 120 and the group
                            // label's display text at index 1.
                            domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
                            domUtils = MZDomainUtils.getInstance(domainObjectStr);
                            showDetails(mzContext, f, f.getFieldList(), domUtils, mSectionIndex + 120, MZDomainUtils.getDispValue(f.getLabel().getIntl(), 1));
                        }
                    });
                }
                break;
            case "textfloatlable":
                // A JSONException from the floating-label view is printed and swallowed, leaving
                // curView null, so nothing is added for that field.
                try {
                    curView = new MZEditTextFloatingLabel(mzContext, f).getView(mSectionIndex + 20);
                    curView.setTag(f);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "relatedentityline":
                curView = new MZRelatedEntityLineItemView(mzContext, f, domUtils).getView(mSectionIndex + 36);
                curView.setTag(f);
                break;
            case "serviceentityrequester":
                // The requester is read from the JSON object at the field's mapModalKey in the
                // domain string and rebuilt with Gson. The view gets the host mode and the fixed
                // number 10.
                String modelKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", f.getAttrs());
                ServiceEntityRequester sr = getGson().fromJson(MZDomainUtils.getJSONObjValueForKey(modelKey, domainObjectStr).toString(), ServiceEntityRequester.class);
                curView = new ServiceEntityRequesterView(mzContext, sr).getView(((MZBaseDyActivity)mzContext).MODE, 10);
                curView.setTag(f);
                break;
            default:
                // Unrecognised types render as a label with offset 24 instead of failing.
                curView = new MZLabel(mzContext, f, domUtils).getView(mSectionIndex + 24);
                curView.setTag(f);
                break;
        }

        if (curView != null)
            sectionContainerLayout.addView(curView);
    }
    /**
     * Returns the text between the last '[' and the last ']' of the field's mapModalKey; for
     * example, items[3].qty gives 3. A missing key, or a key lacking either bracket, gives "0".
     * The result is a string and is not checked to be numeric.
     */
    private String getRepeatedIndex(MZMetaField f){
        String mapModelKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", f.getAttrs());
        int openInd=0;
        int closeInd = 0;
        if(mapModelKey !=null){
            openInd = mapModelKey.lastIndexOf('[');
            closeInd = mapModelKey.lastIndexOf(']');
            if (openInd == -1 || closeInd ==-1){
                return "0";
            }
            Log.e("MZSectionFrag", "RepeatedIndex is : " + mapModelKey.substring(openInd+1, closeInd));
            return mapModelKey.substring(openInd+1, closeInd);
        }else{
            return "0";
        }

    }
    /**
     * Opens the field-group details dialog. On an MZBaseDyActivity host it first records the
     * dialog and its field as showingFieldGroupDialog and curFieldGrp. Failures while showing are
     * printed and swallowed, and those host references stay set.
     */
    public void showDetails(AppCompatActivity ctx, MZMetaField field, MZMetaField[] fieldList, MZDomainUtils util, int sectionIndexNum, String title) {

        curFieldGroupDetailsDialog = new MZFieldGroupDetailsDialog(ctx, field, this);
        if (ctx instanceof MZBaseDyActivity){
            ((MZBaseDyActivity) ctx).showingFieldGroupDialog = curFieldGroupDetailsDialog;
            ((MZBaseDyActivity)ctx).curFieldGrp = field;
        }
        try {

            curFieldGroupDetailsDialog.showDetailsDailog(fieldList, util, sectionIndexNum, title);
            // Set after showDetailsDailog returns, so it relies on that call having created the
            // dialog.
            curFieldGroupDetailsDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard for the given view's window; any exception is printed and ignored.
     */
    public void hideSoftKeyboard(AppCompatActivity activity, View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.e("ERRLOG", "onViewStateRestored");
        selectedSection.getLabel();

    }

    /**
     * Builds the field views once the layout exists. The title is recomputed with domUtils in
     * place, the container is cleared so a re-created view does not duplicate fields, and
     * loadDynamicUI appends the fields. Afterwards the host's mzDateTimeView, if set, updates its
     * model-key field. An exception anywhere in this block is printed, and fields attached before
     * it stay on screen.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e("ERRLOG", "onViewCreated");
        if (selectedSection != null && selectedSection.getLabel() !=null) {
            titleTextView.setText(getStringDisplayValueForSectionTitile(selectedSection.getLabel(), selectedSection.getAttrs()));
        }else{
            titleTextView.setText(" ");
        }
        sectionContainerLayout.removeAllViews();
        try {
            if (selectedSection.getFields() != null && selectedSection.getFields().length > 0) {
                loadDynamicUI(selectedSection, SECTION_INDEX);

            }
        if (mzContext instanceof MZBaseDyActivity){
            if (((MZBaseDyActivity)mzContext).mzDateTimeView !=null){
                ((MZBaseDyActivity)mzContext).mzDateTimeView.updateModelKeyField();
            }


        }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the user-visible hint in isVisible, which reloadUI uses as its gate.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;

        } else {
            isVisible = false;
        }
    }

    /**
     * Rebuilds the fields from the host's current JSON only while this fragment is marked visible;
     * instances that are hidden or never received a hint keep their old views. The container is
     * cleared before rebuilding, and any build exception is printed.
     */
    @Override
    public void reloadUI() {
        if(isVisible){
        domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
        domUtils = MZDomainUtils.getInstance(domainObjectStr);
        sectionContainerLayout.removeAllViews();
        try {
            if (selectedSection.getFields() != null && selectedSection.getFields().length > 0) {
                loadDynamicUI(selectedSection, SECTION_INDEX);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    }

    /**
     * Picks a display name from a list of translations: first the entry whose locale id is 1,
     * otherwise the first entry with a non-null name, trimmed in both cases. A null list, or one
     * with no names, gives a single space.
     */
    private String getStringDisplayValue(List<Intl> intls) {
        if (intls != null) {
            for (Intl i : intls) {
                if (i.getLocale()!= null && i.getLocale().getId() == 1) {
                    return i.getName().trim();
                }
            }
            for (Intl i : intls) {
                if (i.getName() != null) {
                    return i.getName().trim();
                }

            }
        }
        return " ";
    }

    /**
     * Fixed identifiers for the component interface. The setters ignore their argument, and
     * getIdNum always reports 0.
     */
    @Override
    public String getUIElementType() {
        return "MZMetaSection";
    }

    @Override
    public void setUIElementType(String type) {

    }

    @Override
    public String getUIComponentType() {
        return MZSectionFragment.class.getName();
    }

    public void updateDomainObj() {

    }

    @Override
    public void setUIComponentType(String type) {

    }

    @Override
    public int getIdNum() {
        return 0;
    }

    @Override
    public void setIdNum(int idNum) {

    }


    /**
     * Asks for confirmation before deleting entry curIndex from the repeat array at
     * repeatModalKey. The mzContext parameter shadows the field, so the delete and reload act on
     * the activity passed in. Yes deletes through the current domUtils, refreshes from that host's
     * JSON and reloads with mode 0; reload errors are logged and the dialog still closes. No only
     * closes the dialog.
     */
    public void showDeleteDialog(final String repeatModalKey, final AppCompatActivity mzContext, final int curIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Info");
        builder.setMessage("Are you sure to delete ");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                final int which) {
                domUtils.deleteItem(repeatModalKey, mzContext, curIndex);
                domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
                domUtils = MZDomainUtils.getInstance(domainObjectStr);
                if (mzContext instanceof MZActivity) {
                    try {
                    ((MZActivity) mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                            mzContext,
                            Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity)mzContext).SB_NAME) + "_META_JSON"),
                            MZMetaSummary.class),0);
                    }catch (Exception e){
                        Log.e("Err", " while refresh after delete");
                    }
                }
                if (mzContext instanceof MZActivity_Edit_SO) {
                    try {
                        ((MZActivity_Edit_SO) mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                                mzContext,
                                Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"),
                                MZMetaSummary.class), 0);
                    }catch (Exception e){
                        Log.e("Err", "MZActivity_Edit_SO while refresh after delete");
                        Log.e("Err", "Exception : " + e.getMessage());
                    }
                }
                dialog.dismiss();
            }

        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Handles only the multi-scanner request with RESULT_OK; other requests and cancelled scans
     * are ignored. Each code in the barcodeString list becomes one or two new entries through
     * addItemWithValue. The UI then reloads once, and only for an MZActivity_Edit_SO host.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.MULTI_SCANNER_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK){
                try {
                    // A null result Intent throws here and is caught by the outer handler, so
                    // nothing is added.
                    ArrayList<String> scanCodes = data.getStringArrayListExtra("barcodeString");
                    if (scanCodes !=null && scanCodes.size() > 0){
                        // Read once before the loop, so the same target keys apply to every
                        // scanned code.
                        String separateValueWithDot = MZDomainUtils.getValueFrmAttrs("separateValueWithDot", selectedSection.getAttrs());
                        String modelKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", selectedSection.getAttrs());
                        String modelKeyAfterDot = MZDomainUtils.getValueFrmAttrs("modelKeyAfterDot", selectedSection.getAttrs());
                        String modelKeyBeforeDot = MZDomainUtils.getValueFrmAttrs("modelKeyBeforeDot", selectedSection.getAttrs());
                        for (String scanCode : scanCodes){
                            // A code containing a dot is split only when separateValueWithDot equals Y.
                            // The part before the first dot goes to modelKeyBeforeDot and the
                            // second part goes to modelKeyAfterDot. Otherwise the whole code goes
                            // to modelKeyBeforeDot.
                            if (scanCode.contains(".") && "Y".equalsIgnoreCase(separateValueWithDot)){
                                // split takes a regex, so the dot is escaped, and trailing empty
                                // parts are dropped. A.B.C gives three parts, of which only A and
                                // B are used; A. gives one part and adds nothing; .B adds an empty
                                // value and B.
                                String code[] = scanCode.split("\\.");
                                if (code != null && code.length > 1){
                                    addItemWithValue(modelKeyBeforeDot, code[0]);
                                    addItemWithValue(modelKeyAfterDot, code[1]);
                                }

                            }else{
                                addItemWithValue(modelKeyBeforeDot, scanCode);
                            }
                        }
                        // The reload passes domainObjectStr as last refreshed by addItemWithValue,
                        // so it carries the entries added in the loop.
                        if (mzContext instanceof MZActivity_Edit_SO) {
                            try {
                                ((MZActivity_Edit_SO) mzContext).updateAndReloadUI(domainObjectStr, getGson().fromJson(new OfflineDataHelper().getEntityFromDB(
                                        mzContext,
                                        Utils.getInstance().getMetaStorageName(mzContext, ((MZBaseDyActivity) mzContext).SB_NAME) + "_META_JSON"),
                                        MZMetaSummary.class), 0);
                            }catch (Exception e){
                                Log.e("Err", "MZActivity_Edit_SO while refresh after delete");
                                Log.e("Err", "Exception : " + e.getMessage());
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * List adapter for the add-options sheet. Each row shows the option text and an icon glyph
     * drawn in the outer fragment's typeface, so the adapter depends on that font and on the
     * fragment's host for the glyph strings.
     */
    public class MZBottomSheetAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> optionsList;
        int textViewResourceId;
         private LayoutInflater inflater;
        TextView item_icon;
        TextView textView;
        public MZBottomSheetAdapter(Context context, int textViewResourceId, ArrayList<String> optionsList) {
            this.context = context;
            this.optionsList = optionsList;
            this.textViewResourceId = textViewResourceId;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null options list counts as empty.
            if (optionsList !=null){
                return optionsList.size();
            }else{
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            return optionsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given and inflates the row layout otherwise, then sets the text
         * and icon. The textView and item_icon fields hold only the row bound most recently.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(textViewResourceId, null);
            }
            textView = (TextView) convertView.findViewById(R.id.text1);
            textView.setText(optionsList.get(position));
            item_icon = (TextView) convertView.findViewById(R.id.item_icon);
            item_icon.setTypeface(typeface);
            if (optionsList.get(position) !=null){
                loadItemIcon(item_icon, optionsList.get(position).trim());
            }
            return convertView;
        }

        /**
         * Chooses the glyph by case-insensitive substring, and scan wins over add, so "Scan and
         * add" shows the scan icon. Other options leave the icon text as the inflated or recycled
         * row already had it.
         */
        private void loadItemIcon(TextView iconView, String option) {
            if (option.toLowerCase().contains("scan")) {
                iconView.setText(mzContext.getString(R.string.SCAN_IMAGE_ICON));
            }else if (option.toLowerCase().contains("add")) {
                iconView.setText(mzContext.getString(R.string.file_icon));
            }
        }
    }

}
