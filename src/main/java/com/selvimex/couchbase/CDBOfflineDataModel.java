/*
 * Plain holder for one folder's brand, title, count, folder names and Couchbase documents. Every
 * field is set through its setter, and only the title and the document list can be read back. The
 * count is kept as a string, not a number, and nothing here checks it against the size of the
 * document list.
 */
package com.selvimex.couchbase;

import com.couchbase.lite.Document;

import java.util.ArrayList;

/**
 * One folder of offline documents, built by CouchbaseHandler.getOfflineList.
 */
public class CDBOfflineDataModel {

    private String brand;
    private String title;
    private String count;
    private ArrayList<String> foldersList;
    private ArrayList<Document> documentList;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setFoldersList(ArrayList<String> foldersList) {
        this.foldersList = foldersList;
    }

    public void setDocumentList(ArrayList<Document> documentList) {
        this.documentList = documentList;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Document> getDocumentList() {
        return documentList;
    }
}
