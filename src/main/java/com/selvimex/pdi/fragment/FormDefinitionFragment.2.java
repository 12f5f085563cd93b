package com.selvimex.pdi.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.imageannotations.MZSignatureActivity;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.common.LocalizationHelper;
import com.selvimex.common.NetworkDetector;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.inspection.InspectionFormRequestor;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.FormTableViewActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.web.NewSaveFormDefinitionAsyncTaskPost;
import com.selvimex.pdi.web.SaveFormDefinitionAsyncTaskPost;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;
import java.util.List;

import models.UserSessionInfo;

/**
 * Fragment that shows the customer feedback dialog for an inspection form and saves the form to
 * the server and the local store. The fields hold dialog state that the listeners share.
 */
public class FormDefinitionFragment extends Fragment  
{
	private Typeface typeFace;	
	Typeface typeface;
	private float starRating;	
	private ImageView imgSignature;
	public AppCompatActivity activityInstanceFroOTP;
	private Dialog feedbackAlertDialog;
	protected boolean isButtonSubmit = false;	
	boolean isCompletedClicked, feedBackSubmitClicked;
	InspectionForm inspectionForm;
	StringBuilder errorMsg;
	EditText altEmail2;

		/**
		 * Builds and shows the full-screen dialog that collects rating, signature, remarks and
		 * extra emails before the form is approved. Each time it opens, it resets both submit
		 * flags and rereads the form from MainActivity.
		 */
		private void showUserFeedbackScreen()
		{
			isCompletedClicked = false;
			feedBackSubmitClicked = false;
			inspectionForm = ((MainActivity) MainActivity.getMainActivityInstance()).getInspectionForm();
			
			int popupType = com.selvimex.androidutils.R.layout.user_feedback_dialog;    
			// Only one feedback dialog is kept, so an open one is dismissed before the field is
			// replaced.
			if(feedbackAlertDialog != null && feedbackAlertDialog.isShowing())
			{
				feedbackAlertDialog.dismiss();
			}
			feedbackAlertDialog = null;
			feedbackAlertDialog = new Dialog(activityInstanceFroOTP, com.selvimex.androidutils.R.style.FullScreenDialogTheme);
			View view = activityInstanceFroOTP.getLayoutInflater().inflate(popupType, null);
			typeFace = Typeface.createFromAsset(activityInstanceFroOTP.getAssets(), "fonts/ccmize.ttf");
			TextView closebtn = (TextView) view.findViewById(R.id.dialogCloseIcon_user_fb);
			closebtn.setTypeface(typeFace);	
			
		    final LinearLayout container = (LinearLayout) view.findViewById(R.id.inspcontainer);
		    final TextView addBtn = (TextView) view.findViewById(R.id.altEmail_add_btn);		    
		    addBtn.setTypeface(typeface); 
			
			closebtn.setText(getResources().getString(R.string.icon_back_arrow_title));
			closebtn.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					clearFeedbackData();
					feedbackAlertDialog.dismiss();
				}
			});				
	
			TextView tvHeading = (TextView) view.findViewById(R.id.txtHeading_user_fb);
			
			TextView signatureEdit = (TextView) view.findViewById(R.id.txt_sign_edit_user_fb);
			final TextView clearRating = (TextView) view.findViewById(R.id.txt_rating_clear);
			final TextView signError = (TextView) view.findViewById(R.id.txt_sign_error);
			signatureEdit.setTypeface(typeFace);
			final EditText et_employeeId = (EditText) view.findViewById(R.id.et_employeeId_value_user_fb);
			final EditText et_employeeName = (EditText) view.findViewById(R.id.et_employeeName_value_user_fb);
			final TextView ratingErrorTv = (TextView) view.findViewById(R.id.txt_rating_error);
			final RatingBar rtRating = (RatingBar) view.findViewById(R.id.rt_rating_user_fb);
			final EditText et_remarks = (EditText) view.findViewById(R.id.et_remarks);					
			final EditText et_alt_email = (EditText) view.findViewById(R.id.altEmailTextValue);					
			final EditText et_tech_remarks = (EditText) view.findViewById(R.id.et_tech_remarks);			
			final Button btn_save = (Button) view.findViewById(R.id.btn_save_user_fb);
			LinearLayout ll_employeeDetails = (LinearLayout) view.findViewById(com.selvimex.androidutils.R.id.ll_employeeDetails);			
			LinearLayout ll_remarks = (LinearLayout) view.findViewById(com.selvimex.androidutils.R.id.ll_remarks);
			
			ll_remarks.setVisibility(View.VISIBLE);
			ll_employeeDetails.setVisibility(View.VISIBLE);
			
			imgSignature = (ImageView) view.findViewById(R.id.iv_sign_label_user_fb);

			tvHeading.setText("Thank You");
			btn_save.setText("Complete");
			
			errorMsg = new StringBuilder();

			// Only one extra email row can exist: the add button is hidden while the row is shown
			// and comes back when the row is removed. The first field must hold valid addresses
			// before a row is added.
			addBtn.setOnClickListener(new View.OnClickListener() {									
				@Override
				public void onClick(View v) {
					errorMsg = new StringBuilder();
					
					if (et_alt_email != null && et_alt_email.getText().toString().equalsIgnoreCase("")) {
						if (errorMsg.toString().trim().isEmpty())
							errorMsg.append("Please enter Additional Email Address");							
						else 
							errorMsg.append("\nPlease enter Additional Email Address");							
					} else if (!Utils.getInstance().isValidEmails(et_alt_email.getText().toString())) {
						if (errorMsg.toString().trim().isEmpty())
							errorMsg.append("Please enter valid Email");							
						else 
							errorMsg.append("\nPlease enter valid Email");								
					} else {
						LayoutInflater inflater =  (LayoutInflater)getActivity()
					    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					    final View addView = inflater.inflate(R.layout.alternate_email_row_layout, null);
					    altEmail2 = (EditText) addView.findViewById(R.id.altEmail2);
					    addBtn.setVisibility(View.INVISIBLE);
					    container.addView(addView);
					    TextView rmvBtns = (TextView) addView.findViewById(R.id.remove_btn);
					    rmvBtns.setTypeface(typeface);
					    rmvBtns.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								((LinearLayout) addView.getParent()).removeView(addView);
								addBtn.setVisibility(View.VISIBLE);									
							}
						});
					}
					
					if(errorMsg != null && !errorMsg.toString().isEmpty()) {
						CommonUtilities.getInstance().showDialog((AppCompatActivity)getActivity(), null, "Error..!", errorMsg.toString().trim(), "Ok");
					}
				}
			});
			
			signatureEdit.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(activityInstanceFroOTP, MZSignatureActivity.class);					
					// When the host is a FormTableViewActivity, request code 2017 goes through the
					// activity, so the signature result arrives in that activity's
					// onActivityResult. Otherwise it is delivered to this fragment's
					// onActivityResult.
					if(activityInstanceFroOTP instanceof FormTableViewActivity)
						activityInstanceFroOTP.startActivityForResult(intent, 2017);
					else
						startActivityForResult(intent, 2017);
				}
			});
			
			clearRating.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// Zero is what validation reads as no rating, so clearing must reset the field
					// as well as the bar.
					rtRating.setRating(0);
					starRating = 0;
				}
			});			
			
			rtRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() 
			{
				
				@Override
				public void onRatingChanged(RatingBar arg0, float rating, boolean arg2) 
				{
					// Validation reads this field, not the bar.
					starRating = rating;
				}
			});
			
			btn_save.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					// feedBackSubmitClicked blocks repeat taps while a submit is in progress. It
					// is cleared on failed validation, on the offline path of saveForm and when
					// the server call fails. If anything in this block throws, it stays set and
					// taps are ignored until the dialog is reopened.
					if(!feedBackSubmitClicked)
					{
						feedBackSubmitClicked = true;
					
						boolean isValidation = true;
						String altEmail1 = null, altEmail2Value = null;
						String alternateEmailValue = null;
						boolean isValidEmails = false;
						boolean isvalidEmail = false;
						
							try
							{
								String remark = et_remarks.getText().toString();								
								String tech_remark = et_tech_remarks.getText().toString();
								errorMsg = new StringBuilder();
								
								// Zero means no star was chosen.
								if(starRating == 0.0f) 
								{
									isValidation = false;
									errorMsg.append("Rating is required");
								}
								
								if(!CommonUtilities.getInstance().isSignatureAttached(inspectionForm.getAttachments())) 
								{
									isValidation = false;
									if (errorMsg.toString().trim().isEmpty())
										errorMsg.append("Please enter Customer Signature");
									else 
										errorMsg.append("\nPlease enter Customer Signature");
								}								
								
								// Any rating below 3 needs a customer remark. With no rating at
								// all, both the rating message and the remarks message are shown.
								if(starRating < 3 && (remark == null || remark.isEmpty())) {
									isValidation = false;
									if (errorMsg.toString().trim().isEmpty())
										errorMsg.append("Please enter Customer remarks");
									else 
										errorMsg.append("\nPlease enter Customer remarks");
								}
								
								//Validate and get multiple emails to be split. 
								if (et_alt_email != null) {
									if(!et_alt_email.getText().toString().trim().isEmpty()) {
										// The first field may hold several addresses and is
										// checked with isValidEmails. The added row holds one
										// address and is checked with isValidEmail.
										isValidEmails = Utils.getInstance().isValidEmails(et_alt_email.getText().toString().trim());
										if(!isValidEmails) {
											isValidation = false;
											if (errorMsg.toString().trim().isEmpty())
												errorMsg.append("Please enter valid email");
											else 
												errorMsg.append("\nPlease enter valid email");
										}else {
											altEmail1 = et_alt_email.getText().toString().trim();
										}								
									}
								}							
							
								if(altEmail2 != null && altEmail2.getText() != null) {
									if(!altEmail2.getText().toString().trim().isEmpty()) {										
										isvalidEmail = Utils.getInstance().isValidEmail(altEmail2.getText().toString().trim());
										if(!isvalidEmail) {
											isValidation = false;
											if (errorMsg.toString().trim().isEmpty())
												errorMsg.append("Please enter valid email");
											else 
												errorMsg.append("\nPlease enter valid email");
										}else {
											altEmail2Value = altEmail2.getText().toString().trim();
										}								
									}
								}
								
								if(altEmail1 != null && altEmail2Value != null) {
									alternateEmailValue = altEmail1 + "," + altEmail2Value;
								}else if(altEmail1 != null && (altEmail2Value == null || altEmail2Value.equalsIgnoreCase(""))){
									alternateEmailValue = altEmail1;
								}else if(altEmail2Value != null && (altEmail1 == null || altEmail1.equalsIgnoreCase(""))) {
									alternateEmailValue = altEmail2Value;
								}

								if(isValidation)
								{
									// isCompletedClicked keeps the form from being written and
									// approved twice. saveForm clears it only when the server call
									// fails.
									if(!isCompletedClicked)
									{
										isCompletedClicked = true;
										
										// Rating details go on the form's own extension, which is
										// created if absent. The alternate emails and technician
										// remarks go on the requestor's extension.
										EntityExtension ext1 = inspectionForm.getExtension();
										if(ext1 == null) ext1 =  new EntityExtension();											
										if(alternateEmailValue != null) {
											EntityExtension extn = new EntityExtension();
											if (inspectionForm != null) {
												if (inspectionForm.getRequestor() != null) {
													if (inspectionForm.getRequestor().getExtension() != null) 
														extn = inspectionForm.getRequestor().getExtension();
												}
											}
											extn.setExtn01Value(alternateEmailValue);
											inspectionForm.getRequestor().setExtension(extn);
										}											
										ext1.setExtn06Code(et_employeeName.getText().toString()); //Rating Person Name
										ext1.setExtn05Code(et_employeeId.getText().toString()); //Rating Person Id
										// The cast drops the fraction, so a rating of 3.5 is
										// stored as 3.
										ext1.setExtn01Long((long) starRating); //Rating value
										ext1.setExtn09Code(remark); //Rating remark
										inspectionForm.setExtension(ext1);
										
										//For Technician remarks
										InspectionFormRequestor frm = inspectionForm.getRequestor();	
										EntityExtension ext3 = null;
										// Makes sure both the requestor and its extension exist
										// before the technician remarks are stored.
										if(frm != null) {
											if(frm.getExtension() == null)
												ext3 = new EntityExtension();
											else
												ext3 = frm.getExtension();
										} else {
											frm = new InspectionFormRequestor();
											ext3 = new EntityExtension();
										}
										ext3.setExtn02Value(tech_remark);
										frm.setExtension(ext3);
										inspectionForm.setRequestor(frm);
										
										changeStatus("Approved"); //Pass approved
									}
								}
								else 
								{
									if (errorMsg != null && !errorMsg.toString().isEmpty()) {
										CommonUtilities.getInstance().showDialog(activityInstanceFroOTP, null, "Error..!", errorMsg.toString().trim(), "Ok");
									}
									
									feedBackSubmitClicked = false;
								}
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
					}
					}
				});
			
			// The dialog is not cancelable, so back presses are handled only here. They close the
			// dialog and discard the entered feedback.
			feedbackAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						feedbackAlertDialog.dismiss();
						clearFeedbackData();
						return true;
					}
					
					return false;
				}
			});
			
			feedbackAlertDialog.setContentView(view);
			feedbackAlertDialog.setCancelable(false);
			feedbackAlertDialog.setCanceledOnTouchOutside(false);
			feedbackAlertDialog.show();
		}
		
		/**
		 * Method for clearing feedback data while pressing the cancel and back button operations.
		 */
		private void clearFeedbackData() 
		{
			// Acts only when the requestor already has an extension. It clears the rating values
			// from the form's extension and removes the signature attachment.
			if(inspectionForm != null && inspectionForm.getRequestor() != null && inspectionForm.getRequestor().getExtension() != null) 
			{
				EntityExtension entityExt = inspectionForm.getExtension();
				entityExt.setExtn01Long(null);
				entityExt.setExtn09Code(null);
				entityExt.setExtn01Value(null);
				entityExt.setExtn06Code(null);
				entityExt.setExtn05Code(null);
				List<EntityAttachment> attachment = inspectionForm.getAttachments();
				CommonUtilities.getInstance().removeSignature(attachment);				
			}
		}
		
	    /**
	     * Marks the form Pending first when isButtonSubmit is set. It sends the form when online
	     * and on Wi-Fi or allowed cellular, and otherwise only confirms the save. Either way it
	     * stores the form locally with updated progress.
	     */
	    public void saveForm1(final int actionPerformed){
	        String json = null;
	        
	        if(isButtonSubmit) {
	        	MainActivity.getMainActivityInstance().getInspectionForm().setInspectionStatus("Pending");
	        }
	        
			// Puts this fragment's form back into MainActivity before serializing, so the JSON is
			// built from this copy.
			MainActivity.getMainActivityInstance().setInspectionForm(inspectionForm);
			
			json = new Gson().toJson(((MainActivity)MainActivity.getMainActivityInstance()).getInspectionForm());
			boolean isSyncOnCellularEnk = false;
			// Cellular syncing counts only when the notification is required and the user has
			// accepted downloads over cellular.
			if(NetworkDetector.isCellularNetworkNotificationRequired() && MainActivity.isDownloadOKWithCellular){
				isSyncOnCellularEnk = true;
			}

			if(((MainActivity)MainActivity.getMainActivityInstance()).connectedToInternet() && (isSyncOnCellularEnk || NetworkDetector.isWifi)) 
			{
				String serializedForm = ((MainActivity)MainActivity.getMainActivityInstance()).getSupportedJson(json);
				SaveFormDefinitionAsyncTaskPost longRunningTask = null;
				longRunningTask = new SaveFormDefinitionAsyncTaskPost(
						MainActivity.getInstance(),serializedForm,actionPerformed) ;
				longRunningTask.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
				
			}else {
				ExpandableListFragment.isEdited = false;
				// The localized message is preferred; the resource string is used when it is null
				// or empty.
				if ( LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)) != null && !LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)).equals("")) {
					Toast.makeText(MainActivity.getInstance(),LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MainActivity.getInstance(), getResources().getString(R.string.save_success), Toast.LENGTH_LONG).show();
				}
			}
			// Runs right after the upload task is started, without waiting for its result, so the
			// local copy is written whether or not the form was sent.
			inspectionForm.getFormInstance().setProgress(getOfflineFormProgress());
			saveFormData(inspectionForm);
	        
	    }
	    
	    /**
	     * Copies the session's transient locale onto the form, or the session locale when there is
	     * none. It then marks the form Pending when the client feature checked below is included
	     * and this is a submit. Sending follows the same connection rule as saveForm1.
	     */
	    public void saveForm(final int actionPerformed){
	            String json = null;
	            
	            UserSessionInfo userInfo = CommonUtilities.getInstance().getUserSessionInfo(InspectionSpecs.getActivityInstance());
	         	if (MainActivity.getMainActivityInstance().getInspectionForm() != null && MainActivity.getMainActivityInstance().getInspectionForm().getLocale() != null) {
	         		if(userInfo != null && userInfo.getTransientLocale() != null) {
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setId(userInfo.getTransientLocale().getId());
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setLanguageCode(userInfo.getTransientLocale().getLanguageCode());
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setCountryCode(userInfo.getTransientLocale().getCountryCode());
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setName(userInfo.getTransientLocale().getName());
	         		}else {
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setId(userInfo.getLocale().getId());
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setLanguageCode(userInfo.getLocale().getLanguageCode());
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setCountryCode(userInfo.getLocale().getCountryCode());
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setName(userInfo.getLocale().getName());
	         		}
	         	}
	         	
	            //Status update according to the feature availability
	            if(AccessControlManager.getInstance().isFeatureIncluded(InspectionSpecs.getActivityInstance(), "FEATURE_AGCO_CLIENT") && isButtonSubmit) {
	            	MainActivity.getMainActivityInstance().getInspectionForm().setInspectionStatus("Pending");
	            }
				
	            // Java binds && tighter than ||, so this reads as online and either on Wi-Fi or
	            // allowed to sync over cellular. That is the same rule saveForm1 spells out with
	            // isSyncOnCellularEnk.
	            if (((MainActivity) MainActivity.getMainActivityInstance()).connectedToInternet() &&(NetworkDetector.isCellularNetworkNotificationRequired() && MainActivity. isDownloadOKWithCellular ||NetworkDetector.isWifi)) 
	            {
	             	InspectionForm form = ((MainActivity) MainActivity.getMainActivityInstance()).getInspectionForm();
	             	
	             	if(MainActivity.getMainActivityInstance().isCouchEnabled) {
		                if (form.getId() != null) {
		                	Document doc = CouchbaseHandler.getInstance().getDocumentIfExist(String.valueOf(form.getId()),InspectionSpecs.getInstance().selectedSrc);
		                	// Forms created locally are sent without an id
		                	if(doc != null && doc.getProperty("isNewForm") != null && (Boolean)doc.getProperty("isNewForm") == true) {
		                		form.setId(null);
		                	}
		                }
	             	}
	             	
					json = new Gson().toJson(form);
					String serializedForm = ((MainActivity) MainActivity.getMainActivityInstance()).getSupportedJson(json);
					// When this second check fails, nothing is sent and no message is shown, but
					// the form is still saved locally below.
					if(ConnectionManager.getInstance().isInternetAvailable(InspectionSpecs.getActivityInstance()))
					{
						// Cleared before the server replies.
						ExpandableListFragment.isEdited = false;

						new NewSaveFormDefinitionAsyncTaskPost(InspectionSpecs.getActivityInstance(), serializedForm ,actionPerformed) {
							@Override
							public void onPostExecute(String result)
							{
								// Dismisses only while the activity is still running, so a dialog
								// whose window is gone is not touched.
								if(progress != null && progress.isShowing() && !InspectionSpecs.getActivityInstance().isFinishing()) 
								{
				                  progress.dismiss();
				              	}
							    // On failure both submit flags are cleared so Complete can be
							    // pressed again. Only the success path receives actionPerformed.
							    if(checkForSuccess()) {
									FormDefinitionFragment.this.handleSaveFormDefinitionResult(mSuccess, mReturnString, actionPerformed);
								}
								else{
									isCompletedClicked = false;
									feedBackSubmitClicked = false;
									FormDefinitionFragment.this.handleSaveFormDefinitionResult(mSuccess, mReturnString);
								}
							}
						}.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
					}
	            }else {
					// Only feedBackSubmitClicked is cleared here; isCompletedClicked stays set.
					feedBackSubmitClicked = false;
					ExpandableListFragment.isEdited = false;
					if ( LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)) != null && !LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)).equals("")) {
						Toast.makeText(MainActivity.getInstance(),LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MainActivity.getInstance(), getResources().getString(R.string.save_success), Toast.LENGTH_LONG).show();
					}
				}
	            // Runs right after the upload task is started, without waiting for its result, so
	            // the local copy is written whether or not the form was sent.
	            inspectionForm.getFormInstance().setProgress(getOfflineFormProgress());
				saveFormData(inspectionForm);
	    }
	
}
