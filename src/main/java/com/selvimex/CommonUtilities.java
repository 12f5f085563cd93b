/*
 * A process-wide singleton whose helpers mostly read or write the USER_PREF SharedPreferences
 * file, with static caches beside it. userSessionInfo is parsed lazily from the USER_SESSION_INFO
 * preference and dropped whenever that key is rewritten or user data is cleared, so the next
 * getUserSessionInfo parses it again. Base URL and installation code prefer the values
 * CXCloudSelectedInstance holds and otherwise read baseurl.properties from the assets; the tenant
 * code prefers the session and falls back to the tenant configuration. App properties and date
 * formats are kept as JSON strings and parsed anew on each read.
 */
package com.selvimex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.clientmeta.ClientMeta;
import com.selvimex.domain.clientproperties.AppProperties;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.cxcloudconfig.Hits;
import com.selvimex.domain.user.DateFormat;
import com.selvimex.domain.user.TransientBrand;
import com.selvimex.networkmanager.CXCloudSelectedInstance;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.UserSessionInfo;

/**
 * Shared helpers of the app: assets and properties files, the USER_PREF preferences (login state,
 * session info, cookie), the selected instance, date formats and the common dialogs.
 */
public class CommonUtilities {

    /**
     * Name of the private SharedPreferences file every preference helper here reads and writes.
     */
    private static final String USER_PREF = "USER_PREF";
    /**
     * Fallback patterns used when DATE_FORMATS holds no matching entry.
     */
    private static final String DEFAULT_DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm";
    private static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";

    /**
     * Created once at class load; with the constructor private, getInstance is the only way to
     * reach it.
     */
    private static CommonUtilities commonUtilities = new CommonUtilities();

    /** Session of the logged-in user, read from USER_PREF.USER_SESSION_INFO; null after logout. */
    public static UserSessionInfo userSessionInfo;
    /** Login state last read from USER_PREF.LOGGEDIN. */
    public static boolean hasLoggedInValue;

    public boolean IS_SCANNED_SSO;
    public boolean isFromQRCodeLogin;
    public boolean isRedirectedFromSB;
    public boolean isFromGlobalInbox;
    public boolean isFromCalendar;
    /** clientProperties.enableAlerts of the app properties ("Y" when alerts are on). */
    public String alertsEnabled;

    /**
     * Held only in memory through setClientMeta and getClientMeta, not in preferences, so it does
     * not outlive the process.
     */
    private ClientMeta[] clientMeta;
    private Map<String, Boolean> bannerMap;

    public static CommonUtilities getInstance() {
        return commonUtilities;
    }

    private CommonUtilities() {
    }

    // ---------------------------------------------------------------- assets and properties

