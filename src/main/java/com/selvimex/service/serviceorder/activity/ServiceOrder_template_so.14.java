package com.selvimex.service.serviceorder.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.gpstracker.LatLong;
import com.selvimex.androidutils.print.PdfDownloadAsyncTaskListener;
import com.selvimex.androidutils.print.PdfDownloadAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.domain.serviceentity.ServiceEntityRequestLabor;
import com.selvimex.domain.serviceentity.ServiceEntityRequestOther;
import com.selvimex.domain.serviceentity.ServiceEntityRequestPart;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.dywidgets.SOCreateInspAsyncTaskPost;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import org.json.JSONObject;

public class ServiceOrder_template_so extends MZActivity_template_SO {

	/**
	 * Builds the order total as currency symbol at 1.5x, integer part with point at 1.7x, and
	 * cents at 0.9x. A null order or one with no requests shows "0.00".
	 */
	public CharSequence getFormattedTotalSOAmount(ServiceEntity serviceOrder) {
		SpannableString s = new SpannableString(curSymbol);
		s.setSpan(new RelativeSizeSpan(1.5f), 0, curSymbol.length(), 0);
		SpannableString s0;
		SpannableString s1;

		if(serviceOrder != null && serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests().size() > 0) {
			BigDecimal totalSalesAmount = new BigDecimal("0.00");

			for (ServiceEntityRequest serviceRequest : serviceOrder.getServiceRequests()) {
				new BigDecimal("0.00");
				new BigDecimal("0.00");
				new BigDecimal("0.00");
				BigDecimal totalServiceAmount = new BigDecimal("0.00");

				// A null or blank request total counts as zero. Commas are stripped before
				// parsing, so "1,234.50" adds 1234.50. Any other non-numeric text throws
				// NumberFormatException, which this method does not catch.
				if(serviceRequest.getTotalAmount() != null && serviceRequest.getTotalAmount().getTotalAmount() != null
						&& serviceRequest.getTotalAmount().getTotalAmount().trim().length() > 0) {
					totalServiceAmount = new BigDecimal(serviceRequest.getTotalAmount().getTotalAmount().replaceAll(",", "").trim());
				}

				totalSalesAmount = totalSalesAmount.add(totalServiceAmount);
			}

			// DecimalFormat("0.00") always gives two fraction digits, e.g. 1234.5 becomes
			// "1234.50". This is then split after the point, so "1234." is drawn at 1.7x and "50"
			// at 0.9x.
			String finalAmountStr = new DecimalFormat("0.00").format(totalSalesAmount.doubleValue());

			if (finalAmountStr.indexOf('.') != -1) {

				String str0 = finalAmountStr.substring(0, finalAmountStr.indexOf('.') + 1);
				String str1 = finalAmountStr.substring(finalAmountStr.indexOf('.') + 1);

				s0 = new SpannableString(str0);
				s0.setSpan(new RelativeSizeSpan(1.7f), 0, str0.length(), 0);
				s1 = new SpannableString(str1);
				s1.setSpan(new RelativeSizeSpan(0.9f), 0, str1.length(), 0);
			} else {
				s0 = new SpannableString("0.");
				s0.setSpan(new RelativeSizeSpan(1.7f), 0, 2, 0);
				s1 = new SpannableString("00");
				s1.setSpan(new RelativeSizeSpan(0.9f), 0, 2, 0);
			}
		} else {
			s0 = new SpannableString("0.");
			s0.setSpan(new RelativeSizeSpan(1.7f), 0, 2, 0);
			s1 = new SpannableString("00");
			s1.setSpan(new RelativeSizeSpan(0.9f), 0, 2, 0);
		}

		return TextUtils.concat(s, s0, s1);
	}

