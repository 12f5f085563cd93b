/*
 * Front end for a Couchbase Lite database, held as a single eagerly built instance that passes
 * work to a CouchDBManager. It reads connection settings, view names and document type values from
 * "couchbase.properties" and hands them, with the shared Database, to the manager's calls that
 * create databases, views and documents and start sync. Most property getters read
 * couchDBProperties with no null check, so loadCouchDBProperties must run first, and view, query,
 * create and sync calls need a Database stored through setCouchDatabase. Documents hold a
 * "folders" list that the folder methods edit and that getOfflineList groups by, while
 * mapEntitiesAndSBNames fills a map used for entity, SB name and type value lookups. Further
 * helpers build per-login paths under the app's external files directory, start downloads, keep
 * attachments as new revisions and read "offline_sb_list.json" from the assets.
 */
package com.selvimex.couchbase;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.util.Log;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.DownloadAsyncTask;
import com.selvimex.androidutils.offline.Download_Listener;
import com.selvimex.common.OfflineSB;
import com.selvimex.common.OfflineSbListObj;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This class acts as the entry point for all the Couchbase specific tasks.
 * To commit the task in the corresponding method in the CouchDBManager class
 */
public class CouchbaseHandler implements CouchbaseConstants {

    //Initializing an instance of the class.
    private static CouchbaseHandler ourInstance = new CouchbaseHandler();

    /**
     * Built by the constructor and used by most methods here; deleteDocument, copyDocument,
     * isDocumentPresentInFolder and moveDocument each build their own new CouchDBManager instead.
     */
    CouchDBManager couchDBManager;                      //couchDBManager Global Class
    /**
     * Holds one listener at a time; addPullListener replaces any earlier one and
     * removePullListener clears it.
     */
    CDBPullListener cdbPullListener;
    /**
     * The Database that getCouchDatabase returns to every query, view and document call; it stays
     * null until setCouchDatabase is called.
     */
    Database database;                                  //Global Database variable

    /**
     * Null until loadCouchDBProperties succeeds; the getters that read it outside a try block
     * throw NullPointerException while it is null.
     */
    Properties couchDBProperties;                       //Object To Fetch The couchbase.properties File Content

    /**
     * Keys are search entity names. Each value is a two-item list: index 0 is the SB name and
     * index 1 is the document type value. The insertion order kept by the LinkedHashMap decides
     * which entry the lookup loops below match last.
     */
    LinkedHashMap<String, List<String>> entityNamesnTypesList;    //LinkedHashMap object used to save entity names and their types

    /**
     * Public, and also read and written through isDataBaseCreated and setDataBaseCreated; no code
     * in this class sets it to true.
     */
    public boolean isDataBaseCreated;

    //private Constructor
    private CouchbaseHandler() {

        // The constructor runs once, for the static instance, so the field is still null here and
        // one manager is created.
        if (couchDBManager == null) {
            couchDBManager = new CouchDBManager();
        }
    }

    /**
     * Static class Implementation
     *
     * @return the shared instance
     */
    public static CouchbaseHandler getInstance() {
        // The instance is created when the class initializes, so every caller gets the same object
        // and no lazy creation is needed.
        return ourInstance;
    }

    public CouchDBManager getCouchDBManager() {
        return couchDBManager;
    }

