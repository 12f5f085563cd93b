/*
 * Builds the rows of the part information list. Each row shows its item's name. For items flagged
 * to show a count, the row also starts a network request counting related records for the part
 * code and reveals the count area. Four keys (kit, serial, substitute, component) add an add
 * control, visible only to users with the ActivityAdmin role. Tapping it sets the shared new-mode
 * flag and opens the matching new-record activity. The where-used key gets a count but no add
 * control. A fresh row is inflated on every getView call, so each redisplay of a row starts
 * another count request.
 */
package com.selvimex.partinformation.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.partinformation.activity.PartRltdPartComponentNewActivity;
import com.selvimex.partinformation.activity.PartRltdPartKitNewActivity;
import com.selvimex.partinformation.activity.PartRltdPartSerialNewEditActivity;
import com.selvimex.partinformation.activity.PartRltdPartSubstNewActivity;
import com.selvimex.partinformation.asynctask.PartsInfoItemsCountAsyncTaskPost;
import com.selvimex.partinformation.common.PartInfoConstants;
import com.selvimex.partinformation.common.PartInfoDomain;
import com.selvimex.partscatalog.R;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartInfoListAdapter extends BaseAdapter {
	private AppCompatActivity activity;
	private int rowLayout;
	private String partCode;
	private ArrayList<PartInfoDomain> partInfoList;

	/**
	 * The row layout is fixed here. The list is held by reference, so changes the caller makes to
	 * it appear after the adapter is refreshed.
	 */
	public PartInfoListAdapter(AppCompatActivity activity, String partCode,
			LinkedHashMap<String, String> partInfoSectionOrder,
			ArrayList<PartInfoDomain> partInfoList) {
		this.activity = activity;
		this.rowLayout = R.layout.partinfo_list_row;
		this.partCode = partCode;
		this.partInfoList = partInfoList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return partInfoList != null ? partInfoList.size() : 0;
	}

	@Override
	public Object getItem(final int i) {
		// Returns the position, not the domain object; the row's key is stored in its view tag
		// instead.
		return i;
	}

	@Override
	public long getItemId(final int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup viewGroup) {
		// The recycled view is ignored. Scrolling a row off screen and back inflates it again and
		// sends its count request again.
		view = activity.getLayoutInflater().inflate(rowLayout, viewGroup, false);
		populateRow(view, position);
		return view;
	}

	private void populateRow(View view, final int position) {

		FrameLayout layoutCount = (FrameLayout) view.findViewById(R.id.frame_layout_count);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progresscount);
		TextView textView = (TextView) view.findViewById(R.id.txtListitem);
		TextView txtcount = (TextView) view.findViewById(R.id.txtcount);
		TextView txtaddimg = (TextView) view.findViewById(R.id.txtaddtext);
		LinearLayout layoutadd = (LinearLayout) view.findViewById(R.id.layoutadd);

		try {
			textView.setText(partInfoList.get(position).getName());

			// Key checks ignore case and the if blocks are independent, so each key sets up only
			// its own block. For example, "prtrltdkit" counts Related_PartKit records whose
			// master_PartNumber equals partCode.
			if (partInfoList.get(position).isVisibleCount()) {
				if (partInfoList.get(position).getKey().equalsIgnoreCase("PRTRLTDKIT")) {
					getItemsCount("Related_PartKit", "master_PartNumber", partCode, txtcount, progressBar);
					layoutCount.setVisibility(View.VISIBLE);
					showAddBtnIfRoleExits(layoutadd);
					layoutadd.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A static flag shared with the activity being started.
							PartInfoConstants.IS_NEW_MODE = true;
							Intent mIntent = new Intent(activity, PartRltdPartKitNewActivity.class);
							activity.startActivity(mIntent);

						}
					});
				}
				if (partInfoList.get(position).getKey().equalsIgnoreCase("PRTRLTDSERIAL")) {

					getItemsCount("Related_PartSerial", "master_PartNumber", partCode, txtcount, progressBar);
					layoutCount.setVisibility(View.VISIBLE);

					showAddBtnIfRoleExits(layoutadd);

					layoutadd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(activity, PartRltdPartSerialNewEditActivity.class);
							PartInfoConstants.IS_NEW_MODE = true;
							activity.startActivity(mIntent);

						}
					});
				}
				if (partInfoList.get(position).getKey().equalsIgnoreCase("PRTRLTDSUBST")) {
					// Substitutes filter on master_OriginalPart, not master_PartNumber as kit and
					// serial do.
					getItemsCount("Related_PartSubstitute", "master_OriginalPart", partCode, txtcount, progressBar);
					layoutCount.setVisibility(View.VISIBLE);
					showAddBtnIfRoleExits(layoutadd);
					layoutadd.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PartInfoConstants.IS_NEW_MODE = true;
							Intent mIntent = new Intent(activity, PartRltdPartSubstNewActivity.class);
							activity.startActivity(mIntent);

						}
					});
				}
				if (partInfoList.get(position).getKey().equalsIgnoreCase("PRTRLTDCMPNT")) {
					getItemsCount("Related_PartComponent", "part_code", partCode, txtcount, progressBar);
					layoutCount.setVisibility(View.VISIBLE);
					showAddBtnIfRoleExits(layoutadd);
					layoutadd.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PartInfoConstants.IS_NEW_MODE = true;
							Intent mIntent = new Intent(activity, PartRltdPartComponentNewActivity.class);
							activity.startActivity(mIntent);

						}
					});
				}
				// Count only: layoutadd is never touched for this key, so it keeps the visibility
				// the row layout gives it.
				if (partInfoList.get(position).getKey().equalsIgnoreCase("PRTRLTDWHRUSE")) {
					getItemsCount("PartSearch", "part_code", partCode, txtcount, progressBar);
					layoutCount.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// Any exception here is swallowed, leaving the row partly filled with whatever steps
			// had finished.
			e.printStackTrace();

		}

		// Runs outside the try block, so it is done even when filling the row failed.
		view.setTag(partInfoList.get(position).getKey());
	}

	private void showAddBtnIfRoleExits(final LinearLayout layoutadd) {
		// addRole is set by its field initialiser during construction, so it holds its value here
		// even though it is declared further down.
		if (isUserFunctionsExists(addRole)) {
			layoutadd.setVisibility(View.VISIBLE);
		} else {
			layoutadd.setVisibility(View.GONE);
		}

	}

	private String[] addRole = { "ActivityAdmin" };

	private boolean isUserFunctionsExists(final String[] roleArray) {
		boolean isUserHasRoles = false;
		if (roleArray != null && roleArray.length > 0) {
			// True only when the role list is non-empty and the access manager reports one of the
			// roles for this activity.
			isUserHasRoles = AccessControlManager.getInstance().isUserRoleExist(activity, Arrays.asList(roleArray));
		}
		return isUserHasRoles;
	}

	private void getItemsCount(final String entityName, final String attributeName, final String attributeValue,
			final TextView txtcount, ProgressBar progressBar) {
		JSONObject jobject = null;
		JSONArray jsonArray = null;
		JSONObject jSONObject = null;
		String requestString;

		try {
			jobject = new JSONObject();
			jsonArray = new JSONArray();
			jSONObject = new JSONObject();

			jSONObject.put("name", attributeName);
			jSONObject.put("value", attributeValue);

			jsonArray.put(jSONObject);

			jobject.put("entityName", entityName);
			// Asks for the first page of 10 records; the async task turns the response into the
			// count text.
			jobject.put("pageIndex", 0);
			jobject.put("pageSize", 10);
			jobject.put("attributes", jsonArray);
			requestString = jobject.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// If building the body fails, requestString is null and is still passed to the task
			// when the device is online.
			requestString = null;
		}
		// With no connection no task starts, so the progress bar and count text stay as the row
		// layout defines them.
		boolean isinternetconn = ConnectionManager.getInstance().isInternetAvailable(activity);
		if (isinternetconn) {
			PartsInfoItemsCountAsyncTaskPost getItemCount = new PartsInfoItemsCountAsyncTaskPost(activity,
					requestString, progressBar, txtcount);
			// Runs on the shared thread pool, so the counts for several rows can load at the same
			// time.
			getItemCount.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
		}
	}
}