	/**
	 * Besides returning the address, this sets the customerName and customerAddress fields and
	 * fills both text views. With no order or no requester, nothing is changed and the field's
	 * previous value is returned.
	 */
	public String getCustomerAddressString(ServiceEntity serviceOrder){

		if(serviceOrder != null && serviceOrder.getRequester() != null ) {
			customerName = serviceOrder.getRequester().getName();
			StringBuffer addressBuf = new StringBuffer();
			EntityAddress entityAddress = serviceOrder.getRequester().getAddress();

			if(entityAddress!=null) {
				if(entityAddress.getAddress1() != null && entityAddress.getAddress1().length() > 0) {
					// Address1 ends with a line break, and city starts one. Example output: "12
					// Main St, \nSuite 4, \nSpringfield, IL  USA - 62701."
					addressBuf.append(entityAddress.getAddress1().trim()+", \n");
				}
				if(entityAddress.getAddress2() != null && entityAddress.getAddress2().length() > 0) {
					addressBuf.append(entityAddress.getAddress2().trim()+", ");
				}
				if(entityAddress.getAddress3() != null && entityAddress.getAddress3().length() > 0) {
					addressBuf.append(entityAddress.getAddress3().trim()+", ");
				}

				if(entityAddress.getCity() != null && entityAddress.getCity().length() > 0) {
					addressBuf.append("\n"+entityAddress.getCity().trim()+", ");
				}

				if(entityAddress.getState() != null && entityAddress.getState().getName() != null
						&& entityAddress.getState().getName().length() > 0) {
					addressBuf.append(entityAddress.getState().getName().trim() + " ");
				}


				if(entityAddress.getCountry()!= null && entityAddress.getCountry().getName() != null
						&& entityAddress.getCountry().getName().length() > 0) {
					addressBuf.append(" " + entityAddress.getCountry().getName().trim());
				}

				if(entityAddress.getZip() != null && entityAddress.getZip().length() > 0) {
					addressBuf.append(" - " + entityAddress.getZip().trim() + ".");
				}

			}
			customerAddress = addressBuf.toString();

			if(customerName != null && customerName.trim().length() > 0) {
				customerNameTxt.setText(customerName);
			}else {
				customerNameTxt.setText("Customer Name Not Available");
			}
			// The check runs on the trimmed text, so an address made only of spaces shows the
			// fallback text.
			if(customerAddress != null && customerAddress.trim().length() > 0) {
				customerAddressTxt.setText(customerAddress.trim());
			}else {
				customerAddressTxt.setText("Customer Address Not Available");
			}
		}

		return customerAddress;
	}

	/**
	 * Coordinates are added only when known. The receiving screen must treat missing location keys
	 * as unknown rather than as 0,0.
	 */
	private void showRouteMap(String customerName,String customerAddress,String customerContact,LatLong customerAddressLatLong,Location currentLocation) {
		Bundle data = new Bundle();
		data.putString("CUSTOMER_NAME", customerName);
		data.putString("CUSTOMER_ADDRESS", customerAddress);
		data.putString("CUSTOMER_CONTACT", customerContact);

		if(currentLocation != null) {
			data.putDouble("CURRENT_LOCATION_LAT", currentLocation.getLatitude());
			data.putDouble("CURRENT_LOCATION_LONG", currentLocation.getLongitude());
		}

		if(customerAddressLatLong != null) {
			data.putDouble("CUSTOMER_LOCATION_LAT", customerAddressLatLong.getLatitude());
			data.putDouble("CUSTOMER_LOCATION_LONG", customerAddressLatLong.getLongitude());
		}


		Intent intent = new Intent("com.selvimex.activity_open_calender_activity");

		intent.putExtra("MAP_DATA", data);

		// IS_FROM_SO tells the shared calendar/map screen that it was opened from a service order.
		intent.putExtra("IS_FROM_SO", true);

		startActivity(intent);
	}

