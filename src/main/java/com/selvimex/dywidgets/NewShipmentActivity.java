/*
 * Edit screen for a new shipment, in draft state. It parses the domain-object JSON held by
 * MZDataController into a ShipmentTracking. The options menu offers confirm and calculate, which
 * post that JSON to a server path through ShipmentTrackingConfirmAsyncTaskPost on the
 * MizeAsyncTask pool. On a response with a meta block, each joins the short descriptions of the
 * app messages into an Info dialog; calculate also replaces shipmentTracking with the first
 * returned item.
 */
package com.selvimex.dywidgets;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selvimex.Constants;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.common.ShipmentTrackingConfirmAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.shipping.ShipmentTracking;
import com.selvimex.web.MizeAsyncTask;

public class NewShipmentActivity extends MZActivity_Edit_SO{
	ShipmentTracking shipmentTracking=null;
	/**
	 * Default confirm path; a "shipmentURL" extra in the intent replaces it.
	 */
	private String shipmentURL = "/orderNew/shipment/confirm";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate, so they are already in place when the
		// inherited onCreate runs.
		SB_NAME = "NEW_SHIPMENT";
		domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
		shipmentTracking = getGson().fromJson(domObjJSonString, ShipmentTracking.class);
		entityStatus = "Draft";
		MODE = Constants.NEW_MODE_CONSTATNT;
		if (getIntent().getExtras() != null) {
			// If extras exist but lack "MODE", getInt yields 0, which replaces the new-mode
			// default.
			MODE = getIntent().getExtras().getInt("MODE");
			shipmentURL = getIntent().getExtras().getString("shipmentURL", "/orderNew/shipment/confirm");
		}

		super.onCreate(savedInstanceState);
		
		getWindow().setWindowAnimations(R.style.DialogAnimations);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first leaves only the shipment tracking menu's items.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.shipment_tracking_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_confirm) {
			confirmShipmentTracking();
			return true;
		}
		if (item.getItemId() == R.id.menu_calculate) {
			calculateShipmentTracking();
		return true;
	}
	// Items other than confirm and calculate go to the base class.
	return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts the loaded domain JSON to shipmentURL and reports the server's messages.
	 */
	public void confirmShipmentTracking() {

		AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {





			@Override
			public void OnTaskCompleted(MizeResponse Mizeresponse) {

				if(Mizeresponse!=null) {
					Log.e("DONE", Mizeresponse.toString());
					try {
						if (Mizeresponse.getMeta() != null) {
							// A null status throws inside the try, so the exception is printed and
							// no dialog is shown.
							if (Mizeresponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
								// On success, a dialog appears only when items are present. Each
								// message ends with a newline, so messages "A" and "B" show as
								// "A\nB\n".
								if (Mizeresponse.getItems() != null) {
									String msg ="";
									for(int i = 0 ; i < Mizeresponse.getMeta().getAppMessages().size() ; i++) {
										msg = msg + Mizeresponse.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
									}
									CommonUtilities.getInstance().showDialog(NewShipmentActivity.this, "", "Info", msg, "OK");
								}
							} else {
								// Any status other than SUCCESS shows the messages whether or not
								// items came back.
								String msg ="";
								for(int i = 0 ; i < Mizeresponse.getMeta().getAppMessages().size() ; i++) {
									msg = msg + Mizeresponse.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
								}
								CommonUtilities.getInstance().showDialog(NewShipmentActivity.this, "", "Info", msg, "OK");
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}


				}

			}


			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int progress) {

			}
		};

		Bundle argsMap = new Bundle();
		argsMap.putString("URL", shipmentURL);
		// The body comes from domObjJSonString, not from the shipmentTracking field.
		argsMap.putString("postString", CommonUtilities.getInstance().getEncodedJson(domObjJSonString ));

		ShipmentTrackingConfirmAsyncTaskPost dynamicformsAsyncTaskPost = new ShipmentTrackingConfirmAsyncTaskPost(this, argsMap, asyncTaskListener);
		// Runs on the shared MizeAsyncTask pool rather than the AsyncTask default executor.
		dynamicformsAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);

	}

	/**
	 * Posts the same JSON to the fixed rates path; unlike confirm, no extra overrides this path.
	 */
	public void calculateShipmentTracking() {
		AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {


			@Override
			public void OnTaskCompleted(MizeResponse Mizeresponse) {


				try {
					if(Mizeresponse!=null) {
						if (Mizeresponse.getMeta() != null) {
							if (Mizeresponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
								if (Mizeresponse.getItems() != null) {
									// The first item is re-serialized and parsed to turn the
									// generic response item into a ShipmentTracking. An empty item
									// list throws here and is caught below, leaving the field
									// unchanged.
									String dynamicObjJSon = getGson().toJson(Mizeresponse.getItems().get(0));
									shipmentTracking= getGson().fromJson(dynamicObjJSon,ShipmentTracking.class);
									String msg ="";
									for(int i = 0 ; i < Mizeresponse.getMeta().getAppMessages().size() ; i++) {
										msg = msg + Mizeresponse.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
									}
									CommonUtilities.getInstance().showDialog(NewShipmentActivity.this, "", "Info", msg, "OK");
								}
							} else {
								String msg ="";
								for(int i = 0 ; i < Mizeresponse.getMeta().getAppMessages().size() ; i++) {
									msg = msg + Mizeresponse.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
								}
								CommonUtilities.getInstance().showDialog(NewShipmentActivity.this, "", "Info", msg, "OK");

							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}


			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int progress) {

			}
		};

		Bundle argsMap = new Bundle();
		argsMap.putString("URL", "/shipmetTracking/rates");
		argsMap.putString("postString", CommonUtilities.getInstance().getEncodedJson(domObjJSonString ));

		ShipmentTrackingConfirmAsyncTaskPost dynamicformsAsyncTaskPost = new ShipmentTrackingConfirmAsyncTaskPost(this, argsMap, asyncTaskListener);
		dynamicformsAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);



	}

}
