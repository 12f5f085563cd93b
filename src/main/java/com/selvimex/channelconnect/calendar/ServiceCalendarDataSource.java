package com.selvimex.channelconnect.calendar;

import android.content.Context;

import com.selvimex.channelconnect.common.TechDashboardDataSource;

/**
 * The service calendar's store: the technician's scheduled jobs, kept in the dashboard's job
 * table (logout clears it).
 */
public class ServiceCalendarDataSource extends TechDashboardDataSource {

    public ServiceCalendarDataSource(Context context) {
        super(context);
    }
}
