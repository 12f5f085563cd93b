package com.selvimex.service.serviceorder.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.domain.common.EntityAddressPhone;
import com.selvimex.domain.common.EntitySchedule;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.dywidgets.MZDyUtils;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.service.R;
import com.selvimex.widget.MZSelector;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

/**
 *
 * This class shows and updates the details of a service order.
 *
 */


public class ServiceOrder_template_so extends MZActivity_template_SO {
    /**
     * Key under which the timer start time is stored in the USER_PREF preferences. timerPrefValue
     * holds that start in epoch milliseconds, with -1 meaning nothing is stored yet.
     */
    String timerPrefKey = "";
    long timerPrefValue = -1;

    private Timer timer;
    private TimerTask timerTask;
    TextView timerText;

    private SharedPreferences user_preferences;
    private SharedPreferences.Editor editor;

    /**
     * Schedule of this order that belongs to the signed-in user. It is filled lazily by
     * updateRespSch, by updateSOStatusUI or by the loop in udateUIForStaus, and is reused once
     * set.
     */
    EntitySchedule respSchedule = null;

    private boolean isHPClient = false;
    private List<String> removeKeys;
    /**
     * Created with the activity, so it is bound to that thread's looper and lets timer ticks
     * update views.
     */
    private Handler handler = new Handler();