    public String getJsonFromLoaddedAssets(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            // available() is taken as the size of the whole asset. The loop keeps reading until
            // the buffer is full or the stream ends, because a single read may return fewer bytes
            // than asked.
            byte[] buffer = new byte[inputStream.available()];
            int read = 0;
            while (read < buffer.length) {
                int count = inputStream.read(buffer, read, buffer.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            inputStream.close();
            // Only the bytes actually read are decoded, so a short stream gives a shorter string
            // rather than trailing zero characters.
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a missing asset, returns null instead of throwing.
            e.printStackTrace();
        }
        return null;
    }

    public Properties getServiceProperties(Context context, String fileName) {
        // A missing or unreadable file leaves this Properties empty, so
        // getPropertyValueFromProperties then returns null. Each call reopens and reparses the
        // file.
        Properties properties = new Properties();
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            properties.load(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    public String getPropertyValueFromProperties(Context context, String fileName, String key) {
        return getServiceProperties(context, fileName).getProperty(key);
    }

    public JSONObject getJsonObject(String json) {
        try {
            // Malformed text, or any other parse failure, gives null instead of an exception.
            return new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The "hits" of an Elasticsearch-style answer ({"hits":{"hits":[{"_source":{...}}]}}), as the
     * tenant configuration is kept.
     */
    public ArrayList<Hits> getHitsObj(String json) {
        try {
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();
            // Both "hits" levels must be present; a missing one raises an exception that the catch
            // turns into a null result.
            JsonArray hits = root.getAsJsonObject("hits").getAsJsonArray("hits");
            return new Gson().fromJson(hits, new TypeToken<ArrayList<Hits>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ---------------------------------------------------------------- preferences

    private SharedPreferences getUserPreferences(Context context) {
        return context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
    }

    public void savePreference(Context context, String key, String value) {
        // commit writes synchronously, so a read made right after sees the new value.
        getUserPreferences(context).edit().putString(key, value).commit();
        // Rewriting the session JSON drops the cached object, so getUserSessionInfo parses the new
        // value on its next call.
        if ("USER_SESSION_INFO".equals(key)) {
            userSessionInfo = null;
        }
    }

    public void savePreference(Context context, String key, boolean value) {
        getUserPreferences(context).edit().putBoolean(key, value).commit();
    }

    public String getPreference(Context context, String key) {
        // A missing key reads as the empty string, never null.
        return getUserPreferences(context).getString(key, "");
    }

    public void saveDatePreference(Context context, String key, ArrayList<DateFormat> dateFormats) {
        // Stored as a Gson JSON array string; getDateFormat reads only the DATE_FORMATS key, so
        // that is the key it expects.
        savePreference(context, key, new Gson().toJson(dateFormats));
    }

    public boolean isLogeedin(Context context) {
        // Also refreshes the static hasLoggedInValue as a side effect of every check.
        hasLoggedInValue = getUserPreferences(context).getBoolean("LOGGEDIN", false);
        return hasLoggedInValue;
    }

    public UserSessionInfo getUserSessionInfo(Context context) {
        // Parsed once and cached in the static field. A missing or empty preference leaves it
        // null, so every call retries the read until a session has been saved.
        if (userSessionInfo == null) {
            String json = getUserPreferences(context).getString("USER_SESSION_INFO", null);
            if (json != null && !json.isEmpty()) {
                userSessionInfo = new Gson().fromJson(json, UserSessionInfo.class);
            }
        }
        return userSessionInfo;
    }

    public boolean isRoleAvailable(String role, Context context) {
        UserSessionInfo sessionInfo = getUserSessionInfo(context);
        // A null role, no session or a session without roles all give false.
        if (role == null || sessionInfo == null || sessionInfo.getRoles() == null) {
            return false;
        }
        for (String userRole : sessionInfo.getRoles()) {
            // Roles compare ignoring case, so "admin" matches "ADMIN".
            if (role.equalsIgnoreCase(userRole)) {
                return true;
            }
        }
        return false;
    }

    public String getGroupName(Context context) {
        return Utils.getInstance().getGroupName(context, "SERVICE_ORDER");
    }

    public String getGroupName(Context context, String sbName) {
        return Utils.getInstance().getGroupName(context, sbName);
    }

    public Long getTenantId(Context context) {
        UserSessionInfo sessionInfo = getUserSessionInfo(context);
        if (sessionInfo != null && sessionInfo.getTenant() != null) {
            return sessionInfo.getTenant().getId();
        }
        return null;
    }

    /**
     * Tenant of the session, or of the tenant configuration before login.
     */
    public String getTenantCode(Context context) {
        UserSessionInfo sessionInfo = getUserSessionInfo(context);
        // A session whose tenant has no code also falls through to the configuration source; null
        // when neither exists.
        if (sessionInfo != null && sessionInfo.getTenant() != null && sessionInfo.getTenant().getCode() != null) {
            return sessionInfo.getTenant().getCode();
        }
        if (CXBranding.getInstance().getCxCloudConfigSource() != null) {
            return CXBranding.getInstance().getCxCloudConfigSource().getTenantCode();
        }
        return null;
    }

    public TransientBrand getDefaultUserBrand(Context context) {
        UserSessionInfo sessionInfo = getUserSessionInfo(context);
        return sessionInfo != null ? sessionInfo.getTransientBrand() : null;
    }

    /**
     * The session cookie kept by the network manager, as a Cookie header value ("JSESSIONID=..;").
     */
    public String getAppCookie(Context context) {
        String cookie = getUserPreferences(context).getString("app_cookie", "");
        // A stored value that starts with the "Cookie:" header name has it removed, e.g. "Cookie:
        // a=b;" becomes "a=b;". Other values pass through unchanged, and a missing one is empty.
        if (cookie.startsWith("Cookie:")) {
            cookie = cookie.substring("Cookie:".length()).trim();
        }
        return cookie;
    }

    public String getIntenalNameForApp(Context context) {
        return getUserPreferences(context).getString("INTERNAL_NAME", "");
    }

    public void saveIntenalNameForApp(Context context, String name) {
        savePreference(context, "INTERNAL_NAME", name);
    }

    /**
     * Removes what the logged-in user left: the USER_PREF values and the cached session. The app
     * data downloaded for the device (AppDataHolder: DATE_FORMATS, app_properties) is kept, as
     * nothing downloads it again at the next login.
     */
    public void clearUserData(Context context) {
        SharedPreferences.Editor editor = getUserPreferences(context).edit();
        // All other keys are removed through one editor and committed together. The two kept names
        // are the keys getDateFormat and getAppProperties read.
        for (String key : getUserPreferences(context).getAll().keySet()) {
            if (!key.equals("DATE_FORMATS") && !key.equals("app_properties")) {
                editor.remove(key);
            }
        }
        editor.commit();
        // Both static caches are reset, so getUserSessionInfo cannot return the previous user's
        // session.
        userSessionInfo = null;
        hasLoggedInValue = false;
    }

    // ---------------------------------------------------------------- instance and app properties

    public String getBaseURL(Context context) {
        // An instance chosen at runtime wins over the bundled baseurl.properties default;
        // getBaseInstance follows the same order for the installation code.
        if (CXCloudSelectedInstance.getInstance().getSelectedInstanceBaseURL() != null) {
            return CXCloudSelectedInstance.getInstance().getSelectedInstanceBaseURL();
        }
        return getPropertyValueFromProperties(context, "baseurl.properties", "base.url");
    }

    public String getBaseInstance(Context context) {
        if (CXCloudSelectedInstance.getInstance().getSelectedInstallationCode() != null) {
            return CXCloudSelectedInstance.getInstance().getSelectedInstallationCode();
        }
        return getPropertyValueFromProperties(context, "baseurl.properties", "installation_code");
    }

    /** The app properties (/app/properties) the cache download keeps in "app_properties". */
    public JSONObject getAppProperties(Context context) {
        String json = getUserPreferences(context).getString("app_properties", null);
        // Null when nothing is stored; malformed JSON also gives null through getJsonObject.
        return json != null ? getJsonObject(json) : null;
    }

    public AppProperties getAppPropertiesObject(Context context) {
        String json = getUserPreferences(context).getString("app_properties", null);
        // Gson maps the same stored JSON onto AppProperties; unlike getAppProperties, malformed
        // JSON throws here.
        return json != null ? new Gson().fromJson(json, AppProperties.class) : null;
    }

    /**
     * Value of a key of the app properties, at the top or inside one of its groups
     * (clientProperties, customProperties, ...).
     */
    public String getAppPropertiesValueByUsingKey(Context context, String key) {
        JSONObject appProperties = getAppProperties(context);
        if (appProperties == null) {
            return null;
        }
        // A top-level key wins. optString turns non-string values into text, e.g. true becomes
        // "true".
        if (appProperties.has(key)) {
            return appProperties.optString(key);
        }
        // Groups are searched in the JSON object's key order, and the first group holding the key
        // wins. Values that are not objects are skipped because optJSONObject returns null for
        // them.
        Iterator<String> groups = appProperties.keys();
        while (groups.hasNext()) {
            JSONObject group = appProperties.optJSONObject(groups.next());
            if (group != null && group.has(key)) {
                return group.optString(key);
            }
        }
        return null;
    }

    public boolean isAlertsEnabled(Context context) {
        // A non-null alertsEnabled field overrides the stored properties, so once it is set, later
        // changes to app_properties are not consulted.
        String enabled = alertsEnabled != null ? alertsEnabled : getAppPropertiesValueByUsingKey(context, "enableAlerts");
        return isYes(enabled);
    }

    public boolean isEnableShareInActivity(Context context) {
        return isYes(getAppPropertiesValueByUsingKey(context, "enableShareInActivity"));
    }

    /**
     * Y, yes and true in any case count as on; null and anything else, such as "N" or "1", count
     * as off.
     */
    private boolean isYes(String value) {
        return value != null && (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("yes")
                || value.equalsIgnoreCase("true"));
    }

    public ClientMeta[] getClientMeta() {
        return clientMeta;
    }

    public void setClientMeta(ClientMeta[] clientMeta) {
        this.clientMeta = clientMeta;
    }

    public void setBannerMap(Map<String, Boolean> bannerMap) {
        this.bannerMap = bannerMap;
    }

    // ---------------------------------------------------------------- launch and version

    private String today() {
        // Calendar date in the device's time zone, so the launch check compares days, not times.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public void saveLaunchDate(Context context) {
        savePreference(context, "LAST_LAUNCH_DATE", today());
    }

    public String getLastLaunchDate(Context context) {
        return getPreference(context, "LAST_LAUNCH_DATE");
    }

    public String getLastLaunchDataProgress(Context context) {
        return getPreference(context, "LAST_LAUNCH_DATA_PROGRESS");
    }

    /**
     * True when the app was not yet launched today, so the day's app data is still to load.
     */
    public boolean isLaunchCondition(Context context) {
        // With no stored date the preference reads as empty, which never equals today, so a first
        // launch gives true.
        return !today().equals(getLastLaunchDate(context));
    }

    public int getAppVersionCode(Context context) {
        // 0 means no version code has been saved yet.
        return getUserPreferences(context).getInt("appVersionCode", 0);
    }

    public void saveAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A failed package lookup is only printed, and the stored code stays as it was.
            getUserPreferences(context).edit().putInt("appVersionCode", packageInfo.versionCode).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports; the match is on the
        // fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isInternetAvailable(Context context) {
        return ConnectionManager.getInstance().isInternetAvailable(context);
    }

    // ---------------------------------------------------------------- logs

    public String exceptionToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // The full stack trace, causes included, as printed text.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Appends the text to files/StarServLogs/CrashLogs.txt.
     */
    public void storeCrashLogsLocally(Context context, String log) {
        try {
            File outputDir = new File(context.getFilesDir(), "StarServLogs");
            outputDir.mkdirs();
            // The true flag opens the file in append mode, so each call adds an entry that starts
            // with a newline and the current Date's text. mkdirs creates the folder on first use.
            FileOutputStream fos = new FileOutputStream(new File(outputDir, "CrashLogs.txt"), true);
            fos.write(("\n" + new Date() + " " + log).getBytes(StandardCharsets.UTF_8));
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- text and dates

    public boolean validEmail(String email) {
        // The address is trimmed before matching, so surrounding spaces do not fail an otherwise
        // valid one.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public boolean isNumeric(String value) {
        // An optional leading minus, then one or more digits: "-12" passes, while "1.5", "+3" and
        // "" fail.
        return value != null && value.trim().matches("-?\\d+");
    }

    public String getEncodedJson(String json) {
        // NO_WRAP leaves out line breaks, so the output is one continuous line.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String getEncodedFileName(String fileName) {
        try {
            // A literal "+" is first encoded as "%2B", so only the "+" that URLEncoder produced
            // for spaces becomes "%20". Example: "my file.pdf" becomes "my%20file.pdf".
            return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return fileName;
        }
    }

    public String getEncodedURL(String url) {
        try {
            // "/" and ":" are escaped too, so a full URL comes out as one escaped component, e.g.
            // "a/b c" becomes "a%2Fb+c".
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    /** Digits and a leading "+" only, as a dialler takes them. */
    public String updatedMobileNumber(String number) {
        if (number == null) {
            return "";
        }
        // Any "+" survives, not only a leading one; e.g. "+1 (23) 45-6" becomes "+123456".
        return number.replaceAll("[^0-9+]", "");
    }

    /** Lower case, anything but letters, digits and "_" turned into "_". */
    public String getCouchDBSupportedName(String name) {
        if (name == null) {
            return "";
        }
        // Locale.US keeps the lower-casing the same on every device. Example: "My Entity-2"
        // becomes "my_entity_2".
        return name.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
    }

    /** Words of a search key; a "quoted phrase" stays one token. */
    public String[] getSearchKeyTokensArray(String searchKey) {
        List<String> tokens = new ArrayList<>();
        // Group 1 captures text between quotes, and group 2 captures any run of non-space
        // characters. So red "big box" gives [red, big box]. A lone quote stays part of its word,
        // and an empty quoted pair yields a blank token that is then dropped.
        Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(searchKey);
        while (matcher.find()) {
            String token = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            if (!token.trim().isEmpty()) {
                tokens.add(token.trim());
            }
        }
        return tokens.toArray(new String[0]);
    }

    /** Seconds as hh:mm:ss. */
    public String getTimeFromSecs(Long seconds) {
        long secs = seconds != null ? seconds : 0;
        // Null counts as 0. Hours are not capped at 24: 3725 gives 01:02:05, and 90000 gives
        // 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", secs / 3600, (secs % 3600) / 60, secs % 60);
    }

    /** Seconds as "1 hrs 5 mins". */
    public String getDisplayTimeFromSec(Long seconds) {
        long secs = seconds != null ? seconds : 0;
        // Leftover seconds are dropped: 3725 gives "1 hrs 2 mins", and 59 gives "0 hrs 0 mins".
        return (secs / 3600) + " hrs " + ((secs % 3600) / 60) + " mins";
    }

    /**
     * The format of the given type ("DateTime", "Date") from the DATE_FORMATS preference, or null.
     */
    public SimpleDateFormat getDateFormat(Context context, String formatType) {
        String json = getUserPreferences(context).getString("DATE_FORMATS", null);
        if (json == null) {
            return null;
        }
        // The first entry whose type matches ignoring case and has a pattern wins; malformed JSON
        // throws from Gson.
        DateFormat[] dateFormats = new Gson().fromJson(json, DateFormat[].class);
        if (dateFormats != null) {
            for (DateFormat dateFormat : dateFormats) {
                if (dateFormat != null && formatType.equalsIgnoreCase(dateFormat.getFormatType())
                        && dateFormat.getFormatValue() != null) {
                    return new SimpleDateFormat(dateFormat.getFormatValue(), Locale.US);
                }
            }
        }
        return null;
    }

    public SimpleDateFormat getDefaultDateFormat() {
        return new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT, Locale.US);
    }

    public SimpleDateFormat getDefaultDateTimeFormatOfUser(Context context) {
        SimpleDateFormat format = getDateFormat(context, "DateTime");
        // Without a stored DateTime pattern this falls back to MM/dd/yyyy HH:mm.
        return format != null ? format : getDefaultDateFormat();
    }

    public SimpleDateFormat getDefaultDateFormatOfUser(Context context) {
        SimpleDateFormat format = getDateFormat(context, "Date");
        // Without a stored Date pattern this falls back to MM/dd/yyyy.
        return format != null ? format : new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.US);
    }

    // ---------------------------------------------------------------- attachments

    private boolean isSignature(EntityAttachment attachment) {
        // Any type containing "signature" in any case counts, e.g. "CustomerSignature".
        return attachment != null && attachment.getType() != null
                && attachment.getType().toLowerCase(Locale.US).contains("signature");
    }

    public boolean isSignatureAttached(List<EntityAttachment> attachments) {
        if (attachments != null) {
            for (EntityAttachment attachment : attachments) {
                if (isSignature(attachment)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeSignature(List<EntityAttachment> attachments) {
        if (attachments != null) {
            Iterator<EntityAttachment> iterator = attachments.iterator();
            // Removing through the iterator avoids ConcurrentModificationException during the
            // walk; the list must support removal.
            while (iterator.hasNext()) {
                if (isSignature(iterator.next())) {
                    iterator.remove();
                }
            }
        }
    }

    // ---------------------------------------------------------------- messages and dialogs

    /** Message code to short description. */
    public Map<String, String> createErrorMsgMap(List<AppMessage> appMessages) {
        Map<String, String> errorMap = new HashMap<>();
        if (appMessages != null) {
            for (AppMessage appMessage : appMessages) {
                // A repeated code keeps the description of the last message with that code.
                errorMap.put(appMessage.getCode(), appMessage.getShortDesc());
            }
        }
        return errorMap;
    }

    public AlertDialog getDialog(Context context, String title) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        return dialog;
    }

    public void showDialog(Activity activity, String status, String title, String message, String buttonText) {
        showDialog(activity, status, title, message, buttonText, null);
    }

    /**
     * Shows title and message with one button; the button closes the dialog and then calls
     * onClickListener (when given).
     */
    public void showDialog(Activity activity, String status, String title, String message, String buttonText,
                           final View.OnClickListener onClickListener) {
        // With a missing or finishing activity no dialog is shown, since showing one there can
        // fail, and the callback never runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final AlertDialog dialog = getDialog(activity, title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                if (onClickListener != null) {
                    // Runs after the dialog is dismissed and receives the dialog's positive button
                    // as the clicked view.
                    onClickListener.onClick(dialog.getButton(which));
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the short descriptions of the response's messages.
     */
    public void showFailureDialog(MizeResponse mizeResponse, Activity activity) {
        StringBuilder message = new StringBuilder();
        // Messages without a short description are skipped; the rest are joined one per line.
        if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getAppMessages() != null) {
            for (AppMessage appMessage : mizeResponse.getMeta().getAppMessages()) {
                if (appMessage.getShortDesc() != null) {
                    if (message.length() > 0) {
                        message.append("\n");
                    }
                    message.append(appMessage.getShortDesc());
                }
            }
        }
        // With nothing to show, including a null response, the generic "Network Failure" text is
        // used.
        if (message.length() == 0) {
            message.append("Network Failure");
        }
        showDialog(activity, null, "Error", message.toString(), "OK");
    }

    public void showDeviceBlockAlert(Activity activity, String status, String title, String message, String buttonText) {
        showDialog(activity, status, title, message, buttonText);
    }

    public static void hideSoftKeyboard(Activity activity, int viewId) {
        // The given view supplies the window token; if the view is absent, the keyboard is left
        // alone.
        View view = activity.findViewById(viewId);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // The focused view supplies the window token; with nothing focused, nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
