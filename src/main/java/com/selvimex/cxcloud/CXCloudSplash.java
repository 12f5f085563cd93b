/*
 * Drives the splash screen: it loads the cloud configuration from a bundled asset, decides after a
 * delay whether an app-data sync is needed, and then hands off to CxCloudActivity. When online,
 * executeServiceCalls chooses between a direct hand-off and startDownloadingAppCache, based on
 * login state and a feature flag. That method either proceeds at once or waits for
 * LoadingAppDataActivity to return through onActivityResult. proceedFurther turns a notification
 * extra or an ACTION_VIEW deep link into a JSON_PUSH_EXTRA payload on the intent it launches, and
 * finishes the splash in every branch.
 */
package com.selvimex.cxcloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.bluestar.R;
import com.selvimex.channelconnect.activity.LoadingAppDataActivity;
import com.selvimex.channelconnect.activity.SplashActivity;
import com.selvimex.parser.JSONParser;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.pushnotification.domain.Extra;
import com.selvimex.validation.ValidationRuleHelper;

import java.io.IOException;
import java.util.Set;

public class CXCloudSplash extends SplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void doCXCloudConfigServiceCall(String tenantCode) {
        // Reads the configuration from the packaged JSON asset and passes it to the same response
        // handler, so no network request is made here.
        handleCloudConfigResponse(CommonUtilities.getInstance().getJsonFromLoaddedAssets(CXCloudSplash.this, "bluestar_cx_config.json"),tenantCode);
    }

    @Override
    public void executeServiceCalls() {
        // Without connectivity, the timer, the login checks and the cache sync are all skipped,
        // and the app goes straight to CxCloudActivity.
        if(CommonUtilities.getInstance().isInternetAvailable(this)) {
            // Activity was brought to the front of an existing task; skip the splash flow
            if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                this.finish();
                return;
            }

            // isSplashMinimized is read when the delayed task fires, not when it is posted, so a
            // splash that was minimized during the wait does not navigate.
            new Handler().postDelayed(new Runnable() {

                /*
                 * Showing splash screen with a timer. This will be useful when you
                 * want to show case your app logo / company
                 */

                @Override
                public void run() {
                    if(!isSplashMinimized){
                        if(CommonUtilities.getInstance().isLogeedin(getApplicationContext())){ // User logged in already
                            // A notification launch goes straight on with its payload and skips
                            // the daily cache sync.
                            if(getIntent().getStringExtra("JSON_PUSH_EXTRA") != null){ // If user logged in and app was launched by notification
                                try {
                                    proceedFurther();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                // If user logged in and app was launched normally, hence lets check for today's launch
                                startDownloadingAppCache(false);
                            }
                        }else{ // User not logged in
                            // Both the feature flag and the config source's without-login flag
                            // must hold; if no config source is loaded, the user is sent on
                            // without a sync.
                            if(AccessControlManager.getInstance().isFeatureIncluded(getApplicationContext(), "FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")
                                    && CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().isHasWithOutLoginFeatures()){
                                startDownloadingAppCache(false);
                            }else{
                                // If user not logged in for now we can proceed further
                                proceedFurther();
                            }
                        }
                    }
                }
            }, SPLASH_TIME_OUT);
        }else{
            proceedFurther();
        }
    }

    @Override
    public void showNoInternetDialog(){
        // Instead of showing a dialog, this reloads the bundled config for the current
        // organization, so the offline path continues normally.
        doCXCloudConfigServiceCall(CXCloudSplash.this.strOrganization);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tenant code is compared case-insensitively, so "KCMA" also turns on the KCMA
        // validations; a null config or tenant code turns them off.
        if(CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")) {
            ValidationRuleHelper.getInstance().setUseKCMAValidations(true);
            new MainActivity().setActivity(CxCloudActivity.getInstance());
        }else{
            ValidationRuleHelper.getInstance().setUseKCMAValidations(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void startDownloadingAppCache(boolean isSkipEnabled){
        // When this returns true the sync is skipped; otherwise the result of
        // LoadingAppDataActivity comes back to onActivityResult under
        // APP_CACHE_INTENT_REQUEST_CODE.
        if(isLaunchedToday()){
            proceedFurther();
        }else{
            // Sync the app data before moving on
            Intent loadAppData = new Intent(this, LoadingAppDataActivity.class);
            // Forwarded to LoadingAppDataActivity, which receives it under the key
            // "isSkipEnabled".
            loadAppData.putExtra("isSkipEnabled", isSkipEnabled);
            startActivityForResult(loadAppData, Constants.APP_CACHE_INTENT_REQUEST_CODE);
        }
    }

    private boolean isLaunchedToday() {
        // Returns true if the user is logged in
        String earlierLaunchedDate = CommonUtilities.getInstance().getLastLaunchDate(this);
        String lastLaunchdProgress = CommonUtilities.getInstance().getLastLaunchDataProgress(this);
        CommonUtilities.getInstance().isLaunchCondition(this);
        if(CommonUtilities.getInstance().isLogeedin(this))
            return true;
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any resultCode, including a cancelled sync, still continues to CxCloudActivity.
        if (requestCode == Constants.APP_CACHE_INTENT_REQUEST_CODE) {
            proceedFurther();
        }
    }

    @Override
    protected void proceedFurther(){
        Intent main = new Intent(this, CxCloudActivity.class);
        // A notification payload is forwarded unchanged, and unlike the deep-link branches no task
        // flags are set.
        if(getIntent().getStringExtra("JSON_PUSH_EXTRA") != null){
            main.putExtra("JSON_PUSH_EXTRA", getIntent().getStringExtra("JSON_PUSH_EXTRA"));
            startActivity(main);
        }
        else if (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase(Intent.ACTION_VIEW)
                && getIntent().getData() != null && getIntent().getData().getHost() != null) {
                System.out.println("#dbg getIntent().getData(): " + getIntent().getData());
                String launchedUrl = getIntent().getData().toString();
                String[] launchedUrlTokens = launchedUrl.split("/");
                if ((launchedUrlTokens.length >= 5) && !(launchedUrlTokens[4] == null) && launchedUrlTokens[4].indexOf('.') >= 0) {
                    String rawEntityName = launchedUrlTokens[4];
                    // The text before the first dot, such as "item", is the key looked up in
                    // deep_link_entity_names.properties to get the entity type.
                    String entityName = rawEntityName.substring(0, rawEntityName.indexOf('.'));
                    entityName = CommonUtilities.getInstance().getPropertyValueFromProperties(CXCloudSplash.this, "deep_link_entity_names.properties", entityName);
                    // The id is the text between the first '=' and the first '#': for
                    // "order.json?id=42#top" the entityId is "42".
                    if(rawEntityName.contains("id=") && rawEntityName.contains("#")) {
                        String entityId = rawEntityName.substring(rawEntityName.indexOf('=') + 1, (rawEntityName.indexOf('#')));
                        Extra extra = new Extra();
                        extra.setEntityType(entityName);
                        extra.setEntityId(entityId);
                        try {
                            main.putExtra("JSON_PUSH_EXTRA", new JSONParser().convertDomainToJson(extra));
                            // NEW_TASK plus CLEAR_TOP starts CxCloudActivity fresh, and
                            // IS_FROM_PUSH tells later code to treat the deep link like a
                            // notification.
                            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPreferences settings = getApplicationContext().getSharedPreferences("NOTIFICATION_SHARED", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("IS_FROM_PUSH", true);
                            editor.commit();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // e.g. .../<entity>.json?brandCode=...&model=...&serialNumber=...
                        Uri link = Uri.parse(launchedUrl);
                        Extra extra = new Extra();
                        // Only id, serialNumber, brandCode and model are copied into the Extra;
                        // other query parameter names are ignored.
                        Set<String> queryParamNames = link.getQueryParameterNames();
                        for(String param: queryParamNames){
                            switch (param){
                                case "id":
                                    if (link.getQueryParameter(param) != null)
                                        extra.setEntityId(link.getQueryParameter(param));
                                    break;
                                case "serialNumber":
                                    if (link.getQueryParameter(param) != null)
                                        extra.setSerialNumber(link.getQueryParameter(param));
                                    break;
                                case "brandCode":
                                    if (link.getQueryParameter(param) != null)
                                        extra.setBrandCode(link.getQueryParameter(param));
                                    break;
                                case "model":
                                    if (link.getQueryParameter(param) != null)
                                        extra.setModel(link.getQueryParameter(param));
                                    break;

                            }

                        }
                        // The entity type is set after the loop, so it comes from the properties
                        // lookup whichever parameters are present.
                        extra.setEntityType(entityName);
                        try {
                            main.putExtra("JSON_PUSH_EXTRA", new JSONParser().convertDomainToJson(extra));
                            // Same task flags and IS_FROM_PUSH marker as the id form above.
                            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPreferences settings = getApplicationContext().getSharedPreferences("NOTIFICATION_SHARED", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("IS_FROM_PUSH", true);
                            editor.commit();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // If the path has fewer than five tokens, the fifth token has no '.', or the JSON conversion fails,
                // CxCloudActivity starts without a payload or flags.
                startActivity(main);
        }else {
            // A plain launch carries no extras or flags.
            startActivity(main);
        }

        // The splash is finished whatever the branch, so it does not stay on the back stack under
        // CxCloudActivity.
        finish();
    }
}
