package com.selvimex.service.serviceorder.activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.domain.common.EntitySchedule;
import com.selvimex.dyadapters.CardsPagerAdapter;
import com.selvimex.dywidgets.MZActivity_template_SO;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * <class>ServiceOrder_template_so</class>
 * <p>
 * Screen for a service order: summary cards, contact actions and accept / reject dialogs.
 */
public class ServiceOrder_template_so extends MZActivity_template_SO {
    /**
     * Cached schedule for this order. It is filled on first use by updateRespSch() and reused
     * afterwards.
     */
    EntitySchedule respSchedule = null;
    private boolean isHPClient = false;

    /**
     * Fills the summary: start and end times, the travel value where it applies, service request
     * cards, the requester card, tenant-specific cards, contact buttons and the accept and reject
     * dialogs. It can be called more than once, because the card container is cleared before
     * rebuilding.
     */
    @Override
    public void loadSummaryCards() {

        if (isHPClient) {
            // The schedule is fetched lazily and then kept in the field, so later calls reuse it.
            // The second null check is needed because the fetch may still leave it null.
            if (respSchedule == null) {
                updateRespSch();
            }
            if (respSchedule != null) {
                try {

                    // Only the first schedule event is read. Start and end share one try, so a
                    // ParseException on the start date also leaves the end fields unset.
                    if (respSchedule.getScheduleEvents().get(0).getScheduledStartDate() != null) {

                        textStartTime.setText(getTimeSpanText(timeFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledStartDate()))));
                        textStartDate.setText(dateFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledStartDate())));

                    }
                    if (respSchedule.getScheduleEvents().get(0).getScheduledEndDate() != null) {
                        textEndTime.setText(getTimeSpanText(timeFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledEndDate()))));
                        textEndDate.setText(dateFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledEndDate())));

                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            reportedTimeText.setTypeface(typeFace);
            reportedTimeText.setTextSize(16);
            reportedTimeText.setTextSize(16);
            textStartTime.setTextSize(16);
            textEndTime.setTextSize(16);
            // Tapping the reported-time card opens a fixed web page in an external app through
            // ACTION_VIEW.
            soTimeReportedCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help-portal.example/open/team_page"));
                    startActivity(browserIntent);
                }
            });
        } else {
            if (checkBlueStar()) {
                // This replaces the shared dateFormat field, not a local copy. From here on, every
                // date this activity formats with dateFormat uses the weekday, two-digit day,
                // comma, month abbreviation and two-digit year layout.
                dateFormat = new SimpleDateFormat("E dd, MMM yy");
                soTimeReportedCard.setVisibility(View.VISIBLE);
                reportedTimeTextLable.setText("Travel");
                if (serviceOrder != null && serviceOrder.getEntityStatus() != null && serviceOrder.getEntityStatus().
                        equalsIgnoreCase("Completed")) {

                    if (serviceOrder.getExtension() != null && serviceOrder.getExtension().getExtn07Long() != null) {
                        // The Travel value comes from extn07Long and is shown only for Completed
                        // orders (case-insensitive). A missing value shows as 0, and other
                        // statuses keep whatever text the view already has.
                        reportedTimeText.setText(getLargeText("" + serviceOrder.getExtension().getExtn07Long()));
                    } else {
                        reportedTimeText.setText(getLargeText("" + 0));
                    }
                }
            }

            if (respSchedule == null) {
                updateRespSch();
            }
            if (respSchedule != null) {
                try {

                    // Start and end are handled separately. A missing start date gets the "N/A ."
                    // placeholder while a present end date still shows its real value.
                    if (respSchedule.getScheduleEvents().get(0).getScheduledStartDate() != null) {

                        textStartTime.setText(getTimeSpanText(timeFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledStartDate()))));
                        textStartDate.setText(dateFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledStartDate())));

                    } else {
                        try {
                            textStartTime.setText(getTimeSpanText("N/A ."));
                            textStartDate.setText("WO Start Time");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (respSchedule.getScheduleEvents().get(0).getScheduledEndDate() != null) {
                        textEndTime.setText(getTimeSpanText(timeFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledEndDate()))));
                        textEndDate.setText(dateFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledEndDate())));

                    } else {
                        try {
                            textEndTime.setText(getTimeSpanText("N/A ."));
                            textEndDate.setText("WO End Time");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    textStartTime.setText(getTimeSpanText("N/A ."));
                    textStartDate.setText("WO Start Time");
                    textEndTime.setText(getTimeSpanText("N/A ."));
                    textEndDate.setText("WO End Time");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (serviceOrder != null && serviceOrder.getEntityStatus() != null) {
            // Cards are cleared first, so calling this method again rebuilds the list instead of
            // adding a second set of cards.
            other_card_layout.removeAllViews();

            if (serviceOrder != null) {
                ArrayList<View> srCardViewsList = new ArrayList<>();
                // One card is built per service request, with its index passed along. The pager
                // adapter is replaced only when at least one request exists; otherwise the pager
                // keeps its previous adapter.
                if (serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests().size() > 0) {
                    for (int k = 0; k < serviceOrder.getServiceRequests().size(); k++) {
                        LinearLayout sr_card_view = (LinearLayout) mzInflater.inflate(com.selvimex.androidutils.R.layout.so_sr_card_layot, null);
                        updateSRdata(sr_card_view, serviceOrder.getServiceRequests().get(k), k);
                        srCardViewsList.add(sr_card_view);
                    }
                    srCardsAdapter = new CardsPagerAdapter(this, srCardViewsList);
                    sr_card_pager.setAdapter(srCardsAdapter);

                }

                // getEntityType() must be non-null here. ServiceQuote orders get no requester
                // card.
                if (!serviceOrder.getEntityType().equalsIgnoreCase("ServiceQuote")) {
                    LinearLayout requester_card_view = (LinearLayout) mzInflater.inflate(com.selvimex.androidutils.R.layout.so_requester_card, null);
                    TextView call_requester = (TextView) requester_card_view.findViewById(com.selvimex.androidutils.R.id.call_req_icon_txt);
                    TextView location_requester = (TextView) requester_card_view.findViewById(com.selvimex.androidutils.R.id.loc_req_icon_txt);
                    TextView email_requester = (TextView) requester_card_view.findViewById(com.selvimex.androidutils.R.id.email_req_icon_txt);
                    call_requester.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(Intent.ACTION_DIAL);
                            // A non-blank extension is trimmed and appended straight after the
                            // phone with no separator. For example, phone "5550100" with extension
                            // " 12 " dials "tel:555010012". When no dialer resolves, nothing
                            // happens and no message is shown.
                            if (serviceOrder.getRequester() != null && serviceOrder.getRequester().getContact() != null
                                    && serviceOrder.getRequester().getContact().getPhoneExt() != null &&
                                    serviceOrder.getRequester().getContact().getPhoneExt().trim().length() > 0) {
                                String phone = serviceOrder.getRequester().getContact().getPhone() + serviceOrder.getRequester().getContact().getPhoneExt().trim();

                                i.setData(Uri.parse("tel:" + phone));
                                if (i.resolveActivity(getPackageManager()) != null) {
                                    startActivity(i);
                                }
                            } else if (serviceOrder.getRequester() != null && serviceOrder.getRequester().getContact() != null && serviceOrder.getRequester().getContact().getPhone() != null) {

                                String phone = serviceOrder.getRequester().getContact().getPhone();
                                i.setData(Uri.parse("tel:" + phone));
                                if (i.resolveActivity(getPackageManager()) != null) {
                                    startActivity(i);
                                }

                            } else {
                                // Reached only when the requester has no contact or no phone, so
                                // the user gets feedback instead of a silent no-op.
                                Toast.makeText(ServiceOrder_template_so.this, "Phone number is not available", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    email_requester.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (serviceOrder.getRequester() != null && serviceOrder.getRequester().getContact() != null
                                    && serviceOrder.getRequester().getContact().getEmail() != null) {
                                // ACTION_SENDTO with a bare "mailto:" limits the choice to e-mail
                                // apps, and the address goes in EXTRA_EMAIL. A missing app is
                                // reported by toast through the catch below.
                                Intent email = new Intent(Intent.ACTION_SENDTO);
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{serviceOrder.getRequester().getContact().getEmail()});
                                email.putExtra(Intent.EXTRA_SUBJECT, "");
                                email.putExtra(Intent.EXTRA_TEXT, "");

                                Intent.createChooser(email, "Send e-mail");
                                email.setData(Uri.parse("mailto:"));

                                try {

                                    startActivityForResult(email, 1);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(ServiceOrder_template_so.this, "No e-mail apps to perform this Action", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // Reached when the requester has no contact or no e-mail address.
                                Toast.makeText(ServiceOrder_template_so.this, "No e-mail address found", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    location_requester.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The navigation target is the address of the first service request,
                            // so this card expects at least one request. If the Maps app is not
                            // installed, the same address opens as a maps web URL in a browser.
                            String address = getCustomerAddressString(serviceOrder.getServiceRequests().get(0));
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + address);
                            Intent i = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            i.setPackage("com.google.android.apps.maps");
                            if (i.resolveActivity(getPackageManager()) != null) {
                                startActivity(i);
                            } else {
                                String url_google_maps = "http://maps.google.co.in/maps?q=";
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url_google_maps + address));
                                startActivity(browserIntent);
                            }


                        }
                    });

                    // The requester card is shown unless the tenant code equals "csmd"
                    // (case-insensitive). A missing config source or tenant code also shows it.
                    if (CXBranding.getInstance().getCxCloudConfigSource() != null) {

                        if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() == null || !CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")) {
                            populateRequesterDetails(requester_card_view);
                            other_card_layout.addView(requester_card_view);
                        }
                    } else {
                        populateRequesterDetails(requester_card_view);
                        other_card_layout.addView(requester_card_view);
                    }
                }
            }

            // For tenant "edax", both the instructions card and the signature card are always
            // added. Their content and click handling are filled in only when the matching data
            // exists.
            if (CXBranding.getInstance().getCxCloudConfigSource() != null &&
                    CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
                    CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("edax")) {

                LinearLayout specialInstructionsCardView = (LinearLayout) mzInflater.inflate(com.selvimex.androidutils.R.layout.so_instruction_acceptance, null);

                LinearLayout customerSignatureCardView = (LinearLayout) mzInflater.inflate(com.selvimex.androidutils.R.layout.so_signature, null);


                // Only the first reason is checked, and only when its type is
                // "Special-Instructions".
                if (serviceOrder.getReasons() != null && serviceOrder.getReasons().size() > 0 &&
                        serviceOrder.getReasons().get(0) != null && serviceOrder.getReasons().get(0).getReasonType()
                        != null && serviceOrder.getReasons().get(0).getReasonType().equalsIgnoreCase("Special-Instructions")) {
                    CardView instructionsCard = (CardView) specialInstructionsCardView.findViewById(com.selvimex.androidutils.R.id.instructions_card_view);
                    TextView txtReason = (TextView) specialInstructionsCardView.findViewById(com.selvimex.androidutils.R.id.txtReason);
                    TextView txtReasonDescription = (TextView) specialInstructionsCardView.findViewById(com.selvimex.androidutils.R.id.txtReasonDescription);

                    txtReason.setText(serviceOrder.getReasons().get(0).getReasonCode());
                    txtReasonDescription.setText(serviceOrder.getReasons().get(0).getReasonDesc());
                    instructionsCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDetailsScreen(8, 0);
                        }
                    });

                }
                if (serviceOrder.getAttachments() != null && serviceOrder.getAttachments().size() > 0) {
                    CardView customerAcceptanceCard = (CardView) customerSignatureCardView.findViewById(com.selvimex.androidutils.R.id.customer_acceptance_card_view);
                    // Each attachment's getType() must be non-null. Only the first
                    // CustomerSignature attachment is loaded, and the break stops the scan there.
                    for (int k = 0; k < serviceOrder.getAttachments().size(); k++) {
                        if (serviceOrder.getAttachments().get(k).getType().equalsIgnoreCase("CustomerSignature")) {
                            ImageView customerSignatureImage = (ImageView) customerSignatureCardView.findViewById(com.selvimex.androidutils.R.id.imgCustomerSignature);
                            // The image URL is the base URL plus the attachment name and its url
                            // field, inserted as they are. For example, a name of "sig.png" and a
                            // url of "g1" give base +
                            // "/attachment/file?fileName=sig.png&generatedFileName=g1".
                            String imageDownloadURL = CommonUtilities.getInstance().getBaseURL(this) + "/attachment/file?fileName=" + serviceOrder.getAttachments().get(k).getName() +
                                    "&generatedFileName=" + serviceOrder.getAttachments().get(k).getUrl();
                            Glide.with(this)
                                    .load(imageDownloadURL)
                                    .into(customerSignatureImage);
                            break;
                        }
                    }
                    customerAcceptanceCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDetailsScreen(9, 0);
                        }
                    });

                }
                other_card_layout.addView(specialInstructionsCardView);
                other_card_layout.addView(customerSignatureCardView);
            }
            // For tenant "1csmd", only the signature card is added. It is added even when there
            // are no attachments, but then it gets no click listener.
            if (CXBranding.getInstance().getCxCloudConfigSource() != null &&
                    CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
                    CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("1csmd")) {
                LinearLayout customerSignatureCardView = (LinearLayout) mzInflater.inflate(com.selvimex.androidutils.R.layout.so_signature, null);

                if (serviceOrder.getAttachments() != null && serviceOrder.getAttachments().size() > 0) {
                    CardView customerAcceptanceCard = (CardView) customerSignatureCardView.findViewById(com.selvimex.androidutils.R.id.customer_acceptance_card_view);
                    for (int k = 0; k < serviceOrder.getAttachments().size(); k++) {
                        if (serviceOrder.getAttachments().get(k).getType().equalsIgnoreCase("CustomerSignature")) {
                            ImageView customerSignatureImage = (ImageView) customerSignatureCardView.findViewById(com.selvimex.androidutils.R.id.imgCustomerSignature);
                            String imageDownloadURL = CommonUtilities.getInstance().getBaseURL(this) + "/attachment/file?fileName=" + serviceOrder.getAttachments().get(k).getName() +
                                    "&generatedFileName=" + serviceOrder.getAttachments().get(k).getUrl();
                            Glide.with(this)
                                    .load(imageDownloadURL)
                                    .into(customerSignatureImage);
                            break;
                        }
                    }
                    customerAcceptanceCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDetailsScreen(8, 0);
                        }
                    });
                    // Tapping the outer card or the inner acceptance card opens the same details
                    // screen.
                    customerSignatureCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDetailsScreen(8, 0);
                        }
                    });
                }
                other_card_layout.addView(customerSignatureCardView);

            }
        } else if (serviceOrder != null && serviceOrder.getEntityStatus() != null && !serviceOrder.getEntityStatus().equalsIgnoreCase("InWork")) {
            serviceOrder.getEntityStatus().equalsIgnoreCase("In Work");
        }

        // These listeners are set on every call, whatever the order status. Each call replaces the
        // previous listeners rather than adding to them.
        textRoundActionIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is stored in the customerAddress field on every tap. Unlike the
                // requester card, there is no browser fallback when the Maps app is missing.
                customerAddress = getCustomerAddressString(serviceOrder);
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + customerAddress);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });

        textRoundActionIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or blank dispatcher number shows a toast instead of opening the dialer.
                if (dispatcherContact != null && dispatcherContact.trim().length() > 0) {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:" + dispatcherContact));
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(ServiceOrder_template_so.this, "Phone number not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        textRoundActionIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or blank customer number shows a toast instead of opening the dialer.
                if (customerContact != null && customerContact.trim().length() > 0) {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:" + customerContact));
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(ServiceOrder_template_so.this, "Phone number not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        accept_so_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog summaryDialog =
                        new Dialog(ServiceOrder_template_so.this, com.selvimex.androidutils.R.style.FullScreenDialogTheme);
                View summaryView = getLayoutInflater().inflate(com.selvimex.androidutils.R.layout.dialog_confirmation_layout, null);
                summaryDialog.setContentView(summaryView);
                TextView confirmationMsgText = (TextView) summaryView.findViewById(com.selvimex.androidutils.R.id.confirmationMsgText);
                // The "$$" placeholder in confirm_msg is replaced with the action word, so that
                // string resource must contain "$$".
                confirmationMsgText.setText(getResources().getString(com.selvimex.androidutils.R.string.confirm_msg).replace("$$", "Accept"));
                TextView closeIcon = (TextView) summaryView.findViewById(com.selvimex.androidutils.R.id.close_icon);
                closeIcon.setTypeface(typeFace);
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        summaryDialog.dismiss();
                    }
                });
                Button confirmButton = (Button) summaryView.findViewById(com.selvimex.androidutils.R.id.confirmButton);
                confirmButton.setBackgroundColor(getResources().getColor(com.selvimex.androidutils.R.color.so_accept));
                confirmButton.setText(com.selvimex.androidutils.R.string.accept_text);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the status update starts, so it never stays
                        // over the refreshed screen.
                        summaryDialog.dismiss();
                        updateTechStatusAndRefresh("Accept");
                    }
                });

                // setCanceledOnTouchOutside(true) makes the dialog cancelable again, so after
                // these two lines both the back key and an outside tap close it. Swapping the two
                // calls would leave the dialog with no way to close except the close icon and the
                // confirm button.
                summaryDialog.setCancelable(false);
                summaryDialog.setCanceledOnTouchOutside(true);
                // The translucent window background lets the screen behind show through the
                // full-screen dialog theme.
                summaryDialog.getWindow().setBackgroundDrawableResource(com.selvimex.androidutils.R.color.trans_black);
                summaryDialog.show();
            }
        });

        reject_so_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog summaryDialog =
                        new Dialog(ServiceOrder_template_so.this, com.selvimex.androidutils.R.style.FullScreenDialogTheme);
                View summaryView = getLayoutInflater().inflate(com.selvimex.androidutils.R.layout.dialog_confirmation_layout, null);
                summaryDialog.setContentView(summaryView);
                TextView confirmationMsgText = (TextView) summaryView.findViewById(com.selvimex.androidutils.R.id.confirmationMsgText);
                confirmationMsgText.setText(getResources().getString(com.selvimex.androidutils.R.string.confirm_msg).replace("$$", "Reject"));
                TextView closeIcon = (TextView) summaryView.findViewById(com.selvimex.androidutils.R.id.close_icon);
                closeIcon.setTypeface(typeFace);
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        summaryDialog.dismiss();
                    }
                });
                Button confirmButton = (Button) summaryView.findViewById(com.selvimex.androidutils.R.id.confirmButton);
                confirmButton.setBackgroundColor(getResources().getColor(com.selvimex.androidutils.R.color.so_reject));
                confirmButton.setText(com.selvimex.androidutils.R.string.reject_text);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the status update runs, as in the accept
                        // dialog.
                        summaryDialog.dismiss();
                        updateTechStatusAndRefresh("Reject");

                    }
                });

                // As in the accept dialog, the second call turns cancelable back on. The order of
                // these two lines decides whether back and outside taps close the dialog.
                summaryDialog.setCancelable(false);
                summaryDialog.setCanceledOnTouchOutside(true);
                summaryDialog.getWindow().setBackgroundDrawableResource(com.selvimex.androidutils.R.color.trans_black);
                summaryDialog.show();
            }
        });


    }

}
