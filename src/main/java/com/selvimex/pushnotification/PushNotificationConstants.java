/*
 * Shared constants for the push-notification code: SQL fragments for a local table of unread
 * notifications, JSON field names read from notification payloads, intent and bundle keys, entity
 * type names, service property keys and a page size. PushNotificationHandler and
 * GetNotificationsList implement the interface so they can use these names unqualified.
 */
package com.selvimex.pushnotification;

public interface PushNotificationConstants {

    /**
     * Matches the layout of SQLite's CURRENT_TIMESTAMP, so times written through DEFAULT_DATETIME
     * can be parsed or compared with this pattern.
     */
    String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The SQL fragments carry their own leading or trailing spaces, so plain concatenation yields
     * valid SQL. For example, SELECT_FROM + TABLE_UN_READ_NOTIFICATIONS + ORDER_BY +
     * COLUMN_SAVED_TIME + DESCENDING gives "Select * from UnReadNotifications order by updatedTime
     * desc".
     */
    String CREATE_TABLE = "create table ";
    String DROP_TABLE = "DROP TABLE IF EXISTS ";
    String DESCENDING = " desc";
    String REQUEST_METHOD_POST = "POST";
    String SELECT_FROM = "Select * from ";
    String ORDER_BY = " order by ";
    String WHERE = " where ";
    /**
     * Ends in a comma, so it fits between column definitions but not after the last column of a
     * create statement.
     */
    String TEXT = " text, ";
    String AND = " and ";
    /**
     * Preference key under which PushNotificationHandler stores and reloads the registration ID.
     */
    String PUSH_NOTIFICATION_PREF = "push_notification";
    String DEFAULT_DATETIME = " DATETIME DEFAULT CURRENT_TIMESTAMP";
    String COLUMN_SAVED_TIME = "updatedTime";

    String UA_SENT_NOTIFICATION_JSON ="notification";
    String NOTIFICATION_JSON ="notification_json";

    String NOTIFICATION_USERID = "_id";
    String NOTIFICATION_ALERT ="alert";
    String NOTIFICATION_ENTITY_TYPE ="entityType";
    String NOTIFICATION_MODEL ="model";
    String NOTIFICATION_SERIAL_NUMBER ="serialNumber";
    String NOTIFICATION_ENTITY_ID ="entityId";
    String NOTIFICATION_CATEGORY ="category";
    String NOTIFICATION_ATTACHMENTS_COUNT ="attachmentsCount";
    String NOTIFICATION_COMMENTS ="comments";
    String NOTIFICATION_ENTITY_STATUS ="entityStatus";

    //Message Centre from push constants --->Starts here
    String FOREGROUND ="FOREGROUND";
    String HANDLE_FOREGROUND_MODE ="HANDLE_FOREGROUND_MODE";

    String IS_FROM_PUSH ="IS_FROM_PUSH";
    String INTENT_EXTRA_JSON ="JSON_PUSH_EXTRA";
    String INTENT_APP_FOREGROUND_KEY ="FOREGROUND_KEY";
    String REMOVE_NOTIFICATION_RECEIVER ="REMOVE_NOTIFICATION";
    String NOTIFICATION_SHARED ="NOTIFICATION_SHARED";
    String POST_DATA ="POST_DATA";
    String NOTIFICATION_DATA ="NOTIFICATION_DATA";
    String REG_VIEW_BUNDLE ="regViewBundle";
    String SUPPORT_VIEW_BUNDLE ="supViewBundle";
    //Message Centre from push constants --->Ends here

    //Sb Type
    String SUPPORT_SB_SRC ="sb_support";
    String REG_SB_SRC ="sb_registration";
    String PARTS_SUPPORT_SB_SRC ="sb_parts_support";


    //SB Notifications
    String NOTIFICATION_ORDER_SB ="order";
    String NOTIFICATION_SQUOTE_SB ="servicequote";
    String NOTIFICATION_SORDER_SB ="serviceorder";
    String NOTIFICATION_REG_SB ="productregistration";
    String NOTIFICATION_CLAIM_SB ="claim";
    String NOTIFICATION_INSPECTION_SB ="inspection";
    String NOTIFICATION_INSPECTION_FORM_SB ="inspectionform";
    String NOTIFICATION_RETURN_REQUEST_SB ="returnrequest";
    String NOTIFICATION_SUPPORT_PROD_SB ="productsupport";
    String NOTIFICATION_SUPPORT_PARTS_SB ="partssupport";
    String NOTIFICATION_PORDER_SB ="partsorder";
    String NOTIFICATION_PDI_SB ="pdi";
    String NOTIFICATION_SUPPORT_REQ_SB ="supportrequest";
    String NOTIFICATION_SERVICE_PLAN_SB ="serviceplan";
    //SB Notifications...Completes Here...

    String PUSH_NOTIFICATION_DATABASE_NAME = "push_notifications.db";
    String TABLE_UN_READ_NOTIFICATIONS = "UnReadNotifications";
    String NOTIFICATION_ID = "NOTIFICATION_ID";
    int NOTIFICATION_REQUEST_CODE = 1234;

    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Name of the properties file that PushNotificationHandler.getServiceProperties loads. The
     * *_URL constants below are keys looked up in that file, so their values are key names, not
     * addresses.
     */
    String PUSH_NOTIFICATION_SERVICE_PROPERTIES_NAME = "push_notification_services";
    String NOTIFICATIONS_DELETE_URL = "NOTIFICATIONS_DELETE_URL";
    String NOTIFICATIONS_COUNT_URL = "NOTIFICATIONS_COUNT_URL";
    String NOTIFICATIONS_RETRIEVE_URL = "NOTIFICATIONS_RETRIEVE_URL";
    String NOTIFICATIONS_READ_UNREAD_URL = "NOTIFICATIONS_READ_UNREAD_URL";
    int NOTIFICATIONS_COUNT_PER_PAGE = 10;
    /**
     * Bundle key under which GetNotificationsList passes the JSON request to
     * NotificationsRetrieveTask.
     */
    String NOTIFICATION_LIST = "NOTIFICATION_LIST";
    String UA_ALERT_KEY="com.urbanairship.push.ALERT";

    //GCM
    public static final String CLOUD_TO_DEVICE_RECEIVER = "com.google.android.c2dm.intent.RECEIVE";
    public static final String PUSH_NOTIFICATION_SERVICE_DEVICE_REGISTER_KEY = "PUSH_NOTIFICATION_DEVICE_REGISTER";
    public static final String PUSH_NOTIFICATION_SERVICE_DEVICE_DE_REGISTER_KEY = "PUSH_NOTIFICATION_DEVICE_DE_REGISTER";

    //Notification list Tabs
    String TAB_OVERVIEW = "OVERVIEW";
    String  TAB_INBOX = "INBOX";

}
