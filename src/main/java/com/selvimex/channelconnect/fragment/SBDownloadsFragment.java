/*
 * Shows one row for each offline download source held in CDBOfflineDataHolder's source map, sorted
 * by display name with case ignored. onCreateView builds the sorted list of names. The adapter's
 * ViewHolder fills each row with folder, document, record and used-space figures from
 * CouchbaseHandler, and drawing some rows also writes shared globals such as
 * ApplicationContext.formCategory. A tap maps the display name back to its source key through
 * SBList, stores the choice in shared singletons and opens DownloadFragment,
 * OfflineDownloadsFragment or SBOfflineDownloadsFragment. Between onResume and onPause, a
 * replication pull listener redraws the rows when changes arrive.
 */
package com.selvimex.channelconnect.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.couchbase.lite.Document;
import com.couchbase.lite.replicator.Replication;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.common.ApplicationContext;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CDBPullListener;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.fragment.DownloadFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SBDownloadsFragment extends Fragment{

    /**
     * Scratch field that each createRow branch overwrites with the documents it just fetched.
     * After a redraw it holds whichever row was drawn last, so it is not a per-row value.
     */
    List<Document> offlineDocsList;
    /**
     * Maps source key to display name. The list is built from its values, and
     * getSBSourceNameFromSBName searches it the other way to turn a tapped name back into its key.
     * LinkedHashMap keeps insertion order, so that search always returns the earliest key with a
     * matching name.
     */
    LinkedHashMap<String, String> SBList;
    /**
     * Free-space label. Its text is written by checkDiskSpace, not by onCreateView.
     */
    TextView space_avail;
    LinearLayout ll_main_layout;
    /**
     * Icon font read by every ViewHolder constructor. It is loaded in onCreateView before the
     * adapter is attached, so rows never see it unset.
     */
    private Typeface typeFace;

    /**
     * Kept as a field so the click handler can read the NavMenu stored for a position and the pull
     * listener can refresh the list. It stays null until onCreateView runs.
     */
    SBNamesAdapter adapter=null;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu before the superclass adds its own, so this
        // screen shows no actions left over from an earlier one.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.sb_downloads_fragment, container, false);
        // The support action bar can be null. Without this check, removing tabs and resetting the
        // navigation mode would throw.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().removeAllTabs();
            ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        // The font is read from assets again each time the view is created.
        typeFace= Typeface.createFromAsset(getActivity().getAssets(), "fonts/ccmize.ttf");
        ListView SB_listView = (ListView) rootView.findViewById(R.id.sb_listview);
        space_avail=(TextView) rootView.findViewById(R.id.space_avail);
        ll_main_layout = (LinearLayout) rootView.findViewById(R.id.ll_main_layout);
        // For clients with this feature, the default background is replaced with plain white.
        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
            ll_main_layout.setBackgroundColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.white));
        }
        // Runs before the source map is read on the next lines, so the map is read only after this
        // call has returned.
        CouchbaseHandler.getInstance().mapEntitiesAndSBNames(ChannelConnectActivity.getInstance());
        List<String> listSB=new ArrayList<String>();
        SBList= CDBOfflineDataHolder.getInstance().getOfflinSBList();

        // A null map leaves listSB empty, and the list then shows no rows.
        if(SBList!=null) {
            Set<String> keys = SBList.keySet();
            // Collects the display names in the map's insertion order. If two keys share one name,
            // that name is added twice.
            for (String key : keys) {
                listSB.add(SBList.get(key));
            }
        }

        // Case-insensitive alphabetical order, so "faults" sorts before "Manuals".
        // Collections.sort is stable, so names that differ only in case keep their map order.
        Collections.sort(listSB, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
              return lhs.compareToIgnoreCase(rhs);
            }
        });

            // The adapter keeps this same sorted list, so adapter positions follow sorted order,
            // not map order.
            SB_listView.setAdapter(adapter = new SBNamesAdapter((AppCompatActivity) getActivity(), listSB));

        SB_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The adapter item is the display name. The source key that drives routing comes
                // from the reverse lookup.
                String selectedSbNameItem=parent.getAdapter().getItem(position).toString();
                String selectedSbSource=getSBSourceNameFromSBName(selectedSbNameItem);


                // A name with no matching key gives null, and the tap then does nothing.
                if(selectedSbSource != null) {
                    // The three form sources all open DownloadFragment. Each first sets
                    // formCategory, and sb_advanced_inspection leaves InspectionSpecs.selectedSrc
                    // at whatever value it already holds.
                    if (selectedSbSource.equalsIgnoreCase("sb_forms") || selectedSbSource.equalsIgnoreCase("sb_inspection")
                            ||selectedSbSource.equalsIgnoreCase("sb_advanced_inspection")) {
                        if(selectedSbSource.equalsIgnoreCase("sb_forms")) {
                            InspectionSpecs.getInstance().selectedSrc = "sb_forms";
                            ApplicationContext.formCategory = "PDI";
                        }else if(selectedSbSource.equalsIgnoreCase("sb_inspection")) {
                            InspectionSpecs.getInstance().selectedSrc = "SB_INSPECTION";
                            ApplicationContext.formCategory = "InspectionForm";
                        }else if(selectedSbSource.equalsIgnoreCase("sb_advanced_inspection")) {
                            ApplicationContext.formCategory = "AdvancedInspection";
                        }
                        // MainActivity is given the current activity and a screen name before
                        // DownloadFragment is shown.
                        MainActivity.getMainActivityInstance().setActivity((AppCompatActivity) getActivity());
                        MainActivity.getMainActivityInstance().setScreenName("download_screen");
                        ChannelConnectActivity.getInstance().moveToFragment(new DownloadFragment());
                        // Guards against a missing action bar on MainActivity before resetting its
                        // navigation mode.
                        if (MainActivity.getInstance().getSupportActionBar() != null) {
                            MainActivity.getInstance().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                        }
                    }else if(selectedSbSource.equalsIgnoreCase("sb_knowledge_center")){
                        // For the knowledge center, only the source key is stored before
                        // OfflineDownloadsFragment opens.
                        CDBOfflineDataHolder.getInstance().setSelectedSBName(selectedSbSource);
                        ChannelConnectActivity.getInstance().moveToFragment(new OfflineDownloadsFragment());

                    }

                    else{
                        // Every other source stores both the key and the NavMenu that createRow
                        // saved for this position. The row was drawn before it could be tapped, so
                        // that entry is already filled in.
                        CDBOfflineDataHolder.getInstance().setSelectedSBName(selectedSbSource);
                        CDBOfflineDataHolder.getInstance().setSelectedSBObj(adapter.getSelectedItemObj(position));
                        ChannelConnectActivity.getInstance().moveToFragment(new SBOfflineDownloadsFragment());

                    }
                }
            }
        });
        CheckingDiskSpaceUsed();

        // When the database does not exist yet, setup is started through HomeFragment. This only
        // happens if a HomeFragment instance is present.
        if (CouchbaseHandler.getInstance().isDataBaseCreated()==false)
        {
            if(HomeFragment.getInstance()!=null){
                HomeFragment.getInstance().setupCouchDB(false);
            }


        }


        return rootView;
    }

    /**
     * Has a side effect: it rewrites the free-space label with the device's available space. It
     * returns the total size of the directory for the given type value, formatted by
     * Formatter.formatFileSize into a short size string. setValues adds that string to a row's
     * used-space label.
     */
    private String checkDiskSpace(String sbName) {
        String availableMemory=getAvailableMemory(ChannelConnectActivity.getInstance());
        File sbDir = CouchbaseHandler.getInstance().getUserDirectory(sbName, getActivity());
        long space = FileUtils.getDirectorySize(sbDir);
        String memory_used=Formatter.formatFileSize(ChannelConnectActivity.getInstance(),space);
        String free_memory = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance(),
                R.string.label_free_space, R.string.label_free_space);
        space_avail.setText(free_memory + " : "+ availableMemory);
        return  memory_used;
    }

    private void CheckingDiskSpaceUsed()
    {
    }

    /**
     * Gathers the "folders" values of every document into one list without removing duplicates, so
     * its size counts folder memberships. For example, document A in folders [x, y] and document B
     * in [x] give [x, y, x], size 3. An empty input gives an empty list. A null input, or any
     * exception during the loop, gives null and discards what was collected.
     */
    public ArrayList<String> getTotalDocsCountInFolders(List<Document> doc_Entities){
        ArrayList<String> folderList=new ArrayList<String>();
        if(doc_Entities!=null) {
            try{
                for (int i = 0; i < doc_Entities.size(); i++) {

                    List<String> folders = CouchbaseHandler.getInstance().getDocumentFolders(doc_Entities.get(i), "folders");
                    if (folders != null) {
                        for (int j = 0; j < folders.size(); j++) {
                            folderList.add(folders.get(j).toString());
                        }
                    }
                }

                return folderList;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else{
            return null;
        }
        return null;
    }
    /**
     * Multiplies block size by the number of available blocks on the data partition.
     */
    public String getAvailableMemory(Context ctx) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are cast to long before multiplying. For example, 4096 × 1,000,000 =
        // 4,096,000,000 would overflow an int, whose maximum is 2,147,483,647.
        long bytesAvailable = (long) stat.getBlockSize()
                * (long) stat.getAvailableBlocks();
        return Formatter.formatFileSize(ctx, bytesAvailable).toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationMenuHelper.getInstance();
        // Marks the downloads entry as the selected navigation item and sets a localized title
        // each time the fragment returns to the foreground.
        NavigationMenuHelper.mSelectedItemName=ChannelConnectActivity.getInstance().getResources().getString(R.string.sb_Downloads_title);
        ChannelConnectActivity.getInstance().setTitle(LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance(),
                R.string.LABEL_DOWNLOADS, R.string.sb_Downloads_title));

        // The pull listener is registered only when this feature is enabled. onPause removes it,
        // so each resume adds a fresh listener.
        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB")) {
            CouchbaseHandler.getInstance().addPullListener(new CDBPullListener() {
                @Override
                public void onPull(Replication.ChangeEvent event) {
                    System.out.println("alex database changed..");
                    // The refresh is posted with runOnUiThread so that the views are touched on
                    // the UI thread, whatever thread delivers the event.
                    ChannelConnectActivity.getInstance().runOnUiThread (new Runnable() {
                        public void run() {
                            if(adapter!=null) {
                                // Makes the ListView call getView again for the visible rows, so
                                // their counts are read again. The list of names itself is not
                                // rebuilt, so a newly added source does not appear until the view
                                // is created again.
                                adapter.notifyDataSetChanged();
                                CheckingDiskSpaceUsed();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no refresh is attempted while the fragment
        // is paused.
        CouchbaseHandler.getInstance().removePullListener();
    }

    /**
     * Searches the map in insertion order for the first value equal to the display name and
     * returns that key. It returns null when SBList is null or no value matches. The comparison is
     * case-sensitive: with {"sb_faults" → "Fault Codes"}, "Fault Codes" gives "sb_faults", but
     * "fault codes" gives null.
     */
    private String getSBSourceNameFromSBName(String sbName)
    {
        String srcKey=null;
        if(SBList!=null) {
            Set<?> keys = SBList.keySet();
            for (Object key : keys) {
                if (SBList.get(key).equals(sbName)) {
                    System.out.println("key of " + sbName + "is "+ key.toString());
                    srcKey = key.toString();
                    break;
                }
            }
        }
        return  srcKey;
    }


    /**
     * One row per display name. navList runs alongside sbList and holds the NavMenu built for each
     * drawn row, which the click handler reads by position.
     */
    private class SBNamesAdapter extends BaseAdapter {
        ViewHolder viewHolder;
        AppCompatActivity activity;
        ArrayList<NavMenu> navList;
        List<String> sbList;

        public SBNamesAdapter(AppCompatActivity activity, List<String> menuItems) {
            this.activity = activity;
            this.sbList=menuItems;
            // Filled with nulls to the list's size so that navList.set(position, …) works for any
            // position, in whatever order rows are drawn. On an ArrayList, set fails for an index
            // at or beyond size.
            navList=new ArrayList<NavMenu>(Collections.nCopies(menuItems.size(), (NavMenu) null));
        }

        @Override
        public int getCount() {
            return sbList.size();
        }

        @Override
        public Object getItem(int position) {
            return sbList.get(position);
        }

        /**
         * Reads navList by list position; createRow keeps each row's entry at its own position.
         */
        public NavMenu getSelectedItemObj(int position){
           // The entry is null until createRow has run for this position.
           NavMenu navMenuObj= navList.get(position);
            return  navMenuObj;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.sb_downloads_list_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every call refills the row. A recycled view is therefore rewritten, including the
            // visibility of labels that an earlier use may have hidden.
            viewHolder.createRow(position, sbList);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, which is enough because the list is fixed after
            // creation.
            return position;
        }

        // Holds row views
        public class ViewHolder {
            TextView navMenuItem;
            TextView foldersCount;
            TextView imgActionItem;
            TextView nextImage;
            TextView docsCount;
            TextView recordCount;
            TextView memoryUsed;
            FrameLayout Sb_icon_frame;
            ImageView backgroundIv;

            /**
             * Looks up each child view once per inflated row. It also applies the fragment's icon
             * font to the icon and arrow text views, whose text is set later from string
             * resources.
             */
            public ViewHolder(View view) {
                this.Sb_icon_frame = (FrameLayout) view.findViewById(R.id.Sb_icon_frame);
                this.navMenuItem = (TextView) view.findViewById(R.id.sb_text);
                this.foldersCount =(TextView)view.findViewById(R.id.no_of_folders);
                this.docsCount=(TextView)view.findViewById(R.id.no_of_record);
                this.memoryUsed=(TextView)view.findViewById(R.id.memory_used);
                this.imgActionItem = (TextView) view.findViewById(R.id.sb_font_icon);
                this.nextImage = (TextView) view.findViewById(R.id.rt_arow);
                this.recordCount= (TextView)view.findViewById(R.id.notification_badge_number);
                this.backgroundIv= (ImageView)view.findViewById(R.id.sb_bg_image);
                this.imgActionItem.setTypeface(SBDownloadsFragment.this.typeFace);
                this.nextImage.setTypeface(SBDownloadsFragment.this.typeFace);

            }

            /**
             * Fills the folder, document, badge and used-space labels from one source's documents.
             * The badge shows the number of distinct folders if the folder set is non-null, and
             * the document count otherwise. For example, 5 documents spread over folders {a, b}
             * show badge 2 and "Folders : 2". The sbName argument receives a source key from
             * createRow.
             */
            private void setValues(List<Document>docsList,String sbName){
                int foldCount=0;
                LinkedHashSet<String> foldersList=new LinkedHashSet<>();
                foldersList=CouchbaseHandler.getInstance().getFolders(docsList);
                // Visibility is restored here because the form branches of createRow hide these
                // labels, and the view may have been used for such a row before.
                this.foldersCount.setVisibility(View.VISIBLE);
                this.docsCount.setVisibility(View.VISIBLE);
                // Clears every label first, so a recycled row never keeps figures from its
                // previous source.
                this.memoryUsed.setText("");
                this.recordCount.setText("0");
                this.foldersCount.setText("");
                this.docsCount.setText("");
                // A null document list leaves the labels blank and the badge at "0".
                if(docsList!=null) {
                    if(foldersList!=null) {
                        // foldCount stays 0 when the folder set is null, so in that case the
                        // folders label reads 0 while the badge shows the document count.
                        foldCount=foldersList.size();
                        recordCount.setText(foldCount + "");

                    }else{
                        recordCount.setText(docsList.size()+ "");
                    }

                    this.foldersCount.setText(LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance(),
                            R.string.locale_label_folders, R.string.label_folders) +" : "+foldCount);

                    // The documents figure counts folder memberships, not distinct documents.
                    // getTotalDocsCountInFolders runs once for this check and again for the text.
                    if(getTotalDocsCountInFolders(docsList)!=null){
                        this.docsCount.setText(LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance(),
                                R.string.locale_label_documents, R.string.label_documents) +" : "+getTotalDocsCountInFolders(docsList).size() + "");
                    }
                    // Used space is only computed when at least one folder exists; otherwise the
                    // label stays blank.
                    if(foldersList!=null) {
                        if (foldersList.size() != 0) {
                            // Converts the source key to an entity name and then to a type value,
                            // whose directory size checkDiskSpace returns. That call also updates
                            // the fragment's free-space label each time a row with folders is
                            // drawn.
                            this.memoryUsed.setText(LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance(),
                                    R.string.locale_label_used_space, R.string.label_used_space) +" : "+checkDiskSpace(CouchbaseHandler.getInstance().getSBTypeValueFromEntityName(CouchbaseHandler.getInstance().getEntityNameFromSBName(sbName))));
                        }
                    }

                }
            }
            /**
             * Fills this holder's row views for the given list entry
             *
             * @param position of the row view to provide to the listview
             */
            public void createRow(int position, List<String> sbItems) {
                // The stored item is the display name, and the branch below is chosen by its
                // source key.
                String menuItemName = sbItems.get(position).toString();
                String rowTitle = "";

                String srcKey= getSBSourceNameFromSBName(menuItemName);

                // With an unmapped key no case runs. rowTitle stays empty, so the row title is
                // blank, but a NavMenu is still appended below.
                if (srcKey != null) {
                    // Matching is case-sensitive, so "SB_INSPECTION" and "sb_inspection" are
                    // separate cases.
                    switch (srcKey) {

                        // The first six cases fetch their documents and let setValues fill the
                        // folder, document and space labels. Each then sets an icon and a
                        // localized title.
                        case "sb_servicebulletins":

                            offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments("sb_servicebulletins");
                            setValues(offlineDocsList, "sb_servicebulletins");
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.sb_service_bulletins));
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.Label_serviceBulletin), ChannelConnectActivity.getInstance().getResources().getString(R.string.service_bulletins));


                            break;


                        case "sb_knowledge_center":
                            offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments("sb_knowledge_center");
                            setValues(offlineDocsList, "sb_knowledge_center");
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                            getString(R.string.Label_Offline_Documents),
                                    ChannelConnectActivity.getInstance().getResources().getString(R.string.Offline_Documents));
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.icon_offline_documentation));
                            break;

                        case "sb_operatormanuals":
                            offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments("sb_operatormanuals");
                            setValues(offlineDocsList, "sb_operatormanuals");
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.sb_operator_manuals));
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.Label_Operator_Manuals), ChannelConnectActivity.getInstance().getResources().getString(R.string.operator_manuals));

                            break;

                        case "sb_faults":
                            offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments("sb_faults");
                            setValues(offlineDocsList, "sb_faults");
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.sb_fault_codes));
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.Label_Fault_Codes), ChannelConnectActivity.getInstance().getResources().getString(R.string.fault_codes));

                            break;
                        case "sb_workshopmanuals":
                            offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments("sb_workshopmanuals");
                            setValues(offlineDocsList, "sb_workshopmanuals");
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.sb_workshop_manuals));
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.Label_Workshop_Manuals), ChannelConnectActivity.getInstance().getResources().getString(R.string.workshop_manuals));

                            break;


                        case "sb_assembly_instructions":
                            offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments("sb_assembly_instructions");
                            setValues(offlineDocsList, "sb_assembly_instructions");
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.sb_assembly_instructions));
                            // Unlike the earlier cases, the fallback title is the display name
                            // from the map, not a string resource.
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.Label_Assembly_Instructions), menuItemName);

                            break;

                        // From here on, the cases hide the folder and document labels and show a
                        // record count in the used-space label. The count is 0 when the list is
                        // null or empty.
                        case "sb_forms":
                            this.recordCount.setText("0");
                            this.foldersCount.setVisibility(View.GONE);
                            this.docsCount.setVisibility(View.GONE);
                            // These globals are written every time this row is drawn, including on
                            // scroll and on refresh, not only when it is tapped. The click handler
                            // sets its own values before navigating.
                            ApplicationContext.formCategory = "PDI";
                            InspectionSpecs.getInstance().selectedSrc= "SB_FORMS";
                            String strPDIRecords = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.PF_LABEL_RECORDS), ChannelConnectActivity.getInstance().getResources().getString(R.string.records_str));
                            offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments("sb_forms");

                            // For example, a list of 3 documents shows the localized records label
                            // followed by " : 3".
                            if(offlineDocsList!=null){
                                if(offlineDocsList.size() > 0) {
                                    this.memoryUsed.setText( strPDIRecords + " : "+ offlineDocsList.size());
                                }else {
                                    this.memoryUsed.setText( strPDIRecords + " : "+ 0);
                                }
                            }else{
                                this.memoryUsed.setText(strPDIRecords + " : "+ 0);
                            }
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.sb_inspection));
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.Label_PDI), ChannelConnectActivity.getInstance().getResources().getString(R.string.pdi));

                            break;
                        // Advanced inspection counts the forms held by MainActivity instead of
                        // querying documents. It shows 0 when there is no MainActivity instance or
                        // its forms are null.
                        case "sb_advanced_inspection":
                            this.recordCount.setText("0");
                            this.foldersCount.setVisibility(View.GONE);
                            this.docsCount.setVisibility(View.GONE);
                            ApplicationContext.formCategory = "AdvancedInspection";
                            String strAdInspRecords = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.PF_LABEL_RECORDS), ChannelConnectActivity.getInstance().getResources().getString(R.string.records_str));
                            if (MainActivity.getMainActivityInstance() != null) {
                                if (MainActivity.getMainActivityInstance().getForms() != null) {
                                    int size = MainActivity.getMainActivityInstance().getForms().size();
                                    this.memoryUsed.setText(strAdInspRecords + " : " + size);
                                } else {
                                    this.memoryUsed.setText(strAdInspRecords + " : " + 0);
                                }
                            }else{
                                this.memoryUsed.setText(strAdInspRecords + " : " + 0);
                            }
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.sb_adv_inspection));

                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.Label_Adavanced_Inspection), ChannelConnectActivity.getInstance().getResources().getString(R.string.adv_insp));
                            break;
                        // The upper-case key also takes its count from MainActivity's forms, and
                        // drawing the row sets both formCategory and selectedSrc.
                        case "SB_INSPECTION":
                            this.recordCount.setText("0");
                            this.foldersCount.setVisibility(View.GONE);
                            this.docsCount.setVisibility(View.GONE);
                            ApplicationContext.formCategory = "InspectionForm";
                            InspectionSpecs.getInstance().selectedSrc="SB_INSPECTION";
                            String strInspRecords = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.PF_LABEL_RECORDS), ChannelConnectActivity.getInstance().getResources().getString(R.string.records_str));
                            if (MainActivity.getMainActivityInstance() != null) {
                                if (MainActivity.getMainActivityInstance().getForms() != null) {
                                    int size = MainActivity.getMainActivityInstance().getForms().size();
                                    this.memoryUsed.setText(strInspRecords + " : " + size);
                                } else {
                                    this.memoryUsed.setText(strInspRecords + " : " + 0);
                                }
                            }else{
                                this.memoryUsed.setText(strInspRecords + " : " + 0);
                            }
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.sb_inspection));
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.Label_Inspection), ChannelConnectActivity.getInstance().getResources().getString(R.string.inspection));
                            break;

                        // The lower-case key fetches documents stored under the upper-case name
                        // "SB_INSPECTION". It changes no globals.
                        case "sb_inspection":
                            this.recordCount.setText("0");
                            this.foldersCount.setVisibility(View.GONE);
                            this.docsCount.setVisibility(View.GONE);
                            String strPFRecords = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.PF_LABEL_RECORDS), ChannelConnectActivity.getInstance().getResources().getString(R.string.records_str));
                            offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments("SB_INSPECTION");
                            if(offlineDocsList!=null){
                                if(offlineDocsList.size() > 0) {
                                    this.memoryUsed.setText( strPFRecords + " : "+ offlineDocsList.size());
                                }else {
                                    this.memoryUsed.setText( strPFRecords + " : "+ 0);
                                }
                            }else{
                                this.memoryUsed.setText(strPFRecords + " : "+ 0);
                            }
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.sb_inspection));
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.Label_Inspection), ChannelConnectActivity.getInstance().getResources().getString(R.string.inspection));

                            break;

                        // This key fetches documents under "sb_product_support", a different name
                        // from the key itself. The label text is the literal "Records".
                        case "sb_support":
                            this.recordCount.setText("0");
                            this.foldersCount.setVisibility(View.GONE);
                            this.docsCount.setVisibility(View.GONE);
                            offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments("sb_product_support");
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.LABEL_SUPPORT), menuItemName);
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.icon_sb_support));
                            if(offlineDocsList!=null){
                                if(offlineDocsList.size() > 0) {
                                    this.memoryUsed.setText("Records : "+ offlineDocsList.size());
                                }else {
                                    this.memoryUsed.setText("Records : "+ 0);
                                }
                            }else{
                                this.memoryUsed.setText("Records : "+ 0);
                            }

                            break;
                        // Warranty rows reuse the support icon and the same "Records" count
                        // format.
                        case "sb_warranty":
                            this.recordCount.setText("0");
                            this.foldersCount.setVisibility(View.GONE);
                            this.docsCount.setVisibility(View.GONE);
                            offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments("sb_warranty");
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.LABEL_WARRANTY), menuItemName);
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.icon_sb_support));
                            if(offlineDocsList!=null){
                                if(offlineDocsList.size() > 0) {
                                    this.memoryUsed.setText("Records : "+ offlineDocsList.size());
                                }else {
                                    this.memoryUsed.setText("Records : "+ 0);
                                }
                            }else{
                                this.memoryUsed.setText("Records : "+ 0);
                            }

                            break;
                        // Parts support follows the warranty pattern and fetches under its own
                        // key.
                        case "sb_parts_support":
                            this.recordCount.setText("0");
                            this.foldersCount.setVisibility(View.GONE);
                            this.docsCount.setVisibility(View.GONE);
                            offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments("sb_parts_support");
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.LABEL_PART_SUPPORT), menuItemName);
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.icon_sb_support));
                            if(offlineDocsList!=null){
                                if(offlineDocsList.size() > 0) {
                                    this.memoryUsed.setText("Records : "+ offlineDocsList.size());
                                }else {
                                    this.memoryUsed.setText("Records : "+ 0);
                                }
                            }else{
                                this.memoryUsed.setText("Records : "+ 0);
                            }
                            break;

                        // Service quote rows have their own icon but otherwise follow the same
                        // record-count layout.
                        case "sb_service_quote":
                            this.recordCount.setText("0");
                            this.foldersCount.setVisibility(View.GONE);
                            this.docsCount.setVisibility(View.GONE);
                            offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments("sb_service_quote");
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.LABEL_SERVICE_QUOTE), menuItemName);
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.sb_service_quote));
                            if(offlineDocsList!=null){
                                if(offlineDocsList.size() > 0) {
                                    this.memoryUsed.setText("Records : "+ offlineDocsList.size());
                                }else {
                                    this.memoryUsed.setText("Records : "+ 0);
                                }
                            }else{
                                this.memoryUsed.setText("Records : "+ 0);
                            }

                            break;
                        // Service order rows fetch under their own key and count records the same
                        // way.
                        case "sb_service_order":
                            this.recordCount.setText("0");
                            this.foldersCount.setVisibility(View.GONE);
                            this.docsCount.setVisibility(View.GONE);
                            offlineDocsList = CouchbaseHandler.getInstance().getSBDocuments("sb_service_order");
                            rowTitle = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getResources().
                                    getString(R.string.LABEL_SERVICE_ORDER), menuItemName);
                            this.imgActionItem.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.sb_service_order));
                            if(offlineDocsList!=null){
                                if(offlineDocsList.size() > 0) {
                                    this.memoryUsed.setText("Records : "+ offlineDocsList.size());
                                }else {
                                    this.memoryUsed.setText("Records : "+ 0);
                                }
                            }else{
                                this.memoryUsed.setText("Records : "+ 0);
                            }
                            break;
                    }
                }

                // With an unmapped key, rowTitle is still empty here, so the title view is
                // cleared.
                this.navMenuItem.setText(rowTitle);
                this.nextImage.setText(SBNamesAdapter.this.activity.getResources().getString(R.string.right_arrow_font));

                // Builds the entry the click handler will read for this position. The icon is read
                // back from the icon view, so if no case ran, it is whatever text the recycled
                // view already held.
                NavMenu menu=new NavMenu();
                menu.setItemName(rowTitle);
                menu.setItemIcon(this.imgActionItem.getText().toString());
                // Runs the same reverse lookup as srcKey above, so the stored source is null
                // exactly when no case ran.
                menu.setItemSrc(getSBSourceNameFromSBName(menuItemName));

                // Replaces any NavMenu saved for this position earlier, so the entry always
                // reflects the latest draw of the row.
                navList.set(position, menu);
            }
        }

    }
}