    /**
     * Refreshes the header, the cards and the technician action panels from serviceOrder. Each
     * later visibility rule overrides the earlier ones, so the order of the blocks below matters.
     */
    @Override
    public void udateUIForStaus() {
        customerAddress = getCustomerAddressString(serviceOrder);
        if (isOutsideEntityLock) {
            entityLockIconText.setVisibility(View.VISIBLE);
        } else {
            entityLockIconText.setVisibility(View.GONE);
        }

        // Runs before the technician logic because it may set respSchedule for Allocated or InWork
        // orders.
        updateSOStatusUI();

        totalAmountValueText.setText(getFormattedTotalSOAmount(serviceOrder));

        boolean isBluestar = Utils.getInstance().isAClient("bluestar");
        if (isBluestar) {
            if (MODE == 5) {
                ll_so_lower_views.setVisibility(View.GONE);
            } else {
                ll_so_lower_views.setVisibility(View.VISIBLE);
            }
            // getScreenPosition(v) reads this tag in the click listener below to choose the
            // details screen.
            relatedEntitiesCard.setTag("Related");
        } else {
            relatedEntitiesCard.setTag("Related Entities");
        }
        relatedEntitiesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A technician whose order has no entity code goes to screen 5 instead of the
                // related-entities screen.
                if (Utils.getInstance().getGroupName(ServiceOrder_template_so.this,
                        "SERVICE_ORDER").equalsIgnoreCase("technician")) {
                    if (serviceOrder != null && serviceOrder.getEntityCode() != null && !serviceOrder.getEntityCode().isEmpty()) {
                        if (isBluestar) {
                            loadDetailsScreen(getScreenPosition(v), 0);
                        } else {
                            loadDetailsScreen(6, 0);
                        }
                    } else {
                        loadDetailsScreen(5, 0);
                    }
                } else {
                    if (isBluestar) {
                        loadDetailsScreen(getScreenPosition(v), 0);
                    } else {
                        loadDetailsScreen(6, 0);
                    }
                }

            }
        });

       

        soTimeReportedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBlueStar()) {
                    return;
                }
                if (Utils.getInstance().getGroupName(ServiceOrder_template_so.this,
                        "SERVICE_ORDER").equalsIgnoreCase("technician")) {
                    if (serviceOrder != null && serviceOrder.getEntityCode() != null && !serviceOrder.getEntityCode().isEmpty()) {
                        loadDetailsScreen(5, 0);
                    }
                } else {
                    loadDetailsScreen(7, 0);
                }
            }
        });

        if (isBluestar) {
            // matches() needs the whole status to equal one alternative, case-sensitively. "In
            // Work" or "inwork" therefore hides the card, while a null status leaves it visible.
            if (serviceOrder != null && serviceOrder.getEntityStatus() != null
                    && !serviceOrder.getEntityStatus().matches("MaterialPending|InWork|Cancelled|Completed")) {
                totalAmountCard.setVisibility(View.GONE);
            } else {
                totalAmountCard.setVisibility(View.VISIBLE);
            }

        }

        totalAmountCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBlueStar()) {
                    try {
                        // If the JSON fails to parse, domObjJSonString stays unchanged and
                        // serviceOrder is still rebuilt from it below.
                        domObjJSonString = removeObjectFromJson(
                                new JSONObject(domObjJSonString), removeKeys).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    serviceOrder = getGson().fromJson(domObjJSonString, ServiceEntity.class);
                    showTotalAmountDetailsDialog();
                }
            }
        });

        // The technician panels apply only to the technician group on a ServiceOrder entity.
        // Entity type and status are dereferenced here without null checks.
        if (Utils.getInstance().getGroupName(this, "SERVICE_ORDER").equalsIgnoreCase("technician") && serviceOrder != null && serviceOrder.getEntityType().equalsIgnoreCase("ServiceOrder")) {
            if (serviceOrder.getEntityStatus().equalsIgnoreCase("Allocated")) {
                // For Allocated, an "Accepted" schedule shows the clock actions and any other
                // status shows accept/reject. If no schedule is found, the layouts keep their
                // current visibility.
                if (respSchedule == null) {
                    updateRespSch();
                }
                if (respSchedule != null) {
                    if (respSchedule.getStatus() != null && respSchedule.getStatus().trim().equalsIgnoreCase("Accepted")) {
                        acceptRejectOptionsLayout.setVisibility(View.GONE);
                        acceptedOptionsLayout.setVisibility(View.VISIBLE);
                        techStatusBadgeLayout.setVisibility(View.VISIBLE);
                    } else {
                        acceptRejectOptionsLayout.setVisibility(View.VISIBLE);
                        acceptedOptionsLayout.setVisibility(View.GONE);
                        techStatusBadgeLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                if ((serviceOrder != null && serviceOrder.getEntityStatus().equalsIgnoreCase("completed")) || serviceOrder.getEntityStatus().equalsIgnoreCase("rejected") || serviceOrder.getEntityStatus().equalsIgnoreCase("Cancelled") || serviceOrder.getEntityStatus().equalsIgnoreCase("draft")
                        || serviceOrder.getEntityStatus().equalsIgnoreCase("unallocated")) {
                    acceptRejectOptionsLayout.setVisibility(View.GONE);
                    acceptedOptionsLayout.setVisibility(View.GONE);
                    techStatusBadgeLayout.setVisibility(View.GONE);
                }

                // Both spellings of the in-work status are accepted.
                if (serviceOrder.getEntityStatus().equalsIgnoreCase("In Work") || serviceOrder.getEntityStatus().equalsIgnoreCase("InWork")) {
                    if (respSchedule == null)
                        updateRespSch();

                    if (respSchedule != null) {
                        acceptRejectOptionsLayout.setVisibility(View.GONE);
                        acceptedOptionsLayout.setVisibility(View.VISIBLE);
                        techStatusBadgeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // MODE 3 hides both action layouts but leaves the status badge as decided above.
            if (MODE == 3) {
                acceptRejectOptionsLayout.setVisibility(View.GONE);
                acceptedOptionsLayout.setVisibility(View.GONE);
            }
        } else {
            acceptRejectOptionsLayout.setVisibility(View.GONE);
            acceptedOptionsLayout.setVisibility(View.GONE);
        }

        // This feature flag must stay after the status rules so that it overrides them.
        if (AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_DISABLE_TECH_ACTIONS")) {
            acceptRejectOptionsLayout.setVisibility(View.GONE);
            acceptedOptionsLayout.setVisibility(View.GONE);
            techStatusBadgeLayout.setVisibility(View.GONE);
        }

        if (acceptedOptionsLayout.getVisibility() == View.VISIBLE) {
            loadAcceptedOptions(acceptedOptionsLayout);
        } else {

            // Fallback search for the current user's schedule. User ids are compared as strings,
            // ignoring case.
            if (respSchedule == null && serviceOrder != null) {
                List<EntitySchedule> schedules = serviceOrder.getSchedules();
                if (schedules != null && schedules.size() > 0) {
                    for (EntitySchedule schedule : schedules) {
                        if (schedule != null && schedule.getUserId() != null
                                && schedule.getUserId().toString()
                                .equalsIgnoreCase(CommonUtilities
                                        .getInstance()
                                        .getUserSessionInfo(
                                                ServiceOrder_template_so.this)
                                        .getId())
                                ) {
                            respSchedule = schedule;
                            break;
                        }
                    }
                }
            }

            if (!isHPClient) {
                if (!checkBlueStar()) {
                    // Starts at 00:00 so that a missing schedule shows zero. getDisplayTimeFromSec
                    // expects seconds.
                    reportedTimeText.setText(getLargeText("00:00"));

                    if (respSchedule != null) {
                        if (respSchedule.getTotalTime() != null) {
                            int rTIme = respSchedule
                                    .getTotalTime();
                            String techReportedTime = getDisplayTimeFromSec(rTIme);
                            reportedTimeText
                                    .setText(getLargeText(techReportedTime));

                        } else {

                            reportedTimeText
                                    .setText(getLargeText("00:00"));
                        }

                    }
                }
            }

        }
    }

    /**
     * Parses domObjJSonString afresh rather than reading serviceOrder. When checkBlueStar() is
     * true, the first schedule with any user is taken, whoever that user is.
     */
    public void updateRespSch() {
        ServiceEntity eService = (ServiceEntity) getGson().fromJson(
                domObjJSonString, ServiceEntity.class);

        if (eService != null && eService.getSchedules() != null) {
            List<EntitySchedule> schedules = eService.getSchedules();
            if (schedules != null && schedules.size() > 0) {
                // only the first schedule that has a user is considered
                for (EntitySchedule schedule : schedules) {
                    if (schedule != null && schedule.getUserId() != null) {

                        if (checkBlueStar()) {
                            respSchedule = schedule;
                            break;
                        }
                        if (schedule.getUserId().toString()
                                .equalsIgnoreCase(
                                        CommonUtilities
                                                .getInstance()
                                                .getUserSessionInfo(
                                                        ServiceOrder_template_so.this)
                                                .getId())) {
                            respSchedule = schedule;
                        }
                        // This break sits outside the user match. Only the first schedule with a
                        // user is examined, and if it belongs to someone else respSchedule keeps
                        // its previous value.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills the name, address, round-action labels, contact numbers and status badge.
     * customerContact and dispatcherContact keep their old values when the order lacks a number.
     */
    public void updateSOStatusUI() {
        //customer name
        if (customerName != null && customerName.trim().length() > 0) {
            customerNameTxt
                    .setText(customerName);
        } else {
            customerNameTxt.setText("Customer Name Not Available");
        }

        //customer address
        if (customerAddress != null && customerAddress.trim().length() > 0) {
            customerAddressTxt.setText(customerAddress.trim());
        } else {
            customerAddressTxt.setText("Customer Address Not Available");
        }

        //round actions
        textRoundActionName1.setText("Directions");
        textRoundActionName2.setText("Dispatcher");
        textRoundActionName3.setText("Customer");

        textRoundActionIcon1.setText(this.getResources().getString(R.string.directions_icon));
        textRoundActionIcon2.setText(this.getResources().getString(R.string.icon_phone));
        textRoundActionIcon3.setText(this.getResources().getString(R.string.icon_phone));

        if (serviceOrder != null && serviceOrder.getRequester() != null && serviceOrder.getRequester().getContact()
                != null && serviceOrder.getRequester().getContact().getPhone() != null) {
            customerContact = serviceOrder.getRequester().getContact()
                    .getPhone().trim();
        }

        if (serviceOrder != null && serviceOrder.getProvider() != null && serviceOrder.getProvider().getAddress() != null
                && serviceOrder.getProvider().getAddress().getAddressPhones() != null && serviceOrder.getProvider().getAddress().getAddressPhones().size() > 0
                && serviceOrder.getProvider().getAddress().getAddressPhones().get(0) != null
                && ((EntityAddressPhone) serviceOrder.getProvider().getAddress().getAddressPhones().get(0)).getPhoneValue() != null) {
            // Only the provider's first address phone is used as the dispatcher number.
            dispatcherContact = ((EntityAddressPhone) serviceOrder
                    .getProvider().getAddress().getAddressPhones().get(0)).getPhoneValue().trim();
        }


        //status badge
        if (serviceOrder != null && serviceOrder.getEntityStatus() != null) {
            // mutate() keeps the colour change from leaking to other views that share this
            // drawable's state. Layer 0 must be a GradientDrawable, or the cast throws.
            LayerDrawable bgDrawableSign = (LayerDrawable) soStatusBadgeLayout
                    .getBackground().mutate();
            GradientDrawable gradientDrawableSign = (GradientDrawable) bgDrawableSign
                    .getDrawable(0);
            gradientDrawableSign.setColor(MZDyUtils.getSOStatusColor(this,
                    serviceOrder
                            .getEntityStatus()));
            soStatus.setText(serviceOrder
                    .getEntityStatus().trim());
        }
        if (serviceOrder != null) {
            List<EntitySchedule> schedules = serviceOrder.getSchedules();
            if (serviceOrder
                    .getEntityStatus() != null
                    && (serviceOrder.getEntityStatus().equalsIgnoreCase("Allocated") || serviceOrder
                    .getEntityStatus().equalsIgnoreCase("InWork") || serviceOrder.getEntityStatus().equalsIgnoreCase("In Work"))) {
                if (schedules != null && schedules.size() > 0) {
                    for (EntitySchedule schedule : schedules) {
                        if (schedule != null && schedule.getUserId() != null
                                && schedule.getUserId().toString()
                                .equalsIgnoreCase(
                                        CommonUtilities
                                                .getInstance()
                                                .getUserSessionInfo(
                                                        ServiceOrder_template_so.this)
                                                .getId())
                                ) {
                            respSchedule = schedule;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the schedule status to buttons, compared ignoring case but untrimmed. Accepted shows
     * travel and clock-in. Travelling shows clock-in and break. Clocked-In shows travel, clock-out
     * and break. Clocked-Out shows travel, clock-in and break. Break shows travel and clock-in.
     * Any other status leaves the buttons as they were.
     */
    public void loadAcceptedOptions(LinearLayout acceptedOptionsLayout) {

        if (respSchedule == null) {
            updateRespSch();
        }

        if (respSchedule != null) {

            if (!isHPClient) {
                if (respSchedule.getTotalTime() != null) {
                    int rTIme = respSchedule
                            .getTotalTime();
                    String techReportedTime = getDisplayTimeFromSec(rTIme);
                    reportedTimeText
                            .setText(getLargeText(techReportedTime));

                } else {

                    reportedTimeText
                            .setText(getLargeText("00:00"));
                }
            }

            String status = respSchedule.getStatus();
            if (status != null) {
                techStatusTxt.setText(status.trim());
                GradientDrawable gradientDrawableSign = MZSelector
                        .getInstance().getBackgroundToView(
                                35,
                                getResources().getColor(
                                        getStatusColor(status.trim())),
                                "rectangle", 2,
                                getResources().getColor(com.selvimex.androidutils.R.color.white));
                techStatusBadgeLayout.setBackground(gradientDrawableSign);
                techStatusTxt.setTextColor(getResources().getColor(com.selvimex.androidutils.R.color.white));
            }

            // All four buttons must exist inside acceptedOptionsLayout, or the setOnClickListener
            // calls below throw.
            Button clockOutButton = (Button) acceptedOptionsLayout
                    .findViewById(com.selvimex.androidutils.R.id.clock_out_so_btn);
            Button clockInButton = (Button) acceptedOptionsLayout
                    .findViewById(com.selvimex.androidutils.R.id.clock_in_so_btn);

            Button breakButton = (Button) acceptedOptionsLayout
                    .findViewById(com.selvimex.androidutils.R.id.break_so_btn);

            Button travelButton = (Button) acceptedOptionsLayout
                    .findViewById(com.selvimex.androidutils.R.id.travel_so_btn);
            clockInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSOClockIn();

                }
            });

            clockOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSOClockOut();
                }

            });

            breakButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSOBreak();

                }
            });

            travelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    performSOTravel();

                }
            });
            if (status != null) {
                if (status.equalsIgnoreCase("Accepted")) {

                    travelButton.setVisibility(View.VISIBLE);
                    clockInButton.setVisibility(View.VISIBLE);
                    clockOutButton.setVisibility(View.GONE);
                    breakButton.setVisibility(View.GONE);

                } else if (status.equalsIgnoreCase("Travelling")) {
                    travelButton.setVisibility(View.GONE);
                    clockInButton.setVisibility(View.VISIBLE);
                    clockOutButton.setVisibility(View.GONE);
                    breakButton.setVisibility(View.VISIBLE);

                } else if (status.equalsIgnoreCase("Clocked-In")) {
                    travelButton.setVisibility(View.VISIBLE);
                    clockInButton.setVisibility(View.GONE);
                    clockOutButton.setVisibility(View.VISIBLE);
                    breakButton.setVisibility(View.VISIBLE);

                } else if (status.equalsIgnoreCase("Clocked-Out")) {

                    travelButton.setVisibility(View.VISIBLE);
                    clockInButton.setVisibility(View.VISIBLE);
                    clockOutButton.setVisibility(View.GONE);
                    breakButton.setVisibility(View.VISIBLE);

                } else if (status.equalsIgnoreCase("Break")) {
                    travelButton.setVisibility(View.VISIBLE);
                    clockInButton.setVisibility(View.VISIBLE);
                    clockOutButton.setVisibility(View.GONE);
                    breakButton.setVisibility(View.GONE);

                }
            }

            if (respSchedule == null) {
                if (respSchedule.getStatus() == null || respSchedule.getStatus().isEmpty()) {
                    techStatusBadgeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The first call stores the current time as the start. Later calls reuse the stored value, so
     * the elapsed time survives activity restarts until removeTimerPref runs.
     */
    public void initializeTimer() {
        user_preferences = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        editor = user_preferences.edit();
        timerPrefValue = user_preferences.getLong(timerPrefKey, -1);

        Log.i("TimerTag", "timerPrefKey id: " + timerPrefKey);
        Log.i("TimerTag", "timerPrefValue id: " + timerPrefValue);

        if (timerPrefValue == -1) {
            Calendar c = Calendar.getInstance();
            timerPrefValue = c.getTimeInMillis();
            // Epoch milliseconds do not depend on the time zone, so this call does not change the
            // value stored below.
            c.setTimeZone(TimeZone.getTimeZone(CommonUtilities.getInstance().getUserSessionInfo(ServiceOrder_template_so.this).getTimezone()));
            editor.putLong(timerPrefKey, timerPrefValue);
            // commit() writes synchronously before returning, so the start time is persisted
            // before the timer reads it.
            editor.commit();
        }
    }

    public void startTimer() {

        user_preferences = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        editor = user_preferences.edit();
        // The default here is 0, not -1. If initializeTimer has not stored a start first, elapsed
        // time counts from the epoch.
        timerPrefValue = user_preferences.getLong(timerPrefKey, 0);
        timer = new Timer();
        initializeTimerTask();
        // First tick immediately, then every 1000 ms. Ticks run on the Timer thread and are posted
        // to handler for the UI.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Cancelling stops future ticks. Removing the preference makes the next initializeTimer start
     * from zero again.
     */
    public void stoptimertask(View v) {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        removeTimerPref();
    }

    private void removeTimerPref() {
        final SharedPreferences p = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = p.edit();
        ed.remove(timerPrefKey);
        ed.commit();
        stopResourceActivity();
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Calendar c = Calendar.getInstance();
                        c.setTimeZone(TimeZone.getTimeZone(CommonUtilities.getInstance().getUserSessionInfo(ServiceOrder_template_so.this).getTimezone()));
                        // Elapsed time is now minus start. For example, a start of 1,000,000 and
                        // now at 1,090,000 give 90,000 ms.
                        long millis = c.getTimeInMillis() - timerPrefValue;
                        if (timerText != null) {
                            Log.i("TimerTag", getDateFromMillis(millis));
                            timerText.setText("" + getDateFromMillis(millis));
                        }

                    }

                });
            }

        };
    }

    /**
     * Formats the millisecond value as a time of day in the user's zone. With a UTC zone, 90,000
     * gives "00:01:30", and 90,000,000 (25 hours) wraps to "01:00:00". A zone with an offset
     * shifts the hours by that offset.
     */
    public String getDateFromMillis(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone(CommonUtilities.getInstance().getUserSessionInfo(ServiceOrder_template_so.this).getTimezone()));
        // SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds.
        String formattedDate = sdf.format(millis);
        return formattedDate;
    }
}
