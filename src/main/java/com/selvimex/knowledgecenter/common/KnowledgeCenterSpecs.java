package com.selvimex.knowledgecenter.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.common.ModuleSpecs;

/**
 * Singleton holding the activity, container and drawer of the knowledge center screens and the
 * tile that opened them ("item_src", "item_name"); init opens the document list of that tile.
 */
public class KnowledgeCenterSpecs extends ModuleSpecs {

    private static KnowledgeCenterSpecs instance = new KnowledgeCenterSpecs();

    private String itemSrc;
    private String smartBlockName;
    private String smartBlockLocaleCode;

    private KnowledgeCenterSpecs() {
    }

    public static KnowledgeCenterSpecs getInstance() {
        return instance;
    }

    public void initKnowledgeCenterSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        if (data != null) {
            itemSrc = data.getString("item_src");
            smartBlockName = data.getString("item_name");
            smartBlockLocaleCode = data.getString("item_locale_code");
        }
        openScreen(activityInstance, "com.selvimex.knowledgecenter.fragment.KCSummeryListFragment", data);
    }

    public String getItemSrc() {
        return itemSrc;
    }

    public String getSmartBlockName() {
        return smartBlockName;
    }

    // The label code of the tile's name; null when the tile gave none.
    public String getSmartBlockLocaleCode() {
        return smartBlockLocaleCode;
    }
}
