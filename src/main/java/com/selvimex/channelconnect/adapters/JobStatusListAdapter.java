/*
 * Builds the rows of a list of job statuses, each showing a name, a zero-padded count and a colour
 * bar chosen by the name, with one optional row highlighted. The name and count lists are
 * parallel: getView reads both at the same position, while getCount uses only the name list, so
 * the count list must be at least as long. The Context given at construction supplies the inflater
 * and the colour and drawable resources.
 */
package com.selvimex.channelconnect.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.selvimex.channelconnect.R;

import java.util.ArrayList;
import java.util.List;

public class JobStatusListAdapter extends BaseAdapter {

    LayoutInflater inflater;

    Context context;

    List<String> statusNameList;
    List<String> statusCount;
    Typeface typeFace;

    /**
     * -1 means no row is highlighted; only the five-argument constructor sets another value.
     */
    int selectedPosition=-1;

    public JobStatusListAdapter( Context context, List<String> statusNameList,
                                ArrayList<String> statusCount, Typeface typeFace) {
        this.context = context;
        this.statusNameList = statusNameList;
        this.statusCount = statusCount;
        this.typeFace = typeFace;
        // With a null context no inflater is created, and getView then falls back to the recycled
        // view.
        if (context != null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public JobStatusListAdapter( Context context, List<String> statusNameList,
                                 ArrayList<String> statusCount, Typeface typeFace,
                                 int selectedPosition) {
        this.context = context;
        this.statusNameList = statusNameList;
        this.statusCount = statusCount;
        this.typeFace = typeFace;
        this.selectedPosition = selectedPosition;
        if (context != null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return statusNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated whenever an inflater exists, so colours and the selected
        // background set for an earlier row never carry over to a recycled one.
        View view = convertView;
        if (inflater != null)
            view = inflater.inflate(R.layout.tech_jobstatus_list_item, parent, false);

        if (view != null) {

            CardView so_card_view = (CardView) view.findViewById(R.id.so_card_view);
            TextView textJobsStatus = (TextView) view
                    .findViewById(R.id.textJobsStatus);
            TextView textJobsCount = (TextView) view
                    .findViewById(R.id.textJobsCount);
            View jobStatusColor = view.findViewById(R.id.jobStatusColor);
            textJobsStatus.setText(statusNameList.get(position));
            // Counts must be integer strings, since parseInt throws on anything else. For example
            // "7" becomes "07", while "123" stays "123" because %02d only pads up to two digits.
            textJobsCount.setText(String.format("%02d",Integer.parseInt(statusCount.get(position))));

            // Status indicator color by status name
            if (statusNameList.get(position).equalsIgnoreCase("In Work")
                    || statusNameList.get(position).equalsIgnoreCase("Work Started")) {
                jobStatusColor.setBackgroundColor(context.getResources().getColor(R.color.status_inwork));

            }
            // Each check is a separate case-insensitive if, so "DRAFT" also matches, and a name
            // that matches none keeps the bar colour from the layout.
            if (statusNameList.get(position).equalsIgnoreCase("Draft")) {
                jobStatusColor.setBackgroundColor(context.getResources().getColor(R.color.status_draft_so));

            }
            if (statusNameList.get(position).equalsIgnoreCase("Allocated")) {
                jobStatusColor.setBackgroundColor(context.getResources().getColor(R.color.status_allocated));

            }
            if (statusNameList.get(position).equalsIgnoreCase("Completed")) {
                jobStatusColor.setBackgroundColor(context.getResources().getColor(R.color.status_completed));

            }
            if (statusNameList.get(position).equalsIgnoreCase("Unallocated")) {
                jobStatusColor.setBackgroundColor(context.getResources().getColor(R.color.status_unallocated));

            }
            if (statusNameList.get(position).equalsIgnoreCase("Deleted")) {
                jobStatusColor.setBackgroundColor(context.getResources().getColor(R.color.status_deleted));

            }
            if (statusNameList.get(position).equalsIgnoreCase("Cancelled")) {
                jobStatusColor.setBackgroundColor(context.getResources().getColor(R.color.STATUS_CANCELLED));

            }
            if (statusNameList.get(position).equalsIgnoreCase("Stop Work")
                    || statusNameList.get(position).equalsIgnoreCase("Work Completed")) {
                jobStatusColor.setBackgroundColor(context.getResources().getColor(R.color.STATUS_ESTIMATE_REJECT));

            }

            if (statusNameList.get(position).equalsIgnoreCase("Need Info")) {
                jobStatusColor.setBackgroundColor(context.getResources().getColor(R.color.status_need_info));

            }

            if (statusNameList.get(position).equalsIgnoreCase("Rejected")) {
                jobStatusColor.setBackgroundColor(context.getResources().getColor(R.color.status_rejected));

            }

            // The highlight goes only on the row equal to selectedPosition; other rows keep the
            // card background from the layout.
            if(selectedPosition!=-1 && selectedPosition==position) {
                   so_card_view.setBackgroundDrawable(context.getResources().
                        getDrawable(R.drawable.selected_tech_status_dashboard));
            }

        }

        // When there is no inflater and no recycled view, null is returned unchanged.
        return view;
    }
}
