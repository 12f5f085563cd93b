// Stand-in for Couchbase Lite 1.x com.couchbase.lite.replicator.Replication: one-shot push or
// pull between a local Database and a CouchDB database over HTTP.
// Push: POST {remote}/_bulk_docs {"docs":[...]} (changed documents, attachments inline as base64
// "data", "_rev" = the server's last known revision, "_deleted" for deletions), expects
// [{"id","rev"} | {"id","error","reason"}].
// Pull: GET {remote}/_changes?include_docs=true&attachments=true&since=SEQ, expects
// {"results":[{"id","seq","deleted"?,"doc":{...}}],"last_seq":SEQ}.
// The checkpoint (last seq, revisions pushed, server revisions) is kept in replication.json.
package com.couchbase.lite.replicator;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.ReplicationSupport;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Replication implements Runnable {

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    /** Sent once a pass has finished (or failed: see getLastError). */
    public static class ChangeEvent {
        private final Replication source;

        ChangeEvent(Replication source) {
            this.source = source;
        }

        public Replication getSource() {
            return source;
        }
    }

    /** Passes run one at a time, in the order they were started (a push started before its pull ends first). */
    private static final ExecutorService PASSES = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "replication");
        thread.setDaemon(true);
        return thread;
    });

    private final Database database;
    private final String remote;
    private final boolean pull;
    private Map<String, Object> headers;
    private final List<ChangeListener> listeners = new ArrayList<>();
    private Throwable lastError;

    public Replication(Database database, URL remote, boolean pull) {
        this.database = database;
        this.remote = remote.toString().replaceAll("/+$", "");
        this.pull = pull;
    }

    public void setHeaders(Map<String, Object> headers) {
        this.headers = headers;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public Throwable getLastError() {
        return lastError;
    }

    /**
     * Queues a single pass. Couchbase Lite replications can also run continuously and send change
     * events as their status and progress change, not only at the end.
     */
    public void start() {
        PASSES.execute(this);
    }

    @Override
    public void run() {
        try {
            // One pass at a time; documents stay readable meanwhile.
            synchronized (Replication.class) {
                JSONObject checkpoint = readCheckpoint();
                if (pull) {
                    pull(checkpoint);
                } else {
                    push(checkpoint);
                }
                // The checkpoint is kept only in this local file, whereas Couchbase Lite also
                // saves its checkpoint on the server as a _local document.
                ReplicationSupport.write(new File(database.getDirectory(), "replication.json"), checkpoint.toString());
            }
        } catch (Exception e) {
            lastError = e;
            System.out.println("Replication " + remote + " failed: " + e);
        }
        // listeners are told on the app's main thread, so none runs after its screen has gone
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ChangeListener listener : new ArrayList<>(listeners)) {
                    listener.changed(new ChangeEvent(Replication.this));
                }
            }
        });
    }

    private int push(JSONObject checkpoint) throws Exception {
        JSONObject pushed = checkpoint.getJSONObject("pushed");
        JSONObject remoteRevs = checkpoint.getJSONObject("remote");
        JSONArray docs = new JSONArray();
        JSONObject localRevs = new JSONObject();
        for (String id : database.getAllDocIds()) {
            Map<String, Object> stored = ReplicationSupport.stored(database.getDocument(id));
            String localRev = (String) stored.get("_rev");
            if (localRev.equals(pushed.optString(id, null))) {
                continue;
            }
            if (Boolean.TRUE.equals(stored.get("_deleted")) && !remoteRevs.has(id)) {
                pushed.put(id, localRev);           // never reached the server
                continue;
            }
            JSONObject body = ReplicationSupport.toJson(stored);
            body.remove("_rev");
            // Sending the server's last known revision as "_rev" lets the server assign a new
            // revision id, which is then mapped in "remote". Couchbase Lite instead asks
            // _revs_diff which revisions the server lacks and posts its own with new_edits set to
            // false, so revision ids match on both sides.
            if (remoteRevs.has(id)) {
                body.put("_rev", remoteRevs.getString(id));
            }
            JSONObject attachments = body.optJSONObject("_attachments");
            if (attachments != null) {
                for (Iterator<String> names = attachments.keys(); names.hasNext(); ) {
                    JSONObject meta = attachments.getJSONObject(names.next());
                    byte[] data = ReplicationSupport.readAll(new FileInputStream(ReplicationSupport.blob(database, meta.getString("digest"))));
                    meta.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
                    meta.remove("digest");
                    meta.remove("length");
                }
            }
            docs.put(body);
            localRevs.put(id, localRev);
        }
        if (docs.length() == 0) {
            return 0;
        }
        JSONArray results = new JSONArray(request("POST", remote + "/_bulk_docs", new JSONObject().put("docs", docs).toString()));
        int count = 0;
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            String id = result.optString("id", null);
            if (id != null && localRevs.has(id) && result.has("rev") && !result.has("error")) {
                remoteRevs.put(id, result.getString("rev"));
                pushed.put(id, localRevs.getString(id));
                count++;
            } else {
                System.out.println("Replication push of " + id + " refused: " + result);
            }
        }
        return count;
    }

    private int pull(JSONObject checkpoint) throws Exception {
        JSONObject pushed = checkpoint.getJSONObject("pushed");
        JSONObject remoteRevs = checkpoint.getJSONObject("remote");
        String url = remote + "/_changes?include_docs=true&attachments=true";
        if (checkpoint.has("since")) {
            url += "&since=" + URLEncoder.encode(checkpoint.getString("since"), "UTF-8");
        }
        JSONObject changes = new JSONObject(request("GET", url, null));
        JSONArray results = changes.getJSONArray("results");
        int count = 0;
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            String id = result.getString("id");
            JSONObject doc = result.optJSONObject("doc");
            if (id.startsWith("_design/") || doc == null) {
                continue;
            }
            String remoteRev = doc.getString("_rev");
            if (remoteRev.equals(remoteRevs.optString(id, null))) {
                continue;                           // our own push coming back
            }
            Document local = database.getDocument(id);
            Map<String, Object> stored = ReplicationSupport.stored(local);
            // When a document changed on both sides, only the local revision is kept here.
            // Couchbase Lite would also store the server's revision and leave the document in
            // conflict.
            if (stored != null && !String.valueOf(stored.get("_rev")).equals(pushed.optString(id, null))) {
                continue;                           // changed here since: the local revision is pushed next
            }
            if (result.optBoolean("deleted") || doc.optBoolean("_deleted")) {
                doc = new JSONObject().put("_id", id).put("_rev", remoteRev).put("_deleted", true);
            }
            JSONObject attachments = doc.optJSONObject("_attachments");
            if (attachments != null) {
                JSONObject kept = new JSONObject();
                for (Iterator<String> names = attachments.keys(); names.hasNext(); ) {
                    String name = names.next();
                    JSONObject meta = attachments.getJSONObject(name);
                    if (meta.has("data")) {
                        kept.put(name, new JSONObject(ReplicationSupport.storeBlob(database, name,
                                meta.optString("content_type", null), Base64.decode(meta.getString("data"), Base64.DEFAULT))));
                    }
                }
                doc.put("_attachments", kept);
            }
            ReplicationSupport.store(local, doc.toString());
            remoteRevs.put(id, remoteRev);
            pushed.put(id, remoteRev);
            count++;
        }
        checkpoint.put("since", String.valueOf(changes.opt("last_seq")));
        return count;
    }

    private JSONObject readCheckpoint() throws Exception {
        File file = new File(database.getDirectory(), "replication.json");
        JSONObject checkpoint = file.exists() ? new JSONObject(new String(ReplicationSupport.readAll(new FileInputStream(file)), "UTF-8")) : new JSONObject();
        if (!checkpoint.has("pushed")) {
            checkpoint.put("pushed", new JSONObject());
        }
        if (!checkpoint.has("remote")) {
            checkpoint.put("remote", new JSONObject());
        }
        return checkpoint;
    }

    private String request(String method, String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Accept", "application/json");
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = in == null ? "" : new String(ReplicationSupport.readAll(in), "UTF-8");
        connection.disconnect();
        if (code >= 400) {
            throw new Exception(method + " " + url + " -> " + code + " " + text);
        }
        return text;
    }
}
