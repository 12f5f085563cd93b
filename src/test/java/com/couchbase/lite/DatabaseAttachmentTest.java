package com.couchbase.lite;

import static org.junit.Assert.assertEquals;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An offline record saved with an attachment, as CouchDBManager.createDocument and
 * CouchbaseHandler.saveAttachmentsToDoc do, is found again through a type view after reopening.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseAttachmentTest {

    @Test
    public void documentKeepsItsAttachmentAfterReopening() throws Exception {
        Database database = new Manager(RuntimeEnvironment.getApplication()).getDatabase("user_db");
        Map<String, Object> properties = new HashMap<>();
        properties.put("type", "SO");
        properties.put("SyncReady", false);
        Document document = database.getDocument("SO-1_SO");
        document.putProperties(properties);
        UnsavedRevision revision = document.getCurrentRevision().createRevision();
        revision.setAttachment("sign.png", "image/png", new ByteArrayInputStream("png-bytes".getBytes("UTF-8")));
        revision.save();
        database.close();

        Database reopened = new Manager(RuntimeEnvironment.getApplication()).getDatabase("user_db");
        reopened.getView("so_view").setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                if ("SO".equals(doc.get("type"))) {
                    emitter.emit(doc.get("_id"), null);
                }
            }
        }, "1");
        List<QueryRow> rows = reopened.getView("so_view").createQuery().run();
        assertEquals(1, rows.size());
        assertEquals(false, rows.get(0).getDocument().getProperty("SyncReady"));

        List<Attachment> attachments = rows.get(0).getDocument().getCurrentRevision().getAttachments();
        assertEquals(1, attachments.size());
        assertEquals("sign.png", attachments.get(0).getName());
        assertEquals("image/png", attachments.get(0).getContentType());
        assertEquals("png-bytes", IOUtils.toString(attachments.get(0).getContent(), "UTF-8"));
    }
}
