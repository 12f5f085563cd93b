/*
 * Reason-entry screen for an existing record. It takes the screen name, mode, record id and status
 * from the intent, and the domain JSON from MZDataController. On a button click, it reads the
 * "reasons" array from that JSON and requires each reason to have a non-empty code. If all pass,
 * it returns the array as the "reasons" string extra with RESULT_OK and finishes; otherwise it
 * shows a dialog and stays open.
 */
package com.selvimex.dywidgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.selvimex.Constants;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.domain.common.Reason;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReasonsActivity extends MZActivity_Edit_SO {
	ArrayList<Reason> reasons = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getIntent().getExtras() != null) {
			// The screen name is optional; without it SB_NAME keeps its inherited value.
			if (getIntent().getExtras().containsKey("sb_name")) {
				SB_NAME = getIntent().getExtras().getString("sb_name");
			}
		}
		domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
		// Defaults to edit mode when the intent has no "MODE" extra.
		MODE = getIntent().getExtras().getInt("MODE", Constants.EDIT_MODE_CONSTATNT);
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.style.DialogAnimations);

		// Forced back to edit mode after setup, so the "MODE" extra only affects what the
		// inherited onCreate sees.
		MODE = Constants.EDIT_MODE_CONSTATNT;

		// Hides the left navigation icon in both its closed and opened forms.
		txt_left_nav_icon.setVisibility(View.GONE);
		txt_left_nav_icon_opened.setVisibility(View.GONE);
		
		// Missing "REC_ID" or "STATUS" extras give null.
		setRecordId(getIntent().getExtras().getString("REC_ID"));
		setRecordStatus(getIntent().getExtras().getString("STATUS"));

	}

	@Override
	public void performButtonClick(View view) {
		try {
			// Parsed at click time from domObjJSonString. A missing "reasons" key throws
			// JSONException, which is printed and leaves the activity open.
			JSONObject metaJSon = new JSONObject(domObjJSonString);
			JSONArray itemsJSon = metaJSon.getJSONArray("reasons");
			ArrayList<Reason> reasonList = getGson().fromJson(itemsJSon.toString(), new TypeToken<ArrayList<Reason>>() {
			}.getType());
			// Every reason needs a non-empty code
			boolean validReason = true;
			for(Reason reason : reasonList ) {
				// A null or "" code fails, while a code of only spaces passes.
				if(reason.getReasonCode() == null || (reason.getReasonCode() != null && reason.getReasonCode().isEmpty())){
					validReason = false;
				}
			}
			// An empty reasons array passes and returns an empty array.
			if(validReason) {
				Intent resultIntent = new Intent();
				// Returns the raw JSON array text rather than the Gson-parsed list, so the
				// receiver gets every field exactly as it was in the source JSON.
				resultIntent.putExtra("reasons", metaJSon.getJSONArray("reasons").toString());
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			} else {
				CommonUtilities.getInstance().showDialog(this, null, getString(R.string.MSG_INFO), "Valid Reason is required", getString(R.string.MSG_OK));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
