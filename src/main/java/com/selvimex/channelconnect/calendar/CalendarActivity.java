/*
 * Shows a calendar above a job list. Each date change queries the local service-calendar data
 * source for jobs between the start and end of that day, then swaps in a new cursor adapter. The
 * data source is opened in onCreate and closed in onDestroy along with the last cursor. Tapping a
 * row reads master_id from that row and opens the matching service order.
 */
package com.selvimex.channelconnect.calendar;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.adapters.TechnicianJobListAdapter;
import com.selvimex.common.SBNavUtils;
import com.selvimex.CommonUtilities;
import com.selvimex.dateformat.DateFormatManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The technician's service calendar: the jobs scheduled on the day picked (today at first), from
 * the jobs the dashboard downloaded; a job's row opens its service order.
 */
public class CalendarActivity extends AppCompatActivity {

    private ServiceCalendarDataSource dataSource;
    private ListView jobsList;
    private SimpleDateFormat dateFormat;
    /**
     * The cursor behind the current adapter, kept so it can be closed when it is replaced or when
     * the screen is destroyed.
     */
    private Cursor jobsCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_activity);
        dateFormat = DateFormatManager.getDateFormatForLocale(this);
        dataSource = new ServiceCalendarDataSource(this);
        dataSource.open();
        jobsList = (ListView) findViewById(R.id.service_calendar_jobs);
        // a job's row opens its service order, as the home's job list does
        jobsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at the position is read as a cursor placed on the tapped job's row, so
                // its columns belong to that job.
                Cursor job = (Cursor) parent.getItemAtPosition(position);
                new SBNavUtils().openItemFromSB(CalendarActivity.this, "SERVICE_ORDER", job.getString(job.getColumnIndex("master_id")), 3, "");
            }
        });
        ((CalendarView) findViewById(R.id.service_calendar_view)).setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // The picked day is built in the device's default timezone. The month is
                // zero-based, as CalendarView reports it, and only the date part is used below.
                Calendar day = Calendar.getInstance();
                day.set(year, month, dayOfMonth);
                showJobsOf(day);
            }
        });
        // today in the user's timezone, in which the order screen schedules its jobs
        showJobsOf(Calendar.getInstance(TimeZone.getTimeZone(CommonUtilities.getInstance().getUserSessionInfo(this).getTimezone())));
    }

    private void showJobsOf(Calendar day) {
        // The date uses the locale's pattern so that the bounds match the stored schedule strings.
        // For example, pattern MM/dd/yyyy gives bounds of the form <date> 00:00:00 and <date>
        // 23:59:59.
        String date = DateFormat.format(dateFormat.toPattern(), day).toString();
        Cursor oldCursor = jobsCursor;
        jobsCursor = dataSource.getSelectedServiceCalendar(date + " 00:00:00", date + " 23:59:59");
        jobsList.setAdapter(new TechnicianJobListAdapter(this, R.layout.tech_jobs_home_list_item,
                jobsCursor, null, 0,
                Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf"), null));
        // The old cursor is closed only after the new adapter is set, so the list never reads from
        // a closed cursor.
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        if (jobsCursor != null) {
            jobsCursor.close();
        }
        // The last cursor is closed before the data source whose query produced it.
        dataSource.close();
        super.onDestroy();
    }
}