    public void loadCouchDBProperties(AppCompatActivity activity) {

        try {
            // Any exception is printed and swallowed, so on a failed first load couchDBProperties
            // stays null and later getters fail.
            couchDBProperties = CommonUtilities.getInstance().getServiceProperties(activity, "couchbase.properties");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPullListener(CDBPullListener listener){
        // Replaces the stored listener; getCDBPullListener returns whatever was last set, or null
        // after removePullListener.
        cdbPullListener = listener;
    }
    public void removePullListener(){
        cdbPullListener = null ;
    }
    public CDBPullListener getCDBPullListener(){
        return cdbPullListener;
    }

    //Fetches COUCHDB_URL
    public String getCouchDBURL() {

        // Returns null when the key is absent; the same value is the prefix of the sync URL below.
        return couchDBProperties.getProperty("COUCHDB_URL", null);
    }

    //Returns The Url's and the database name. that is the sync url of couch.
    // e,g - https://sync.example:4984/databasename
    public String getCouchDBSyncURL() {

        // The URL and the database name are joined with no separator, so COUCHDB_URL must end with
        // "/" to give the form shown above. It also needs a Database already set, or getName
        // throws NullPointerException.
        return couchDBProperties.getProperty("COUCHDB_URL", null) + getCouchDatabase().getName();
    }

    //Fetches the COUCHDB_USERNAME
    public String getCouchDBUserName() {

        return couchDBProperties.getProperty("COUCHDB_USERNAME", null);
    }

    //Fetches the COUCHDB_PASSWORD
    public String getCouchDBPassword() {

        return couchDBProperties.getProperty("COUCHDB_PASSWORD", null);
    }

    //Returns the couch view configured for the given SB name
    private String getCouchDBView(String sbName) {
        // Known SB names map to fixed property keys; any other name goes to getCouchView, which
        // builds the key from the name. Example: "sb_forms" reads COUCHDB_PDI_VIEW, while
        // "sb_training" reads COUCHDB_SB_TRAINING_VIEW. The switch is case sensitive, so
        // "SB_FAULTS" goes to the default and reads COUCHDB_SB_FAULTS_VIEW.
        String dbView = null;
        try {
            if (sbName != null && !sbName.isEmpty()) {
                switch (sbName) {
                    case "sb_assembly_instructions":
                        dbView = couchDBProperties.getProperty("COUCHDB_ASSEMBLY_INSTRUCTIONS_VIEW", null);
                        break;
                    case "sb_workshopmanuals":
                        dbView = couchDBProperties.getProperty("COUCHDB_WORKSHOP_MANUALS_VIEW", null);
                        break;
                    case "sb_operatormanuals":
                        dbView = couchDBProperties.getProperty("COUCHDB_OPERATOR_MANUALS_VIEW", null);
                        break;
                    case "sb_faults":
                        dbView = couchDBProperties.getProperty("COUCHDB_FAULT_CODES_VIEW", null);
                        break;
                    case "sb_knowledge_center":
                        dbView = couchDBProperties.getProperty("COUCHDB_KC_VIEW", null);
                        break;
                    case "sb_servicebulletins":
                        dbView = couchDBProperties.getProperty("COUCHDB_SERVICE_BULLETINS_VIEW", null);
                        break;
                    case "sb_forms":
                        dbView = couchDBProperties.getProperty("COUCHDB_PDI_VIEW", null);
                        break;
                    case "sb_inspection":
                        dbView = couchDBProperties.getProperty("COUCHDB_INSPECTION_VIEW", null);
                        break;
                    case "sb_product_support":
                        dbView = couchDBProperties.getProperty("COUCHDB_PRDT_SUPPORT_VIEW", null);
                        break;
                    case "sb_parts_support":
                        dbView = couchDBProperties.getProperty("COUCHDB_PART_SUPPORT_VIEW", null);
                        break;
                    // Only the upper-case spelling matches here; a lower-case "sb_support" goes to
                    // the default branch and reads COUCHDB_SB_SUPPORT_VIEW.
                    case "SB_SUPPORT":
                        dbView = couchDBProperties.getProperty("COUCHDB_PRDT_SUPPORT_VIEW", null);
                        break;
                    default:
                        dbView = getCouchView(sbName);
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception, such as couchDBProperties still being null, gives a null view name.
            e.printStackTrace();
            return null;
        }
        return dbView;
    }

    /**
     * Reads the same key as the "sb_forms" case of getCouchDBView, but returns null instead of
     * throwing when the properties are not loaded.
     */
    private String getCouchDBPDIView() {

        String view = null;

        try {

            view = couchDBProperties.getProperty("COUCHDB_PDI_VIEW", null);
        } catch (Exception e) {

            e.printStackTrace();

            return null;
        }

        return view;
    }

    //Returns the document type key
    public String getCouchDBDocTypeKey() {

        // The property name written into each created document and passed to view creation, so
        // documents and views agree on which field holds the type.
        return couchDBProperties.getProperty("COUCHDB_DOC_TYPE_KEY", null);
    }


    //-----------------------------------------------------------------------------------------------------------------------------------

    //couchdb_assembly_instructions_doc_type_value
    private String getCouchDBAssemblyInstructionsTypeValue() {

        return couchDBProperties.getProperty("COUCHDB_ASSEMBLY_INSTRUCTIONS_DOC_TYPE_VALUE", null);
    }

    //couchdb_operator_manuals_doc_type_value
    private String getCouchDBOperatorManualTypeValue() {

        return couchDBProperties.getProperty("COUCHDB_OPERATOR_MANUALS_DOC_TYPE_VALUE", null);
    }

    //couchdb_workshop_manuals_doc_type_value
    private String getCouchDBWorkshopManualValue() {

        return couchDBProperties.getProperty("COUCHDB_WORKSHOP_MANUALS_DOC_TYPE_VALUE", null);
    }

    //couchdb_fault_codes_doc_type_value
    private String getCouchDBFaultCodesTypeValue() {

        return couchDBProperties.getProperty("COUCHDB_FAULT_CODES_DOC_TYPE_VALUE", null);
    }

    //couchdb_kc_doc_type_value
    private String getCouchDBKCTypeValue() {

        return couchDBProperties.getProperty("COUCHDB_KC_DOC_TYPE_VALUE", null);
    }

    //couchdb_service_bulletins_doc_type_value
    private String getCouchDBServiceBulletinsTypeValue() {

        return couchDBProperties.getProperty("COUCHDB_SERVICE_BULLETINS_DOC_TYPE_VALUE", null);
    }

    //couchdb_form_def_asset_type_value
    private String getCouchDBFormDefTypeValue() {

        return couchDBProperties.getProperty("COUCHDB_FORM_DEF_ASSET_TYPE_VALUE", null);
    }

    //couchdb_pdi_doc_type_value
    private String getCouchDBPDITypeValue() {

        return couchDBProperties.getProperty("COUCHDB_PDI_DOC_TYPE_VALUE", null);
    }

    //couchdb_inspection_doc_type_value
    public String getCouchDBInspectionTypeValue() {

        return couchDBProperties.getProperty("COUCHDB_INSPECTION_DOC_TYPE_VALUE", null);
    }

    //couchdb_knowledge_ko_doc_type_value
    private String getCouchDBKnowledgeKOTypeValue() {

        // Both this getter and getCouchDBKCVideoTypeValue read
        // COUCHDB_KNOWLEDGE_KO_DOC_TYPE_VALUE, so the two return the same value.
        return couchDBProperties.getProperty("COUCHDB_KNOWLEDGE_KO_DOC_TYPE_VALUE", null);
    }

    //couchdb_knowledge_ko_doc_type_value
    private String getCouchDBKCVideoTypeValue() {

        // Same key as getCouchDBKnowledgeKOTypeValue; the videos entry in mapEntitiesAndSBNames
        // therefore gets the same type value as the KO entry.
        return couchDBProperties.getProperty("COUCHDB_KNOWLEDGE_KO_DOC_TYPE_VALUE", null);
    }

    //couchdb_kc_all_doc_type_value
    private String getCouchDBKCAllDocsTypeValue() {

        return couchDBProperties.getProperty("COUCHDB_KC_ALL_DOC_TYPE_VALUE", null);
    }

    //couchdb_kc_guided_solutions_doc_type_value
    private String getCouchDBKCGuidedDocsTypeValue() {

        return couchDBProperties.getProperty("COUCHDB_KC_GUIDED_SOLUTIONS_DOC_TYPE_VALUE", null);
    }
    //-----------------------------------------------------------------------------------------------------------------------------------


    //This methods creates The Couch Database
    public void createCouchDB(Context context, String dbName, final DatabaseCreateListener databaseCreateListener, boolean isDeviceCreated) {

        try {
            // Online, the manager creates or opens the database with the server settings and
            // reports to the listener. Offline, the local database is opened by name, stored as
            // the shared database, and onSuccess is called directly, so the listener is notified
            // on both paths.
            if (ConnectionManager.getInstance().isInternetAvailable(context)) {
                this.couchDBManager.createNewDatabase(context, getCouchDBURL(), dbName, getCouchDBUserName(), getCouchDBPassword(), databaseCreateListener, isDeviceCreated);
                System.out.println("kai.. couchbaseHandler.class.. couch Url---" + getCouchDBURL());
                System.out.println("kai.. couchbaseHandler.class.. couch dbName---" + dbName);
            } else {
                // A new manager used only for this call; the field's manager is not involved on
                // the offline path.
                CouchDBManager couchDBManager = new CouchDBManager();
                Database database = couchDBManager.getDatabase(context, dbName);
                // getInstance returns this same singleton, so this sets the shared database field
                // of this object.
                CouchbaseHandler.getInstance().setCouchDatabase(database);
                databaseCreateListener.onSuccess(database);
            }
        } catch (Exception e) {
            // Any exception, such as properties not loaded, is printed and the listener is not
            // called.
            e.printStackTrace();
        }
    }

    //This methods creates The Couch Database
    public void createCouchDB(Context context, String dbName, String dbUrl, String userName, String password, final DatabaseCreateListener databaseCreateListener, boolean isDeviceCreated) {

        try {
            // Unlike the overload above, there is no connectivity check and no offline fallback;
            // the caller supplies the URL and credentials.
            this.couchDBManager.createNewDatabase(context, dbUrl, dbName, userName, password, databaseCreateListener, isDeviceCreated);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    // This methods return the database object to perform all the crud operations over it
    public Database getCouchDatabase() {
        // Reading a field cannot throw, so this returns the stored Database, or null before
        // setCouchDatabase is called.
        try {
            return database;
        } catch (Exception e) {
            e.printStackTrace();
            return database;
        }
    }


    // This methods sets the database object to perform all the crud operations over it
    public void setCouchDatabase(Database database) {
        // Every later call that goes through getCouchDatabase uses the Database stored here.
        this.database = database;
    }

    //This method creates The Couch View
    public void createCouchDBView(String sbName) {

        // Both the view name and the type value come from keys built out of the SB name. Example:
        // "sb_training" reads COUCHDB_SB_TRAINING_VIEW and COUCHDB_SB_TRAINING_TYPE_VALUE. A null
        // name does nothing; an empty name gives the keys COUCHDB__VIEW and COUCHDB__TYPE_VALUE.
        if (sbName != null) {
            couchDBManager.createCouchDBView(getCouchDatabase(), getCouchView(sbName), getCouchDBDocTypeKey(), getCouchDBTypeValue(sbName));
        }
    }

    private String getCouchDBTypeValue(String sbName) {
        // Example: "productSupport" becomes the key COUCHDB_PRODUCTSUPPORT_TYPE_VALUE. toUpperCase
        // uses the default locale; a null name throws NullPointerException.
        return couchDBProperties.getProperty("COUCHDB_" + sbName.toUpperCase() + "_TYPE_VALUE", null);
    }

    private String getCouchView(String sbName) {
        // Example: "sb_forms" becomes COUCHDB_SB_FORMS_VIEW, which differs from the
        // COUCHDB_PDI_VIEW key that getCouchDBView uses for that name.
        return couchDBProperties.getProperty("COUCHDB_" + sbName.toUpperCase() + "_VIEW", null);

    }


    //This method creates The Couch View
    public void createCouchDBSBView(String sbName) {
        // Known SB names pair a view from getCouchDBView with a fixed type value getter; other
        // names go to createCouchDBView, which builds both keys from the name. The switch is case
        // sensitive, so upper-case names reach the default branch.
        try {
            if (sbName != null && !sbName.isEmpty()) {
                switch (sbName) {
                    case "sb_assembly_instructions":
                        couchDBManager.createCouchDBView(getCouchDatabase(), getCouchDBView("sb_assembly_instructions"), getCouchDBDocTypeKey(), getCouchDBAssemblyInstructionsTypeValue());
                        break;
                    case "sb_workshopmanuals":
                        couchDBManager.createCouchDBView(getCouchDatabase(), getCouchDBView("sb_workshopmanuals"), getCouchDBDocTypeKey(), getCouchDBWorkshopManualValue());
                        break;
                    case "sb_operatormanuals":
                        couchDBManager.createCouchDBView(getCouchDatabase(), getCouchDBView("sb_operatormanuals"), getCouchDBDocTypeKey(), getCouchDBOperatorManualTypeValue());
                        break;
                    case "sb_faults":
                        couchDBManager.createCouchDBView(getCouchDatabase(), getCouchDBView("sb_faults"), getCouchDBDocTypeKey(), getCouchDBFaultCodesTypeValue());
                        break;
                    case "sb_knowledge_center":
                        couchDBManager.createCouchDBView(getCouchDatabase(), getCouchDBView("sb_knowledge_center"), getCouchDBDocTypeKey(), getCouchDBKCTypeValue());
                        break;
                    case "sb_servicebulletins":
                        couchDBManager.createCouchDBView(getCouchDatabase(), getCouchDBView("sb_servicebulletins"), getCouchDBDocTypeKey(), getCouchDBServiceBulletinsTypeValue());
                        break;
                    case "sb_forms":
                        couchDBManager.createCouchDBView(getCouchDatabase(), getCouchDBView("sb_forms"), getCouchDBDocTypeKey(), getCouchDBPDITypeValue());
                        break;
                    case "sb_inspection":
                        couchDBManager.createCouchDBView(getCouchDatabase(), getCouchDBView("sb_inspection"), getCouchDBDocTypeKey(), getCouchDBInspectionTypeValue());
                        break;
                    case "sb_product_support":
                    case "sb_support":
                        // Both spellings build the product support view, with the type value read
                        // from COUCHDB_PRODUCTSUPPORT_TYPE_VALUE.
                        couchDBManager.createCouchDBView(getCouchDatabase(), getCouchDBView("sb_product_support"), getCouchDBDocTypeKey(), getCouchDBTypeValue("productSupport"));
                        break;
                    case "sb_parts_support":
                        // The type value is read from the key COUCHDB_PARTSSUPPORT_TYPE_VALUE.
                        couchDBManager.createCouchDBView(getCouchDatabase(), getCouchDBView("sb_parts_support"), getCouchDBDocTypeKey(), getCouchDBTypeValue("partssupport"));
                        break;
                    default:
                        // Example: "sb_training" creates the view named by
                        // COUCHDB_SB_TRAINING_VIEW, filtered on COUCHDB_SB_TRAINING_TYPE_VALUE.
                        createCouchDBView(sbName);
                }
            }
        } catch (Exception e) {
            // Errors, including a null database or unloaded properties, are printed and not
            // rethrown, so the caller cannot tell whether the view was made.
            e.printStackTrace();
        }
    }

    // This method updates the document with modified content
    public void updateDocument(Document document, Map<String, Object> properties) {

        // A null document or null map makes this a no-op; manager errors are printed and
        // swallowed.
        if (document != null && properties != null) {

            try {

                this.couchDBManager.updateDocument(document, properties);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }


    //This method is used to return the offline documents from couchdb for the view configured for the given name
    public List<Document> getOfflineDocuments(String sbName) {
        // The view name comes straight from getCouchView, so "sb_forms" queries
        // COUCHDB_SB_FORMS_VIEW here, not COUCHDB_PDI_VIEW as getSBDocuments does. There is no try
        // block, so errors reach the caller.
        return couchDBManager.getDocuments(getCouchDatabase(), getCouchView(sbName));
    }

    //This method is used to return the documents from couchdb which is according to the request for that view (sb_knowledge_center/sb_faults/sb_operatormanuals/sb_servicebulletins/sb_assembly_instructions/sb_workshopmanuals/...)
    //Returns null if no SB name is given.
    public List<Document> getSBDocuments(String sbName) {
        List<Document> mCouchDocuments;
        try {
            mCouchDocuments = new ArrayList<>();
            if (sbName != null && !sbName.isEmpty()) {
                // The name is lower-cased before matching, so "SB_FAULTS" and "sb_faults" both
                // reach the sb_faults view, and "SB_SUPPORT" joins "sb_support" on the product
                // support view.
                switch (sbName.toLowerCase()) {
                    case "sb_assembly_instructions":
                        mCouchDocuments = couchDBManager.getDocuments(getCouchDatabase(), getCouchDBView("sb_assembly_instructions"));
                        break;
                    case "sb_workshopmanuals":
                        mCouchDocuments = couchDBManager.getDocuments(getCouchDatabase(), getCouchDBView("sb_workshopmanuals"));
                        break;
                    case "sb_operatormanuals":
                        mCouchDocuments = couchDBManager.getDocuments(getCouchDatabase(), getCouchDBView("sb_operatormanuals"));
                        break;
                    case "sb_faults":
                        mCouchDocuments = couchDBManager.getDocuments(getCouchDatabase(), getCouchDBView("sb_faults"));
                        break;
                    case "sb_knowledge_center":
                        mCouchDocuments = couchDBManager.getDocuments(getCouchDatabase(), getCouchDBView("sb_knowledge_center"));
                        break;
                    case "sb_servicebulletins":
                        mCouchDocuments = couchDBManager.getDocuments(getCouchDatabase(), getCouchDBView("sb_servicebulletins"));
                        break;
                    case "sb_forms":
                        mCouchDocuments = couchDBManager.getDocuments(getCouchDatabase(), getCouchDBView("sb_forms"));
                        break;
                    case "sb_inspection":
                        mCouchDocuments = couchDBManager.getDocuments(getCouchDatabase(), getCouchDBView("sb_inspection"));
                        break;
                    case "sb_product_support":
                    case "sb_support":
                        mCouchDocuments = couchDBManager.getDocuments(getCouchDatabase(), getCouchDBView("sb_product_support"));
                        break;
                    case "sb_parts_support":
                        mCouchDocuments = couchDBManager.getDocuments(getCouchDatabase(), getCouchDBView("sb_parts_support"));
                        break;
                    default:
                        // The default passes the original, not lower-cased, name, so
                        // getCouchDBView still sees the caller's spelling and may match its own
                        // "SB_SUPPORT" case or build the key from it.
                        mCouchDocuments = couchDBManager.getDocuments(getCouchDatabase(), getCouchDBView(sbName));
                        break;
                }
                return mCouchDocuments;
            }
            // A null or empty name returns null, not an empty list, so callers that loop over the
            // result must check for null.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // Any error while querying also gives null, the same result as a missing name.
            return null;
        }
    }


    // This method creates the document for kc module

    public Document createKCDocument(Context context, Map<String, Object> properties) {

        Document document = null;

        // Null properties or context return null with nothing stored.
        if (properties != null && context != null) {

            try {

                Map<String, Object> docProperties = new HashMap<>();

                // The type entry goes in first, so a caller map holding the same key overwrites it
                // in the putAll below.
                docProperties.put(getCouchDBDocTypeKey(), getCouchDBKCTypeValue());

                docProperties.putAll(properties);

                // The document ID is the raw "id" value, with no type suffix as in the PDI and
                // inspection methods. Example: id 42 gives the ID "42". A missing "id" throws
                // NullPointerException, which is caught and gives null.
                document = this.couchDBManager.createDocument(context, getCouchDatabase(),
                        properties.get("id").toString(), docProperties);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return document;
    }


    // This method creates the document for pdi module

    public Document createPDIDocument(Context context, Map<String, Object> properties) {

        Document document = null;

        // This method has no try block, so a missing "id" or a manager error reaches the caller.
        if (properties != null && context != null) {

            Map<String, Object> docProperties = new HashMap<>();

            docProperties.put(getCouchDBDocTypeKey(), getCouchDBPDITypeValue());

            docProperties.putAll(properties);

            // Example: id 42 with a PDI type value of "pdi" gives the document ID "42_pdi", which
            // keeps PDI documents apart from other types that share the same id.
            document = this.couchDBManager.createDocument(context, getCouchDatabase(),
                    properties.get("id").toString() + "_" + getCouchDBPDITypeValue(), docProperties);
        }

        return document;
    }

    /**
     * The type value comes from the key COUCHDB_<DBNAME>_TYPE_VALUE. Example: dbName "sb_training"
     * reads COUCHDB_SB_TRAINING_TYPE_VALUE, and that value is used both as the type field and as
     * the ID suffix.
     */
    public Document createOfflineDocument(Context context, String dbName, Map<String, Object> properties) {

        Document document = null;

        if (properties != null && context != null) {

            Map<String, Object> docProperties = new HashMap<>();

            docProperties.put(getCouchDBDocTypeKey(), getCouchDBTypeValue(dbName));

            docProperties.putAll(properties);

            document = this.couchDBManager.createDocument(context, getCouchDatabase(),
                    properties.get("id").toString() + "_" + getCouchDBTypeValue(dbName), docProperties);
        }

        return document;
    }

    // This method creates the document for inspection module

    public Document createInspectionDocument(Context context, Map<String, Object> properties) {

        Document document = null;

        // Same pattern as createPDIDocument, with the inspection type value as the type field and
        // the ID suffix; errors are not caught.
        if (properties != null && context != null) {

            Map<String, Object> docProperties = new HashMap<>();

            docProperties.put(getCouchDBDocTypeKey(), getCouchDBInspectionTypeValue());

            docProperties.putAll(properties);

            document = this.couchDBManager.createDocument(context, getCouchDatabase(),
                    properties.get("id").toString() + "_" + getCouchDBInspectionTypeValue(), docProperties);
        }

        return document;
    }


    //This method is used to start the synchronize process with server. The result is reported to the listener.
    public void startCouchDBSync(AppCompatActivity context, CouchDBSyncListener couchDBSyncListener) {
        try {
            // The sync URL is COUCHDB_URL joined to the database name. A malformed URL or a null
            // database is caught and printed, and in that case the sync listener is not called.
            couchDBManager.startSync(context, getCouchDatabase(), new URL(getCouchDBSyncURL()), getCouchDBUserName(), getCouchDBPassword(), couchDBSyncListener);
        } catch (Exception e) {
            System.out.println("kai Exception in start sync: " + e);
        }
    }

    //This method is used to delete the document from couchdb
    public void deleteDocument(Document document) {

        // Removes the document with no folder or file cleanup; see the overload below for the
        // folder-aware version.
        new CouchDBManager().deleteDocument(document);
    }

    public List<Document> deleteDocument(Context context, Document document, String folderName, List<Document> mCouchDocuments) {

        // Any null argument returns null and changes nothing.
        if (document != null && folderName != null && mCouchDocuments != null) {

            try {
                CouchDBManager couchDBManager = new CouchDBManager();
                List<String> folderList = new ArrayList<String>();
                // The empty list above is replaced at once; a document without "folders" gives
                // null, the size call throws, and the method returns null.
                folderList = (List<String>) couchDBManager.getRecord(document, "folders");

                // Example: folders ["A","B"] with folderName "A" saves ["B"] and keeps the
                // document and its files. With one entry, the document and its files are deleted
                // whatever that entry holds.
                if (folderList.size() > 1) {
                    folderList.remove(folderName);
                    couchDBManager.updateRecord(document, "folders", folderList);
                } else {
                    // The downloaded content lives at <external files>/.<type>/<LOGIN_ID>/<id>/,
                    // built from the document's "type" and "id" fields; it is removed before the
                    // document so both values can still be read.
                    File file = CouchbaseHandler.getInstance().getOutputDirectory(CouchbaseHandler.getInstance().getCouchDBManager().getRecord(document, "type").toString(), CouchbaseHandler.getInstance().getCouchDBManager().getRecord(document, "id").toString(), context);
                    FileUtils.deleteRawFolder(file);
                    couchDBManager.deleteDocument(document);
                }
                // The document leaves the caller's list in both branches, and that same list
                // object is returned.
                mCouchDocuments.remove(document);
                return mCouchDocuments;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    public boolean copyDocument(Document document, String folderName) {

        // True only when folderName was newly added; an existing entry, a null argument or any
        // error gives false.
        boolean status = false;

        if (document != null && folderName != null) {

            try {
                CouchDBManager couchDBManager = new CouchDBManager();
                List<String> folderList = new ArrayList<String>();
                folderList = (List<String>) couchDBManager.getRecord(document, "folders");
                // Prevents the same folder being listed twice on one document.
                if (folderList.contains(folderName)) {
                    Log.e("noor copy==", "document alredy exists in this folder");
                } else {
                    folderList.add(folderName);
                    // The edited list is saved back as the new "folders" value through the
                    // manager.
                    couchDBManager.updateRecord(document, "folders", folderList);
                    status = true;
                }
            } catch (Exception e) {
                status = false;
            }
        }
        return status;
    }

    public boolean isDocumentPresentInFolder(Document document, String folderName) {
        // True when the document's "folders" list contains folderName; a missing list throws
        // inside the try and gives false.
        boolean status = false;
        if (document != null && folderName != null) {
            try {
                CouchDBManager couchDBManager = new CouchDBManager();
                List<String> folderList = new ArrayList<String>();
                folderList = (List<String>) couchDBManager.getRecord(document, "folders");
                if (folderList.contains(folderName)) {
                    System.out.println("kai  document already exists in this folder");
                    status = true;
                } else {
                    status = false;
                }
            } catch (Exception e) {
                status = false;
            }
        }
        return status;
    }

    /**
     * Used when a document leaves the folder shown in mCouchDocuments: it drops out of that list,
     * and the returned list is the same object that was passed in.
     */
    public List<Document> moveDocument(Document document, String currentFolderName, String folderName, List<Document> mCouchDocuments) {
        if (document != null && currentFolderName != null && folderName != null && mCouchDocuments != null) {
            try {
                CouchDBManager couchDBManager = new CouchDBManager();
                List<String> folderList = new ArrayList<String>();
                folderList = (List<String>) couchDBManager.getRecord(document, "folders");
                // If the document is not in currentFolderName, nothing is saved and the list is
                // returned unchanged.
                if (folderList.contains(currentFolderName)) {
                    // The entry is replaced at its own position. Example: ["A","B"] moving A to C
                    // saves ["C","B"]. The new name is not checked against the list, so moving A
                    // to B gives ["B","B"].
                    folderList.set(folderList.indexOf(currentFolderName), folderName);
                    couchDBManager.updateRecord(document, "folders", folderList);
                    mCouchDocuments.remove(document);
                }
                return mCouchDocuments;
            } catch (Exception e) {
                // Errors, such as a document with no "folders" field, give null rather than the
                // list.
                return null;
            }
        }
        return null;
    }

    /**
     * Applies the per-document rule of the folder-aware deleteDocument to every document in the
     * list, using the field's manager. Documents with no "folders" field are skipped.
     */
    public boolean deleteFolder(Context context, String folderName, List<Document> documentList) {
        if (folderName != null && documentList != null) {
            try {
                for (int index = 0; index < documentList.size(); index++) {
                    List<String> folderList = new ArrayList<String>();
                    folderList = (List<String>) couchDBManager.getRecord(documentList.get(index), "folders");
                    if (folderList != null) {
                        if (folderList.size() > 1) {
                            folderList.remove(folderName);
                            couchDBManager.updateRecord(documentList.get(index), "folders", folderList);
                        } else {
                            File file = CouchbaseHandler.getInstance().getOutputDirectory(CouchbaseHandler.getInstance().getCouchDBManager().getRecord(documentList.get(index), "type").toString(), CouchbaseHandler.getInstance().getCouchDBManager().getRecord(documentList.get(index), "id").toString(), context);
                            FileUtils.deleteRawFolder(file);
                            couchDBManager.deleteDocument(documentList.get(index));
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // An exception stops the loop at that document; documents handled before it keep
                // their changes, and false is returned.
                return false;
            }
        }
        return false;
    }

    /**
     * Replaces currentFolderName with newFolderName in each listed document that holds it, keeping
     * the entry's position; documents without it are left untouched.
     */
    public boolean renameFolder(String currentFolderName, String newFolderName, List<Document> documentList) {
        if (currentFolderName != null && newFolderName != null && documentList != null) {
            try {
                for (int index = 0; index < documentList.size(); index++) {
                    List<String> folderList = new ArrayList<String>();
                    folderList = (List<String>) couchDBManager.getRecord(documentList.get(index), "folders");
                    if (folderList.contains(currentFolderName)) {
                        // indexOf finds the first occurrence, so only one entry is renamed per
                        // document if the name appears twice.
                        folderList.set(folderList.indexOf(currentFolderName), newFolderName);
                        couchDBManager.updateRecord(documentList.get(index), "folders", folderList);
                    }
                }
                return true;
            } catch (Exception e) {
                System.out.println("Rename exception...............");
                e.printStackTrace();
                // A document with no "folders" field throws, stopping the loop; renames already
                // saved for earlier documents stay.
                return false;
            }
        }
        return false;
    }

    /**
     * This method is used to check whether the intended document is there in couchdb or not
     *
     * @param document document to look for
     * @param sbName   SB name whose documents are searched
     * @return boolean value based on the validation
     */
    public boolean isSBDocumentDownloaded(Document document, String sbName) {
        // Compares the documents' "id" fields case-insensitively against the stored documents of
        // the SB named by sbName. A null result from getSBDocuments ends in the catch and returns
        // false.
        if (document != null) {
            try {
                String docId = couchDBManager.getRecord(document, "id").toString();
                List<Document> sbDocList = CouchbaseHandler.getInstance().getSBDocuments(sbName);
                for (Document mCouchDoc : sbDocList) {
                    if (couchDBManager.getRecord(mCouchDoc, "id").toString().equalsIgnoreCase(docId)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                System.out.println("kai Exception isKCDocumentDownloaded: " + e);
                return false;
            }
        }
        return false;
    }


    public List<String> getDocumentFolders(Document document, String fieldName) {
        // Returns null when the field is absent; callers that loop over the result must check for
        // that.
        List<String> foldersList = null;
        Object obj = couchDBManager.getRecord(document, fieldName);
        if (obj != null) {
            // The stored value is cast to ArrayList, so a field holding another kind of list
            // throws ClassCastException here.
            foldersList = (ArrayList<String>) obj;
        }
        return foldersList;
    }

    //Now Prepare The Offline ListBased On The Documents
    public List<CDBOfflineDataModel> getOfflineList(List<Document> documentList) {
        // Builds one model per distinct folder name, sorted case-insensitively, each holding the
        // documents filed under that name. Example: d1 in ["B","a"] and d2 in ["a"] give "a" with
        // d1 and d2, count "2", then "B" with d1, count "1". A null input gives null.
        List<CDBOfflineDataModel> offlineDataList = null;
        try {
            if (documentList != null) {
                offlineDataList = new ArrayList<>();
                LinkedHashSet<String> brandsHashSet = getFolders(documentList);
                ArrayList<String> foldersList = getSortedFoldersList(brandsHashSet);
                for (String currentBrand : foldersList) {
                    System.out.println("Hashset brand => " + currentBrand);
                    ArrayList<Document> grandChildDocsList = new ArrayList<>();
                    for (int index = 0; index < documentList.size(); index++) {
                        List<String> list = CouchbaseHandler.getInstance().getDocumentFolders(documentList.get(index), "folders");
                        // A document listing the same folder twice is added twice to that group,
                        // and a document without "folders" throws, making the whole result null.
                        for (int position = 0; position < list.size(); position++) {
                            String brand = list.get(position).toString();
                            if (currentBrand.equals(brand)) {
                                System.out.println("Matched => " + brand);
                                grandChildDocsList.add(documentList.get(index));
                            }
                        }
                    }

                    CDBOfflineDataModel offlineDataModel = new CDBOfflineDataModel();
                    offlineDataModel.setBrand(currentBrand);
                    offlineDataModel.setTitle(currentBrand);
                    // Every model gets the same full sorted folder list, not just its own name.
                    offlineDataModel.setFoldersList(foldersList);
                    // The count is stored as text, taken from the size of this group's list.
                    offlineDataModel.setCount(String.valueOf(grandChildDocsList.size()));
                    offlineDataModel.setDocumentList(grandChildDocsList);

                    offlineDataList.add(offlineDataModel);
                }
            } else {
                System.out.println("CouchHandler class ---- getOfflinelist ---- null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return offlineDataList;
    }

    private ArrayList<String> getSortedFoldersList(LinkedHashSet<String> brandsHashSet) {
        ArrayList<String> foldersList = null;
        if (brandsHashSet != null) {
            try {
                // Copying the set into a list gives sortable order; compareToIgnoreCase puts
                // "apple" before "Banana".
                foldersList = new ArrayList<>(brandsHashSet);
                Collections.sort(foldersList, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareToIgnoreCase(rhs);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            System.out.println("CouchHandler class ---- getSortedFoldersList ---- null");
            // A null set, which getFolders returns after an error, gives null, and getOfflineList
            // then fails inside its own try.
            return null;
        }
        return foldersList;
    }

    /**
     * Returns the distinct folder names of all documents in first-seen order; sorting is left to
     * getSortedFoldersList. A null input gives null.
     */
    public LinkedHashSet<String> getFolders(List<Document> documentList) {
        LinkedHashSet<String> brandsHashSet = null;
        if (documentList != null) {
            try {
                brandsHashSet = new LinkedHashSet<>();
                for (int index = 0; index < documentList.size(); index++) {
                    List<String> list = CouchbaseHandler.getInstance().getDocumentFolders(documentList.get(index), "folders");
                    for (int position = 0; position < list.size(); position++) {
                        String brand = list.get(position).toString();
                        // The set drops repeat names, so a folder shared by many documents appears
                        // once.
                        brandsHashSet.add(brand);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A document without "folders" makes the whole result null, not a partial set.
                return null;
            }
        }
        return brandsHashSet;
    }

    public void download(Context context, String downloadurl, String raw_folder_dir, String output_folder_dir, String mimeType, String type, String id, String title, Download_Listener downloadListener) {
        try {
            // The download runs as an AsyncTask, and results are reported through
            // downloadListener; the output folder is passed both to the constructor and to
            // execute.
            DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(context, downloadurl, raw_folder_dir, output_folder_dir, mimeType, type, id, title, downloadListener);
            downloadAsyncTask.execute(output_folder_dir);
        } catch (Exception e) {
            // Only errors raised while creating or starting the task are caught here.
            e.printStackTrace();
            System.out.println("CouchHandler class ----- download ----- null");
        }
    }

    public String getDirectory(String raw, Context context) {
        String directoryPath = null;
        try {
            if (context != null && raw != null) {
                String login_id = CommonUtilities.getInstance().getPreference(context, "LOGIN_ID");
                // Example: raw "kc" and login "u1" give "<external files>/.kc/u1/". File.toString
                // drops the trailing slash, so File.separator is added back. The dot prefix makes
                // the folder name hidden.
                directoryPath = new File(context.getExternalFilesDir(null) + "/." + raw + "/" + login_id + "/").toString() + File.separator;
            } else {
                // A null context or raw name returns null.
                System.out.println("CouchHandler class ----- getDirectory ----- null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directoryPath;
    }

    public File getUserDirectory(String raw, Context context) {
        File file = null;
        try {
            if (context != null && raw != null) {
                String login_id = CommonUtilities.getInstance().getPreference(context, "LOGIN_ID");
                // The same path as getDirectory, returned as a File without the trailing
                // separator.
                file = new File(context.getExternalFilesDir(null) + "/." + raw + "/" + login_id + "/");
            } else {
                System.out.println("CouchHandler class ----- getUserDirectory ----- null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public File getOutputDirectory(String folderType, String folderTitle, Context context) {
        File file = null;
        try {
            if (folderType != null && folderTitle != null && context != null) {
                String login_id = CommonUtilities.getInstance().getPreference(context, "LOGIN_ID");
                // The per-document folder: <external files>/.<type>/<LOGIN_ID>/<title>/, matching
                // the path deleteDocument and deleteFolder remove.
                file = new File(context.getExternalFilesDir(null) + "/." + folderType + "/" + login_id + "/" + folderTitle + "/");
            } else {
                System.out.println("CouchHandler class ----- getOutputDirectoryPath ----- null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public File getSBTypeDirectory(String folderType, Context context) {
        File file = null;
        try {
            if (folderType != null && context != null) {
                String login_id = CommonUtilities.getInstance().getPreference(context, "LOGIN_ID");
                // The per-type, per-login folder one level above the per-document folders of
                // getOutputDirectory.
                file = new File(context.getExternalFilesDir(null) + "/." + folderType + "/" + login_id + "/");
            } else {
                System.out.println("CouchHandler class ----- getSBTypeDirectory ----- null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public String getOutputDirectoryPath(String folderType, String folderTitle, Context context) {
        String outputDirectoryPath = null;
        try {
            if (folderType != null && folderTitle != null && context != null) {
                String login_id = CommonUtilities.getInstance().getPreference(context, "LOGIN_ID");
                // The same path as getOutputDirectory, as text ending with a separator, ready for
                // a file name to be appended.
                outputDirectoryPath = new File(context.getExternalFilesDir(null) + "/." + folderType + "/" + login_id + "/" + folderTitle + "/").toString() + File.separator;
            } else {
                System.out.println("CouchHandler class ----- getOutputPathDirectory ----- null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputDirectoryPath;
    }

    /**
     * True only when the document's output folder exists and holds at least one entry, file or
     * subfolder; null arguments or errors give false.
     */
    public boolean isDocumentContentDownloaded(Context context, String folderTitle, String folderType) {
        boolean status = false;
        try {
            if (context != null && folderTitle != null && folderType != null) {
                File folder = new File(CouchbaseHandler.getInstance().getOutputDirectoryPath(folderType, folderTitle, context));
                if (folder.exists()) {
                    File[] filesList = folder.listFiles();
                    // listFiles returns null when the path is not a directory or cannot be read,
                    // which counts as not downloaded.
                    if (filesList == null) {
                        status = false;
                    } else {
                        int totalFiles = filesList.length;
                        if (totalFiles != 0) {
                            status = true;
                        }
                    }
                } else {
                    status = false;
                }
            } else {
                System.out.println("CouchHandler class ----- isDocumentContentDownloaded ----- null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns the key of the last entry, in map order, whose SB name matches case-insensitively.
     * Four entries use "sb_knowledge_center", so for that name the latest of them in map order is
     * returned. A null sbName matches nothing and gives null.
     */
    public String getEntityNameFromSBName(String sbName) {

        try {
            String entityName = null;
            if (entityNamesnTypesList != null) {
                Set<String> keys = entityNamesnTypesList.keySet();
                for (Object key : keys) {
                    if (entityNamesnTypesList.get(key).get(0).toString().equalsIgnoreCase(sbName)) {
                        System.out.println("EntityName of " + sbName + "is " + key.toString());
                        entityName = key.toString();
                    }
                }
            }
            return entityName;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    public String getSBNameFromSBType(String sbType) {

        try {
            String sbName = null;
            if (entityNamesnTypesList != null) {
                Set<String> keys = entityNamesnTypesList.keySet();
                for (Object key : keys) {
                    // Matches on the type value at index 1; the last match in map order wins. An
                    // entry with a null type value makes toString throw, and the catch returns
                    // null for the whole lookup.
                    if (entityNamesnTypesList.get(key).get(1).toString().equalsIgnoreCase(sbType)) {
                        System.out.println("SBName of " + sbType + "is " + entityNamesnTypesList.get(key).get(0).toString());
                        sbName = entityNamesnTypesList.get(key).get(0).toString();
                    }
                }
            }
            return sbName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getSBTypeNameFromSBSrc(String sbSrcName) {

        try {
            String sbTypeName = null;
            if (entityNamesnTypesList != null) {
                Set<String> keys = entityNamesnTypesList.keySet();
                for (Object key : keys) {
                    // Looks up by SB name like getEntityNameFromSBName but returns the type value;
                    // with the shared knowledge center name the last matching entry decides the
                    // result.
                    if (entityNamesnTypesList.get(key).get(0).toString().equalsIgnoreCase(sbSrcName)) {
                        System.out.println("SBTypeName of " + sbSrcName + "is " + entityNamesnTypesList.get(key).get(1).toString());
                        sbTypeName = entityNamesnTypesList.get(key).get(1).toString();
                    }
                }
            }
            return sbTypeName;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scans the stored documents of the SB named by sbName and returns the first whose "id" equals
     * docId case-insensitively, or null when none does.
     */
    public Document getDocumentIfExist(String docId, String sbName) {
        if (docId != null && sbName != null) {
            List<Document> documents = CouchbaseHandler.getInstance().getSBDocuments(sbName);
            if (documents != null) {
                for (Document document : documents) {
                    // There is no try block, so a non-String "id" throws ClassCastException to the
                    // caller; a missing id just fails to match.
                    String id = (String) document.getProperty("id");
                    if (docId.equalsIgnoreCase(id)) {
                        return document;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loops over the keys instead of calling get so the entity name can match in any letter case;
     * the last match in map order wins.
     */
    public String getSBTypeValueFromEntityName(String entityName) {

        try {
            String typeName = null;
            if (entityName != null && !entityName.isEmpty() && entityNamesnTypesList != null) {
                Set<String> keys = entityNamesnTypesList.keySet();
                for (Object key : keys) {
                    if (entityName.equalsIgnoreCase(key.toString())) {
                        System.out.println("SBTypeValue of " + entityName + "is " + entityNamesnTypesList.get(key).get(1).toString());
                        typeName = entityNamesnTypesList.get(key).get(1).toString();
                    }
                }
            }
            return typeName;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    public boolean isDataBaseCreated() {
        return isDataBaseCreated;
    }

    public void setDataBaseCreated(boolean dataBaseCreated) {
        isDataBaseCreated = dataBaseCreated;
    }

    /**
     * Rebuilds the map from scratch on each call. Entity names come from the "searchentity" key of
     * each module's properties file, and the type values from couchbase.properties, so
     * loadCouchDBProperties must run first or the getters throw. If two files give the same entity
     * name, the later put replaces the value but keeps the first position.
     */
    public void mapEntitiesAndSBNames(AppCompatActivity context) {
        if (entityNamesnTypesList == null) {
            entityNamesnTypesList = new LinkedHashMap<>();
        } else {
            entityNamesnTypesList.clear();
        }
        String fcEntity = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "fault_codes_entity_type.properties", "searchentity");
        // Each value is built with Arrays.asList, a fixed-size list, in the order SB name then
        // type value that the lookups index by 0 and 1.
        entityNamesnTypesList.put(fcEntity, Arrays.asList("sb_faults", CouchbaseHandler.getInstance().getCouchDBFaultCodesTypeValue()));//put fc entity
        String omEntity = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "operator_manual_entity_type.properties", "searchentity");
        entityNamesnTypesList.put(omEntity, Arrays.asList("sb_operatormanuals", CouchbaseHandler.getInstance().getCouchDBOperatorManualTypeValue()));//put om entity
        String sbEntity = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "service_bulletins_entity_type.properties", "searchentity");
        entityNamesnTypesList.put(sbEntity, Arrays.asList("sb_servicebulletins", CouchbaseHandler.getInstance().getCouchDBServiceBulletinsTypeValue()));//put sb entity
        String wmEntity = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "workshop_manual_entity_type.properties", "searchentity");
        entityNamesnTypesList.put(wmEntity, Arrays.asList("sb_workshopmanuals", CouchbaseHandler.getInstance().getCouchDBWorkshopManualValue()));//put wm entity
        String aiEntity = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "assembly_instructions_entity_type.properties", "searchentity");
        entityNamesnTypesList.put(aiEntity, Arrays.asList("sb_assembly_instructions", CouchbaseHandler.getInstance().getCouchDBAssemblyInstructionsTypeValue()));//put ai entity
        String kcEntity = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "knowledge_entity_type.properties", "searchentity");
        entityNamesnTypesList.put(kcEntity, Arrays.asList("sb_knowledge_center", CouchbaseHandler.getInstance().getCouchDBKCTypeValue()));//put kc entity
        String kcKoEntity = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "knowledge_ko.properties", "searchentity");
        entityNamesnTypesList.put(kcKoEntity, Arrays.asList("sb_knowledge_center", CouchbaseHandler.getInstance().getCouchDBKnowledgeKOTypeValue()));//put kc ko entity
        String kcVideosEntity = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "kc_videos.properties", "searchentity");
        entityNamesnTypesList.put(kcVideosEntity, Arrays.asList("sb_knowledge_center", CouchbaseHandler.getInstance().getCouchDBKCVideoTypeValue()));//put kc videos entity
        String kcAllDocsEntity = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "kc_all_docs.properties", "searchentity");
        entityNamesnTypesList.put(kcAllDocsEntity, Arrays.asList("sb_knowledge_center", CouchbaseHandler.getInstance().getCouchDBKCAllDocsTypeValue()));//put kc docs entity
        // When this feature flag is included, fourteen more entries are added from
        // "electrolux_kc_entity_type.properties", each under its own property key.
        if (AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_ELECTROLUX_CLIENT")){
            String kcEntityElectroLux1 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_engine_guides");
            // Example: "SB_ENERGY_GUIDES" reads its type value from
            // COUCHDB_SB_ENERGY_GUIDES_TYPE_VALUE through the key built by getCouchDBTypeValue.
            entityNamesnTypesList.put(kcEntityElectroLux1, Arrays.asList("SB_ENERGY_GUIDES", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_ENERGY_GUIDES")));//put  entity
            String kcEntityElectroLux2 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_internal_service_flashes");
            entityNamesnTypesList.put(kcEntityElectroLux2, Arrays.asList("SB_INTERNAL_SERVICE_FLASHES", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_INTERNAL_SERVICE_FLASHES")));//put  entity
            String kcEntityElectroLux3 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_owner_guide");
            entityNamesnTypesList.put(kcEntityElectroLux3, Arrays.asList("SB_OWNER_GUIDE", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_OWNER_GUIDE")));//put  entity
            String kcEntityElectroLux4 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_product_specification_sheets");
            entityNamesnTypesList.put(kcEntityElectroLux4, Arrays.asList("SB_PRODUCT_SPECIFICATION_SHEETS", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_PRODUCT_SPECIFICATION_SHEETS")));//put  entity
            String kcEntityElectroLux5 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_service_flash");
            entityNamesnTypesList.put(kcEntityElectroLux5, Arrays.asList("SB_SERVICE_FLASH", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_SERVICE_FLASH")));//put  entity
            String kcEntityElectroLux6 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_service_manuals");
            entityNamesnTypesList.put(kcEntityElectroLux6, Arrays.asList("SB_SERVICE_MANUALS", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_SERVICE_MANUALS")));//put  entity
            String kcEntityElectroLux7 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_service_news");
            entityNamesnTypesList.put(kcEntityElectroLux7, Arrays.asList("SB_SERVICE_NEWS", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_SERVICE_NEWS")));//put  entity
            String kcEntityElectroLux8 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_service_tips");
            entityNamesnTypesList.put(kcEntityElectroLux8, Arrays.asList("SB_SERVICE_TIPS", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_SERVICE_TIPS")));//put  entity
            String kcEntityElectroLux9 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_tech_data_sheet");
            entityNamesnTypesList.put(kcEntityElectroLux9, Arrays.asList("SB_TECH_DATA_SHEET", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_TECH_DATA_SHEET")));//put  entity
            String kcEntityElectroLux10 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_training");
            entityNamesnTypesList.put(kcEntityElectroLux10, Arrays.asList("SB_TRAINING", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_TRAINING")));//put  entity
            String kcEntityElectroLux11 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_user_interface_guides");
            entityNamesnTypesList.put(kcEntityElectroLux11, Arrays.asList("SB_USER_INTERFACE_GUIDES", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_USER_INTERFACE_GUIDES")));//put  entity
            String kcEntityElectroLux12 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_user_interface_instructions");
            entityNamesnTypesList.put(kcEntityElectroLux12, Arrays.asList("SB_USER_INTERFACE_INSTRUCTIONS", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_USER_INTERFACE_INSTRUCTIONS")));//put  entity
            String kcEntityElectroLux13 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_wire_diagrams");
            entityNamesnTypesList.put(kcEntityElectroLux13, Arrays.asList("SB_WIRE_DIAGRAMS", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_WIRE_DIAGRAMS")));//put  entity
            String kcEntityElectroLux14 = CommonUtilities.getInstance().getPropertyValueFromProperties(context, "electrolux_kc_entity_type.properties", "searchentity_videos");
            entityNamesnTypesList.put(kcEntityElectroLux14, Arrays.asList("SB_VIDEOS", CouchbaseHandler.getInstance().getCouchDBTypeValue("SB_VIDEOS")));//put  entity
        }
        System.out.println("noor===mapsize" + entityNamesnTypesList.size());
    }

    /**
     * An exact, case-sensitive get, unlike the looping lookups above. An unknown entity name makes
     * get return null and the next line throws NullPointerException, which is not caught here.
     */
    public String getSBNameFromEntityName(String searchEntityName) {
        String sbName = null;
        if (searchEntityName != null && !searchEntityName.isEmpty() && entityNamesnTypesList != null) {
            System.out.println("noor===checking map" + entityNamesnTypesList.get(searchEntityName).get(0).toString());
            sbName = entityNamesnTypesList.get(searchEntityName).get(0).toString();
        }
        return sbName;
    }

    public void saveAttachmentsToDoc(Document doc, List<CouchAttachment> attachList) {
        try {
            if (doc != null && attachList != null) {
                if (attachList.size() > 0) {
                    for (int index = 0; index < attachList.size(); index++) {
                        // Each attachment gets its own revision, built from the document's current
                        // revision after the previous save. Example: three attachments produce
                        // three saved revisions.
                        UnsavedRevision newRevision = doc.getCurrentRevision().createRevision();
                        newRevision.setAttachment(attachList.get(index).getFileName(), attachList.get(index).getMimeType(), attachList.get(index).getInputStream());
                        newRevision.save();
                    }
                }
            }
        } catch (Exception e) {
            // An error stops the loop; attachments saved before it stay on the document.
            System.out.println("kai Exception in saveAttachmentsToDoc: " + e);
        }
    }

    /**
     * Returns null for a null document and an empty list when the current revision has no
     * attachments.
     */
    public List<CouchAttachment> getAttachmentsForDoc(Document doc) {
        List<CouchAttachment> attachList = null;
        if (doc != null) {
            attachList = new ArrayList<>();
            try {
                List<Attachment> couchAttachList = doc.getCurrentRevision().getAttachments();
                if (couchAttachList != null) {
                    if (couchAttachList.size() > 0) {
                        for (int index = 0; index < couchAttachList.size(); index++) {
                            CouchAttachment couchAttachment = new CouchAttachment();
                            couchAttachment.setFileName(couchAttachList.get(index).getName());
                            couchAttachment.setMimeType(couchAttachList.get(index).getContentType());
                            // Each content stream comes from the attachment's getContent and is
                            // handed to the caller inside the CouchAttachment.
                            couchAttachment.setInputStream(couchAttachList.get(index).getContent());
                            attachList.add(couchAttachment);
                        }
                    }
                }
            } catch (Exception e) {
                // An error part way returns the attachments copied so far.
                System.out.println("kai bb Exception: " + e);
            }
        }
        return attachList;
    }

    /**
     * Removes the named attachments one at a time, the first through a revision built from the
     * current one, each next through one built from the revision just saved. Errors are printed,
     * not rethrown.
     */
    public void deleteAttachmentsFromDoc(Document doc, List<String> attachmentsList) {
        if (doc != null && attachmentsList != null) {
            try {
                // With an empty list this revision is created but never saved, so the document is
                // left unchanged.
                UnsavedRevision newRevision = doc.getCurrentRevision().createRevision();
                for (int index = 0; index < attachmentsList.size(); index++) {
                    newRevision.removeAttachment(attachmentsList.get(index));
                    newRevision = newRevision.save().createRevision();
                }
            } catch (Exception e) {
                System.out.println("kai Exception in deleteAttachmentsFromDoc: " + e);
            }
        }
    }

    public boolean isOfflineEnableForSB(Context context, String sbSrcName) {
        boolean status = false;
        // A null or empty name gives false before any asset is read.
        if (sbSrcName != null && !sbSrcName.isEmpty()) {
            String resultStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "offline_sb_list.json");
            boolean isUsingCouchDB = AccessControlManager.getInstance().isFeatureIncluded(context, "USE_COUCHDB");
            // The USE_COUCHDB feature must be included and the asset JSON must be non-empty;
            // otherwise false is returned.
            if (resultStr != null && !resultStr.isEmpty() && isUsingCouchDB) {
                Gson gson = new Gson();
                OfflineSbListObj offlineSbListObj = gson.fromJson(resultStr, OfflineSbListObj.class);
                if (offlineSbListObj != null) {
                    ArrayList<OfflineSB> offlineSbList = offlineSbListObj.getOfflineSbList();
                    if (offlineSbList != null && offlineSbList.size() > 0) {
                        for (OfflineSB offlineSB : offlineSbList) {
                            // Entries count only when their offline flag is "yes" in any letter
                            // case; the first such entry with a matching source name ends the
                            // search.
                            if (offlineSB.getOfflineEnabled().equalsIgnoreCase("yes")) {
                                if (offlineSB.getSbSrcName().toLowerCase().equalsIgnoreCase(sbSrcName.toLowerCase())) {
                                    System.out.println("couchbasehandler offline enabled for :" + offlineSB.getSbSrcName());
                                    status = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return status;
    }

    /**
     * Reads the same asset as isOfflineEnableForSB but does not check the offline flag, so any
     * matching entry supplies its URL. There is no null check on sbSrcName, so the caller must
     * pass a name.
     */
    public String getDownloadUrl(Context context, String sbSrcName) {
        String downloadUrl = null;
        String resultStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "offline_sb_list.json");
        boolean isUsingCouchDB = AccessControlManager.getInstance().isFeatureIncluded(context, "USE_COUCHDB");
        if (resultStr != null && !resultStr.isEmpty() && isUsingCouchDB) {
            Gson gson = new Gson();
            OfflineSbListObj offlineSbListObj = gson.fromJson(resultStr, OfflineSbListObj.class);
            if (offlineSbListObj != null) {
                ArrayList<OfflineSB> offlineSbList = offlineSbListObj.getOfflineSbList();
                if (offlineSbList != null && offlineSbList.size() > 0) {
                    for (OfflineSB offlineSB : offlineSbList) {
                        // The first entry whose source name matches case-insensitively wins; null
                        // is returned when none matches or the feature or asset is missing.
                        if (offlineSB.getSbSrcName().toLowerCase().equalsIgnoreCase(sbSrcName.toLowerCase())) {
                            System.out.println("couchbasehandler offline enabled for :" + offlineSB.getSbSrcName());
                            downloadUrl = offlineSB.getDownloadUrl();
                            break;
                        }
                    }
                }
            }
        }
        return downloadUrl;
    }

    /**
     * Same lookup as getDownloadUrl, returning the matching entry's entity attachment type instead
     * of its URL; sbSrcName must also be non-null here.
     */
    public String getEntityAttachmentType(Context context, String sbSrcName) {
        String entityType = null;
        String resultStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "offline_sb_list.json");
        boolean isUsingCouchDB = AccessControlManager.getInstance().isFeatureIncluded(context, "USE_COUCHDB");
        if (resultStr != null && !resultStr.isEmpty() && isUsingCouchDB) {
            Gson gson = new Gson();
            OfflineSbListObj offlineSbListObj = gson.fromJson(resultStr, OfflineSbListObj.class);
            if (offlineSbListObj != null) {
                ArrayList<OfflineSB> offlineSbList = offlineSbListObj.getOfflineSbList();
                if (offlineSbList != null && offlineSbList.size() > 0) {
                    for (OfflineSB offlineSB : offlineSbList) {
                        if (offlineSB.getSbSrcName().toLowerCase().equalsIgnoreCase(sbSrcName.toLowerCase())) {
                            System.out.println("couchbasehandler offline enabled for :" + offlineSB.getSbSrcName());
                            entityType = offlineSB.getEntityAttachmentType();
                            break;
                        }
                    }
                }
            }
        }
        return entityType;
    }
}
