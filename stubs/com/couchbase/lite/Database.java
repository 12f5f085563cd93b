// Stand-in for Couchbase Lite 1.x com.couchbase.lite.Database: documents as JSON files
// (docs/<id>.json), attachments as content-addressed blobs (attachments/<sha1>.blob), views
// held in memory, push/pull replication to a CouchDB endpoint.
package com.couchbase.lite;

import com.couchbase.lite.replicator.Replication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Database {

    private final String name;
    private final File dir;
    private final Map<String, Document> documents = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();

    Database(String name, File dir) {
        this.name = name;
        this.dir = dir;
        new File(dir, "docs").mkdirs();
        new File(dir, "attachments").mkdirs();
    }

    public String getName() {
        return name;
    }

    public File getDirectory() {
        return dir;
    }

    /** The document with this id; a new, still empty one when none is stored yet. */
    public synchronized Document getDocument(String docId) {
        Document document = documents.get(docId);
        if (document == null) {
            document = new Document(this, docId, readText(docFile(docId)));
            documents.put(docId, document);
        }
        return document;
    }

    /** The stored (not deleted) document with this id, or null. */
    public Document getExistingDocument(String docId) {
        Document document = getDocument(docId);
        return document.exists() ? document : null;
    }

    public synchronized View getView(String viewName) {
        View view = views.get(viewName);
        if (view == null) {
            view = new View(this, viewName);
            views.put(viewName, view);
        }
        return view;
    }

    public Replication createPushReplication(URL remote) {
        return new Replication(this, remote, false);
    }

    public Replication createPullReplication(URL remote) {
        return new Replication(this, remote, true);
    }

    /**
     * Only drops this database from the Manager's cache; this object and its files stay usable.
     * Couchbase Lite's close closes the underlying store.
     */
    public boolean close() {
        Manager.forget(this);
        return true;
    }

    /** Every document id stored, deleted ones included. */
    public synchronized List<String> getAllDocIds() {
        List<String> ids = new ArrayList<>();
        String[] files = new File(dir, "docs").list();
        if (files != null) {
            for (String file : files) {
                if (file.endsWith(".json")) {
                    try {
                        ids.add(URLDecoder.decode(file.substring(0, file.length() - 5), "UTF-8"));
                    } catch (IOException e) {
                        // not one of ours
                    }
                }
            }
        }
        return ids;
    }

    synchronized void writeDocument(String docId, String json) throws IOException {
        writeBytes(docFile(docId), json.getBytes("UTF-8"));
    }

    /** Stores the content once under its SHA-1 and returns the attachment's metadata. */
    Map<String, Object> storeBlob(String contentType, byte[] content) throws IOException {
        try {
            String digest = "sha1-" + android.util.Base64.encodeToString(java.security.MessageDigest.getInstance("SHA-1").digest(content), android.util.Base64.NO_WRAP);
            writeBytes(blobFile(digest), content);
            Map<String, Object> meta = new java.util.LinkedHashMap<>();
            meta.put("content_type", contentType);
            meta.put("length", content.length);
            meta.put("digest", digest);
            return meta;
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    File blobFile(String digest) {
        return new File(new File(dir, "attachments"), digest.replace('/', '_').replace('+', '-').replace('=', '.') + ".blob");
    }

    private File docFile(String docId) {
        try {
            return new File(new File(dir, "docs"), URLEncoder.encode(docId, "UTF-8") + ".json");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String readText(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(readBytes(new FileInputStream(file)), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] readBytes(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static void writeBytes(File file, byte[] data) throws IOException {
        File temp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }
}
