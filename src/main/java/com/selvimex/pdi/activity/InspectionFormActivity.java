/*
 * Decides where the form shown here comes from, then shows its section list. onCreate tries three
 * sources in order and stops at the first that gives a form: MainActivity's open form, the offline
 * store (MainActivity.getForm), then a download. Every path that finds a form stores it in
 * MainActivity and calls showSections. A download that fails or throws closes the screen instead.
 * While the screen lives, the static instance and InspectionSpecs.activityInstance point at it.
 */
package com.selvimex.pdi.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.common.InspectionActionHandler;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.R;
import com.selvimex.pdi.fragment.ExpandableListFragment;
import com.selvimex.pdi.fragment.FormDefinitionFragment;
import com.selvimex.pdi.web.PdiDetailsAsyncTaskPost;

import org.json.JSONObject;

/**
 * The questions of one inspection form (extras product_id: the form's id, master_InspectionCode,
 * screenName, item_status_name): the form comes from MainActivity when it is the open one, else
 * from the forms kept offline, else from the server; its sections are then listed
 * (ExpandableListFragment) and a tapped section shows its questions (FormDefinitionFragment); the
 * left drawer lists the sections too (FormLeftNavigationHelper).
 */
public class InspectionFormActivity extends AppCompatActivity {

    /**
     * Set by each onCreate and cleared in onDestroy only while it still points here, so the newest
     * screen stays reachable.
     */
    private static InspectionFormActivity instance;

    /** The container of the section list and the question pages. */
    public FrameLayout frameView;
    /** The question page shown last. */
    public FormDefinitionFragment formDefinitionFragment;

    public static InspectionFormActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any fragment is added, so the fragments can reach this screen through these
        // statics.
        instance = this;
        InspectionSpecs.activityInstance = this;
        setContentView(R.layout.inspection_form_activity);
        frameView = (FrameLayout) findViewById(R.id.form_frame);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragments already shown, so the form is
        // neither looked up nor downloaded again.
        if (savedInstanceState != null)
            return;
        // With no extras the id is null, so the open form is shown as it is.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String id = extras.getString("product_id");
        InspectionForm open = MainActivity.getMainActivityInstance().getInspectionForm();
        // The open form is used as it is in copy mode, with no id, or when the ids match as text:
        // extra "42" and an open form with id 42 compare "42" to "42".
        if (extras.getBoolean("LAUNCH_COPY_MODE", false) || id == null
                || (open != null && open.getId() != null && id.equals(open.getId().toString()))) {
            showSections(extras);
            return;
        }
        InspectionForm[] stored = MainActivity.getMainActivityInstance().getForm(id);
        // getForm returns a one-element array, or null when nothing is stored under the id.
        if (stored != null && stored[0] != null) {
            MainActivity.getMainActivityInstance().setInspectionForm(stored[0]);
            showSections(extras);
            return;
        }
        final Bundle args = extras;
        // The download runs only when neither the open form nor the stored forms match the id.
        new PdiDetailsAsyncTaskPost(this, id, "download_type") {
            @Override
            protected void onPostExecute(String result) {
                // The progress dialog is dismissed first, whatever the outcome.
                if (progress != null && progress.isShowing())
                    progress.dismiss();
                try {
                    if (checkForSuccess()) {
                        // Only the first item is used; an empty items array throws, and the catch
                        // below then closes the screen.
                        InspectionForm[] forms = new Gson().fromJson(new JSONObject(mReturnString).getJSONArray("items").toString(), InspectionForm[].class);
                        MainActivity.getMainActivityInstance().setInspectionForm(forms[0]);
                        showSections(args);
                        return;
                    }
                    // On failure the server's answer meta goes to handleFailureData before the
                    // screen closes.
                    if (mReturnString != null)
                        InspectionActionHandler.getInstance().handleFailureData(new Gson().fromJson(mReturnString, ResponseMeta.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on failure or on any exception, so the screen never stays without a
                // form.
                finish();
            }
        }.executeOnExecutor(PdiDetailsAsyncTaskPost.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies the open form's status into MainActivity and shows its code as the title (empty while
     * it has none). It then replaces the frame's content with a new section list that gets the
     * same extras. With no open form, the list is still shown.
     */
    private void showSections(Bundle extras) {
        InspectionForm form = MainActivity.getMainActivityInstance().getInspectionForm();
        if (form != null) {
            MainActivity.getMainActivityInstance().setFormStatus(form.getInspectionStatus());
            MainActivity.getMainActivityInstance().setFormStatusName(form.getInspectionStatusName());
            setActionBarTitle(form.getInspectionCode() != null ? form.getInspectionCode() : "");
        }
        ExpandableListFragment sections = new ExpandableListFragment();
        sections.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(frameView.getId(), sections).commit();
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    /** Shows on the action bar that another user holds the form's lock (the form is read only). */
    public void showOrHideEntityLock(boolean isLocked) {
        // A null subtitle clears the "Locked" mark.
        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(isLocked ? "Locked" : null);
    }

    /** Acquires or releases the form's lock on the server (InspectionActionHandler). */
    public void performEntityLockOperation(boolean isAcquireLock, boolean isReleaseLock, InspectionForm inspectionForm,
                                           String lockToken, boolean isFinishActivityEnabled) {
        InspectionActionHandler.getInstance().performEntityLockOperation(this, isAcquireLock, isReleaseLock, inspectionForm,
                lockToken, isFinishActivityEnabled);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back key.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        // Hands the shared screen reference back to the module's screen only if no other screen
        // has taken it.
        if (InspectionSpecs.activityInstance == this)
            InspectionSpecs.activityInstance = MainActivity.getInstance();
        super.onDestroy();
    }
}
