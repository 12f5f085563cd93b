package com.selvimex.service.serviceorder.activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.attachments.AttachmentDetails;
import com.selvimex.androidutils.attachments.AttachmentListener;
import com.selvimex.androidutils.attachments.AttachmentManager;
import com.selvimex.androidutils.gpstracker.GPSHandler;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.common.EntitySchedule;
import com.selvimex.domain.form.Intl;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.domain.serviceentity.ServiceEntityRequestProduct;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.dywidgets.MZButton;
import com.selvimex.dywidgets.MZEditTextWithButton;
import com.selvimex.dywidgets.MZEditTextWithLable;
import com.selvimex.dywidgets.MZMetaSignatureView;
import com.selvimex.dywidgets.MZRatingView;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.service.R;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOrder_template_so extends MZActivity_template_SO {

	Dialog feedbackAlertDialog;
	LinearLayout feedbackContainer;
    boolean feedBackSubmitClicked = false;
    int secIndex = 0;
    int sgInd = 0;
    public View.OnClickListener buttonClickListener;


    /**
     * Builds the full-screen feedback dialog from the asset meta
     * "customer_feedback_meta_service.json". Each field type maps to one widget, and unknown types
     * are skipped.
     */
    private void showUserFeedbackScreen() throws UIException {
        feedBackSubmitClicked = false;
        feedbackAlertDialog = new Dialog(this,
                com.selvimex.androidutils.R.style.FullScreenDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(com.selvimex.androidutils.R.layout.details_dailog, null);
        TextView closeIconTV = (TextView) view.findViewById(R.id.dialogCloseIcon);
        closeIconTV.setTypeface(typeFace);
        closeIconTV.setText(getResources().getString(
				R.string.icon_back_arrow_title));
        closeIconTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackAlertDialog.dismiss();
                clearFeedbackData();
            }
        });

        TextView txtHeading = (TextView) view.findViewById(R.id.txtHeading);
        txtHeading.setText("Thank You");
        feedbackAlertDialog.setContentView(view);

        feedbackContainer = (LinearLayout) feedbackAlertDialog.findViewById(com.selvimex.androidutils.R.id.dailogContainer);


        String json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "customer_feedback_meta_service.json");
        // domUtils is created again from the current domain JSON so the widgets start from the
        // entity's latest state.
        domUtils = MZDomainUtils.getInstance(domObjJSonString);
        try {
            JSONObject rootObject = new JSONObject(json);
            JSONArray jsonArray = rootObject.getJSONArray("fieldList");

            ArrayList<MZMetaField> fieldList = getGson().fromJson(jsonArray.toString(), new TypeToken<List<MZMetaField>>() {
            }.getType());

            for (MZMetaField field : fieldList) {
                View containedView = null;
                switch (field.getType().toLowerCase()) {
                    case "textarea": {
                        MZEditTextWithLable editTextWithLable = new MZEditTextWithLable(this, field, domUtils,null);
                        containedView = editTextWithLable.getView(65,false);
                        containedView.setTag(field);
                    }
                   break;
                    case "signature": {
                        MZMetaSignatureView metaSignatureView = new MZMetaSignatureView(this, field, domUtils);
                        containedView = metaSignatureView.getView(13);
                        containedView.setTag(field);
                    }
                    break;
                    case "textbutton": {
                        MZEditTextWithButton editTextWithButton = new MZEditTextWithButton(this, field, domUtils);
                        containedView = editTextWithButton.getView(65);
                        containedView.setTag(field);
                    }
                    break;
                    case "rating": {
                        MZRatingView ratingView = new MZRatingView(this, field, domUtils);
                        containedView = ratingView.getView(27);
                        containedView.setTag(field);
                    }
                    break;
                    case "button": {
                        MZButton mzButton = new MZButton(this, field, domUtils);
                        containedView = mzButton.getView(26,buttonClickListener);
                        // The submit button is tagged with a fixed string instead of its field,
                        // which sets it apart from the input views.
                        containedView.setTag("submitFeedBack");
                    }
                    break;

                }
                if(containedView!=null)
                feedbackContainer.addView(containedView);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The back key is handled here so feedback data is cleared before the dialog closes.
        // Returning true stops the default handling.
        feedbackAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearFeedbackData();
                    feedbackAlertDialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Outside touches and default cancel are turned off, so the close icon and the back key
        // are the only ways out, and both clear the data.
        feedbackAlertDialog.setCancelable(false);
        feedbackAlertDialog.setCanceledOnTouchOutside(false);
        feedbackAlertDialog.show();
    }


    /**
     * Wipes the rating, remarks, signature attachment and the related extension values from the
     * domain JSON so a dismissed dialog leaves no partial feedback. Nothing changes when the
     * entity or its extension is null.
     */
    private void clearFeedbackData() {
        ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString,ServiceEntity.class);
        if(serviceEntity!=null && serviceEntity.getExtension()!=null){
            EntityExtension extension= serviceEntity.getExtension();
            extension.setExtn01Long(null);
            extension.setExtn15Value(null);
            extension.setExtn01Value(null);
            List<EntityAttachment> attachmentList = serviceEntity.getAttachments();
            CommonUtilities.getInstance().removeSignature(attachmentList);
            if (serviceEntity.getRequester() != null && serviceEntity.getRequester().getExtension() != null) {
                serviceEntity.getRequester().getExtension().setExtn02Value(null);
            }
            domObjJSonString = getGson().toJson(serviceEntity);
        }
    }

    /**
     * Acts only for views tagged with a field whose first label name is "Complete", ignoring case.
     * It validates the feedback before posting the entity as Completed.
     */
    public void performButtonClick(View v) {
        MZMetaField field= null;
        Intl intl = null;
        if(v.getTag()!=null && v.getTag() instanceof MZMetaField){
            field    = (MZMetaField) v.getTag();

            intl = (Intl) field.getLabel().getIntl().get(0);
            String name = intl.getName();
            if(name.equalsIgnoreCase("Complete")) {
                ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString, ServiceEntity.class);
                serviceEntity.setEntityStatus("Completed");
                // The snapshot is taken after the status change, so the posted copy carries
                // "Completed".
                String domJsonString = getGson().toJson(serviceEntity);
                actionName = "complete";


                if (serviceEntity != null	) {
                    boolean isValid = true;
                    StringBuilder errorMessages = new StringBuilder();
                    long rating = 0;
                    if (serviceEntity.getExtension() != null) {
                        // A null or 0 rating counts as no rating given.
                        if (serviceEntity.getExtension().getExtn01Long() == null || (serviceEntity.getExtension().getExtn01Long() != null && serviceEntity.getExtension().getExtn01Long() == 0)) {
                            isValid = false;
                            errorMessages.append("Customer Rating is required");
                        } else {
                            rating = serviceEntity.getExtension().getExtn01Long();
                        }
                    }
                    if (!CommonUtilities.getInstance().isSignatureAttached(serviceEntity.getAttachments())) {
                        isValid = false;
                        if (errorMessages.toString().trim().isEmpty())
                            errorMessages.append("Please enter Customer Signature");
                        else
                            errorMessages.append("\nPlease enter Customer Signature");
                    }
                    // A missing extension leaves rating at 0, which then makes remarks required as
                    // well.
                    String remarks = "";
                    if (serviceEntity.getExtension() != null && serviceEntity.getExtension().getExtn15Value() != null) {
                        remarks = serviceEntity.getExtension().getExtn15Value();
                    }
                    // Any rating below 3, including an absent one, requires remarks. A rating of 3
                    // or more allows empty remarks.
                    if (rating<3&&remarks.isEmpty()) {
                        isValid = false;
                        if (errorMessages.toString().trim().isEmpty())
                            errorMessages.append("Customer Remarks are required");
                        else
                            errorMessages.append("\nCustomer Remarks are required");
                    }

                    // The email is checked only when one is present, and it is trimmed first.
                    if (serviceEntity != null
                            && serviceEntity.getRequester() != null
                            && serviceEntity.getRequester().getExtension() != null
                            && serviceEntity.getRequester().getExtension().getExtn01Value() != null
                            && !serviceEntity.getRequester().getExtension().getExtn01Value().isEmpty()
                            && !Utils.getInstance().isValidEmail(serviceEntity.getRequester().getExtension().getExtn01Value().trim())) {
                        isValid = false;
                        // Messages after the first are prefixed with a newline, so the dialog
                        // lists one problem per line.
                        if (errorMessages.toString().trim().isEmpty())
                            errorMessages.append("Please enter valid Email");
                        else
                            errorMessages.append("\nPlease enter valid Email");
                    }
                    if (isValid) {
                        ServiceEntity serviceEntityPost = getGson().fromJson(domJsonString, ServiceEntity.class);
                        // The post is built from the snapshot rather than the validated object.
                        // Both carry the same data.
                        serviceEntityPost.setSource("Mobile");
                        sendAndSaveInfo(getGson().toJson(serviceEntityPost));
                    } else {
                        if (!errorMessages.toString().isEmpty()) {
                            CommonUtilities.getInstance().showDialog(this, null, "Error..!", errorMessages.toString(), "Ok");
                        }
                        // Resetting the flag allows the feedback to be submitted again after the
                        // errors are corrected.
                        feedBackSubmitClicked = false;
                    }
                }
            }
        }

    }

    /**
     * Returns the position of the first schedule whose code matches mainSc's code, ignoring case.
     * Entries with null codes are skipped. A null mainSc or no match gives -1. The list must not
     * be null.
     */
    private int getPosIfScheduleExits(EntitySchedule mainSc,List<EntitySchedule> list){
        if(mainSc!=null) {
            for (int i = 0; i < list.size(); i++) {
                EntitySchedule listSch = list.get(i);
                if (listSch != null && mainSc.getCode() != null && listSch.getCode() != null) {
                    if (listSch.getCode().equalsIgnoreCase(mainSc.getCode())) {
                        return i;
                    }
                }
            }
            return -1;
        }else
            return -1;
    }

	/**
	 * Only a saved order (id > 0) fills entityId and status and marks the intent as not new. MODE
	 * 5 without a saved id shows "New".
	 */
	private void updateTitle() {
		if(serviceOrder != null && serviceOrder.getId() != null 
		   && serviceOrder.getId() > 0) {
			entityId    = serviceOrder.getEntityCode();
			entityStatus= serviceOrder.getEntityStatus();
			getIntent().putExtra("IS_NEW", false);
		} else if(MODE == 5) {
			tv_template_record_id.setText("New");
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();	    
	}
	
	
	/**
	* Expands the repeatable sections of the given meta for the entity JSON.
	* 
	* @param domJsonstring
	* @param meta
	 */
	public void updateMetaForGivenEntity(String domJsonstring, MZMetaSummary meta) {
		try {	
			updateMetaObjectForDomain(meta, domJsonstring);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks every section group and replaces each repeatable section ("repeatable" = Y,
	 * case-insensitive, with a mapModalKey) by one copy per domain entry. Null meta or null
	 * section groups throw UIException.
	 */
	private void updateMetaObjectForDomain(MZMetaSummary meta,
										   String domJsonstring) throws Exception {

		if (meta == null) {
			throw new UIException("meta-json cannot be null");
		}
		if (meta.getSectionGroups() == null) {
			throw new UIException("SectionGroups cannot be null");
		}
		List<MZMetaSectionGroup> sectionGroupList = meta.getSectionGroups();
		// sgInd and secIndex are fields reset on each call. They are incremented before use, so
		// both are 1-based.
		sgInd = 0;
		for (MZMetaSectionGroup sectionGroup : sectionGroupList) {
			++sgInd;
			List<MZMetaSection> sections = sectionGroup.getSections();
			if(sections!=null)
				secIndex=0;
			for (MZMetaSection section : sections) {
				++secIndex;
				if (section.getAttrs() != null
						&& section.getAttrs().size() > 0) {
					HashMap<String, String> attrMap = MZDomainUtils
							.getAttrMap(section.getAttrs());
					if (attrMap.containsKey("repeatable")
							&& attrMap.get("repeatable") != null
							&& attrMap.get("repeatable").equalsIgnoreCase("Y")) {
						if (attrMap.containsKey("mapModalKey")) {
							int repeatables = getRepeatableCountFromDomain(
									attrMap.get("mapModalKey"), domJsonstring);
							// With no entries, the template section is kept unexpanded and only
							// receives its group name and indexes.
							if (repeatables == 0) {
								section.setSectionGroupName(MZDomainUtils.getDispValue(sectionGroup.getLabel().getIntl(),1));
								section.setSgIndex(sgInd);
								section.setSectionIndex(secIndex);
								continue;
							}
							List<MZMetaSection> generatedSection = new ArrayList<MZMetaSection>(repeatables);
							for (int index = 0; index < repeatables; index++) {
								// Each copy has "[index]" resolved to its own position, so copy 0
								// reads entry 0 of the domain array.
								MZMetaSection repeatableSection = updateMapModelKey(
										section, index, domJsonstring);

								repeatableSection.setSectionGroupName(MZDomainUtils.getDispValue(sectionGroup.getLabel().getIntl(), 1));
								repeatableSection.setCurInd(index);
								repeatableSection.setRepeatLength(repeatables);
								repeatableSection.setSgIndex(sgInd);
								repeatableSection.setSectionIndex(repeatables);
								generatedSection.add(repeatableSection);
							}
							// The group's list becomes only the generated copies. The loop keeps
							// iterating the previous list held in sections.
							sectionGroup.setSections(generatedSection);
						}
					}
				}
			}
		}
	}	
	
	
	/**
	* Get Repeatable count for the given Section from domain String
	* 
	* @param repeatableKey
	* @param domJsonString
	* @return the number of repeatable entries, or 0
	 */
	@SuppressWarnings("null")
	private int getRepeatableCountFromDomain(String repeatableKey,
                                             String domJsonString) {
		int repeatableCount = 0;
		try {
			JSONObject rootObject = new JSONObject(domJsonString);
			{
				if (repeatableKey != null) {
					// An exact top-level key is tried first, so a key that exists literally is
					// never split on its brackets or dots.
					if (rootObject.has(repeatableKey)) {
						try {
							JSONArray repeatableNode = rootObject
									.getJSONArray(repeatableKey);
							if (repeatableNode != null) {
								repeatableCount = repeatableNode.length();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {

						// key like parent[index].child: sum the child array
						// lengths over every parent entry
						if (repeatableKey
								.contains("[index]")) {
							String primKey = repeatableKey.substring(0,
									repeatableKey.indexOf("[index]"));
							Log.e("primKey", primKey);
							JSONArray primaryKeyArray = rootObject
									.getJSONArray(primKey);
							int pArrayLength = primaryKeyArray.length();
							int subLen = 0;

							for (int i = 0; i < pArrayLength; i++) {
								JSONObject subObject = primaryKeyArray
										.getJSONObject(i);
								// 8 is the length of "[index].", so "parts[index].serials" gives
								// "serials". With two parts holding 3 and 1 serials, the count is
								// 4.
								String secKey = repeatableKey
										.substring(repeatableKey
												.indexOf("[index].") + 8);
								Log.e("secKey", secKey);
								JSONArray jsonArray = subObject
										.getJSONArray(secKey);
								subLen += jsonArray.length();
							}

							if (subLen == 0)
								return 0;
							repeatableCount = subLen;
						} else if (repeatableKey.contains("[")
								&& repeatableKey.contains("]")
								&& repeatableKey.contains(".")) {

							// key like parent[n].child: count child in the
							// n-th parent entry
							int mapModelIndex = 0;
							int indexOfStartPos = repeatableKey.indexOf("[");
							int indexOfEndPos = repeatableKey.indexOf("]");
							String mainArrayKey = repeatableKey.substring(0,
									repeatableKey.indexOf("["));

							if (rootObject.has(mainArrayKey)) {
								JSONArray jsonArray = rootObject
										.getJSONArray(mainArrayKey);
								if (jsonArray.length() > 0) {
									// indexOfEndPos + 2 skips the "]." pair, so "parts[1].serials"
									// gives subKey "serials" and index 1.
									String subKey = repeatableKey.substring(
											indexOfEndPos + 2,
											repeatableKey.length());
									try {
										mapModelIndex = Integer
												.parseInt(repeatableKey
														.substring(
																indexOfStartPos + 1,
																indexOfEndPos).trim());
										Log.e("mapModelIndex ",
												mapModelIndex
														+ " - getRepeatableCountFromDomain");
									} catch (Exception e) {
										Log.e("ERR2", "failed to convert "
												+ repeatableKey.substring(
														indexOfStartPos + 1,
														indexOfEndPos).trim()
												+ " to int");
									}
									// An index past the end of the array throws JSONException, and
									// the outer catch turns it into a count of 0.
									JSONObject subObjectArray = jsonArray
											.getJSONObject(mapModelIndex);

									if (subObjectArray.has(subKey)) {
										repeatableCount = subObjectArray
												.getJSONArray(subKey).length();
									} else {
										// When subKey is not a direct member, it is resolved again
										// against that one entry, so deeper paths such as "x.y"
										// still work.
										repeatableCount = getRepeatableCountFromDomain(
												subKey,
												subObjectArray.toString());
									}
								}
							}
						} else if (repeatableKey.contains(".")) {
							String primKey = repeatableKey.substring(0,
									repeatableKey.indexOf("."));
							Log.e("primKey for . ", primKey);
							String subKey = repeatableKey.substring(repeatableKey.indexOf(".") + 1);
							JSONObject subObject = rootObject.getJSONObject(primKey);
							if (subObject.has(subKey)) {
								// A member that exists but is not an array leaves the count at 0
								// rather than throwing.
								if(subObject.get(subKey) instanceof JSONArray) {
									repeatableCount = subObject.getJSONArray(subKey).length();
								}
							} else {
								// An absent member is resolved again inside the object, the same
								// as in the indexed case.
								repeatableCount = getRepeatableCountFromDomain(subKey, subObject.toString());
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return repeatableCount;
	}
	
	
	/**
	* Copies the section with its "[index]" placeholders replaced by the given index
	* 
	* @param section
	* @param index
	* @param domJsonstring
	* @return the copied section
	 */
	private MZMetaSection updateMapModelKey(MZMetaSection section,
                                            int index, String domJsonstring) {
		// The Gson round trip replaces "[index]" in every string of the section, including nested
		// field keys, and rebuilds new objects. The template section itself is left unchanged.
		// Index 2 turns "parts[index].name" into "parts[2].name".
		String domAsString = getGson().toJson(section);
		domAsString = domAsString.replace("[index]", "["+ index +"]");
		return getGson().fromJson(domAsString, MZMetaSection.class);
	}

	/**
	 * Numbers the products of the first service request "1", "2", "3" in list order, skipping null
	 * entries. The entity is changed in place and returned.
	 */
	private ServiceEntity addLineNumbersToProduct(ServiceEntity entity){
		if(entity!=null && entity.getServiceRequests()!=null && entity.getServiceRequests().size()>0) {
			if(entity.getServiceRequests().get(0)!=null && ((ServiceEntityRequest) entity.getServiceRequests().get(0)).getProduct()!=null &&
					((ServiceEntityRequest) entity.getServiceRequests().get(0)).getProduct().size()>=0){
				int lineNumber = 1;
				try {
					for (int i = 0; i < ((ServiceEntityRequest) entity.getServiceRequests().get(0)).getProduct().size(); i++) {
						if (((ServiceEntityRequest) entity.getServiceRequests().get(0)).getProduct().get(i) != null) {
							((ServiceEntityRequestProduct) ((ServiceEntityRequest) entity.getServiceRequests().get(0)).getProduct().get(i)).setLineNumber(Integer.toString(lineNumber));
							++lineNumber;
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		return entity;
	}

	/**
	 * After a successful upload, the first returned item becomes a "HealthReport" attachment. It
	 * is stamped with the current time and, when available, the GPS position. The entity is then
	 * sent in "InWork" status with only this attachment.
	 */
	public void uploadAttachment(String url,byte[] bytes,final String fileName,String fileExtention) {
		BitmapUploadListener bitmapUploadListener = new BitmapUploadListener() {
			@Override
			public void onBitmapUploadTaskStarted() {
			}

			@Override
			public void OnBitmapUploadTaskCompleted(MizeResponse response) {
				try {
					Gson gson = getGson();
					if (response != null) {
						if (response.getMeta() != null && response.getMeta().getStatus() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
							if (response.getItems() != null) {
								String json = gson.toJson(response.getItems());
								JSONArray jsonArray = new JSONArray(json);
								JSONObject jsonObj = jsonArray.getJSONObject(0);

								json = jsonObj.toString();
								MZUploadFile uploadFile = getGson().fromJson(json, MZUploadFile.class);
								EntityAttachment attachment = new EntityAttachment();
								attachment.setType("HealthReport");
								Location location = GPSHandler.getInstance().getCurrentLocation();
								if (location != null ) {
									Double longitude = location.getLongitude();
									Double latitude = location.getLatitude();
									attachment.setLongitude(longitude);
									attachment.setLatitude(latitude);
								}
								String todayDate = getCurrentDate();
								attachment.setUpdatedDate(todayDate);
								attachment.setUrl(uploadFile.getGeneratedFileName());
								// The display name keeps the caller's base name with the server
								// file's extension. "report" and "abc.pdf" give "report.pdf".
								attachment.setName(fileName + "."+ FilenameUtils.getExtension(uploadFile.getGeneratedFileName()));
								List<EntityAttachment> list = new ArrayList<>();
								list.add(attachment);
								ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString,ServiceEntity.class);
								serviceEntity.setEntityStatus("InWork");
								serviceEntity.setAttachments(list);
								json = getGson().toJson(serviceEntity);
								actionName = "start work";
								sendAndSaveInfo(json);
							}
						} else {
							if (response.getMeta() != null) {
								CommonUtilities.getInstance().showFailureDialog(response,ServiceOrder_template_so.this);
							}
						}
					} else {
						// A null response shows a toast. A failed status shows the failure dialog
						// only when meta is present.
						Toast.makeText(ServiceOrder_template_so.this, "Something went wrong.. please try again", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		bitmapManager.uploadBitmap(this, bytes, fileExtention, bitmapUploadListener);
	}

	private String getCurrentDate(){
		String todayDate = CommonUtilities.getInstance().getDateFormat(this, "DateTime").format(new Date());
		return todayDate;
	}
	private void fetchAttachment(Uri p_attachmentUri) {
		AttachmentManager.getInstance().fetchAttachment(this, p_attachmentUri,
				true, new AttachmentListener() {
					@Override
					public void onAttachmentFetchingStarted() {
					}

					@Override
					public void onAttachmentFetchingCompleted(AttachmentDetails p_attachment) {
						// Only files whose reported size is below 50 are uploaded. Larger ones get
						// a size warning.
						if( p_attachment.getFileSize() < 50.0F) {
							uploadAttachment(p_attachment.getFile_path(),p_attachment.getBytes(),
									p_attachment.getFileName(),p_attachment.getFileExtension());
						} else {
							Utils.getInstance().showAttachmentSizeWarning(ServiceOrder_template_so.this, p_attachment.getFileSize());
						}
					}
				});
	}

	private void startEditImageActivity(String filePath, String saveFileName, int requestCode) {
		if (TextUtils.isEmpty(filePath)) {
			Toast.makeText(this, com.selvimex.androidutils.R.string.no_choose, Toast.LENGTH_SHORT).show();
		} else {

			if (filePath.startsWith("content:")) {
				filePath = FileUtils.getPath(this, Uri.parse(filePath));
				if (!filePath.contains("file://"))
					filePath = "file://" + filePath;
			}

			Intent intent = new Intent(this, EditImageActivity.class);
			intent.putExtra("file_path", filePath);
			intent.putExtra("extra_output", saveFileName);
			intent.putExtra("intent_uri", filePath);

			// Timestamp extras are added only when the feature is included. The pattern follows
			// the locale's date-time format.
			boolean addTimestamp = AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_SHOW_DATE_TIME_ON_IMAGE");
			if(addTimestamp) {
				String timeStampFormat = DateFormatManager.getDateTimeFormatForLocale(this).toPattern();
				intent.putExtra("date_time_format", timeStampFormat);
				intent.putExtra("add_timestamp", true);
			}

			startActivityForResult(intent, requestCode);
		}
	}
}
