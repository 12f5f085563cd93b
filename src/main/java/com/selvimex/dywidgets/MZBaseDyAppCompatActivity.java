package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A plain screen that hosts meta sections without the record-screen frame of MZBaseDyActivity:
 * it only carries the domain JSON the section widgets read.
 */
public class MZBaseDyAppCompatActivity extends AppCompatActivity {
    public String domObjJSonString;
}
