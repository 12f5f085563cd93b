/*
 * Holds the chosen backend environment as one process-wide object. getInstance returns the single
 * eagerly created instance, and each setter overwrites one of its six string fields in place, so
 * every reader sees the latest value set. All fields stay null until something sets them. Nothing
 * here resets them, so a switch of environment has to overwrite each field or the earlier values
 * remain.
 */
package com.selvimex.networkmanager;

/**
 * The backend instance (environment) the user chose: its name, base URL, SSO/token URLs, login
 * type and installation code. MZNetworkManagerImpl fills it from CX_CLOUD_SELECTED_INSTANCE_JSON.
 */
public class CXCloudSelectedInstance {

    /**
     * Created when the class is first loaded, so getInstance never returns null and needs no
     * locking.
     */
    private static CXCloudSelectedInstance instance = new CXCloudSelectedInstance();

    private String selectedInstanceName;
    private String selectedInstanceBaseURL;
    private String selectedInstanceSSOURL;
    private String selectedInstanceTokenURL;
    private String selectedInstanceLoginType;
    private String selectedInstallationCode;

    public static CXCloudSelectedInstance getInstance() {
        return instance;
    }

    /**
     * Private so the object from getInstance is the only one; a second instance would carry its
     * own separate values.
     */
    private CXCloudSelectedInstance() {
    }

    public String getSelectedInstanceName() {
        return selectedInstanceName;
    }

    public void setSelectedInstanceName(String selectedInstanceName) {
        this.selectedInstanceName = selectedInstanceName;
    }

    public String getSelectedInstanceBaseURL() {
        return selectedInstanceBaseURL;
    }

    public void setSelectedInstanceBaseURL(String selectedInstanceBaseURL) {
        this.selectedInstanceBaseURL = selectedInstanceBaseURL;
    }

    public String getSelectedInstanceSSOURL() {
        return selectedInstanceSSOURL;
    }

    public void setSelectedInstanceSSOURL(String selectedInstanceSSOURL) {
        this.selectedInstanceSSOURL = selectedInstanceSSOURL;
    }

    public String getSelectedInstanceTokenURL() {
        return selectedInstanceTokenURL;
    }

    public void setSelectedInstanceTokenURL(String selectedInstanceTokenURL) {
        this.selectedInstanceTokenURL = selectedInstanceTokenURL;
    }

    public String getSelectedInstanceLoginType() {
        return selectedInstanceLoginType;
    }

    public void setSelectedInstanceLoginType(String selectedInstanceLoginType) {
        this.selectedInstanceLoginType = selectedInstanceLoginType;
    }

    public String getSelectedInstallationCode() {
        return selectedInstallationCode;
    }

    public void setSelectedInstallationCode(String selectedInstallationCode) {
        this.selectedInstallationCode = selectedInstallationCode;
    }
}
