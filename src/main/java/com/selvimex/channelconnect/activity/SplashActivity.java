package com.selvimex.channelconnect.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.bluestar.R;
import com.selvimex.domain.cxcloudconfig.CXCloudConfigSource;
import com.selvimex.domain.cxcloudconfig.Hits;

import java.util.ArrayList;

/**
 * First screen: loads the cloud config of the organization (tenant), keeps it in CXBranding and
 * in the CX_CLOUD_USER_PREF preferences, then runs the sub-class's service calls, which decide
 * where the app goes on.
 */
public abstract class SplashActivity extends AppCompatActivity {

    public static final int SPLASH_TIME_OUT = 2000;

    /**
     * Set while the splash is in the background, so that its timer does not navigate.
     */
    public boolean isSplashMinimized = false;

    public String strOrganization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strOrganization = getString(R.string.cx_tenant_code);
        if (CommonUtilities.getInstance().isInternetAvailable(this)) {
            doCXCloudConfigServiceCall(strOrganization);
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isSplashMinimized = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isSplashMinimized = true;
    }

    public abstract void doCXCloudConfigServiceCall(String tenantCode);

    public abstract void executeServiceCalls();

    public abstract void showNoInternetDialog();

    protected abstract void startDownloadingAppCache(boolean isSkipEnabled);

    protected abstract void proceedFurther();

    /**
     * Takes the config hit of the given tenant (the first hit when none names it), keeps it in
     * CXBranding and stores the response for the next screens, then goes on with the service
     * calls. A missing or unreadable config leaves the branding as it was.
     */
    public void handleCloudConfigResponse(String response, String tenantCode) {
        try {
            ArrayList<Hits> hitsObjList = response != null ? CommonUtilities.getInstance().getHitsObj(response) : null;
            if (hitsObjList != null && hitsObjList.size() > 0) {
                Gson gson = new Gson();
                CXCloudConfigSource selected = null;
                for (Hits hits : hitsObjList) {
                    if (hits == null || hits.get_source() == null) {
                        continue;
                    }
                    CXCloudConfigSource source = gson.fromJson(gson.toJson(hits.get_source()), CXCloudConfigSource.class);
                    if (selected == null || (tenantCode != null && tenantCode.equalsIgnoreCase(source.getTenantCode()))) {
                        selected = source;
                    }
                }
                if (selected != null) {
                    CXBranding.getInstance().setCxCloudConfigSource(selected);
                    SharedPreferences.Editor editor = getSharedPreferences("CX_CLOUD_USER_PREF", Context.MODE_PRIVATE).edit();
                    editor.putString("CX_CLOUD_CONFIG_JSON", response);
                    editor.commit();
                }
            }
        } catch (Exception e) {
            Log.e(SplashActivity.class.getName(), "Cloud config not readable: " + e.getMessage());
        }
        executeServiceCalls();
    }
}
