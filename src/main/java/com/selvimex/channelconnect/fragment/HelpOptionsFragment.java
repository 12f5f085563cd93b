/*
 * Builds the help screen: a list of tappable rows, each opening help, service bulletins, contact,
 * about, two videos, the EULA or the privacy policy. onCreateView finds every view, attaches the
 * click handlers, applies localized labels and then branding. onResume runs after that and resets
 * row visibility and labels based on a feature flag, so what it sets overrides what onCreateView
 * chose. Several rows pick a URL by reading ENV_NAME from organization_settings.properties,
 * matching "prod" or "uat" case-insensitively and otherwise keeping a default. Nearly every
 * handler reaches the host through the static ChannelConnectActivity.getInstance().
 */
package com.selvimex.channelconnect.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.BrandingHelper;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.ProfileNewActivity;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.branding.MZProfileListBrandProperties;
import com.selvimex.locator.activity.LocatorHelpActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

/**
 * Implementing Constants makes that interface's constants available here without qualification;
 * nothing in this class overrides from it.
 */
public class HelpOptionsFragment extends Fragment implements Constants{
    private TextView txtHelp, txtContactUs, txtContactUsImg, txtAbout,txtAboutImg,txtYoutube,txtYoutubeImg;
    private TextView txtHelpImg,txtEula, txtEulaImg, txtPrivacyPolicy, txtPrivacyPolicyImg,txtYoutube_hindi,txtYoutubeImg_hindi;
    private TextView txt_service_bulletine, txt_service_bulletine_img;
    private View viewContUs, viewEula, viewPrivacyPolicy;
    private LinearLayout layout_eula, layout_privacypolicy,layout_help, layout_contact_us,layout_service_bulletine;
    private LinearLayout layout_about,layout_youtube,layout_youtube_hindi;
    /**
     * Default manual address, used by the first help dialog option whenever ENV_NAME is neither
     * "prod" nor "uat".
     */
    private final String HELP_URL = "https://dev.service-portal.example/assets/UserManual.html";
    private final String SERVICE_BULLETIN_URL = "https://uat.service-portal.example/assets/ServiceBulletin.html";

    /**
     * Together with SERVICE_BULLETIN_PROD_URL, one of the two environment-specific choices that
     * replace SERVICE_BULLETIN_URL in the service bulletin click handler.
     */
    private final String SERVICE_BULLETIN_UAT_URL = "https://uat.service-portal.example/assets/ServiceBulletin.html";
    private final String SERVICE_BULLETIN_PROD_URL = "https://www.service-portal.example/assets/ServiceBulletin.html";

    private final String HELP_URL_UAT = "https://uat.service-portal.example/assets/UserManual.html";
    private final String HELP_URL_PROD = "https://www.service-portal.example/assets/UserManual.html";
    /**
     * Single address for the second dialog option; no ENV_NAME value changes it.
     */
    private final String PRODUCT_ERROR_CODE = "https://s3-ap-southeast-1.amazonaws.com/vrf/training/Index.html" ;
    
