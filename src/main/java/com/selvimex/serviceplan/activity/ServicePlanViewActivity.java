/*
 * Builds the plan view screen in code, a title bar row above a frame container, and registers the
 * activity and container with ServicePlanSpecs so the pages can replace each other there. It then
 * retrieves the plan asynchronously and stores it in the ServicePlanDetails singleton. Only after
 * that does it add the summary page, because each page reads the plan from that singleton in
 * onCreateView.
 */
package com.selvimex.serviceplan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GetDetailsAsyncPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.serviceplan.ServicePlan;
import com.selvimex.serviceplan.common.ServicePlanSpecs;
import com.selvimex.serviceplan.domainhandler.ServicePlanDetails;
import com.selvimex.serviceplan.fragment.ServicePlanViewSummaryFragment;

/**
 * Shows one service plan page by page (extra "spViewBundle" with "planNumber" and, when known, the
 * plan's "id"): the plan is retrieved (GET /serviceplan/retrieve?id=, by the id or else the
 * number), kept in ServicePlanDetails and shown from its summary page; the pages replace each
 * other in this screen's container. The title bar views are static, as the pages set them.
 */
public class ServicePlanViewActivity extends AppCompatActivity {

    /**
     * Static, so each onCreate replaces them with the newest screen's views, and pages reach them
     * without holding the activity.
     */
    public static TextView text_actionbar_title, text_actionbar_Record_id, text_back_arrow_img;
    public static View layout_spinner, titleLayout;
    public static Spinner spinnerDropdownActionbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        titleLayout = bar;
        text_back_arrow_img = new TextView(this);
        text_actionbar_title = new TextView(this);
        text_actionbar_Record_id = new TextView(this);
        spinnerDropdownActionbar = new Spinner(this);
        // layout_spinner is the spinner itself, so hiding or showing layout_spinner acts on the
        // spinner directly.
        layout_spinner = spinnerDropdownActionbar;
        bar.addView(text_back_arrow_img);
        bar.addView(text_actionbar_title);
        bar.addView(text_actionbar_Record_id);
        bar.addView(spinnerDropdownActionbar);
        FrameLayout container = new FrameLayout(this);
        // The fragment transactions find the container by id, so it needs a unique one.
        container.setId(View.generateViewId());
        root.addView(bar);
        root.addView(container);
        setContentView(root);
        // Must be set before the retrieval completes, since the callback replaces the page in the
        // container that this singleton reports.
        ServicePlanSpecs.getServicePlanSpecsInstance().activityInstance = this;
        ServicePlanSpecs.getServicePlanSpecsInstance().container_ID = container.getId();

        Bundle spViewBundle = getIntent().getBundleExtra("spViewBundle");
        // Without the extra the number is null and the record id text stays empty.
        String planNumber = spViewBundle != null ? spViewBundle.getString("planNumber") : null;
        text_actionbar_Record_id.setText(planNumber);
        Bundle args = new Bundle();
        args.putString("URL", "/serviceplan/retrieve");
        // getString with a default also falls back when "id" is missing or null, so a bundle
        // holding only planNumber SP10 sends id SP10.
        args.putString("id", spViewBundle != null ? spViewBundle.getString("id", planNumber) : null);
        new GetDetailsAsyncPost(this, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // Only a SUCCESS status (in any case) with at least one item counts, and only the
                // first item is used.
                if (response != null && response.getMeta() != null && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())
                        && response.getItems() != null && response.getItems().size() > 0) {
                    // The Gson round trip turns the response item, whatever type it was parsed as,
                    // into a ServicePlan.
                    ServicePlanDetails.getInstance().setServicePlan(new Gson().fromJson(new Gson().toJson(response.getItems().get(0)), ServicePlan.class));
                } else {
                    // Clearing the plan keeps pages from showing a previous one; with a null plan
                    // each page shows no rows.
                    ServicePlanDetails.getInstance().setServicePlan(null);
                }
                // The answer can arrive after the screen is closing or its state is saved, hence
                // the finishing check and commitAllowingStateLoss.
                if (!isFinishing())
                    getSupportFragmentManager().beginTransaction().replace(ServicePlanSpecs.getServicePlanSpecsInstance().getContainerID(),
                            new ServicePlanViewSummaryFragment()).commitAllowingStateLoss();
            }
        }).execute();
    }
}
