/*
 * Hosts the entity activity screens. It builds a branded custom action bar, reads
 * ACTIVITY_TYPE_MODE and ACTIVITY_TYPE_NAME from the intent extras, and loads the matching new or
 * view fragment into content_frame_entity_activity, passing the extras bundle on. A static
 * reference set in onCreate and cleared in onDestroy lets those fragments reach the action-bar
 * views and back handling through getInstance(). Assigning in new mode first checks the user's
 * group, and onBackPressed closes the whole activity once the fragment back stack has at most one
 * entry.
 */
package com.selvimex.entityactivity.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonSyntaxException;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.entityactivity.fragments.EAAttachmentsFragment;
import com.selvimex.entityactivity.fragments.EANewAttachmentsFragment;
import com.selvimex.entityactivity.fragments.EANewCallFragment;
import com.selvimex.entityactivity.fragments.EANewCommentsFragment;
import com.selvimex.entityactivity.fragments.EANewEmailFragment;
import com.selvimex.entityactivity.fragments.EANewTextFragment;
import com.selvimex.entityactivity.fragments.EAPrintFragment;
import com.selvimex.entityactivity.fragments.EASearchResultFragment;
import com.selvimex.entityactivity.fragments.EAViewCallFragment;
import com.selvimex.entityactivity.fragments.EAViewEmailFragment;
import com.selvimex.entityactivity.fragments.EAViewTextFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class
EntityActivity extends AppCompatActivity {

    /**
     * The instance that getInstance() returns. It is null before the first onCreate and after the
     * current instance is destroyed.
     */
    static EntityActivity entityActivity;
    /**
     * Action-bar views are public so hosted fragments can set the title and replace the back-arrow
     * listener.
     */
    public TextView txt_actionbar_filter_icon;
    public TextView text_actionbar_title, text_back_arrow_img;
    /**
     * These are set only in onCreateOptionsMenu, so they stay null until the options menu exists.
     */
    public TextView txt_attachment_icon;
    public TextView txt_filter_icon;
    public List entityActivityItemsList;

    /**
     * Result of the client check in onCreate. It is used only to widen the assign permission for
     * dealer users in retrieveWorkQueEntity.
     */
    private boolean isBlueStarClient = false;

    Typeface typeface;

    public static EntityActivity getInstance() {
        return entityActivity;
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points to this instance, so destroying an older
        // instance does not erase a newer one that has already registered itself.
        if (entityActivity == this) {
            entityActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so getInstance() already returns this instance for the rest of
        // onCreate, including the font loading below.
        entityActivity = this;

        super.onCreate(savedInstanceState);

        // The theme must be in place before setContentView inflates the layout.
        setAppTheme();

        setContentView(R.layout.activity_entity);

        typeface = Typeface.createFromAsset(EntityActivity.getInstance().getAssets(),
                "fonts/ccmize.ttf");


        ActionBar actionBar = getSupportActionBar();
        // No null check here, so the theme set above must supply an action bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(EntityActivity.this);

        isBlueStarClient = Utils.getInstance().isAClient("bluestar");

        View v = inflator.inflate(R.layout.actionbar_entity_activity_layout, null);

        text_actionbar_title = (TextView) v.findViewById(R.id.txt_title);
        txt_actionbar_filter_icon = (TextView) v.findViewById(R.id.txt_actionbar_filter_icon);
        text_back_arrow_img = (TextView) v.findViewById(R.id.text_cross_Image);
        text_actionbar_title.setTypeface(null, Typeface.BOLD);
        text_back_arrow_img.setText(R.string.arrow_left8);
        text_back_arrow_img.setTypeface(typeface);

        txt_actionbar_filter_icon.setTypeface(typeface);

        // Set color programatically
        CXBranding.getInstance().setActionBarBackArrowColor(EntityActivity.this,
                text_back_arrow_img);
        CXBranding.getInstance().setActionBarTitleColor(EntityActivity.this, text_actionbar_title);
        CXBranding.getInstance().setActionBarBackArrowColor(EntityActivity.this,
                txt_actionbar_filter_icon);
        CXBranding.getInstance().setActionBarColor(EntityActivity.this, v);

        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);

        // Set the values here from call,text,emaill etc.
        Bundle bu = getIntent().getExtras();
        // The filter icon starts hidden; hosted screens can show it through the public field.
        txt_actionbar_filter_icon.setVisibility(View.GONE);


        // Routing needs both keys. Without them, the inbox flag decides between the search results
        // and finishing.
        if (bu != null && bu.getString("ACTIVITY_TYPE_NAME") != null &&
                    bu.getString("ACTIVITY_TYPE_MODE") != null) {

            if (bu.getString("ACTIVITY_TYPE_MODE").equalsIgnoreCase("new")) {
                // The mode is compared ignoring case, but names must match exactly. A name with no
                // case here loads no fragment and leaves the content frame empty.
                switch (bu.getString("ACTIVITY_TYPE_NAME")) {
                    case "email":
                        this.moveToFragment(new EANewEmailFragment(), bu);
                        break;
                    case "call":
                        this.moveToFragment(new EANewCallFragment(), bu);
                        break;
                    case "attachment":
                    // In new mode, video shares the attachment screen with attachment.
                    case "video":
                        this.moveToFragment(new EANewAttachmentsFragment(), bu);
                        break;
                    case "comment":
                        this.moveToFragment(new EANewCommentsFragment(), bu);
                        break;
                    case "text":
                        this.moveToFragment(new EANewTextFragment(), bu);
                        break;
                    case "assign":
                        // Assign in new mode does not open a fragment directly;
                        // retrieveWorkQueEntity first decides whether the user may assign.
                        retrieveWorkQueEntity();
                        break;
                }
            }  else if(bu.getString("ACTIVITY_TYPE_MODE").equalsIgnoreCase("view")){
                switch (bu.getString("ACTIVITY_TYPE_NAME")) {
                    case "email":
                        this.moveToFragment(new EAViewEmailFragment(), bu);
                        break;
                    case "call":
                        this.moveToFragment(new EAViewCallFragment(), bu);
                        break;
                    case "attachment":
                        this.moveToFragment(new EAAttachmentsFragment(), bu);
                        break;
                    case "comment":
                        // Comments use the same fragment in view mode as in new mode.
                        this.moveToFragment(new EANewCommentsFragment(), bu);
                        break;
                    case "text":
                        this.moveToFragment(new EAViewTextFragment(), bu);
                        break;
                    case "assign":
                        this.moveToFragment(new EAViewAssignFragment(), bu);
                        break;
                    case "print":
                        EAPrintFragment printFragment = new EAPrintFragment();
                        this.moveToFragment(printFragment, bu);
                        break;
                    case "video":
                        this.moveToFragment(new EAAttachmentsFragment(), bu);
                        break;
                }
            }
        } else{
           if(bu != null && bu.containsKey("IS_FROM_INBOX")) {
               this.moveToFragment(new EASearchResultFragment(), bu);
           }else{
               finish(); // Finish activity if no activity type was given
           }
        }

        // The title from the extras is applied after routing and is skipped when the key is
        // absent.
        if (bu != null && bu.getString("title") != null) {
            text_actionbar_title.setText(bu.getString("title"));
        }

    }

    private void setAppTheme() {
        CXBranding.getInstance().setAppTheme(this, R.style.BlueActionBarTheme);
    }

    /**
     * Opens the new assign page if the user's group may assign, otherwise shows a not-allowed dialog.
     */
    private void retrieveWorkQueEntity() {

        String groupName = null;
        // Each step of the chain is checked. A missing selection leaves groupName null, and then
        // neither the assign page nor the dialog is shown.
        if (CDBOfflineDataHolder.getInstance() != null && CDBOfflineDataHolder.getInstance()
                .getSelectedSBObj() != null && CDBOfflineDataHolder.getInstance()
                .getSelectedSBObj().getItemSrc() != null) {

            groupName = CommonUtilities.getInstance().getGroupName(this,
                    CDBOfflineDataHolder.getInstance().getSelectedSBObj().
                            getItemSrc().toUpperCase());

        }

        if (groupName != null) {
            // Company users may always assign. Dealer users may assign only when the client check
            // is true and the entityType extra equals "ProductRegistration" exactly. Every other
            // case gets the not-allowed dialog, whose OK closes the activity.
            if (groupName.equalsIgnoreCase("company") || (isBlueStarClient && (
                    groupName.equalsIgnoreCase("dealer") && getIntent().getExtras()
                            .get("entityType").equals("ProductRegistration")))) {
                this.moveToFragment(new EANewAssignFragment(), this.getIntent().getExtras());
            } else {
                CommonUtilities.getInstance()
                        .showDialog(this, null, "info",
                                "Not Allowed", "ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
            }
        }
    }


    /**
     * Hands a new transaction and the fragment to NavigationHandler for the entity content frame.
     * Any exception is printed and swallowed, so a failed navigation leaves the current screen in
     * place.
     */
    public void moveToFragment(Fragment targetFrag) {
        try {
            NavigationHandler navHandler = NavigationHandler.getInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            navHandler.navigateToFragment(R.id.content_frame_entity_activity,
                                getSupportFragmentManager(), transaction, targetFrag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the overload above, but the bundle is also passed to NavigationHandler with the
     * fragment.
     */
    public void moveToFragment(Fragment targetFrag,Bundle bundle) {
        try {
            NavigationHandler navHandler = NavigationHandler.getInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            navHandler.navigateToFragment(R.id.content_frame_entity_activity,
                            getSupportFragmentManager(),transaction, targetFrag,bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a month-day-year string with dashes and returns it as day, short month name and
     * two-digit year, using the default locale for the month name. Input that does not parse
     * prints a stack trace and returns null.
     */
    public String getDateFormat(String dateStr){
        Date date;
        try {
            date = new SimpleDateFormat("MM-dd-yyyy").parse(dateStr);
            DateFormat formatter = new SimpleDateFormat("dd MMM yy");
            return formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.entity_activity_menu, menu);

        // Both menu items use action views that contain a view with the same id, txt_filter_icon,
        // so each is looked up inside its own action view.
        LinearLayout filterIconMenu = (LinearLayout) menu.findItem(R.id.filter_icon_item)
                .getActionView();
        LinearLayout attachmentIconMenu = (LinearLayout) menu.findItem(R.id.attachment_icon_item)
                .getActionView();

        txt_filter_icon = (TextView) filterIconMenu.findViewById(R.id.txt_filter_icon);
        txt_attachment_icon = (TextView) attachmentIconMenu.findViewById(R.id.txt_filter_icon);

        txt_filter_icon.setTypeface(typeface);
        txt_attachment_icon.setTypeface(typeface);

        // Both icons start hidden; callers can show them through the public fields.
        txt_filter_icon.setVisibility(View.GONE);
        txt_attachment_icon.setVisibility(View.GONE);

        /* Set color programatically */
        CXBranding.getInstance().setActionBarBackArrowColor(EntityActivity.this,
                txt_filter_icon);
        CXBranding.getInstance().setActionBarBackArrowColor(EntityActivity.this,
                txt_attachment_icon);

        return true;
    }

    public void handleFailureData(ResponseMeta meta) {
        try {
            // No dialog is shown when meta is null or has no messages.
            if (meta != null && meta.getAppMessages()!=null && meta.getAppMessages().size()> 0) {
                String shortDesc = "";
                // Every short description is followed by a newline, so messages "A" and "B" become
                // "A\nB\n" in a single dialog.
                for (int i = 0; i < meta.getAppMessages().size(); i++) {
                    shortDesc = shortDesc + meta.getAppMessages().get(i).getShortDesc() + "\n";
                }
                // The dialog is shown on the current static instance, reached through
                // getInstance() rather than this.
                CommonUtilities.getInstance().showDialog(
                        EntityActivity.getInstance(),
                        null,
                        EntityActivity.getInstance().getString(R.string.PF_INFO),
                        shortDesc,
                        EntityActivity.getInstance().getString(R.string.PF_OK));
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onBackPressed() {
        // With one entry or none left, popping would leave an empty content frame, so the activity
        // is finished. super.onBackPressed still runs afterwards.
        if (this.getSupportFragmentManager().getBackStackEntryCount()<= 1) {
            finish(); // Finish activity if there is no back stack
        }
        super.onBackPressed();
    }
}
