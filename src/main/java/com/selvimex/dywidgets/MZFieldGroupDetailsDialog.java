/*
 * Shows full-screen dialogs that render a field group's metadata fields as dynamic widgets bound
 * to a domain object held by MZDomainUtils. A top-level group opens through showDetailsDailog into
 * dialog, and a section field group tapped inside it opens a nested copy through showFGDetails
 * into fgDialog. The host activity, cast to MZBaseDyActivity throughout, holds the shared state:
 * the domain JSON in domObjJSonString, which is re-read before each action, and the slots naming
 * the open top-level and nested dialogs with their groups. Adding or deleting a repeat item
 * changes that JSON, then reloads the whole activity with metadata read from the offline store.
 * Closing the nested dialog rebuilds the outer one through updateDetailsDialog.
 */
package com.selvimex.dywidgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.selvimex.Constants;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements MZDynamicViewContainer so that widgets created with this as their container, such as
 * lookups and text fields, can call back into reloadUI to rebuild the list.
 */
public class MZFieldGroupDetailsDialog implements MZDynamicViewContainer{
	/**
	 * Field list of whichever dialog this instance loaded, set by a load method; invalidateViews
	 * and reloadUI need a load to have run first.
	 */
	LinearLayout container;
	 /**
	  * Full-screen dialog built by loadDetailsDailog for a top-level group.
	  */
	 public  Dialog dialog;
	 /**
	  * Full-screen dialog built by loadFGDetailsDailog for a nested section group.
	  */
	 public  Dialog fgDialog;
	 public MZDomainUtils domUtils;
	 AppCompatActivity mContext;
	  MZMetaField curFieldGrp;
	  /**
	   * Child instances created by showDetails and showFGDetails; each opens its own dialog and
	   * keeps its own field group.
	   */
	  MZFieldGroupDetailsDialog curFieldGroupDetailsDialog;
	MZFieldGroupDetailsDialog curFGFieldGroupDetailsDialog;
	  /**
	   * Widgets created by attachView that have a MZDynamicView handle; isDirty checks only these.
	   */
	  ArrayList<MZDynamicView> dyViewList = new ArrayList<MZDynamicView>();
	 /**
	  * The three keys come from the repeatable field found by getRepeatField and drive the add
	  * button.
	  */
	 String domainObjectStr, headerName, mapModalKey, repeatModalKey,incIdKey;
	 /**
	  * Field currently being attached; attachView overwrites it for each field, so click listeners
	  * copy it into a final local.
	  */
	 MZMetaField curField;
	MZMetaField[] fields;
		/**
		 * Base id for created widgets; attachView adds a per-type offset to it.
		 */
		int viewId;
		View fieldWidget = null;
		/**
		 * Fragment whose reloadUI runs when the top-level dialog closes without a full activity
		 * reload; repeatable groups also receive it.
		 */
		MZSectionFragment parentFragmengt = null;
		private Gson gson;

	/**
	 * Only stores its arguments; no UI exists until one of the show methods runs.
	 */
	public MZFieldGroupDetailsDialog(AppCompatActivity mContext,
			MZMetaField curFieldGrp, MZSectionFragment mzSectionFragment) {
		this.mContext=mContext;
		this.curFieldGrp = curFieldGrp;
		this.parentFragmengt = mzSectionFragment;
	}
	/**
	 * Stores fields, domain helper, base id and header so that later rebuilds can reuse them, then
	 * builds and shows the top-level dialog.
	 */
	public void showDetailsDailog(MZMetaField[] fields,
			MZDomainUtils domUtils, int viewId, String headerName) throws Exception {
		this.fields = fields;
		this.domUtils = domUtils;
		this.viewId = viewId;
		this.headerName = headerName;
		loadDetailsDailog();
	}
	/**
	 * Stores only the domain helper; fields, viewId and headerName go straight to
	 * loadFGDetailsDailog and are not kept on this instance.
	 */
	public void showFGDetailsDailog(MZMetaField[] fields,
			MZDomainUtils domUtils, int viewId, String headerName) throws Exception {
		this.domUtils = domUtils;
		loadFGDetailsDailog(fields,viewId,headerName);
	}
	/**
	 * Replaces the field group and rebuilds its widgets against the given domain data; the nested
	 * dialog's close icon calls this on the outer dialog.
	 */
	public void updateDetailsDialog(MZDomainUtils domUtils,MZMetaField curFieldGrp) {
		this.curFieldGrp = curFieldGrp;
		fields =curFieldGrp.getFieldList();
		this.domUtils = domUtils;
		invalidateViews(domUtils);
	}

	/**
	 * Same steps as updateDetailsDialog, for the instance that owns a nested dialog.
	 */
	public void updateFGDetailsDialog(MZDomainUtils domUtils, MZMetaField curFieldGrp) {

		this.curFieldGrp = curFieldGrp;
		fields =curFieldGrp.getFieldList();
		this.domUtils = domUtils;
		invalidateViews(domUtils);
	}

