package com.selvimex.dywidgets;

import android.view.View;

/**
 * Record screen of the edit kind (inspection, plan, registration, support, report time, reasons,
 * shipment): section buttons go to performButtonClick, the add control of an actions-type
 * section to performAddAction.
 */
public class MZActivity_Edit_SO extends MZBaseDyActivity {
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performButtonClick(v);
        }
    };

    public void performButtonClick(View view) {
    }

    public void performAddAction(View view) {
    }
}
