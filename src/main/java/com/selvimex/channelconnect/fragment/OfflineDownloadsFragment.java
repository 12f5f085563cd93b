package com.selvimex.channelconnect.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.couchbase.lite.Document;
import com.selvimex.androidutils.offline.DownloadHTMLHelper;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CDBOfflineDataModel;
import com.selvimex.couchbase.CouchbaseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The knowledge-centre documents kept for offline reading (the Couchbase documents of the
 * selected smart-blox, e.g. sb_knowledge_center, written by DownloadHTMLHelper), one row per
 * document under its folder; a tapped row opens the downloaded page from the device (kept by
 * DownloadHTMLHelper under the file name of its URL) in WebViewActivity.
 */
public class OfflineDownloadsFragment extends Fragment {

    /**
     * This list runs parallel to the adapter's row strings, so index i here is row i on screen. It
     * is cleared on each view creation so that a recreated view does not append to the old
     * entries.
     */
    private final List<Document> documents = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        List<String> rows = new ArrayList<>();
        documents.clear();
        // getSBDocuments fetches the selected smart-blox's documents and getOfflineList groups
        // them into folders. A null result leaves the list empty.
        List<CDBOfflineDataModel> folders = CouchbaseHandler.getInstance().getOfflineList(
                CouchbaseHandler.getInstance().getSBDocuments(CDBOfflineDataHolder.getInstance().getSelectedSBName()));
        if (folders != null) {
            for (CDBOfflineDataModel folder : folders) {
                for (Document document : folder.getDocumentList()) {
                    documents.add(document);
                    // The row text takes the form "folder / title", for example "Manuals /
                    // Installation".
                    rows.add(folder.getTitle() + " / " + document.getProperty("title"));
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position can index documents directly because both lists were filled in the
                // same loop and in the same order.
                Document document = documents.get(position);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("WEBVIEW_TITLE", String.valueOf(document.getProperty("title")));
                // The file name comes from accessURL and the folder from offlineFileUrl, so both
                // properties are needed. String.valueOf turns a missing one into the text "null".
                String page = new DownloadHTMLHelper().getFileName(String.valueOf(document.getProperty("accessURL")));
                intent.putExtra("ACCESS_URL", "file://" + new File(String.valueOf(document.getProperty("offlineFileUrl")), page).getPath());
                startActivity(intent);
            }
        });
        return listView;
    }
}
