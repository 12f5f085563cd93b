package com.selvimex.pdi.db;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.activity.MainActivity;

import java.util.ArrayList;

/**
 * The inspection forms kept on the device for the open tile, as the sync reads them.
 */
public class PDIDataSource {

    @SuppressWarnings("unchecked")
    public ArrayList<InspectionForm[]> getForms(AppCompatActivity activity) {
        return MainActivity.getMainActivityInstance().getForms();
    }
}