	@Override
	public void showTotalAmountDetailsDialog() {

		totalSumDialog = new BottomSheetDialog(ServiceOrder_template_so.this);
		LayoutInflater inflater = getLayoutInflater();
		final View dialogView = inflater.inflate(com.selvimex.androidutils.R.layout.so_total_amt_sum_layout, null);
		totalSumDialog.setContentView(dialogView);

		// The sheet container is the parent of dialogView only after setContentView, so this
		// lookup must stay after that call.
		final BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) dialogView.getParent());

		// show the whole sheet content once it is laid out
		totalSumDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The height is read in onShow because it is still 0 before the sheet is laid out.
				// Using it as the peek height opens the sheet fully expanded.
				mBehavior.setPeekHeight(dialogView.getHeight());
			}
		});

		TextView closeIconTxt = (TextView) dialogView.findViewById(com.selvimex.androidutils.R.id.closeTotalSumIconTxt);
		closeIconTxt.setTypeface(typeFace);
		TextView printIconText = (TextView) dialogView.findViewById(com.selvimex.androidutils.R.id.printIconText);
		printIconText.setTypeface(typeFace);
		printIconText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passing false leaves out templateType, so the print uses the server's default
				// template rather than the invoice one.
				printAndInvoiceServiceCall(false);
			}
		});
		closeIconTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				totalSumDialog.dismiss();
			}
		});

		final LinearLayout srTotalListLayout = (LinearLayout) dialogView.findViewById(com.selvimex.androidutils.R.id.sr_total_list_layout);
		TextView totalCostValueTxt = (TextView) dialogView.findViewById(com.selvimex.androidutils.R.id.totalCostValue);
		SpannableString s = new SpannableString(curSymbol);
		// In the sheet the currency symbol is drawn at 0.9x, smaller than the 1.5x used by
		// getFormattedTotalSOAmount.
		s.setSpan(new RelativeSizeSpan(0.9f), 0, curSymbol.length(), 0);

		if(serviceOrder != null && serviceOrder.getServiceRequests() != null) {
			BigDecimal totalSalesAmount = new BigDecimal("0.00");


			for (final ServiceEntityRequest serviceRequest : serviceOrder.getServiceRequests()) {

				final LinearLayout srlayout = (LinearLayout) inflater.inflate(com.selvimex.androidutils.R.layout.sr_summary_exp_layout, null);
				final LinearLayout srTotLayout = (LinearLayout) srlayout.findViewById(com.selvimex.androidutils.R.id.srTotLayout);
				final LinearLayout srSumExpandedLayout = (LinearLayout) srlayout.findViewById(com.selvimex.androidutils.R.id.srSumExpandedLayout);

				TextView srTitleTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.srTitleTxt);
				srTitleTxt.setText("Service Request " + serviceRequest.getRequestCode());

				final TextView expIconTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.expIconTxt);
				expIconTxt.setTypeface(typeFace);

				// Only the VISIBLE and GONE states are toggled. An INVISIBLE layout ignores taps.
				srTotLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(srSumExpandedLayout.getVisibility() == View.VISIBLE) {
							srSumExpandedLayout.setVisibility(View.GONE);
							expIconTxt.setText(getString(com.selvimex.androidutils.R.string.ICON_CIRCLE_DOWN2));
						} else if(srSumExpandedLayout.getVisibility() == View.GONE) {
							srSumExpandedLayout.setVisibility(View.VISIBLE);
							expIconTxt.setText(getString(com.selvimex.androidutils.R.string.ICON_ARROW_UP2));
						}
					}
				});

				TextView partsTotalTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.partsTotalTxt);
				TextView laborTotalTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.laborTotalTxt);
				TextView otherTotalTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.otherTotalTxt);
				TextView deductibleTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.deductibleTxt);
				TextView discountTotalTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.discountTotalTxt);
				TextView taxTotalTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.taxTotalTxt);
				TextView srTotalTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.srTotalTxt);


				if (serviceRequest != null) {
					BigDecimal totalServiceAmount = new BigDecimal("0.00");
					BigDecimal totalPartAmount = new BigDecimal("0.00");
					BigDecimal totalLaborAmount = new BigDecimal("0.00");
					BigDecimal totalOtherAmount = new BigDecimal("0.00");
					BigDecimal discountAmount = new BigDecimal("0.00");
					BigDecimal tax = new BigDecimal("0.00");
					BigDecimal deductible = new BigDecimal("0.00");

					if(serviceRequest.getParts() != null && serviceRequest.getParts().size() > 0) {
						for (ServiceEntityRequestPart serviceRequestPart : serviceRequest.getParts()) {

							BigDecimal partAmount = new BigDecimal("0.00");
							if (serviceRequestPart.getPartAmount() != null && serviceRequestPart.getPartAmount().getAdjustedTotalAmount() != null
									&& serviceRequestPart.getPartAmount().getAdjustedTotalAmount().trim().length() > 0) {
								partAmount = new BigDecimal(serviceRequestPart.getPartAmount().getAdjustedTotalAmount().trim().replaceAll(",", ""));
							}


							totalPartAmount = totalPartAmount.add(partAmount);

						}

						totalServiceAmount = totalServiceAmount.add(totalPartAmount);
					}


					// getLabors() and getOtherCharges() are iterated without a null check, so both
					// must return non-null lists. An empty list adds zero.
					for(ServiceEntityRequestLabor serviceRequestLabor : serviceRequest.getLabors()) {

						BigDecimal laborAmount = new BigDecimal("0.00");
						if(serviceRequestLabor.getLaborAmount() != null && serviceRequestLabor.getLaborAmount().getAdjustedTotalAmount() != null
								&& serviceRequestLabor.getLaborAmount().getAdjustedTotalAmount().trim().length() > 0) {
							laborAmount = new BigDecimal(serviceRequestLabor.getLaborAmount().getAdjustedTotalAmount().replaceAll(",", "").trim());
						}

						totalLaborAmount = totalLaborAmount.add(laborAmount);

					}
					totalServiceAmount = totalServiceAmount.add(totalLaborAmount);

					for(ServiceEntityRequestOther serviceRequestOther : serviceRequest.getOtherCharges()) {

						BigDecimal otherAmount = new BigDecimal("0.00");
						if(serviceRequestOther.getChargeAmount() != null && serviceRequestOther.getChargeAmount().getAdjustedTotalAmount() != null
								&& serviceRequestOther.getChargeAmount().getAdjustedTotalAmount().trim().length() > 0 ) {
							otherAmount = new BigDecimal(serviceRequestOther.getChargeAmount().getAdjustedTotalAmount().replaceAll(",","").trim());
						}

						totalOtherAmount = totalOtherAmount.add(otherAmount);
					}

					// When the request carries an adjusted total, it replaces the parts plus labor
					// sum built above. The summed figure is shown only when the server sends no
					// adjusted total.
					if(serviceRequest.getTotalAmount() != null &&
							serviceRequest.getTotalAmount().getAdjustedTotalAmount() != null && serviceRequest.getTotalAmount().getAdjustedTotalAmount().trim().length() >0 ) {
						totalServiceAmount = new BigDecimal(serviceRequest.getTotalAmount().getAdjustedTotalAmount().replaceAll(",", "").trim());
					}

					if(serviceRequest.getTotalAmount() != null && serviceRequest.getTotalAmount().getDiscountAmount() != null  && serviceRequest.getTotalAmount().getDiscountAmount().trim().length() >0 ) {
						discountAmount = new BigDecimal(serviceRequest.getTotalAmount().getDiscountAmount().replaceAll(",", "").trim());
					}


					if(serviceRequest.getTotalAmount() != null && serviceRequest.getTotalAmount().getTaxAmount() != null && serviceRequest.getTotalAmount().getTaxAmount().trim().length() >0 ) {
						tax = new BigDecimal(serviceRequest.getTotalAmount().getTaxAmount().replaceAll(",", "").trim());
					}



					if(serviceRequest.getTotalAmount() != null && serviceRequest.getTotalAmount().getDeductibleAmount() != null  && serviceRequest.getTotalAmount().getDeductibleAmount().trim().length() >0 ) {
						deductible = new BigDecimal(serviceRequest.getTotalAmount().getDeductibleAmount().replaceAll(",", "").trim());
					}


					// BigDecimal.toString keeps the scale of what was parsed. A sum started from
					// "0.00" shows at least two decimals (0.00 + 12.5 = 12.50), but a value parsed
					// straight from the server, such as a deductible of "5", shows as "5".
					partsTotalTxt.setText(curSymbol + totalPartAmount.toString());
					laborTotalTxt.setText(curSymbol + totalLaborAmount.toString());
					otherTotalTxt.setText(curSymbol + totalOtherAmount.toString());
					deductibleTxt.setText(curSymbol + deductible.toString());
					discountTotalTxt.setText(curSymbol + discountAmount.toString());
					taxTotalTxt.setText(curSymbol + tax.toString());
					srTotalTxt.setText(curSymbol + totalServiceAmount.toString());

					totalSalesAmount = totalSalesAmount.add(totalServiceAmount);

				}
				srTotalListLayout.addView(srlayout);

			}


			DecimalFormat df = new DecimalFormat("0.00");
			String finalAmountStr = "";

			if (serviceOrder.getTotalAmount() != null && serviceOrder.getTotalAmount().getTotalAmount() != null
					&& serviceOrder.getTotalAmount().getTotalAmount().trim().length() > 0) {

				// The headline figure in the sheet comes from the order-level total, not from the
				// per-request sums added into totalSalesAmount. When the order total is null or
				// blank, finalAmountStr stays "".
				finalAmountStr = df.format(new BigDecimal(serviceOrder.getTotalAmount().getTotalAmount().replaceAll(",", "").trim()));

			}

			SpannableString s0 = null;
			SpannableString s1 = null;

			if (finalAmountStr.indexOf('.') != -1) {

				String str0 = finalAmountStr.substring(0, finalAmountStr.indexOf('.') + 1);
				String str1 = finalAmountStr.substring(finalAmountStr.indexOf('.') + 1);

				s0 = new SpannableString(str0);
				s0.setSpan(new RelativeSizeSpan(1.7f), 0, str0.length(), 0);
				s1 = new SpannableString(str1);
				s1.setSpan(new RelativeSizeSpan(0.9f), 0, str1.length(), 0);
			} else {

				s0 = new SpannableString(finalAmountStr);
				s0.setSpan(new RelativeSizeSpan(1.7f), 0, finalAmountStr.length(), 0);

				s1 = new SpannableString("00");
				s1.setSpan(new RelativeSizeSpan(0.9f), 0, 2, 0);

			}


			totalCostValueTxt.setText(TextUtils.concat(s, s0, s1));
		} else {
			SpannableString s0 = new SpannableString("0.");
			s0.setSpan(new RelativeSizeSpan(1.7f), 0, 2, 0);
			SpannableString s1 = new SpannableString("00");
			s1.setSpan(new RelativeSizeSpan(0.9f), 0, 2, 0);
			totalCostValueTxt.setText(TextUtils.concat(s, s0, s1));
		}

		totalSumDialog.setCancelable(true);
		totalSumDialog.show();
	}



	/**
	 * Nothing is sent unless the order has both an id and an entity type.
	 */
	private void printAndInvoiceServiceCall(final boolean isInvoice) {

		if(serviceOrder != null && serviceOrder.getId() != null && serviceOrder.getEntityType() != null) {

			Bundle data = new Bundle();
			data.putString("entityId", String.valueOf(serviceOrder.getId()));
			data.putString("entityType", serviceOrder.getEntityType());
			data.putString("serviceUrl", "/generate/pdf");
			if(isInvoice) {
				data.putString("templateType", "Invoice");
			}

		 	PdfDownloadAsyncTaskListener downloadLister = new PdfDownloadAsyncTaskListener() {
				@Override
				public void onDownloadCompleted(MizeResponse mResponse) {
					try {
						if (mResponse != null && mResponse.getMeta() != null) {
							Gson gson = getGson();

							if (mResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

								if (mResponse.getItems() != null) {
									// Only the first item is read. JSONObject.getString throws
									// JSONException for a missing key, and the catch below
									// swallows it, so in that case no download starts and nothing
									// is shown.
									String jString = gson.toJson(mResponse.getItems().get(0));
									JSONObject k = new JSONObject(jString);
									if (k.getString("generatedPdfName") != null && k.getString("pdfName") != null) {
										new DownloadAttachment(k.getString("generatedPdfName"), k.getString("pdfName")).execute();
									}
								}
							} else {
								// Failure messages are stored for the error counter and also
								// joined one per line into a dialog.
								setErrorMsgMap(createErrorMsgMap(mResponse.getMeta().getAppMessages()));
								updateErrorCount(getErrorMsgMap());
								String msg = "";
								for (int j = 0; j < mResponse.getMeta().getAppMessages().size(); j++) {
									msg = msg + ((AppMessage) mResponse.getMeta().getAppMessages().get(j)).getShortDesc() + "\n";
								}
								CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed to Save", msg, "OK");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			PdfDownloadAsyncTaskPost mDownloadTask = new PdfDownloadAsyncTaskPost(this, data, downloadLister);
			mDownloadTask.execute();
		}
	}


	public void createInspection(String body) {
		AsyncTaskListener changeInspeListener = new AsyncTaskListener() {

			@Override
			public void OnTaskInProgress(int progress) {

			}

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskCompleted(MizeResponse mResponse) {
				// Logs the raw response, which may be null, before any checks.
				Log.e("DONE", String.valueOf(mResponse));
				try {
					if (mResponse != null && mResponse.getMeta() != null) {
						Gson gson = getGson();

						if (mResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

							if (mResponse.getItems() != null) {
								final String jString = gson.toJson(mResponse.getItems().get(0));
								serviceEntityObj = getGson().fromJson(jString, ServiceEntity.class);

								// The screen is reopened only when a successful response also
								// carries app messages. A success without messages updates
								// serviceEntityObj and leaves this screen as it is.
								if (mResponse.getMeta().getAppMessages() != null && mResponse.getMeta().getAppMessages().size() > 0) {
									CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, null, "info", getAlertMessage(), "ok", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
											// Starts from the extras this screen was opened with,
											// then overrides the status, mode and selection keys
											// so the new instance opens the saved order rather
											// than a new one.
											intent.putExtras(getIntent().getExtras());
											intent.putExtra("STATUS_CODE", serviceEntityObj.getEntityStatus());
											intent.putExtra("IS_NEW", false);
											intent.putExtra("CUR_SEL_IND", 0);
											// The order JSON is handed over through the
											// MZDataController singleton, not through an intent
											// extra. It must be set before startActivity so the
											// new instance can read it.
											MZDataController.getInstance().setServiceOrderDomain(jString);
											intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME) + "_META_JSON_UPDATED"));
											intent.putExtra("MODE", MODE);
											intent.putExtra("CUR_SEL_IND", 0);
											startActivity(intent);
											// Finishing this instance keeps the pre-save screen
											// off the back stack.
											finish();
										}
									});
								}
							}
						} else {
							setErrorMsgMap(createErrorMsgMap(mResponse.getMeta().getAppMessages()));
							updateErrorCount(getErrorMsgMap());
							String msg = "";
							for (int j = 0; j < mResponse.getMeta().getAppMessages().size(); j++) {
								msg = msg + ((AppMessage) mResponse.getMeta().getAppMessages().get(j)).getShortDesc() + "\n";
							}
							CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed to Save", msg, "OK");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// An empty Bundle is passed because the request is described entirely by body.
		SOCreateInspAsyncTaskPost task = new SOCreateInspAsyncTaskPost(ServiceOrder_template_so.this, body, new Bundle(), changeInspeListener);
		// THREAD_POOL_EXECUTOR lets this post run alongside other AsyncTasks instead of queuing
		// behind them on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
