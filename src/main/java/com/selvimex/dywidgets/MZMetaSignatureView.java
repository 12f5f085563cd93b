/*
 * Builds a form row that shows a signature image for one metadata field, lets the user capture a
 * new signature, and keeps the host activity's domain JSON in step. getView inflates the row,
 * loads any saved attachment whose type matches the field's signatureType attribute, and wires the
 * edit button to launch MZSignatureActivity. The host must route that result to onActivityResult,
 * which shows the new bitmap, uploads it through BitmapManager and, when the upload completes,
 * updates or appends the matching attachment in domObjJSonString. getView must run before
 * onActivityResult, since it creates the image view and the bitmap manager.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.selvimex.Constants;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.gpstracker.GPSHandler;
import com.selvimex.androidutils.imageannotations.MZSignatureActivity;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MZMetaSignatureView extends MZDynamicView{

	AppCompatActivity mzContext;
	MZMetaField fieldObj;
	LayoutInflater mzInfalter;
	Typeface typeface;
	TextView txtLabel,sigature_error_msg;
	ArrayList<MZMetaAttrs> attrArr;
	ImageView imgSignature;
	MZDomainUtils domUtils;
	/**
	 * Created anew in each getView call and used later by onActivityResult for the upload.
	 */
	private BitmapManager bitmapManager;
	/**
	 * Attachment list parsed from the domain JSON; it is parsed again on each load and upload.
	 */
	private List<EntityAttachment> attachments;
	/**
	 * Name of the matching saved attachment, if any; reused as the upload file name so a new
	 * signature keeps the same base name.
	 */
	private String attachmentName;
	/**
	 * Set to each loop position while attachments are scanned, so it ends on the last index
	 * scanned.
	 */
	private  int index = 0;
	TextView txtEditSignature;
	public MZMetaSignatureView(AppCompatActivity con,MZMetaField fieldObj, MZDomainUtils domUtils) {
		this.mzContext = con;
		this.mzInfalter=(LayoutInflater)mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fieldObj = fieldObj;

		// Loads the font from assets on every construction; it is applied to the edit button and
		// the label.
		typeface = Typeface.createFromAsset(mzContext.getAssets(),"fonts/ccmize.ttf");
		this.attrArr=fieldObj.getAttrs();
		this.domUtils = domUtils;
	}

	@Override
	public View getView(int pos) throws UIException {

		View viewRet =null;
		viewRet=mzInfalter.inflate(R.layout.mzmeta_signature_layout, null);
		bitmapManager=new BitmapManager(mzContext);
		try {
			// Uses the position as the row id; a failure is only logged, so the row is still
			// built.
			viewRet.setId(pos);
		} catch(Exception e) {
			Log.e("ERR----", e.getMessage());
			Log.e("ERR----", " " + System.currentTimeMillis());
		}

		imgSignature = (ImageView)viewRet.findViewById(R.id.imgSignaure);
		txtEditSignature = (TextView)viewRet.findViewById(R.id.txtEditSignature);
		txtLabel = (TextView)viewRet.findViewById(R.id.mzSignatureLabel);
		sigature_error_msg = (TextView)viewRet.findViewById(R.id.sigature_error_msg);

		// Uses the mapModalKey attribute if present, else the field's own mapModalKey;
		// setSignatureFromDomain only checks that it is not blank.
		String val = getValueForKey("mapModalKey", attrArr);

		setSignatureFromDomain(val);
		txtEditSignature.setTypeface(typeface);

		if(fieldObj.getLabel().getIntl()!=null){
			txtLabel.setText(MZDomainUtils.getDispValue(fieldObj.getLabel().getIntl(), 0));
		}

		// Offsets the child ids by the position so several signature rows keep distinct ids, e.g.
		// position 3 adds 3 to each layout id.
		imgSignature.setId(imgSignature.getId()+pos);
		txtEditSignature.setId(txtEditSignature.getId()+pos);
		txtLabel.setId(txtLabel.getId()+pos);
		// Signing is only offered in modes 4 and 5
		if(mzContext instanceof MZBaseDyActivity) {
			if (((MZBaseDyActivity) mzContext).MODE == Constants.EDIT_MODE_CONSTATNT
					|| ((MZBaseDyActivity) mzContext).MODE == Constants.NEW_MODE_CONSTATNT) {
				txtEditSignature.setVisibility(View.VISIBLE);
			} else {
				txtEditSignature.setVisibility(View.GONE);
			}
		}
		txtEditSignature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before each launch the view registers itself on the host as mzMetaSignatureView
				// so the result for request code 2017 can be routed back to onActivityResult.
				Intent signIntent;
				// Every branch ends in the same launch, except the customer signature case for the
				// matched tenant code.
				if(CXBranding.getInstance().getCxCloudConfigSource()!=null){
					if(CXBranding.getInstance().getCxCloudConfigSource().getTenantCode()!=null
							&& CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")){

						if(MZDomainUtils.getValueFrmAttrs("signatureType", attrArr)!=null &&
								MZDomainUtils.getValueFrmAttrs("signatureType", attrArr).equalsIgnoreCase("CustomerSignature")){

							// Rebuilds domUtils from the host's current JSON so edits made since
							// getView are seen.
							String jsonObjectAsString = ((MZBaseDyActivity)mzContext).domObjJSonString;
							domUtils = MZDomainUtils.getInstance(jsonObjectAsString);
							// The launch goes ahead only when requester.code is non-empty and
							// requester.typeCode equals customer, ignoring case; otherwise an
							// alert is shown and nothing starts.
							if(domUtils.getValue("requester.code")!=null &&
									!domUtils.getValue("requester.code").isEmpty() &&
									domUtils.getValue("requester.typeCode")!=null &&
									domUtils.getValue("requester.typeCode").equalsIgnoreCase("customer")) {
								((MZBaseDyActivity) mzContext).mzMetaSignatureView = MZMetaSignatureView.this;
								signIntent = new Intent(MZMetaSignatureView.this.mzContext, MZSignatureActivity.class);
								mzContext.startActivityForResult(signIntent,2017);
							}else{
								CommonUtilities.getInstance().showDialog(mzContext
										,"Customer is not available","Alert",
										"Customer is not available"
										,"OK");
							}
						}else{
							((MZBaseDyActivity)mzContext).mzMetaSignatureView = MZMetaSignatureView.this;
							signIntent = new Intent(MZMetaSignatureView.this.mzContext, MZSignatureActivity.class);
							mzContext.startActivityForResult(signIntent,2017);
						}
					}else{
						((MZBaseDyActivity)mzContext).mzMetaSignatureView = MZMetaSignatureView.this;
						signIntent = new Intent(MZMetaSignatureView.this.mzContext, MZSignatureActivity.class);
						mzContext.startActivityForResult(signIntent,2017);
					}
				}else{
					((MZBaseDyActivity)mzContext).mzMetaSignatureView = MZMetaSignatureView.this;
					signIntent = new Intent(MZMetaSignatureView.this.mzContext, MZSignatureActivity.class);
					mzContext.startActivityForResult(signIntent,2017);
				}
			}
		});
		setErrorMessage();
		MZStyleUtils.loadTitleValueStyle(txtLabel, typeface, null);

		return viewRet;
	}

	/**
	 * Shows this field's error in any mode other than view mode, looked up by the key
	 * mapModalKey_signatureType, e.g. attachments and CustomerSignature give
	 * attachments_CustomerSignature. The text colour comes from the severity colour map, keyed by
	 * the severity as a string. When the key is absent the message is hidden; when it is present
	 * without a short description, the visibility is left as it was.
	 */
	private void setErrorMessage() {
		if(mzContext instanceof MZBaseDyActivity){
			if(((MZBaseDyActivity)mzContext).MODE != Constants.VIEW_MODE_CONSTATNT ){
				if(((MZBaseDyActivity)mzContext).getErrorMsgMap()!=null) {
					String key = MZDomainUtils.getValueFrmAttrs("mapModalKey", fieldObj.getAttrs())+"_"+
							MZDomainUtils.getValueFrmAttrs("signatureType", fieldObj.getAttrs());
					if (((MZBaseDyActivity) mzContext).getErrorMsgMap().containsKey(key) && ((MZBaseDyActivity) mzContext).getErrorMsgMap().get(key) != null) {
						AppMessage msg = ((MZBaseDyActivity) mzContext).getErrorMsgMap().get(key);
						if (msg != null && msg.getShortDesc() != null) {
							String colorCode = MZStyleUtils.componentStyle.getErrorSeverityColor().get(String.valueOf(msg.getSeverity()));
							sigature_error_msg.setVisibility(View.VISIBLE);
							sigature_error_msg.setTextColor(Color.parseColor(colorCode));
							sigature_error_msg.setText(msg.getShortDesc());
						}
					} else {
						sigature_error_msg.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Returns the trimmed value of the first attribute whose name matches, ignoring case. With no
	 * match, or a null or empty list, it falls back to the field's mapModalKey, so looking up
	 * signatureType on a field without that attribute yields the map key.
	 */
	public String getValueForKey(String lookForKey, ArrayList<MZMetaAttrs> attrs){
		if(attrs!=null && attrs.size()> 0){
			for(int i=0;i<attrs.size();i++){
				if(attrs.get(i).getName().equalsIgnoreCase(lookForKey)){
					return attrs.get(i).getValue().trim();
				}
			}
		}
		return fieldObj.getMapModalKey();
	}

	/**
	 * Loads into the image view the saved attachment whose type matches signatureType and
	 * remembers its name for later uploads; if several match, the last one scanned wins. Any
	 * exception is printed and leaves the image empty.
	 */
	private void setSignatureFromDomain(String inKey){
		try {
			if(inKey!=null && inKey.trim().length()>0){
				String existAttach = getExistingAttachments();
				if(existAttach!=null && !existAttach.trim().isEmpty()) {
					attachments = getGson().fromJson(existAttach, new TypeToken<List<EntityAttachment>>() {}.getType());
					Log.e("MZSign", "inKey : " + inKey+" domVal : "+attachments);
					if (attachments != null && attachments.size() > 0) {
						for(int i=0;i<attachments.size();i++) {
							index=i;
							if(attachments.get(i).getType()!=null && attachments.get(i).getType().equalsIgnoreCase(MZDomainUtils.getValueFrmAttrs("signatureType", attrArr))){
								attachmentName = attachments.get(i).getName();
								// Builds the download URL, e.g.
								// base/attachment/file?fileName=sig.jpg&generatedFileName=
								// followed by the stored url value.
								String img = CommonUtilities.getInstance().getBaseURL(mzContext) + "/attachment/file?fileName="
										+ attachments.get(i).getName() + "&generatedFileName="+attachments.get(i).getUrl();
								Glide.with(mzContext).load(img).into(imgSignature);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Receives the signature captured by MZSignatureActivity, uploads it and stores it in the domain attachments
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case 2017:
				// Other result codes leave the registration and the image as they were.
				if(resultCode== AppCompatActivity.RESULT_OK){
					((MZBaseDyActivity) mzContext).mzMetaSignatureView = null;
					byte[] byteArray;
					if(data!=null) {
						byteArray = data.getByteArrayExtra("imageBytes");
						// The image is shown before the upload, so the screen reflects the capture
						// whatever the upload does.
						updateSignature(byteArray);
						// Without a saved attachment the name comes from signatureType, e.g.
						// CustomerSignature gives CustomerSignatureImage.jpg.
						if(attachmentName == null) {
							attachmentName = MZDomainUtils.getValueFrmAttrs("signatureType", attrArr) + "Image.jpg";
						}
							// The base name is the text before the first dot, so
							// CustomerSignatureImage.jpg uploads as CustomerSignatureImage with
							// extension jpg; the name must contain a dot.
							bitmapManager.uploadBitmap(mzContext, byteArray, attachmentName.substring(0,attachmentName.indexOf(".")), "jpg",
									new BitmapUploadListener() {

										@Override
										public void onBitmapUploadTaskStarted() {

										}

										@Override
										public void OnBitmapUploadTaskCompleted(MizeResponse result) {

											// Only the first returned item is read; its fileName
											// and generatedFileName become the attachment's name
											// and url.
											String resultDom = getGson().toJson(result.getItems().get(0));
											try {
												// The updated list is then written back under the
												// mapModalKey path of the host's JSON, replacing
												// domObjJSonString; a JSON error is printed, and
												// because the assignment comes last the host JSON
												// stays unchanged.
												JSONObject domUpObj = new JSONObject(resultDom);

												// Re-reads attachments from the host's current JSON
												// rather than reusing the list loaded in getView, so
												// changes made meanwhile are kept.
												String existAttach = getExistingAttachments();
												if(existAttach!=null && !existAttach.trim().isEmpty()) {
													attachments = getGson().fromJson(existAttach, new TypeToken<List<EntityAttachment>>() {}.getType());
												}else{
													attachments = new ArrayList<EntityAttachment>();
												}
												// An attachment of the same type is updated in
												// place, so signing again replaces the entry and
												// adds no duplicate; otherwise a new entry is
												// appended, carrying the current GPS location when
												// one is available.
												int posi = getAttachmentPosition();
												if(posi>-1 && (existAttach = getExistingAttachments())!=null && !existAttach.trim().isEmpty()){
													attachments.get(posi).setName(domUpObj.getString("fileName"));
													attachments.get(posi).setUrl(domUpObj.getString("generatedFileName"));
													attachments.get(posi).setType(MZDomainUtils.getValueFrmAttrs("signatureType", attrArr));
												}else{
													EntityAttachment attchObj = new EntityAttachment();
													attchObj.setName(domUpObj.getString("fileName"));
													attchObj.setUrl(domUpObj.getString("generatedFileName"));
													Location loc = GPSHandler.getInstance().getCurrentLocation();
													if(loc != null) {
														attchObj.setLongitude(loc.getLongitude());
														attchObj.setLatitude(loc.getLatitude());
													}
													attchObj.setType(MZDomainUtils.getValueFrmAttrs("signatureType", attrArr));
													attachments.add(attchObj);
												}

												((MZBaseDyActivity) mzContext).domObjJSonString = domUtils.setValueAndRetUpdateJSONArray(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr),
														getGson().toJson(attachments),
														new JSONObject(((MZBaseDyActivity) mzContext).domObjJSonString)
												).toString();


											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
					}
				}
			break;
		}
	}

	private void updateSignature(byte[] byteArray){
		// Scales to the view's measured size, without filtering, once the view has been measured;
		// before that the decoded bitmap is shown at its own size.
		Bitmap bmp= BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		if(imgSignature.getMeasuredWidth() > 0 && imgSignature.getMeasuredHeight() > 0){
			Bitmap scaledBitmap =  Bitmap.createScaledBitmap(bmp, imgSignature.getMeasuredWidth(), imgSignature.getMeasuredHeight(), false);
			imgSignature.setImageBitmap(scaledBitmap);
		}else{
			imgSignature.setImageBitmap(bmp);
		}
	}

	/**
	 * Rebuilds domUtils from the host's JSON on every call and returns the attachments array as a
	 * JSON string, or null when it is absent; it always reads the attachments key, not the field's
	 * mapModalKey.
	 */
	private String getExistingAttachments(){
		domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString.toString());
		String existAttach = null;
		if(domUtils.getJSArrayValue("attachments")!=null) {
			existAttach = domUtils.getJSArrayValue("attachments").toString();
		}
		return existAttach;
	}

	/**
	 * Returns the index of the first attachment whose type matches the signatureType value,
	 * ignoring case, or -1 when nothing matches or the type is blank. The type comes from
	 * getValueForKey, so a field without a signatureType attribute is matched by its mapModalKey.
	 */
	private int getAttachmentPosition(){
		int posi=-1;
		String existAttach = getExistingAttachments();
		if(existAttach!=null){
			List<EntityAttachment> attachs = getGson().fromJson(existAttach, new TypeToken<List<EntityAttachment>>() {}.getType());
			String signature = getValueForKey("signatureType",attrArr);
			if( attachs!=null && attachs.size()> 0 && signature!=null && !signature.trim().isEmpty()) {
				for (int i = 0; i < attachs.size(); i++) {
					if(attachs.get(i)!=null && attachs.get(i).getType()!=null &&
							attachs.get(i).getType().equalsIgnoreCase(signature)){
						return i;
					}
				}
			}
		}
		return  posi;
	}

}
