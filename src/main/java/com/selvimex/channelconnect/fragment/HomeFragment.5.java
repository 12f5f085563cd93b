package com.selvimex.channelconnect.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.adapters.HomeGridAdapter;
import com.selvimex.channelconnect.adapters.JobStatusListAdapter;
import com.selvimex.channelconnect.adapters.TechnicianJobListAdapter;
import com.selvimex.channelconnect.calendar.CalendarActivity;
import com.selvimex.channelconnect.calendar.GetTechnicianJobsAsyncTaskPost;
import com.selvimex.channelconnect.common.OnTechJobMenuClickLisetner;
import com.selvimex.channelconnect.common.TechDashboardDataSource;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.dywidgets.HorizontalListView;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.pushnotification.GCMRegistrationListener;
import com.selvimex.pushnotification.PushNotificationConstants;
import com.selvimex.pushnotification.ServerRegistrationListener;
import com.selvimex.pushnotification.notificationscount.NotificationsCountTaskListener;
import com.selvimex.web.MizeAsyncTask;
import com.selvimex.widget.MZVerticalGridview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONObject;

/**
 * Home screen that configures the bottom bar and shows a technician's jobs, filtered by period
 * (today, week, all time), service type and status chip.
 */
public class HomeFragment  extends Fragment
    implements GCMRegistrationListener, ServerRegistrationListener,
    PushNotificationConstants, Constants, Access_Control_Key_Constants,
    NotificationsCountTaskListener, AdapterView.OnItemClickListener
{
    //--------------------------------------------
    // Variables
    //--------------------------------------------

    public HomeGridAdapter gridAdapter;
    private ListView techJobsHomeListView;
    public MZVerticalGridview homegridview;
    private TextView textDate;
    private TextView textTodayJobs;
    private LinearLayout llUpdatingJobs;
    private ProgressBar weatherProgressBar;
    private String startTime;
    private String endTime;
    private String selectedType ;
    private Spinner spinnerServiceType;
    private ArrayAdapter serviceTypeAdapter;
    private String tenantId;
    OnTechJobMenuClickLisetner onMenuClickLisetner;
    private TechnicianJobListAdapter jobListAdapter;
    private boolean isShowingAllJobs;
    private boolean isShowingWeekJobs;
    public Typeface typeFace;
    private HorizontalListView techJobStatusList;
    private ProgressBar statusListProgress;
    int selectedStatusPosition ;
    private SwipeRefreshLayout swipe_to_refresh;
    private List<EntityXRefResult> serviceTypeXrefList;

    JobStatusListAdapter statusListAdapter;
    private TechDashboardDataSource dashboardDataSource;
    private SimpleDateFormat dateFormat ;

    //--------------------------------------------
    // Private methods
    //--------------------------------------------



    private JSONObject getSavedMetaNavJsonObject()
    {
        // Returns null when nothing is stored for the tenant or the stored string is empty.
        JSONObject metaNavJson = null;
        String  metaNavJsonStr = new OfflineDataHelper().getEntityFromDB(ChannelConnectActivity.getInstance(), tenantId);

        if(metaNavJsonStr != null && !metaNavJsonStr.isEmpty())
        {
            CommonUtilities cfu = CommonUtilities.getInstance();
            metaNavJson = cfu.getJsonObject(metaNavJsonStr);
        }
        return metaNavJson;
    }

    private void setHomeGridAdapter(JSONObject constantsJson)
    {
        // A new grid adapter is built from the constants JSON on every call, replacing the
        // previous one.
        gridAdapter = new HomeGridAdapter ( ChannelConnectActivity.getInstance() ,
            loadHomeGridItemsfromAsstes(constantsJson) , false ) ;
        homegridview.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged ();
    }



    private void setBottomBarBloxs ( )
    {
        if(NavigationMenuHelper.getInstance().getLeftNavMenuData() != null)
        {
            if( AccessControlManager.getInstance().isFeatureIncluded( ChannelConnectActivity.getInstance() , "FEATURE_CC_UPGRADED"))
            {
                ChannelConnectActivity.getInstance().notification_view.setVisibility (View.GONE);
                ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility (View.GONE);
                ChannelConnectActivity.getInstance().bottom_bar_global_Inbox.setVisibility (View.GONE);
                ChannelConnectActivity.getInstance().bottom_bar_cart_view.setVisibility (View.GONE);

                List<List<NavMenu>>list =NavigationMenuHelper.getInstance().getLeftNavMenuData();
                // The smart-blox menu is appended as one more group so its items are scanned for
                // bottom-bar icons too.
                if(NavigationMenuHelper.getInstance().navObj!= null && NavigationMenuHelper.getInstance().navObj.getSmartBlox()!= null)
                list.add(NavigationMenuHelper.getInstance().navObj.getSmartBlox());

                for(int i=0;i<list.size();i++){
                    for(int j=0;j<list.get(i).size();j++){

                        if(list.get(i)!= null &&  list.get(i).get(j).getItemSrc() != null) {
                            String itemsource=list.get(i).get(j).getItemSrc();
                            if(list.get(i).get(j).getItemSrc().equalsIgnoreCase("notification_bell")) {
                                ChannelConnectActivity.getInstance().notification_view.setVisibility (View.VISIBLE);
                            }
                            // The calendar icon is shown only for technicians. A cloud config
                            // source, when present, decides through its calendar flag; with no
                            // config the icon is shown.
                            if(list.get(i).get(j).getItemSrc().equalsIgnoreCase("calendar")){
                                if(isTechnician()){
                                    if(CXBranding.getInstance().getCxCloudConfigSource() != null){

                                        if(CXBranding.getInstance().getCxCloudConfigSource().isHasCalenderIcon()){
                                            ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility (View.VISIBLE);
                                        }else{
                                            ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility (View.GONE);
                                        }

                                    }else {
                                        ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility (View.VISIBLE);
                                    }
                                }
                            }
                            if(list.get(i).get(j).getItemSrc().equalsIgnoreCase("sb_inbox")){
                                ChannelConnectActivity.getInstance().bottom_bar_global_Inbox.setVisibility (View.VISIBLE);
                            }
                            // The cart icon needs both the menu item and the FEATURE_SHOW_CART
                            // feature.
                            if(list.get(i).get(j).getItemSrc().equalsIgnoreCase("sb_cart")){
                                if( AccessControlManager.getInstance().isFeatureIncluded( ChannelConnectActivity.getInstance() ,
                                    "FEATURE_SHOW_CART")) {
                                    ChannelConnectActivity.getInstance().bottom_bar_cart_view.setVisibility (View.VISIBLE);
                                }
                            }



                        }


                    }
                }
            }
        }
    }

    /**
     * Starts the job fetch, fills the service-type spinner, shows today's date and routes taps on
     * the date and count texts to the period dialog.
     */
    private void showTechnicianDashboard (  )
    {
        getTechnicianJobList("",0);
        setServiceTypeSpinner();

        // The pattern gives the day number, weekday name, month name and four-digit year.
        String date_ymd = (String) DateFormat.format("dd EEEE , MMMM yyyy", Calendar.getInstance());


        textDate.setText(date_ymd);
        // For HP clients the scheduleTime label shows the current period and opens the same period
        // dialog as the date and count texts.
        if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_HP_CLIENT")){
            ChannelConnectActivity.getInstance().scheduleTime.setText("Today");
        }






        if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_HP_CLIENT")){
            ChannelConnectActivity.getInstance().scheduleTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDisplayTypeDialog();
                }
            });
        }
        spinnerServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner's first child is the view showing the current selection; its text is
                // forced to white.
                if(parent!=null && ((TextView)parent.getChildAt(0))!=null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                }
                // Changing the service type reruns the current period filter so the counts and the
                // list pick up the new type.
                if(serviceTypeAdapter!=null && spinnerServiceType.getSelectedItem()!=null)
                    showUpdatedJobs(selectedType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisplayTypeDialog();
            }
        });
        textTodayJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisplayTypeDialog();
            }
        });
        weatherProgressBar.setVisibility(View.GONE);



    }



  /**
   * HP clients get "All Time" instead of "All" plus an extra "Calendar" entry. Each entry's label
   * is passed unchanged to showUpdatedJobs, so the labels must match the strings it tests.
   */
  private void showDisplayTypeDialog(){
     final CharSequence[] items = {"Today", "Week", "All"};
      final CharSequence[] hpItems = {"Today", "Week", "All Time","Calendar"};
      AlertDialog.Builder builder = new AlertDialog.Builder((AppCompatActivity) getActivity());
      builder.setTitle("Show Jobs for");

      if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_HP_CLIENT")){

          builder.setItems(hpItems, new DialogInterface.OnClickListener()
          {
              @Override public void onClick(DialogInterface dialogInterface, int itemId)
              {
                  showUpdatedJobs(""+hpItems[itemId]);
              }

          });

      }
      else{
          builder.setItems(items, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int item) {

                  showUpdatedJobs(""+items[item]);
              }
          });
      }
      AlertDialog alert = builder.create();
      // The dialog is shown only while the activity is alive, since a finishing activity has no
      // window to attach it to.
      if(ChannelConnectActivity.getInstance()!=null && !ChannelConnectActivity.getInstance().isFinishing())
          alert.show();
  }

    /**
     * Matching is case-insensitive. Every branch except "Calendar" resets the highlighted chip to
     * "All". "Calendar" only opens CalendarActivity and leaves the time range and flags unchanged.
     * Any other string changes only selectedType and, for HP clients, the label.
     */
    private void showUpdatedJobs(String statusString){
        selectedType=statusString;
        if(statusString.equalsIgnoreCase("Today")) {
            selectedStatusPosition=0;
            isShowingAllJobs = false;
            isShowingWeekJobs = false;
            // The day range is inclusive and built from dateFormat's pattern plus a fixed time
            // suffix, from 00:00:00 to 23:59:59.
            startTime = DateFormat.format(dateFormat.toPattern(), Calendar.getInstance()) + " 00:00:00";
            endTime = DateFormat.format(dateFormat.toPattern(), Calendar.getInstance()) + " 23:59:59";
            showTechJobsList(startTime, endTime);
        }else if(statusString.equalsIgnoreCase("week")) {
            selectedStatusPosition=0;
            isShowingAllJobs = false; isShowingWeekJobs = true;
            Calendar cal = Calendar.getInstance();
            // Moves the calendar to the locale's first day of the current week (for example Sunday
            // or Monday), and adding 6 days gives its last day. Calendar.add also carries across a
            // month or year end, so the range is always seven whole days, from 00:00:00 on the
            // first day to 23:59:59 on the seventh.
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            startTime = DateFormat.format(dateFormat.toPattern(), cal) + " 00:00:00";
            cal.add(Calendar.DAY_OF_YEAR, 6);

            endTime = DateFormat.format(dateFormat.toPattern(), cal) + " 23:59:59";
            showTechJobsList(startTime, endTime);
        }else if(statusString.equalsIgnoreCase("All") || statusString.equalsIgnoreCase("All Time")) {
            selectedStatusPosition=0;
            isShowingAllJobs = true;
            isShowingWeekJobs = false;
            showAllTechJobs();
        }else if(statusString.equalsIgnoreCase("Calendar")) {
            Intent calendarIntent = new Intent(ChannelConnectActivity.getInstance (), CalendarActivity.class);
            ChannelConnectActivity.getInstance().startActivity ( calendarIntent);
        }
        if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_HP_CLIENT"))
        ChannelConnectActivity.getInstance().scheduleTime.setText(statusString);
    }




    private void loadJobStatusList(){

        int selectedPosition = spinnerServiceType.getSelectedItemPosition();

        // statusNames and statusCount are parallel lists that the chip adapter reads by index.
        // Entry 0 is always "All" with the period total, and each later entry pairs a name from
        // R.array.tech_status with its count.
        ArrayList<String> statusNames = new ArrayList<>();
        ArrayList<String> statusCount = new ArrayList<>();
        statusNames.clear();
        statusCount.clear();
        statusNames.add("All");
        String serviceType = null;

        // Spinner position 0 means no service-type filter, so serviceType stays null. Any other
        // position indexes serviceTypeXrefList directly, so that list must stay aligned one-to-one
        // with the spinner entries.
        if(spinnerServiceType != null && serviceTypeXrefList != null && selectedPosition > 0 )
        {
            serviceType = serviceTypeXrefList.get(selectedPosition).getCode();
        }

        if(isShowingAllJobs) {
            // The header total ignores the service-type filter, while the "All" chip count below
            // applies it. The two numbers can differ when a service type is selected.
            textTodayJobs.setText("Total Assigned Tickets - " + dashboardDataSource.getTotalSOCount());
            statusCount.add(""+ dashboardDataSource.getTotalSOCount(serviceType));
            textDate.setText("All Time");

        }
        else if (isShowingWeekJobs) {
            textTodayJobs.setText("Week's Assigned Tickets - "+dashboardDataSource.getTotalSOCountByDate(startTime, endTime));
            statusCount.add(""+ dashboardDataSource.getTotalSOCountByDate(startTime, endTime,serviceType));
            textDate.setText("Current Week");

        }
        else {
            textTodayJobs.setText("Today's Assigned Tickets - "+ dashboardDataSource.getTotalSOCountByDate(startTime, endTime) + " Jobs");
            statusCount.add(""+ dashboardDataSource.getTotalSOCountByDate(startTime, endTime,serviceType));
            String date_ymd = (String) DateFormat.format("dd EEEE , MMMM yyyy", Calendar.getInstance());
            textDate.setText(date_ymd);
        }
        String[] statusNamesArr = ChannelConnectActivity.getInstance().getResources().getStringArray(R.array.tech_status);
        if(statusNamesArr != null)
        {
            for (int i = 0 ;  i <statusNamesArr.length; i++)
            {
                statusNames.add(statusNamesArr[i]);
                // With "All Time", statuses are counted without a date range; otherwise they are
                // counted within startTime to endTime.
                if(isShowingAllJobs)
                statusCount.add(""+ dashboardDataSource.getTotalJobsByStatus(statusNamesArr[i],serviceType).getCount());
                else
                statusCount.add(""+ dashboardDataSource.getJobsByStatusAndDate(startTime, endTime, statusNamesArr[i],serviceType).getCount());

            }
        }

        // The chip adapter and click handler are installed only when the status array has entries;
        // otherwise the status progress bar stays visible.
        if(statusNamesArr != null && statusNamesArr.length > 0)
        {
            statusListProgress.setVisibility(View.GONE);

            statusListAdapter = new JobStatusListAdapter((AppCompatActivity) getActivity() , statusNames, statusCount, typeFace, selectedStatusPosition);
            techJobStatusList.setAdapter ( statusListAdapter );

            // The click handler captures the service type the chip counts were built with, so a
            // tapped status chip lists the same jobs its count showed. The "All" chip instead
            // rereads the spinner when tapped.
            final String finalServiceType = serviceType;
            techJobStatusList.registerListItemClickListener(new HorizontalListView.OnListItemClickListener()
            {

                public void onClick(View v, int position)
                {
                    selectedStatusPosition = position;
                    // The adapter is rebuilt with the tapped position so the highlight moves to
                    // that chip.
                    statusListAdapter = new JobStatusListAdapter((AppCompatActivity) getActivity() , statusNames, statusCount, typeFace,selectedStatusPosition );
                    statusListAdapter.notifyDataSetChanged();
                    techJobStatusList.setAdapter ( statusListAdapter );

                    Cursor cursor = null;

                    // Position 0 is the "All" chip and lists every job in the period. Other
                    // positions look up their status name in statusNames.
                    if(position == 0)
                    {
                        if(isShowingAllJobs) {
                            if (spinnerServiceType != null && serviceTypeXrefList != null && spinnerServiceType.getSelectedItemPosition() > 0)
                                cursor = dashboardDataSource.getAllServiceOrders(
                                    serviceTypeXrefList.get(spinnerServiceType.getSelectedItemPosition()).getCode());
                            else
                                cursor = dashboardDataSource.getAllServiceOrders();
                        }
                        else {
                            if (spinnerServiceType != null && serviceTypeXrefList != null && spinnerServiceType.getSelectedItemPosition() > 0)
                                cursor = dashboardDataSource.getSelectedServiceCalendar(startTime,endTime,
                                    serviceTypeXrefList.get(spinnerServiceType.getSelectedItemPosition()).getCode());
                            else
                                cursor = dashboardDataSource.getSelectedServiceCalendar(startTime,endTime);
                        }

                        // A null cursor leaves the previously shown job list in place.
                        if(cursor != null)
                        {
                            jobListAdapter = new TechnicianJobListAdapter((AppCompatActivity) getActivity() , R.layout.tech_jobs_home_list_item, cursor, serviceTypeXrefList,0, typeFace,onMenuClickLisetner);
                            jobListAdapter.notifyDataSetChanged () ;
                            techJobsHomeListView.setAdapter(jobListAdapter);
                        }
                    }
                    else
                    {
                        if(isShowingAllJobs) {
                            cursor = dashboardDataSource.getTotalJobsByStatus(statusNames.get(position),
                                finalServiceType
                            );
                        }
                        else {
                            cursor = dashboardDataSource.getJobsByStatusAndDate(startTime, endTime, statusNames.get(position),
                                finalServiceType
                            );
                        }

                        if(cursor != null)
                        {
                            jobListAdapter = new TechnicianJobListAdapter((AppCompatActivity) getActivity() , R.layout.tech_jobs_home_list_item, cursor, serviceTypeXrefList, 0, typeFace,onMenuClickLisetner);
                            jobListAdapter.notifyDataSetChanged () ;
                            techJobsHomeListView.setAdapter ( jobListAdapter );
                        }
                    }
                }
            });
        }
    }

    private void getTechnicianJobList(String token, final int lastIndex) {

        String requestPost = null;
        try {

            // If the request template cannot be read, requestPost stays null and the task is still
            // started with it.
            requestPost = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "tech_dashboard_request.json");

        } catch (Exception e) {
            e.printStackTrace();
        }

            GetTechnicianJobsAsyncTaskPost getTechnicianJobsAsyncTaskPost = new GetTechnicianJobsAsyncTaskPost(
                    (AppCompatActivity) getActivity(), requestPost, null, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                    llUpdatingJobs.setVisibility(View.VISIBLE);
                }

                @Override
                public void OnTaskCompleted(MizeResponse result) {
                    try {
                        // The pull-to-refresh spinner is stopped whatever the reply.
                        if (swipe_to_refresh != null && swipe_to_refresh.isRefreshing()) {
                            swipe_to_refresh.setRefreshing(false);
                        }
                        if(result !=null && result.getMeta() !=null) {
                            Gson gson = new Gson();
                            if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                if (result.getItems() != null) {
                                    // A successful fetch resets the highlighted chip to "All".
                                    selectedStatusPosition=0;
                                    handleServiceOrderList(gson.toJson(result.getItems()));
                                }
                            } else {

                                // On a non-success reply, the status chips are still built from
                                // local data when the job list is empty, so counts appear even
                                // though the fetch failed. The items are then passed on anyway,
                                // and all progress views are hidden before the error dialog.
                                if(techJobsHomeListView!=null && techJobsHomeListView.getChildCount()<=0) {
                                    selectedStatusPosition=0;
                                    loadJobStatusList();
                                }
                                handleServiceOrderList(gson.toJson(result.getItems()));

                                // Round-trips the meta through JSON to get a Meta instance for
                                // showErrorDialog.
                                Meta meta = new Gson().fromJson(gson.toJson(result.getMeta()), Meta.class);
                                if (weatherProgressBar != null) weatherProgressBar.setVisibility(View.GONE);
                                if (statusListProgress != null) statusListProgress.setVisibility(View.GONE);
                                if (llUpdatingJobs != null) llUpdatingJobs.setVisibility(View.GONE);

                                showErrorDialog(meta);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void OnTaskInProgress(int status) {

                }
            });

            // Runs on MizeAsyncTask.THREAD_POOL. The listener callbacks update this fragment's
            // views.
            getTechnicianJobsAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL, new Void[0]);
    }

}
