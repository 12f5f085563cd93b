/*
 * onCreateView builds the list over the public rows list and starts fetching the first 20
 * NotificationWQ records. The completion callback turns each HomeList's attributes into a row map
 * keyed by attribute name and refreshes the adapter. A tap copies the row's master_Entity* values
 * into an Extra and hands its JSON to SmartBlockHandler. The started and progress callbacks do
 * nothing.
 */
package com.selvimex.pushnotification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.channelconnect.activity.SmartBlockHandler;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.pushnotification.domain.Extra;
import com.selvimex.pushnotification.notificationsretrieve.GetNotificationsList;
import com.selvimex.pushnotification.notificationsretrieve.NotificationsRetrieveTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bell's list: the user's notifications (NotificationWQ rows, subject over message); a tap
 * opens the notification's record the way a tapped push does.
 */
public class NotificationsFragment extends Fragment implements NotificationsRetrieveTaskListener {

    /**
     * This is the adapter's backing list. Change it in place and then notify the adapter, instead
     * of replacing it.
     */
    public final List<Map<String, String>> rows = new ArrayList<>();
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"master_Subject", "master_Message"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> row = rows.get(position);
                Extra extra = new Extra();
                // A row missing any of these attributes leaves that field null in the Extra.
                extra.setEntityType(row.get("master_EntityType"));
                extra.setEntityId(row.get("master_EntityId"));
                extra.setEntityCode(row.get("master_EntityCode"));
                new SmartBlockHandler((AppCompatActivity) getActivity()).openRecordWithOutInbox(new Gson().toJson(extra));
            }
        });
        Bundle viewBundle = new Bundle();
        viewBundle.putString("entityName", "NotificationWQ");
        // Only page 1 with 20 items is requested, so older notifications are not shown.
        new GetNotificationsList().getNotificationsList((AppCompatActivity) getActivity(), viewBundle, 1, 20, this);
        return listView;
    }

    @Override
    public void onNotificationsRetrieveTaskStarted() {

    }

    @Override
    public void onNotificationsRetrieveTaskProgress() {

    }

    @Override
    public void onNotificationsRetrieveTaskCompleted(MizeResponse response) {
        // If the view has not been created yet, the result is dropped.
        if (response == null || response.getItems() == null || listView == null) {
            return;
        }
        // Earlier rows are replaced, not appended to.
        rows.clear();
        for (HomeList item : new Gson().fromJson(new Gson().toJson(response.getItems()), HomeList[].class)) {
            Map<String, String> row = new HashMap<>();
            for (Attributes attribute : item.getAttributes()) {
                // When an attribute name repeats, the last value wins.
                row.put(attribute.getName(), attribute.getValue());
            }
            rows.add(row);
        }
        ((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
}
