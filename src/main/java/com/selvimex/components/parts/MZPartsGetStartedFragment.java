package com.selvimex.components.parts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.offlinedataapi.OfflineDataModel;
import com.selvimex.partscatalog.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Get-started screen of a parts module (orders, returns, catalog): the search label, the module's
 * recent records (argument "sb_name"), each read by its code, and the inbox (of the argument
 * "entityName", when given) and add buttons. The module's screen says what search, inbox, add
 * and a tapped recent record open.
 */
public abstract class MZPartsGetStartedFragment extends Fragment {

    public FrameLayout frame_layout_fab_inbox, frame_layout_fab_add;
    public HorizontalScrollView hscrollView;
    public TextView txt_search_label;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parts_get_started, container, false);
        frame_layout_fab_inbox = (FrameLayout) view.findViewById(R.id.frame_layout_fab_inbox);
        frame_layout_fab_add = (FrameLayout) view.findViewById(R.id.frame_layout_fab_add);
        hscrollView = (HorizontalScrollView) view.findViewById(R.id.hscrollView);
        txt_search_label = (TextView) view.findViewById(R.id.txt_search_label);
        final String sbName = getArguments() != null ? getArguments().getString("sb_name", "") : "";
        final String entityName = getArguments() != null ? getArguments().getString("entityName") : null;

        txt_search_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGlobalSearch();
            }
        });
        frame_layout_fab_inbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entityName != null)
                    launchInbox(sbName, entityName);
                else
                    launchInbox(sbName);
            }
        });
        frame_layout_fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNew(sbName);
            }
        });

        LinearLayout recentsLayout = (LinearLayout) view.findViewById(R.id.ll_recents);
        for (final OfflineDataModel recent : new OfflineDataHelper().getRecentsForSBFromContext(getActivity(), sbName)) {
            TextView recentView = (TextView) inflater.inflate(R.layout.parts_recent_item, recentsLayout, false);
            recentView.setText(JsonParser.parseString(recent.getSelItemJSON()).getAsJsonObject().get("code").getAsString());
            recentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRecentsSelection(recent);
                }
            });
            recentsLayout.addView(recentView);
        }
        return view;
    }

    /** Opens a new record of the module. */
    protected abstract void launchNew(String titleName);

    /** Opens the module's inbox. */
    public abstract void launchInbox(String titleName);

    /** Opens the module's inbox on the given entity (its tab / filter). */
    public abstract void launchInbox(String titleName, String entityName);

    /** Opens the module's search. */
    protected abstract void launchGlobalSearch();

    /** Opens a recent record. */
    public abstract void handleRecentsSelection(OfflineDataModel recent);

    /** The whole stream as UTF-8 text. */
    protected String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try {
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
        }
        return out.toString("UTF-8");
    }
}
