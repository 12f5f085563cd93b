/*
 * Keeps a local SQLite copy of a technician's service orders and answers the dashboard's filter
 * and count queries from it. open must run first, because it assigns the inherited database field
 * from TechnicianDashboardDBHelper, which every other method uses. saveServiceCalendar empties
 * tech_dashboard and refills it, matching each result's attributes to columns by name and storing
 * start and end dates as epoch milliseconds through the shared formatter. The query methods turn
 * date bounds into milliseconds with that same formatter, so stored values and bounds compare on
 * one scale. They filter by start-date range, status and request type, sort newest start first,
 * and return either a cursor (which the caller must close) or a row count. A second table stores
 * the attribute and criteria definitions of an entity as Gson JSON blobs.
 */
package com.selvimex.channelconnect.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.db.MizeDataSource;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TechDashboardDataSource extends MizeDataSource {

    /**
     * One pattern is used for both parsing stored dates and converting query bounds. Month names
     * are parsed in the default locale and times are read in the default time zone.
     */
    private final SimpleDateFormat dateFormat;
    TechnicianDashboardDBHelper dashboardDBHelper;
	/**
	 * A request-type filter that is null, empty or equal to this text (ignoring case) counts as no
	 * filter. Most methods then fall back to the unfiltered query; the one-argument
	 * getAllServiceOrders returns null instead.
	 */
	private String HINT = "Select ServiceRequest";


    public TechDashboardDataSource(Context context) {
		dashboardDBHelper = new TechnicianDashboardDBHelper(context);
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
	}

	/**
	 * Must be called before any other method, because they all use the database field assigned
	 * here.
	 */
	@Override
	public void open() {
		database = dashboardDBHelper.getWritableDatabase();
	}

    /**
     * Closes the helper, which also closes the database it handed out; open must be called again
     * before further use.
     */
    public void close() {
        if(dashboardDBHelper != null)
            dashboardDBHelper.close();
    }

    /**
     * Both arguments are turned into JSON with Gson and stored as bytes in the platform default
     * charset. This method does not check for an existing row with the same name, so callers can
     * use isEntityDefAttributesSaved first. The return value is the new row id, or -1 if SQLite
     * reports an insert error.
     */
    public long saveEntityDefAttributes(String entityName, ResultAttribute[] resultAttribute, List<SearchRequestAttribute> critList) {

        ContentValues values = new ContentValues();
        values.put("tech_entity_name",
                entityName);
        values.put("tech_attributes", new Gson()
                .toJson(resultAttribute).getBytes());

        values.put("tech_criteriaAttributes", new Gson()
                .toJson(critList).getBytes());

        return database
                .insert("techentitydefattributes", null, values);
    }

    public boolean isEntityDefAttributesSaved(String entityName) {

        Cursor cursor = database
                .rawQuery(
                        "select * from techentitydefattributes where tech_entity_name=?",
                        new String[]{entityName});

        // Any number of matching rows counts as saved; the cursor is closed before returning.
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Precondition: a row for entityName must exist, because the blob is read from the first row
     * without checking whether moveToFirst succeeded. Only the result attributes are decoded; the
     * stored criteria column is not read.
     */
    public ResultAttribute[] getResultDefAttributes(String entityName) {
        Cursor cursor = database
                .rawQuery(
                        "select * from techentitydefattributes where tech_entity_name=?",
                        new String[]{entityName});
        cursor.moveToFirst();

        byte[] blob = cursor.getBlob(cursor
                .getColumnIndex("tech_attributes"));
        cursor.close();
        // Decodes with the default charset, matching the encoding used by saveEntityDefAttributes.
        String json = new String(blob);
        ResultAttribute[] attributes = new Gson().fromJson(json, new TypeToken<ResultAttribute[]>() {
        }.getType());

        return attributes;

    }

    /**
     * Returns silently if the database is not open. Only the first suggestedResultSize entries are
     * stored, so that value must not exceed the list size. An index past the end, or any other
     * exception, stops the loop; rows already inserted remain, because no transaction is used.
     */
    public void saveServiceCalendar(ArrayList<HomeList> searchResults, int suggestedResultSize) {

        if(!dbIsOpen())
            return;
        // The table is cleared before the null check, so passing null leaves tech_dashboard empty.
        clearTable();

        if (searchResults != null) {

            try {
                for (int i = 0; i < suggestedResultSize; i++) {
                    Attributes[] attributes = searchResults.get(i)
                            .getAttributes();

                    // A new ContentValues is made for each result, so every result becomes one
                    // row. Columns whose attributes are missing or null are simply left out of the
                    // insert.
                    ContentValues values = new ContentValues();

                    // Every attribute is tested against every known name, case-insensitively. If a
                    // name appears twice, the later value replaces the earlier one in values.
                    for (int index = 0; index < attributes.length; index++) {

                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_EntityCode")
                                && attributes[index].getValue() != null) {
                            values.put("service_order_id",
                                    attributes[index].getValue());
                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_Id")
                                && attributes[index].getValue() != null) {
                            values.put("master_id",
                                    attributes[index].getValue());
                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "scheduleEvent_ScheduledStartDate")
                                && attributes[index].getValue() != null) {
                            String strDate = attributes[index].getValue();
                            // Dates are stored as epoch milliseconds so that BETWEEN and ORDER BY
                            // compare numbers. A date that does not fit the pattern throws
                            // ParseException, which the outer catch handles by stopping the whole
                            // save.
                            Date startDate = dateFormat.parse(strDate);
                            values.put("service_start_date",
                                    startDate.getTime());
                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "scheduleEvent_ScheduledEndDate")
                                && attributes[index].getValue() != null) {
                            String strDate = attributes[index].getValue();
                            Date endDate = dateFormat.parse(strDate);
                            values.put("service_end_date",
                                    endDate.getTime());
                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_EntityReference")
                                && attributes[index].getValue() != null) {
                            values.put("service_entity_ref",
                                    attributes[index].getValue());
                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_Extn01Value")
                                && attributes[index].getValue() != null) {
                            values.put("service_prd_qty",
                                    attributes[index].getValue());
                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_EntityStatusName")
                                && attributes[index].getValue() != null) {
                            values.put("service_status",
                                    attributes[index].getValue());
                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "service_RequestType")
                                && attributes[index].getValue() != null) {
                            values.put("service_request_type",
                                    attributes[index].getValue());
                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_Requester_Name")
                                && attributes[index].getValue() != null) {
                            values.put("customer_name",
                                    attributes[index].getValue());
                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_Requester_Address1")
                                && attributes[index].getValue() != null) {
                            values.put("customer_address1",
                                    attributes[index].getValue());

                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_Requester_Address3")
                                && attributes[index].getValue() != null) {
                            values.put("customer_address3",
                                    attributes[index].getValue());

                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_Requester_City")
                                && attributes[index].getValue() != null) {
                            values.put("customer_city",
                                    attributes[index].getValue());

                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_Requester_State")
                                && attributes[index].getValue() != null) {
                            values.put("customer_state",
                                    attributes[index].getValue());

                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_Requester_ContactPhone")
                                && attributes[index].getValue() != null) {
                            String phone1 = attributes[index].getValue();
                            if (attributes[index]
                                    .getName()
                                    .equalsIgnoreCase(
                                            "master_Requester_ContactPhoneExt")
                                    && attributes[index].getValue() != null) {
                                phone1 = attributes[index].getValue() + phone1;
                                values.put("customer_phone1",
                                        phone1);
                            } else {
                                values.put("customer_phone1",
                                        phone1);
                            }
                        }
                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_Requester_Zip")
                                && attributes[index].getValue() != null) {
                            values.put("customer_zip",
                                    attributes[index].getValue());

                        }

                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_Lock_LockedByUser")
                                && attributes[index].getValue() != null) {
                            values.put("locked_by",
                                    attributes[index].getValue());
                        }

                        if (attributes[index].getName().equalsIgnoreCase(
                                "master_Provider_ContactPhone")
                                && attributes[index].getValue() != null) {
                            values.put(
                                    "provider_contactphone",
                                    attributes[index].getValue());
                        }

                        // The provider extension goes into its own column and is not combined with
                        // provider_contactphone.
                        if ((attributes[index].getName().equalsIgnoreCase(
                                "master_Provider_ContactPhoneExt"))
                                && (attributes[index].getValue() != null)) {
                            values.put(
                                    "provider_contactphone_ext",
                                    attributes[index].getValue());
                        }
                        if ((attributes[index].getName().equalsIgnoreCase("master_inspectionId"))
                                && (attributes[index].getValue() != null)) {
                            values.put("master_inspectionId",
                                    attributes[index].getValue());
                        }
                        if ((attributes[index].getName().equalsIgnoreCase("product_inspectionId"))
                                && (attributes[index].getValue() != null)) {
                            values.put("product_inspectionId",
                                    attributes[index].getValue());
                        }
                    }
                    // SQLiteDatabase.insert returns -1 on failure rather than throwing, so a
                    // rejected row is skipped and the loop continues.
                    database.insert("tech_dashboard", null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both bounds go through getDateInMillies before binding. BETWEEN includes both ends, so a job
     * starting exactly at either bound is returned.
     */
    public Cursor getSelectedServiceCalendar(String fromDate, String endDate) {
        fromDate = getDateInMillies(fromDate);
        endDate = getDateInMillies(endDate);

        Cursor tserviceOrdersCursor = database
                .rawQuery("select * from tech_dashboard where service_start_date between ? and ? " +
                        "order by service_start_date DESC", new String[]{fromDate, endDate});

        if (tserviceOrdersCursor != null)
            return tserviceOrdersCursor;
        return null;

    }

    /**
     * Returns every row, newest start date first.
     */
    public Cursor getAllServiceOrders() {

        Cursor tserviceOrdersCursor = database
                .rawQuery("select * from tech_dashboard order by service_start_date DESC" , null);

        if (tserviceOrdersCursor != null)
            return tserviceOrdersCursor;
        return null;

    }
    // Get all the job based on request type
    public Cursor getAllServiceOrders(String requestType) {
        // Unlike the count methods, a missing or placeholder request type gives a null cursor here
        // rather than an unfiltered one, so callers must check for null.
        if(requestType == null || requestType.isEmpty() || requestType.equalsIgnoreCase(HINT))
            return null;
        Cursor tserviceOrdersCursor = database
                .rawQuery("select * from tech_dashboard where service_request_type = ? " +
                        "order by service_start_date DESC" , new String[]{requestType});

        if (tserviceOrdersCursor != null)
            return tserviceOrdersCursor;
        return null;

    }

    /**
     * A usable service type adds the request-type filter on top of the date-range and status
     * filters; otherwise the three-argument overload runs.
     */
    public Cursor getJobsByStatusAndDate(String fromDate, String endDate, String status, String serviceType) {
        fromDate = getDateInMillies(fromDate);
        endDate = getDateInMillies(endDate);
        Cursor tserviceOrdersCursor;
        // The bounds are already converted here, and the three-argument getJobsByStatusAndDate converts them
        // again. That second parse fails and returns the millisecond strings unchanged, so the
        // query still gets the right values.
        if(serviceType == null || (serviceType !=null && (serviceType.equalsIgnoreCase(HINT) || serviceType.isEmpty())))
            tserviceOrdersCursor = getJobsByStatusAndDate(fromDate, endDate, status);
        else
            tserviceOrdersCursor = database
                    .rawQuery("select * from tech_dashboard where service_start_date between ? and ? " +
                            "and service_status = ? and service_request_type = ? " +
                            "order by service_start_date DESC",
                            new String[]{fromDate, endDate, status, serviceType});

        if (tserviceOrdersCursor != null)
            return tserviceOrdersCursor;
        return null;
    }


    /**
     * Matches the start-date range and an exact status value; SQLite's = compares text
     * case-sensitively by default.
     */
    public Cursor getJobsByStatusAndDate(String fromDate, String endDate, String status) {

        fromDate = getDateInMillies(fromDate);
        endDate = getDateInMillies(endDate);

        Cursor tserviceOrdersCursor;
            tserviceOrdersCursor = database
                    .rawQuery("select * from tech_dashboard where service_start_date between ? and ? " +
                            "and service_status = ? order by service_start_date DESC",
                            new String[]{fromDate, endDate, status});

        if (tserviceOrdersCursor != null)
            return tserviceOrdersCursor;
        return null;

    }

    /**
     * Returns a cursor over jobs with this status, not a number, and applies no date filter. A
     * request-type filter is added only when serviceType is usable.
     */
    public Cursor getTotalJobsByStatus(String status, String serviceType) {


        Cursor tserviceOrdersCursor ;
        if(serviceType == null || (serviceType !=null && (serviceType.equalsIgnoreCase(HINT) || serviceType.isEmpty())))
            tserviceOrdersCursor = getJobsByStatus(status);
        else
            tserviceOrdersCursor = database
                    .rawQuery("select * from tech_dashboard where service_status = ? and " +
                            "service_request_type = ? order by service_start_date DESC",
                            new String[]{status, serviceType});

        if (tserviceOrdersCursor != null)
            return tserviceOrdersCursor;
        return null;
    }

    /**
     * Status-only query used when no request-type filter applies.
     */
    private Cursor getJobsByStatus(String status) {

        Cursor tserviceOrdersCursor = database
                    .rawQuery("select * from tech_dashboard where service_status = ? " +
                            "order by service_start_date DESC" , new String[]{status});

        return tserviceOrdersCursor;
    }

    /**
     * Counts by running the full select and reading getCount. The cursor is closed here, so only
     * the number escapes; -1 would mean no cursor came back.
     */
    public int getTotalSOCountByDate(String fromDate, String endDate) {
        fromDate = getDateInMillies(fromDate);
        endDate = getDateInMillies(endDate);
        int total = -1;

        Cursor tserviceOrdersCursor = database
                .rawQuery("select * from tech_dashboard where service_start_date between ? and ? " +
                        "order by service_start_date DESC", new String[]{fromDate, endDate});

        if (tserviceOrdersCursor != null) {
            total = tserviceOrdersCursor.getCount();
            tserviceOrdersCursor.close();
        }
        return total;

    }

    /**
     * The bounds are converted here and again in the two-argument overload. The second parse fails
     * on a digits-only millisecond string, and getDateInMillies then returns that string
     * unchanged.
     */
    public int getTotalSOCountByDate(String fromDate, String endDate, String serviceType) {
        fromDate = getDateInMillies(fromDate);
        endDate = getDateInMillies(endDate);

        if(serviceType == null || (serviceType !=null && (serviceType.isEmpty() || serviceType.equalsIgnoreCase(HINT))))
            return getTotalSOCountByDate(fromDate, endDate);

        int total = -1;

        // The bind order (type, then from, then end) matches the order of the placeholders in the
        // SQL.
        Cursor tserviceOrdersCursor = database
                .rawQuery("select * from tech_dashboard where service_request_type = ? and " +
                        "service_start_date between ? and ? order by service_start_date DESC",
                        new String[]{serviceType, fromDate, endDate});

        if (tserviceOrdersCursor != null) {
            total = tserviceOrdersCursor.getCount();
            tserviceOrdersCursor.close();
        }
        return total;

    }


    /**
     * Total number of cached rows; ordering the rows does not change the count.
     */
    public int getTotalSOCount() {
        int total = -1;

        Cursor tserviceOrdersCursor = database
                .rawQuery("select * from tech_dashboard order by service_start_date DESC", null);

        if (tserviceOrdersCursor != null) {
            total = tserviceOrdersCursor.getCount();
            tserviceOrdersCursor.close();
        }
        return total;
    }

    /**
     * Falls back to the unfiltered total when the type is null, empty or the placeholder.
     */
    public int getTotalSOCount(String serviceType) {
        if(serviceType == null || (serviceType !=null && (serviceType.isEmpty() || serviceType.equalsIgnoreCase(HINT))))
            return getTotalSOCount();

        int total = -1;

        Cursor tserviceOrdersCursor = database
                .rawQuery("select * from tech_dashboard where service_request_type = ? " +
                        "order by service_start_date DESC", new String[]{serviceType});

        if (tserviceOrdersCursor != null) {
            total = tserviceOrdersCursor.getCount();
            tserviceOrdersCursor.close();
        }
        return total;
    }

    /**
     * Removes every row. saveServiceCalendar relies on this so the table holds only the latest
     * save.
     */
    public void clearTable() {
        database.execSQL("delete from tech_dashboard");
    }

    public Cursor getSelectedServiceCalendar(String fromDate, String endDate, String serviceType) {
        // serviceType is null then just return search based on date
        fromDate = getDateInMillies(fromDate);
        endDate = getDateInMillies(endDate);
        // As in the count overload, the two-argument call converts the already-converted bounds
        // again, and they pass through unchanged.
        if(serviceType == null || (serviceType !=null && (serviceType.isEmpty() || serviceType.equalsIgnoreCase(HINT))))
            return getSelectedServiceCalendar(fromDate, endDate);

        Cursor tserviceOrdersCursor = database.rawQuery("select * from tech_dashboard where service_request_type = ? " +
                "and service_start_date between ? and ? order by service_start_date DESC",
                new String[]{serviceType, fromDate, endDate});

        if (tserviceOrdersCursor != null)
            return tserviceOrdersCursor;
        return null;

    }

    /**
     * Parses data with the shared pattern and returns the epoch milliseconds as a decimal string.
     * On ParseException it prints the trace and returns the input unchanged, so a value that is
     * already in milliseconds passes through and can safely be converted twice.
     */
    private String getDateInMillies(String data){
        String milliesDate = "";
        try {
            Long d = dateFormat.parse(data).getTime();
            milliesDate = String.valueOf(d);
        } catch (ParseException e) {
            e.printStackTrace();
            return data;
        }
        return milliesDate;
    }


}