	/**
	 * Resets the host action bar each time this fragment's activity is created, removing any tabs
	 * another screen left and returning to standard navigation so no tab strip shows above the
	 * help list.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ChannelConnectActivity.getInstance().getSupportActionBar().removeAllTabs();
        ChannelConnectActivity.getInstance().getSupportActionBar()
                .setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

	}
	
	/**
	 * The views are assigned only in onCreateView, so on a first attach they are still null and
	 * the null check skips the hiding. onResume later sets the same contact row state anyway.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_TRIMBLE_CLIENT")) {
			if(txtContactUs!=null && viewContUs!=null){
				txtContactUs.setVisibility(View.GONE);
				viewContUs.setVisibility(View.GONE);
			}
		}
		
	}

    /**
     * Runs after onCreateView on every return to the screen, so its visibility and text changes
     * win over the earlier ones. For example, with both feature flags on, onCreateView hides the
     * contact row and this method shows it again.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Hides the shared login button held as a static field on the host activity while this
        // screen is visible.
        ChannelConnectActivity.button_login.setVisibility(View.GONE);
        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_TRIMBLE_CLIENT")) {
            layout_contact_us.setVisibility(View.VISIBLE);
            viewContUs.setVisibility(View.VISIBLE);
            // These setText calls replace whatever displayLocaleLabels put on the help and about
            // labels during onCreateView.
            txtHelp.setText(R.string.Locator_Help);
            txtHelpImg.setText(R.string.compass3);


            if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_TRIMBLE_CLIENT")){
                txtAbout.setText(R.string.about);
            }
            else {
                txtAbout.setText(R.string.About_Us);
            }
        } else {
            // Without the feature flag, the EULA and privacy policy rows and their divider lines
            // are removed from the layout.
            layout_eula.setVisibility(View.GONE);
            layout_privacypolicy.setVisibility(View.GONE);
            viewEula.setVisibility(View.GONE);
            viewPrivacyPolicy.setVisibility(View.GONE);
        }

    }

	/**
	 * Clearing before the super call removes every item already in the menu at this point, leaving
	 * the options menu empty while this fragment is shown.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
    /**
     * Views must all be found before displayLocaleLabels, initBrandPropertiesObject and
     * applyBranding run, since those methods write to the fields assigned here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.help_options_layout, container, false);

        txtHelp = (TextView) rootView.findViewById(R.id.txtHelp);
        txt_service_bulletine = (TextView) rootView.findViewById(R.id.txt_service_bulletine);
        txt_service_bulletine_img = (TextView) rootView.findViewById(R.id.txt_service_bulletine_img);
        txtHelpImg = (TextView) rootView.findViewById(R.id.txt_help_img);
        // The icon TextViews show glyphs from the host activity's icon typeface, so their text is
        // a symbol rather than a word.
        txtHelpImg.setTypeface(ChannelConnectActivity.getInstance().typeface_images);
        txt_service_bulletine_img.setTypeface(ChannelConnectActivity.getInstance().typeface_images);

        txtContactUs = (TextView) rootView.findViewById(R.id.txtContactUs);
        txtContactUsImg = (TextView) rootView.findViewById(R.id.txt_contactUs_img);
        txtContactUsImg.setTypeface(ChannelConnectActivity.getInstance().typeface_images);

        txtAbout=(TextView) rootView.findViewById(R.id.txtAbout);
        txtAboutImg=(TextView) rootView.findViewById(R.id.txt_about_img);

        txtYoutubeImg=(TextView) rootView.findViewById(R.id.txt_youtube_img);
        txtYoutubeImg_hindi=(TextView) rootView.findViewById(R.id.txt_youtube_img_hindi);

        txtYoutube = (TextView) rootView.findViewById(R.id.txtYoutube);
        txtYoutube_hindi = (TextView) rootView.findViewById(R.id.txtYoutube_hindi);
        
        txtYoutubeImg_hindi.setTypeface(ChannelConnectActivity.getInstance().typeface_images);
        txtYoutubeImg.setTypeface(ChannelConnectActivity.getInstance().typeface_images);
        txtAboutImg.setTypeface(ChannelConnectActivity.getInstance().typeface_images);

        txtEula = (TextView) rootView.findViewById(R.id.txtEula);
        txtEulaImg = (TextView) rootView.findViewById(R.id.txt_eula_img);
        txtEulaImg.setTypeface(ChannelConnectActivity.getInstance().typeface_images);

        txtPrivacyPolicy = (TextView) rootView.findViewById(R.id.txtPrivacyPolicy);
        txtPrivacyPolicyImg = (TextView) rootView.findViewById(R.id.txt_privacy_policy_img);
        txtPrivacyPolicyImg.setTypeface(ChannelConnectActivity.getInstance().typeface_images);

        viewContUs = rootView.findViewById(R.id.viewContUs);
        viewEula = rootView.findViewById(R.id.view_line_eula);
        viewPrivacyPolicy = rootView.findViewById(R.id.view_line_privacy_policy);
        layout_eula = (LinearLayout) rootView.findViewById(R.id.layout_eula);
        layout_privacypolicy = (LinearLayout) rootView.findViewById(R.id.layout_privacy_policy);
        layout_help = (LinearLayout) rootView.findViewById(R.id.layout_help);
        
        layout_service_bulletine = (LinearLayout) rootView.findViewById(R.id.layout_service_bulletine);
        layout_contact_us = (LinearLayout) rootView.findViewById(R.id.layout_contact_us);

        layout_youtube = (LinearLayout) rootView.findViewById(R.id.layout_youtube);
        layout_youtube_hindi = (LinearLayout) rootView.findViewById(R.id.layout_youtube_hindi);
        layout_about = (LinearLayout) rootView.findViewById(R.id.layout_about);

        // Hides the contact row for clients with this flag; onResume may show it again when the
        // other flag is also on.
        if(AccessControlManager.getInstance().isFeatureIncluded( ChannelConnectActivity.getInstance(), "FEATURE_HIDE_USERPROFILE_CONTACTUS")){
            layout_contact_us.setVisibility(View.GONE);
        }
        else{
            layout_contact_us.setVisibility(View.VISIBLE);
        }

        displayLocaleLabels();

        layout_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help has three routes, checked in order: feature clients open
                // LocatorHelpActivity, the named client gets a two-option dialog, and everyone
                // else opens ProfileNewActivity with profile_key "Help".
                if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_TRIMBLE_CLIENT")){
                    Intent intentHelp = new Intent(ChannelConnectActivity.getInstance(), LocatorHelpActivity.class);
                    startActivity(intentHelp);
                }else if (Utils.getInstance().isAClient("Bluestar")) {
                    showHelpOptionsDialog();
                }
                else {
                    Intent intent = new Intent((AppCompatActivity) getActivity(), ProfileNewActivity.class);
                    intent.putExtra("profile_key", "Help");
                    startActivity(intent);
                }
            }
        });

        layout_service_bulletine.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                try {
                    // Starts from the default and switches only on an exact case-insensitive
                    // match, so "PROD" picks the prod URL and "dev" keeps the default. If the
                    // property lookup returns null, equalsIgnoreCase throws, the catch logs it and
                    // nothing opens.
                    String url =   SERVICE_BULLETIN_URL;
                    if(CommonUtilities.getInstance().getPropertyValueFromProperties(ChannelConnectActivity.getInstance(), "organization_settings.properties", "ENV_NAME").equalsIgnoreCase("prod")){
                        url=  SERVICE_BULLETIN_PROD_URL;
                    }else if(CommonUtilities.getInstance().getPropertyValueFromProperties(ChannelConnectActivity.getInstance(), "organization_settings.properties", "ENV_NAME").equalsIgnoreCase("uat")){
                        url=SERVICE_BULLETIN_UAT_URL ;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // FLAG_ACTIVITY_MULTIPLE_TASK is applied with setFlags, which replaces any
                    // flags set on this intent before it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        layout_contact_us.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_TRIMBLE_CLIENT")){

                    // Feature clients get a plain-text send intent addressed to the contact email
                    // from string resources, shown through a chooser.
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                            ChannelConnectActivity.getInstance().getResources().getString(R.string.contactUs_emailId) });

                    try {
                        // If no app can handle the chooser, the exception is swallowed and the tap
                        // has no visible effect.
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                    }
                }

                else {
                    // All other clients stay inside the host activity, which swaps in its contact
                    // fragment.
                    ChannelConnectActivity.getInstance().moveToFragment( ChannelConnectActivity.getInstance().getContactUsFragment());
                }
            }
        });

        layout_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent((AppCompatActivity) getActivity(), ProfileNewActivity.class);
                intent.putExtra("profile_key", "About");
                startActivity(intent);
            }
        });


        layout_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the YouTube app scheme first; if no installed app handles it,
                // ActivityNotFoundException sends the same video to the browser intent instead.
                // The fallback launch itself has no guard.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:gmyi0_1CjBo"));
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=gmyi0_1CjBo"));
                try {
                    startActivity(intent);
                }catch (ActivityNotFoundException ex) {
                    startActivity(browser);
                }
            }
        });

        layout_youtube_hindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same app-then-browser fallback as the first video row, for a second video.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:sjwpwI6TY2o"));
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=sjwpwI6TY2o"));
                try {
                    startActivity(intent);
                }catch (ActivityNotFoundException ex) {
                    startActivity(browser);
                }
            }
        });

        layout_eula.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final String URL_EULA = "https://s3.amazonaws.com/partner-help-test/public/EULA.pdf";
                final String CONTENT_TYPE = "pdf";
                // The EULA opens in the in-app WebViewActivity, which reads the address, the "pdf"
                // content type and the screen title from these extras.
                Intent intent =new Intent(ChannelConnectActivity.getInstance(),WebViewActivity.class);
                intent.putExtra("ACCESS_URL", URL_EULA);
                intent.putExtra("CONTENT_TYPE", CONTENT_TYPE);
                intent.putExtra("WEBVIEW_TITLE", ChannelConnectActivity.getInstance().getResources().getString(R.string.eula_label_full));
                startActivity(intent);
            }
        });

        layout_privacypolicy.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                final String URL_PRIVACY_POLICY =  "http://www.partner-site.example/privacy.aspx";
                // Unlike the EULA handler, no CONTENT_TYPE extra is passed, so WebViewActivity
                // receives only the address and title.
                Intent intent =new Intent(ChannelConnectActivity.getInstance(),WebViewActivity.class);
                intent.putExtra("ACCESS_URL", URL_PRIVACY_POLICY);
                intent.putExtra("WEBVIEW_TITLE", ChannelConnectActivity.getInstance().getResources().getString(R.string.privacy_policy));
                startActivity(intent);

            }
        });


        // Branding must be loaded before it is applied; initBrandPropertiesObject guarantees a
        // non-null object for applyBranding.
        initBrandPropertiesObject();
        applyBranding(rootView);
        return rootView;
    }

    /**
     * Shows a two-item list dialog; the position of the tapped item chooses which page opens in an
     * external viewer.
     */
    private void showHelpOptionsDialog() {
        final CharSequence[] items = {"User Manual ", "Product Error Code"};
        AlertDialog.Builder b = new AlertDialog.Builder((AppCompatActivity) getActivity());
        b.setTitle("");
        b.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped item's index in items: 0 is the user manual, 1 is the error
                // code page.
                switch (which) {
                    case 0:
                        try {
                            // Same environment rule as the service bulletin row: for example,
                            // ENV_NAME "uat" yields HELP_URL_UAT and any value other than prod or
                            // uat keeps HELP_URL. A failed lookup or launch is caught and only
                            // logged.
                            String url = HELP_URL;
                            if (CommonUtilities.getInstance().getPropertyValueFromProperties(ChannelConnectActivity.getInstance(), "organization_settings.properties", "ENV_NAME").equalsIgnoreCase("prod")) {
                                url = HELP_URL_PROD;
                            } else if (CommonUtilities.getInstance().getPropertyValueFromProperties(ChannelConnectActivity.getInstance(), "organization_settings.properties", "ENV_NAME").equalsIgnoreCase("uat")) {
                                url = HELP_URL_UAT;
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            startActivity(intent);
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1:
                        try {
                            // The error code page is the same for every environment.
                            String url = PRODUCT_ERROR_CODE;

                            if (CommonUtilities.getInstance().getPropertyValueFromProperties(ChannelConnectActivity.getInstance(), "organization_settings.properties", "ENV_NAME").equalsIgnoreCase("prod")) {
                            } else if (CommonUtilities.getInstance().getPropertyValueFromProperties(ChannelConnectActivity.getInstance(), "organization_settings.properties", "ENV_NAME").equalsIgnoreCase("uat")) {
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            startActivity(intent);
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;


                }
            }
        });
        AlertDialog dialog = b.create();
        dialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Starts as an empty default instance and is replaced in onCreateView by whatever the brand
     * manager supplies.
     */
    public MZProfileListBrandProperties mzProfileListBrandProperties= new MZProfileListBrandProperties();

    /**
     * Looks the properties up by fully qualified class name from the host's brand manager and
     * casts the result.
     */
    private void initBrandPropertiesObject() {
        mzProfileListBrandProperties = (MZProfileListBrandProperties) ChannelConnectActivity
                .getInstance().brandManager
                .getBrandingProperties("com.selvimex.domain.branding.MZProfileListBrandProperties");

        // A missing brand entry falls back to an empty object, so later code can call its getters
        // without a null check on the object itself.
        if (mzProfileListBrandProperties == null) {
            mzProfileListBrandProperties = new MZProfileListBrandProperties();
        }
    }

    /**
     * Applies the profile list branding colors, sizes and icons to the help options.
     *
     * @param parent
     *            the parent view.
     */
    public void applyBranding(View parent) {


        // Label color goes only to the text labels, while font size goes to both labels and their
        // icons. Only null skips a setting: any other color string must parse with
        // Color.parseColor and any size string with Float.parseFloat, or the exception leaves
        // onCreateView.
        if (mzProfileListBrandProperties != null) {
            if (mzProfileListBrandProperties
                    .getLabelFontColor() != null) {
                txtHelp.setTextColor(Color
                        .parseColor(mzProfileListBrandProperties
                                .getLabelFontColor()));
                txt_service_bulletine.setTextColor(Color
                        .parseColor(mzProfileListBrandProperties
                                .getLabelFontColor()));
                txtContactUs.setTextColor(Color
                        .parseColor(mzProfileListBrandProperties
                                .getLabelFontColor()));
                txtAbout.setTextColor(Color
                        .parseColor(mzProfileListBrandProperties
                                .getLabelFontColor()));
                txtEula.setTextColor(Color
                        .parseColor(mzProfileListBrandProperties
                                .getLabelFontColor()));
                txtPrivacyPolicy.setTextColor(Color
                        .parseColor(mzProfileListBrandProperties
                                .getLabelFontColor()));
                txtYoutube.setTextColor(Color
                        .parseColor(mzProfileListBrandProperties
                                .getLabelFontColor()));
                txtYoutube_hindi.setTextColor(Color
                        .parseColor(mzProfileListBrandProperties
                                .getLabelFontColor()));

            }
            if (mzProfileListBrandProperties
                    .getLabelFontSize() != null) {

                txt_service_bulletine.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));
                txtHelp.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));
                txtContactUs.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));
                txtAbout.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));
                txtEula.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));
                txtPrivacyPolicy.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));
                txtYoutube.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));
                txtYoutube_hindi.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));
                txtHelpImg.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));
                txt_service_bulletine_img.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));
                txtEulaImg.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));
                txtPrivacyPolicyImg.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));

                txtYoutubeImg.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));                
                txtYoutubeImg_hindi.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));
                txtContactUsImg.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));
                txtAboutImg.setTextSize(Float
                        .parseFloat(mzProfileListBrandProperties
                                .getLabelFontSize()));

            }

            // Icon glyphs are replaced only for EULA, help, privacy policy, contact and about when
            // a non-empty name is configured; the service bulletin and video icons keep their
            // layout glyphs.
            if(mzProfileListBrandProperties.getFontImgNameEula()!=null && !mzProfileListBrandProperties.getFontImgNameEula().equals("") ){
                BrandingHelper.getInstance().changeBrandIcon(txtEulaImg,mzProfileListBrandProperties.getFontImgNameEula(), ChannelConnectActivity.getInstance());
            }

            if(mzProfileListBrandProperties.getFontImgNameHelp()!=null && !mzProfileListBrandProperties.getFontImgNameHelp().equals("") ){
                BrandingHelper.getInstance().changeBrandIcon(txtHelpImg,mzProfileListBrandProperties.getFontImgNameHelp(), ChannelConnectActivity.getInstance());
            }



            if(mzProfileListBrandProperties.getFontImgNamePrivacyPolicy()!=null && !mzProfileListBrandProperties.getFontImgNamePrivacyPolicy().equals("") ){
                BrandingHelper.getInstance().changeBrandIcon(txtPrivacyPolicyImg,mzProfileListBrandProperties.getFontImgNamePrivacyPolicy(), ChannelConnectActivity.getInstance());
            }

            if(mzProfileListBrandProperties.getFontImgNameContactUs()!=null && !mzProfileListBrandProperties.getFontImgNameContactUs().equals("") ){
                BrandingHelper.getInstance().changeBrandIcon(txtContactUsImg,mzProfileListBrandProperties.getFontImgNameContactUs(), ChannelConnectActivity.getInstance());
            }

            if(mzProfileListBrandProperties.getFontImgNameAbout()!=null && !mzProfileListBrandProperties.getFontImgNameAbout().equals("") ){
                BrandingHelper.getInstance().changeBrandIcon(txtAboutImg,mzProfileListBrandProperties.getFontImgNameAbout(), ChannelConnectActivity.getInstance());
            }





            // Icon colors are optional per row; an empty or null value leaves the layout's color
            // in place.
            if(mzProfileListBrandProperties.getFontImgColorEula()!=null && !mzProfileListBrandProperties.getFontImgColorEula().equals("") ){
                txtEulaImg.setTextColor(Color.parseColor(mzProfileListBrandProperties.getFontImgColorEula()));
            }

            if(mzProfileListBrandProperties.getFontImgColorPrivacyPolicy()!=null && !mzProfileListBrandProperties.getFontImgColorPrivacyPolicy().equals("") ){
                txtPrivacyPolicyImg.setTextColor(Color.parseColor(mzProfileListBrandProperties.getFontImgColorPrivacyPolicy()));
            }

            // The help icon color is shared with the service bulletin icon.
            if(mzProfileListBrandProperties.getFontImgColorHelp()!=null && !mzProfileListBrandProperties.getFontImgColorHelp().equals("") ){
                txtHelpImg.setTextColor(Color.parseColor(mzProfileListBrandProperties.getFontImgColorHelp()));
                txt_service_bulletine_img.setTextColor(Color.parseColor(mzProfileListBrandProperties.getFontImgColorHelp()));
            }

            // The about icon color is shared with both video icons.
            if(mzProfileListBrandProperties.getFontImgColorAbout()!=null && !mzProfileListBrandProperties.getFontImgColorAbout().equals("") ){
                txtAboutImg.setTextColor(Color.parseColor(mzProfileListBrandProperties.getFontImgColorAbout()));
                txtYoutubeImg.setTextColor(Color.parseColor(mzProfileListBrandProperties.getFontImgColorAbout()));
                txtYoutubeImg_hindi.setTextColor(Color.parseColor(mzProfileListBrandProperties.getFontImgColorAbout()));
            }

            if(mzProfileListBrandProperties.getFontImgColorContactUs()!=null && !mzProfileListBrandProperties.getFontImgColorContactUs().equals("") ){
                txtContactUsImg.setTextColor(Color.parseColor(mzProfileListBrandProperties.getFontImgColorContactUs()));
            }
        }
    }

    /**
     * Uses each label's resource string as a lookup key and replaces the visible text only when
     * LocalizationHelper returns a value; a null result keeps the layout text. For feature
     * clients, onResume later overwrites the help and about labels set here.
     */
    private void displayLocaleLabels() {
       if( LocalizationHelper.getLabelDisplayValue(this.getResources().getString(R.string.Label_Help))!=null)
           txtHelp.setText(LocalizationHelper.getLabelDisplayValue(
                   ((AppCompatActivity) getActivity()).getResources().getString(
                           R.string.Label_Help)));

       if( LocalizationHelper.getLabelDisplayValue(this.getResources().getString(R.string.Label_ContactUs))!=null)
           txtContactUs.setText(LocalizationHelper.getLabelDisplayValue(
                   ((AppCompatActivity) getActivity()).getResources().getString(
                           R.string.Label_ContactUs)));

       if( LocalizationHelper.getLabelDisplayValue(this.getResources().getString(R.string.LOCALE_LABEL_ABOUT))!=null)
           txtAbout.setText(LocalizationHelper.getLabelDisplayValue(
                   ((AppCompatActivity) getActivity()).getResources().getString(
                           R.string.LOCALE_LABEL_ABOUT)));

    }
}