	/**
	 * Inflates the shared details layout into a full-screen dialog, sets the header and branding,
	 * wires the add, close, back, dismiss and cancel handlers, fills the fields, then registers
	 * this instance with the activity and shows it.
	 */
	private void loadDetailsDailog() throws Exception {
		// The close icon is drawn from this asset font, so the typeface must be set on the close
		// text view.
		Typeface face = Typeface.createFromAsset(
				mContext.getAssets(), "fonts/ccmize.ttf");
		dialog =  new Dialog(mContext,R.style.FullScreenDialogTheme);
		View v = mContext.getLayoutInflater().inflate(
				R.layout.details_dailog, null);

		dialog.setContentView(v);
		container = (LinearLayout) dialog.findViewById(R.id.dailogContainer);
		LinearLayout llActionBar = (LinearLayout) dialog.findViewById(R.id.ll_action_bar);
        TextView headerTitleTV = (TextView) dialog.findViewById(R.id.txtHeading);
        headerTitleTV.setText(headerName);
		TextView tvClose = (TextView) dialog.findViewById(R.id.dialogCloseIcon);
		tvClose.setTypeface(face);

		CXBranding.getInstance().setActionBarColor(mContext, llActionBar);
		CXBranding.getInstance().setActionBarBackArrowColor(mContext, tvClose);
		CXBranding.getInstance().setActionBarTitleColor(mContext, headerTitleTV);

		FloatingActionButton addItem = (FloatingActionButton)dialog.findViewById(R.id.FGaddFAB);
		// The add button appears only if some field is an editable repeatable group, and its keys
		// are captured here for the click handler.
		MZMetaField repeatField = getRepeatField(fields);
		if(repeatField!=null){
			repeatModalKey =	 MZDomainUtils.getValueFrmAttrs("repeatModalKey", repeatField.getAttrs());
			mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", repeatField.getAttrs());
			incIdKey= MZDomainUtils.getValueFrmAttrs("incIdKey", repeatField.getAttrs());
			addItem.setVisibility(View.VISIBLE);
		}else{
			addItem.setVisibility(View.GONE);
		}
		// View mode hides the add button even when a repeatable field exists.
		if(((MZBaseDyActivity)mContext).MODE==Constants.VIEW_MODE_CONSTATNT){
			addItem.setVisibility(View.GONE);
		}
		addItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the latest domain JSON first, because widgets may have written to the
				// activity's copy since this dialog was built.
				domainObjectStr = ((MZBaseDyActivity) mContext).domObjJSonString;
				domUtils = MZDomainUtils.getInstance(domainObjectStr);
				domUtils.addNewItem(repeatModalKey, mContext,incIdKey);
				// Parses the JSON again so the reload uses the state produced by addNewItem.
				domainObjectStr = ((MZBaseDyActivity) mContext).domObjJSonString;
				domUtils = MZDomainUtils.getInstance(domainObjectStr);
				((MZBaseDyActivity)mContext).isFromAddItem = true;
				((MZBaseDyActivity)mContext).curRepeatModalKey = repeatModalKey;
				// Rebuilds the whole activity from the metadata summary stored under the storage
				// name plus "_META_JSON", starting at index 0; both activity types get the same
				// call.
				if(mContext instanceof MZActivity){
					((MZActivity)mContext).updateAndReloadUI(domainObjectStr,
							getGson().fromJson(
									new OfflineDataHelper().getEntityFromDB(mContext,Utils.getInstance().getMetaStorageName(mContext,((MZBaseDyActivity) mContext).SB_NAME)+"_META_JSON"),
									MZMetaSummary.class), 0);
				}
				if(mContext instanceof MZActivity_Edit_SO){
					((MZActivity_Edit_SO)mContext).updateAndReloadUI(domainObjectStr,
							getGson().fromJson(
									new OfflineDataHelper().getEntityFromDB(mContext,Utils.getInstance().getMetaStorageName(mContext,((MZBaseDyActivity) mContext).SB_NAME)+"_META_JSON"),
									MZMetaSummary.class), 0);
				}
			}
		});


		// Clears the container before filling it, so a rebuild never shows the same field twice.
		container.removeAllViews();
		addFiledsAsViews(container,fields, domUtils, viewId);
			tvClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {


					domainObjectStr = ((MZBaseDyActivity) mContext).domObjJSonString;
					domUtils = MZDomainUtils.getInstance(domainObjectStr);
					// A group attribute reloadActivity of "Y", in any case and with spaces
					// trimmed, reloads the whole activity; any other value, or no attribute,
					// reloads only the parent fragment.
					String isReload = getValueForKey(
							"reloadActivity", curFieldGrp.getAttrs());
					if (isReload != null && !isReload.trim().isEmpty()
							&& isReload.trim().equalsIgnoreCase("Y")) {
						reloadActivity();
					} else {
						parentFragmengt.reloadUI();
					}
					((MZBaseDyActivity)mContext).showingFieldGroupDialog=null;
					((MZBaseDyActivity)mContext).curFieldGrp=null;
					// The activity's references are cleared before dismissing, so nothing later
					// routes refreshes to this closed dialog.
					dialog.dismiss();
				}
			});
		dialog.setCancelable(true);
		// Handles the back key with the same steps as the close icon, so both exits refresh the
		// parent in the same way.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					domainObjectStr = ((MZBaseDyActivity) mContext).domObjJSonString;
					domUtils = MZDomainUtils.getInstance(domainObjectStr);
					String isReload = getValueForKey(
							"reloadActivity", curFieldGrp.getAttrs());
					if (isReload != null && !isReload.trim().isEmpty()
							&& isReload.trim().equalsIgnoreCase("Y")) {
						reloadActivity();
					} else {
						parentFragmengt.reloadUI();
					}
					((MZBaseDyActivity)mContext).showingFieldGroupDialog=null;
					((MZBaseDyActivity)mContext).curFieldGrp=null;
					dialog.dismiss();
					// Consuming the back key keeps the default cancel from also running; any other
					// key returns false and keeps its usual handling.
					return true;  //Consume the event
				} else {
					return false;  //Do not consume
				}

			}

	});

		((MZBaseDyActivity)mContext).showingFieldGroupDialog = this;
		((MZBaseDyActivity)mContext).curFieldGrp= curFieldGrp;
		// Covers dismissals that skip the close icon and back key, so the activity's slots for
		// this dialog are still cleared.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				domainObjectStr = ((MZBaseDyActivity) mContext).domObjJSonString;
				domUtils = MZDomainUtils.getInstance(domainObjectStr);

				((MZBaseDyActivity)mContext).showingFieldGroupDialog=null;
				((MZBaseDyActivity)mContext).curFieldGrp=null;
				dialog.dismiss();
			}
		});
		// Clears the same activity slots when the dialog is cancelled by a route other than the
		// back key, which the key listener consumes.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				domainObjectStr = ((MZBaseDyActivity) mContext).domObjJSonString;
				domUtils = MZDomainUtils.getInstance(domainObjectStr);
				((MZBaseDyActivity)mContext).showingFieldGroupDialog=null;
				((MZBaseDyActivity)mContext).curFieldGrp=null;
				dialog.cancel();
			}
		});
		dialog.show();
		// Runs after show so the dialog's window exists when the soft-input state is set.
		hideSoftKeyboard(mContext, dialog);

	}
	/**
	 * Reloads the whole activity UI from the latest domain JSON and the metadata summary in the
	 * offline store; a failure is only logged, so the dialog still closes.
	 */
	private void reloadActivity() {
		domainObjectStr = ((MZBaseDyActivity) mContext).domObjJSonString;
		domUtils = MZDomainUtils.getInstance(domainObjectStr);

		if (mContext instanceof MZActivity) {
			try {
				((MZActivity) mContext).updateAndReloadUI(domainObjectStr,
						getGson().fromJson(
								new OfflineDataHelper().getEntityFromDB(
										mContext, Utils.getInstance()
												.getMetaStorageName(mContext,
														((MZBaseDyActivity) mContext).SB_NAME)
												+ "_META_JSON"),
								MZMetaSummary.class), 0);
			} catch (Exception e) {
				Log.e("Err",
						" after navigating back to summary" + e.toString());
			}
		}
		if (mContext instanceof MZActivity_Edit_SO) {
			try {
				((MZActivity_Edit_SO) mContext).updateAndReloadUI(domainObjectStr,
						getGson().fromJson(
								new OfflineDataHelper().getEntityFromDB(
										mContext, Utils.getInstance()
										.getMetaStorageName(mContext,
												((MZBaseDyActivity) mContext).SB_NAME)
												+ "_META_JSON"),
								MZMetaSummary.class), 0);
			} catch (Exception e) {
				Log.e("Err",
						"MZActivity_Edit_SO after navigating back to summary" + e.toString());
				Log.e("Err",
						"Exception : " + e.getMessage());
			}
		}
	}
	/**
	 * Returns the first field whose attributes have repeatable set to "Y" in any case, skipping
	 * fields also marked nonEditableRepeat "Y"; e.g. fields A (repeatable Y, nonEditableRepeat Y)
	 * and B (repeatable Y) give B. Returns null for a null array or when no field matches.
	 */
	private MZMetaField getRepeatField(MZMetaField[] fields2) {
		if (fields2 != null) {
			for (MZMetaField field : fields2) {
				ArrayList<MZMetaAttrs> attrs = field.getAttrs();
				for (MZMetaAttrs attr : attrs) {
					if (attr.getName().equalsIgnoreCase("repeatable")) {
						if (attr.getValue().equalsIgnoreCase("Y")) {
							MZMetaAttrs attrNonEditableRepeat = MZDomainUtils
									.getAttrFromList("nonEditableRepeat",
											field.getAttrs());
							// A non-editable repeatable group cannot take new items, so the search
							// moves on; the next attribute of the same field can still match.
							if (attrNonEditableRepeat != null && (attrNonEditableRepeat.getValue().equalsIgnoreCase("Y"))) {
								continue;
							}
							return field;
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * Builds the nested dialog in the same way as loadDetailsDailog, but it has no back-key
	 * handler, and its close icon refreshes the outer dialog instead of the parent fragment.
	 */
	private void loadFGDetailsDailog(MZMetaField[] fields,int viewId,String headerName) throws Exception {
		Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/ccmize.ttf");
		fgDialog =  new Dialog(mContext,R.style.FullScreenDialogTheme);
		View v = mContext.getLayoutInflater().inflate(R.layout.details_dailog, null);
		fgDialog.setContentView(v);

		container = (LinearLayout) fgDialog.findViewById(R.id.dailogContainer);
		LinearLayout llActionBar = (LinearLayout) fgDialog.findViewById(R.id.ll_action_bar);
		TextView headerTitleTV = (TextView) fgDialog.findViewById(R.id.txtHeading);
		headerTitleTV.setText(headerName);
		TextView tvClose = (TextView) fgDialog.findViewById(R.id.dialogCloseIcon);
		tvClose.setTypeface(face);
		CXBranding.getInstance().setActionBarColor(mContext, llActionBar);
		CXBranding.getInstance().setActionBarBackArrowColor(mContext, tvClose);
		CXBranding.getInstance().setActionBarTitleColor(mContext, headerTitleTV);

		FloatingActionButton addItem = (FloatingActionButton)fgDialog.findViewById(R.id.FGaddFAB);
		// The repeat keys are searched in the nested group's own fields, not in those of the outer
		// dialog.
		MZMetaField repeatField = getRepeatField(fields);
		if(repeatField!=null){
			repeatModalKey =	 MZDomainUtils.getValueFrmAttrs("repeatModalKey", repeatField.getAttrs());
			mapModalKey = MZDomainUtils.getValueFrmAttrs("mapModalKey", repeatField.getAttrs());
			incIdKey= MZDomainUtils.getValueFrmAttrs("incIdKey", repeatField.getAttrs());
			addItem.setVisibility(View.VISIBLE);
		}else{
			addItem.setVisibility(View.GONE);
		}
		if(((MZBaseDyActivity)mContext).MODE==Constants.VIEW_MODE_CONSTATNT){
			addItem.setVisibility(View.GONE);
		}
		addItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				domainObjectStr = ((MZBaseDyActivity) mContext).domObjJSonString;
				domUtils = MZDomainUtils.getInstance(domainObjectStr);
				domUtils.addNewItem(repeatModalKey, mContext,incIdKey);
				domainObjectStr = ((MZBaseDyActivity) mContext).domObjJSonString;
				domUtils = MZDomainUtils.getInstance(domainObjectStr);
				((MZBaseDyActivity)mContext).isFromAddItem = true;
				((MZBaseDyActivity)mContext).curRepeatModalKey = repeatModalKey;
				if(mContext instanceof MZActivity){
					((MZActivity)mContext).updateAndReloadUI(domainObjectStr,
							getGson().fromJson(
									new OfflineDataHelper().getEntityFromDB(mContext,Utils.getInstance().getMetaStorageName(mContext,((MZBaseDyActivity) mContext).SB_NAME)+"_META_JSON"),
									MZMetaSummary.class), 0);
				}
				if(mContext instanceof MZActivity_Edit_SO){
					((MZActivity_Edit_SO)mContext).updateAndReloadUI(domainObjectStr,
							getGson().fromJson(
									new OfflineDataHelper().getEntityFromDB(mContext,Utils.getInstance().getMetaStorageName(mContext,((MZBaseDyActivity) mContext).SB_NAME)+"_META_JSON"),
									MZMetaSummary.class), 0);
				}
			}
		});


		container.removeAllViews();
		addFiledsAsViews(container,fields, domUtils, viewId);
		// Rebuilds the outer dialog that the activity holds in showingFieldGroupDialog, using its
		// stored group and freshly parsed data, so edits made here appear there; then clears the
		// nested slots.
		tvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				domainObjectStr = ((MZBaseDyActivity) mContext).domObjJSonString;
				domUtils = MZDomainUtils.getInstance(domainObjectStr);
				((MZBaseDyActivity)mContext).showingFieldGroupDialog.updateDetailsDialog(domUtils,((MZBaseDyActivity)mContext).curFieldGrp);
				((MZBaseDyActivity)mContext).showingFGFieldGroupDialog=null;
				((MZBaseDyActivity)mContext).curFGFieldGrp=null;
				fgDialog.dismiss();
			}
		});
		// Without a back-key listener, back uses the default cancel, and the cancel listener below
		// clears the nested slots.
		fgDialog.setCancelable(true);
		((MZBaseDyActivity)mContext).showingFGFieldGroupDialog = this;
		((MZBaseDyActivity)mContext).curFGFieldGrp= curFieldGrp;
		// The activity slots for the nested dialog are cleared here for any dismissal, including
		// the close icon's.
		fgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				domainObjectStr = ((MZBaseDyActivity) mContext).domObjJSonString;
				domUtils = MZDomainUtils.getInstance(domainObjectStr);
				((MZBaseDyActivity)mContext).showingFGFieldGroupDialog=null;
				((MZBaseDyActivity)mContext).curFGFieldGrp=null;
				dialog.dismiss();

			}
		});
		fgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				domainObjectStr = ((MZBaseDyActivity) mContext).domObjJSonString;
				domUtils = MZDomainUtils.getInstance(domainObjectStr);
				((MZBaseDyActivity)mContext).showingFGFieldGroupDialog=null;
				((MZBaseDyActivity)mContext).curFGFieldGrp=null;
				dialog.cancel();
			}
		});
		fgDialog.show();
		hideSoftKeyboard(mContext, fgDialog);
	}
	/**
	 * Rebuilds every widget from curFieldGrp's current field list with the supplied domain helper,
	 * which becomes this instance's helper.
	 */
	public void invalidateViews(MZDomainUtils domUtils) {
	this.domUtils=domUtils;
		container.removeAllViews();
		// An exception from one widget stops the loop, and widgets added before it stay on screen;
		// the error is only printed.
		try {
			fields =curFieldGrp.getFieldList();
			addFiledsAsViews(container,fields,this.domUtils,viewId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds like invalidateViews, but first parses the activity's current domain JSON, so
	 * callers need not pass data.
	 */
	@Override
	public void reloadUI() {
		domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mContext).domObjJSonString);
		container.removeAllViews();

			try {
				fields =curFieldGrp.getFieldList();
				addFiledsAsViews(container,fields,domUtils,viewId);
			} catch (Exception e) {
				e.printStackTrace();
			}


	}


	/**
	 * Decides each field's visibility from its attributes, then attaches it. The hidden attribute
	 * is checked before the display condition, so a field marked hidden never reaches the
	 * display-condition test.
	 */
	private void addFiledsAsViews(LinearLayout container,MZMetaField[] fields,
			MZDomainUtils domUtils, int viewId) throws Exception {
		for(int i = 0; i < fields.length; ++i) {
			MZMetaField fld = fields[ i ];
			String displayModalKey = MZDomainUtils.getValueFrmAttrs("displayModalKey", fld.getAttrs());
			String displayCondition = MZDomainUtils.getValueFrmAttrs("displayCondition", fld.getAttrs());
			String displayValue = MZDomainUtils.getValueFrmAttrs("displayValue", fld.getAttrs());
			MZMetaAttrs hiddenAttrib = MZDomainUtils.getAttrFromList("hidden", fld.getAttrs());
			// hidden "y" without a formula always hides the field; with a formula the field shows
			// only when the formula is false.
			if(hiddenAttrib!=null && hiddenAttrib.getValue()!=null && hiddenAttrib.getValue().equalsIgnoreCase("y")){
				//Do not show the view, unless the formula returns true
				if(hiddenAttrib.getFormula()==null){
					//No formula found, no need to show the view.
					continue;
				}else{
					//Evaluate the formula. If return false, no need to show the view
					if(!domUtils.evalFormula(mContext,hiddenAttrib.getFormula()))
					{
						//Okay to show the view.
						attachView(null,fld,container);
					}
				}
			}
			else if(displayModalKey !=null && displayCondition!=null && displayValue!=null){
				// Only the "NEQ" condition is handled: the field shows when the value at
				// displayModalKey is missing or differs in any case from displayValue. With
				// displayValue "Closed", a value of "closed" hides the field and "Open" shows it.
				// Any other condition leaves the field out.
				if(displayCondition.equalsIgnoreCase("NEQ")){
					if(domUtils.getValue(displayModalKey)==null || !domUtils.getValue(displayModalKey).equalsIgnoreCase(displayValue)){
						//Okay to show the view.
						attachView(null,fld,container);
					}
				}
			}else{
				//Okay to show the view.
				attachView(null,fld,container);
			}
		}
	}
	/**
	 * Picks a widget class from the field's type, in any case, builds its view with id viewId plus
	 * a per-type offset, tags the view with its metadata field and adds it to ll2Add. With viewId
	 * 1000, a date field gets id 1002 and a checkbox 1007.
	 */
	private void attachView(View v, MZMetaField fld,LinearLayout ll2Add) throws UIException {
		fieldWidget = v;
		curField = fld;
		MZDynamicView view = null;
		// The type string drives the switch below, so a field with a null type cannot be attached.
		String type =curField.getType().toLowerCase();
		switch(type) {
			case "beedit":
				view = new MZBusinessEntityEdit(mContext, curField, domUtils);
				fieldWidget = view.getView(this.viewId + 62);
				fieldWidget.setTag(curField);
				break;
			case "lookup":
				view = new MZLookupView(mContext, curField, domUtils,this);
				fieldWidget = view.getView(this.viewId + 5);
				fieldWidget.setTag(curField);
				break;
			case "checkbox":
				view = new MZCheckBox(mContext, curField, domUtils);
				fieldWidget = view.getView(this.viewId + 7);
				fieldWidget.setTag(curField);
				break;
			case "text":
				view = new MZEditTextWithLable(mContext, curField, domUtils,this);
				fieldWidget = view.getView(this.viewId + 3);
				fieldWidget.setTag(curField);
				break;
			case "fieldgroup":
				// Repeatable field groups register in the activity's curRepFGMap under their
				// repeatModalKey and are marked isFromFG. Non-repeatable ones render as a same-row
				// view or as a tappable section.
				HashMap<String, String> attrMap = MZDomainUtils.getAttrMap(curField.getAttrs());
				if (attrMap != null
						&& attrMap.containsKey("repeatable")
						&& attrMap.get("repeatable")
						.equalsIgnoreCase("Y")) {
					// Multi-selection takes precedence; the nonEditableRepeat branch and the plain
					// branch build the same MZRepeatableFieldGroup with offset 18.
					if (attrMap.containsKey("repeatableMultiSelection")
							&& attrMap.get("repeatableMultiSelection").equalsIgnoreCase("Y")) {
						MZRepeatableFieldGroupWithSelection repeatFG = new MZRepeatableFieldGroupWithSelection(mContext, curField, domUtils, null,
								null);
						repeatFG.parentFragment=parentFragmengt;
						fieldWidget = repeatFG.getView(this.viewId + 287);
						repeatFG.isFromFG=true;
						((HashMap) ((MZBaseDyActivity) mContext).curRepFGMap)
								.put(attrMap.get("repeatModalKey"),
										repeatFG);
						fieldWidget.setTag(curField);
					} else if (attrMap.containsKey("nonEditableRepeat")
							&& attrMap.get("nonEditableRepeat").equalsIgnoreCase("Y")) {
						MZRepeatableFieldGroup repeatFG = new MZRepeatableFieldGroup(mContext, curField, domUtils, null,
								null);
						repeatFG.parentFragment=parentFragmengt;
						fieldWidget = repeatFG.getView(this.viewId + 18);
						repeatFG.isFromFG=true;
						((HashMap) ((MZBaseDyActivity) mContext).curRepFGMap)
								.put(attrMap.get("repeatModalKey"),
										repeatFG);
						fieldWidget.setTag(curField);
					} else {
						MZRepeatableFieldGroup repeatFG = new MZRepeatableFieldGroup(mContext, curField, domUtils, null,
								null);
						repeatFG.parentFragment=parentFragmengt;
						fieldWidget = repeatFG.getView(this.viewId + 18);
						repeatFG.isFromFG=true;
						((HashMap) ((MZBaseDyActivity) mContext).curRepFGMap)
								.put(attrMap.get("repeatModalKey"),
										repeatFG);
						fieldWidget.setTag(curField);
					}
				} else {
					// isSameRow "Y" gives an inline row with no click handler; without it the
					// group becomes a section that opens its own dialog.
					if (attrMap != null
							&& attrMap.containsKey("isSameRow")
							&& attrMap.get("isSameRow").equalsIgnoreCase("Y")) {
						MZFieldGroupSameRowView repeatFG = new MZFieldGroupSameRowView(mContext, curField, domUtils, null,
								null);
						fieldWidget = repeatFG.getView(this.viewId + 18);
						fieldWidget.setTag(curField);
					} else {
						MZFieldGroupSectionView repeatFG = new MZFieldGroupSectionView(mContext, curField, domUtils, null,
								null);
						fieldWidget = repeatFG.getView(this.viewId + 18);
						fieldWidget.setTag(curField);
						// The delete icon is hidden, since a plain section in this dialog is not a
						// repeat item.
						fieldWidget.findViewById(R.id.deleteFieldGroupIcon).setVisibility(View.GONE);
						View fgllLayout = fieldWidget.findViewById(R.id.fgContainerLayout);
						// Captured as final because curField moves on to later fields before the
						// section is tapped.
						final MZMetaField sectionField = curField;
						fgllLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								domainObjectStr = ((MZBaseDyActivity) mContext).domObjJSonString;
								domUtils = MZDomainUtils.getInstance(domainObjectStr);
								// Opens the nested dialog with base id viewId + 120 and the
								// label's display value as header; viewId is read when the tap
								// happens, not when the widget is built.
								showFGDetails(mContext,sectionField,sectionField.getFieldList(),domUtils,
										viewId+120,MZDomainUtils.getDispValue(sectionField.getLabel().getIntl(), 1));
							}
						});
					}
				}
				break;
			case "dropdown":
				view = new MZCatalogView(mContext, curField, domUtils);
				fieldWidget = view.getView(this.viewId + 1);
				fieldWidget.setTag(curField);
				break;
			case "autofilladdress":
				view = new MZEditTextLocationView(mContext, curField, domUtils,this);
				fieldWidget = view.getView(this.viewId + 4);
				fieldWidget.setTag(curField);
				break;
			case "relatedentityline":
				view = new MZRelatedEntityLineItemView(mContext, curField, domUtils);
				fieldWidget = view.getView(this.viewId + 36);
				fieldWidget.setTag(curField);
				break;
			case "searchandscan":
				view = new MZLookupView(mContext, curField, domUtils,this);
				fieldWidget = view.getView(this.viewId + 5);
				fieldWidget.setTag(curField);
				break;
			case "label":
				view = new MZLabel(mContext, curField, domUtils);
				fieldWidget = view.getView(this.viewId + 6);
				fieldWidget.setTag(curField);
				break;
			case "date":
				view = new MZDateView(mContext, curField, domUtils);
				fieldWidget = view.getView(this.viewId + 2);
				fieldWidget.setTag(curField);
				break;
			case "formname":
				view = new MZFormNameCatalog(mContext, curField, domUtils);
				fieldWidget = view.getView(this.viewId + 84);
				fieldWidget.setTag(curField);
				break;
			case "instruction":
				view = new MZLabel(mContext, curField, domUtils);
				fieldWidget = view.getView(this.viewId + 6);
				fieldWidget.setTag(curField);
				break;
			case "twinlookup":
				view = new MZTwinLookUp(mContext, curField, domUtils);
				fieldWidget = view.getView(this.viewId + 50);
				fieldWidget.setTag(curField);
				break;
			case "address":
				view = new MZAddressView(mContext, curField, domUtils);
				fieldWidget = view.getView(this.viewId + 8);
				fieldWidget.setTag(curField);
				break;
			case "phone":
				// not tracked in dyViewList
				fieldWidget = new MZPhoneView(mContext, curField, domUtils).getView(this.viewId + 4);
				fieldWidget.setTag(curField);
				break;
			case "discountandtax":
				// not tracked in dyViewList
				fieldWidget = new MZDiscountAndTaxView(mContext, curField, domUtils).getView(this.viewId + 40);
				fieldWidget.setTag(curField);
				break;
			case "decimal":
				view = new MZEditTextWithLable(mContext, curField, domUtils,this);
				fieldWidget = view.getView(this.viewId + 41);
				fieldWidget.setTag(curField);
				break;
			case "productsku":
				view = new MZEditTextWithIcon(mContext, curField, domUtils,this);
				fieldWidget = view.getView(this.viewId + 83);
				fieldWidget.setTag(curField);
				break;
			case "textarea":
				view = new MZEditTextWithLable(mContext, curField, domUtils,this);
				fieldWidget = view.getView(this.viewId + 33);
				fieldWidget.setTag(curField);
				break;
			case "attachments":
				view = new MZAttachmentsView(mContext, curField, domUtils, null,
						((MZBaseDyActivity)mContext).MODE);
				fieldWidget = view.getView(this.viewId + 9);
				fieldWidget.setTag(curField);
				break;
			case "comments":
				view = new MZCommentsView(mContext, curField, domUtils, null,
						((MZBaseDyActivity)mContext).MODE);
				fieldWidget = view.getView(this.viewId + 10);
				fieldWidget.setTag(curField);
				break;
			case "rating":
				view = new MZRatingView(mContext, curField, domUtils);
				fieldWidget = view.getView(this.viewId + 54);

				fieldWidget.setTag(curField);
				break;
			case "datetime":
				view = new MZDateTimeView(mContext, curField, domUtils);
				fieldWidget = view.getView(this.viewId + 20);
				fieldWidget.setTag(curField);
				break;
			default:
				view = new MZLabel(mContext, curField, domUtils);
				fieldWidget = view.getView(this.viewId + 11);
				fieldWidget.setTag(curField);
				break;
		}
		ll2Add.addView(fieldWidget);
		// Only widgets with a MZDynamicView handle are added; each call appends to the list.
		if (dyViewList != null && view != null) {
			dyViewList.add(view);
		}
	}
	/**
	 * Asks the dialog's window to keep the soft keyboard hidden; any error, such as a window that
	 * cannot be obtained, is printed and ignored.
	 */
	public void hideSoftKeyboard(AppCompatActivity context, Dialog dialog) {
		try {
			dialog.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * True as soon as one tracked widget reports changes; false for an empty list.
	 */
	private boolean isDirty() {
		for (MZDynamicView view : dyViewList) {
			if (view.isDirty()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Opens a new top-level-style dialog for another group. The child goes first into the
	 * activity's nested slot, and its load then also records it as showingFieldGroupDialog. Load
	 * errors are printed and leave no dialog shown.
	 */
	public void showDetails(AppCompatActivity context, MZMetaField curFGFieldGrp, MZMetaField[] fields, MZDomainUtils domUtils, int viewId,String headerName){
		curFieldGroupDetailsDialog = new MZFieldGroupDetailsDialog(context,curFGFieldGrp,parentFragmengt);
		if (context instanceof MZBaseDyActivity) {
			((MZBaseDyActivity) context).showingFGFieldGroupDialog = curFieldGroupDetailsDialog;
			((MZBaseDyActivity) context).curFGFieldGrp= curFGFieldGrp;
		}
		try {
			curFieldGroupDetailsDialog.showDetailsDailog(fields,domUtils,viewId,headerName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a nested dialog for a section group and records it as the activity's nested dialog,
	 * which the nested load also does; errors are printed.
	 */
	public void showFGDetails(AppCompatActivity context, MZMetaField curFGFieldGrp, MZMetaField[] fields, MZDomainUtils domUtils, int viewId,String headerName){
		 curFGFieldGroupDetailsDialog = new MZFieldGroupDetailsDialog(context,curFGFieldGrp,parentFragmengt);
		if (context instanceof MZBaseDyActivity) {
			((MZBaseDyActivity) context).showingFGFieldGroupDialog = curFGFieldGroupDetailsDialog;
			((MZBaseDyActivity) context).curFGFieldGrp= curFGFieldGrp;
		}
		try {
			curFGFieldGroupDetailsDialog.showFGDetailsDailog(fields,domUtils,viewId,headerName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation before removing the repeat item at curIndex under repeatModalKey. Only
	 * Yes deletes; No just dismisses.
	 */
	public void showDeleteDialog(final String repeatModalKey, final AppCompatActivity mzContext, final int curIndex){


		AlertDialog.Builder builder = new AlertDialog.Builder(mzContext);
		builder.setTitle("Info");

		builder.setMessage("Are you sure to delete ");
		//add a button
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {

					// Deletes through this instance's current domain helper, then re-reads the
					// activity JSON so the reload shows the data after the delete; reload failures
					// are logged and the dialog still closes.
					domUtils.deleteItem(repeatModalKey,mzContext,curIndex);

					domainObjectStr = ((MZBaseDyActivity) mzContext).domObjJSonString;
					domUtils = MZDomainUtils.getInstance(domainObjectStr);
					if(mzContext instanceof MZActivity){
						try {
							((MZActivity)mzContext).updateAndReloadUI(domainObjectStr,
									getGson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext,
											Utils.getInstance().getMetaStorageName(mzContext,((MZBaseDyActivity) mzContext).SB_NAME)+"_META_JSON"), MZMetaSummary.class),0);

						}catch(Exception e){
							Log.e("Err"," while refresh after delete");
						}
					}
					if(mzContext instanceof MZActivity_Edit_SO){
						try {
							((MZActivity_Edit_SO)mzContext).updateAndReloadUI(domainObjectStr,
									getGson().fromJson(new OfflineDataHelper().getEntityFromDB(mzContext,
											Utils.getInstance().getMetaStorageName(mzContext,((MZBaseDyActivity) mzContext).SB_NAME)+"_META_JSON"), MZMetaSummary.class),0);

						}catch(Exception e){
							Log.e("Err","MZActivity_Edit_SO while refresh after delete");
							Log.e("Err","Exception : "+e.getMessage());
						}
					}
					dialog.dismiss();
				}



		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert1 = builder.create();
		alert1.show();

	}
	/**
	 * Returns the trimmed value of the first attribute whose name matches key in any case, or null
	 * for a null or empty list or no match; e.g. key "reloadActivity" with value " Y " gives "Y".
	 */
	public String getValueForKey(String key,
								 ArrayList<MZMetaAttrs> list) {
		if (list != null && list.size() > 0) {
			int lenAttr = list.size();
			for (int i = 0; i < lenAttr; i++) {
				if (list.get(i).getName().equalsIgnoreCase(key))
					return list.get(i).getValue().trim();
			}
		}
		return null;
	}
	/**
	 * Lazily creates the Gson instance used by this dialog
	 */
	private Gson getGson() {
		// The same Gson instance is reused by every reload in this dialog.
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}
}
