package com.selvimex.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.offline.DownloadIconClickListener;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.dyadapters.MZInboxListAdapter;
import com.selvimex.dywidgets.MZInboxListView;

import java.util.HashMap;
import java.util.List;

import models.CardDisplayFormat;

/**
 * An inbox list whose cards carry a check box (id 1234) for picking several records (AMC bulk
 * approval, bulk check lists, PMS tickets). The box is tagged (R.string.check_box_id) with the
 * value of the card's header key; ticking it goes to action1, and boxes of the rows in the
 * caller's selection list show ticked.
 */
public class MZCustomListView extends MZInboxListView {

    private List<HomeList> selectedCheckList;

    public MZCustomListView(AppCompatActivity mzContext, String displayFormat, String entityName, String attributes, String databaseName,
                            boolean isMyProducts, DownloadIconClickListener listener, View.OnClickListener action1, View.OnClickListener action2,
                            List<HomeList> selectedCheckList, String selectedId) {
        super(mzContext, displayFormat, entityName, attributes, databaseName, isMyProducts, listener, action1, action2, selectedId);
        this.selectedCheckList = selectedCheckList;
    }

    @Override
    public MZInboxListAdapter getAdapter(HashMap<String, String> map) {
        adapter = new MZInboxListAdapter(mzContext, inboxHomeList, map, inboxCardObject, downloadClickListener, action1ClickListner, action2ClickListner) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                View row = super.getView(position, view, parent);
                addCheckBox(row, getItem(position));
                return row;
            }
        };
        return adapter;
    }

    private void addCheckBox(View row, HomeList item) {
        ViewGroup card = (ViewGroup) ((LinearLayout) row.findViewById(R.id.mainHomeListLayout)).getChildAt(0);
        if (card == null || item == null)
            return;
        CheckBox checkBox = (CheckBox) card.findViewById(1234);
        if (checkBox == null) {
            checkBox = new CheckBox(mzContext);
            checkBox.setId(1234);
            card.addView(checkBox);
        }
        checkBox.setTag(R.string.check_box_id, getKeyValue(item));
        checkBox.setChecked(selectedCheckList != null && selectedCheckList.contains(item));
        checkBox.setOnClickListener(action1ClickListner);
    }

    // The value of the card's header key (e.g. master_Code) in the row.
    private String getKeyValue(HomeList item) {
        String key = "master_Code";
        CardDisplayFormat[] formats = inboxCardObject != null ? inboxCardObject.getCardDisplayFormat() : null;
        if (formats != null && formats.length > 0 && formats[0].getHeaderCardItems() != null && !formats[0].getHeaderCardItems().isEmpty())
            key = formats[0].getHeaderCardItems().get(0).getDisplayKey();
        if (item.getAttributes() != null)
            for (Attributes attribute : item.getAttributes())
                if (attribute != null && key.equalsIgnoreCase(attribute.getName()))
                    return attribute.getValue();
        return "";
    }
}
