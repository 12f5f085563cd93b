/*
 * Sends the bytes behind a content Uri to the Android print framework through one shared instance.
 * launchPrinterScreen hands the PrintManager an anonymous PrintDocumentAdapter; the framework then
 * calls onLayout, which describes the job as a document, and onWrite, which streams the file
 * unchanged into the descriptor the framework supplies.
 */
package com.selvimex.components.printer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands a downloaded document (e.g. an inspection form PDF) to the system print screen.
 */
public class PrinterHandler {

    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private static final PrinterHandler instance = new PrinterHandler();

    public static PrinterHandler getInstance() {
        return instance;
    }

    /** Opens the print screen for the file at fileUri; jobName names the print job. */
    public void launchPrinterScreen(final AppCompatActivity activity, final Uri fileUri, String fileType, final String jobName) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        printManager.print(jobName, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback, Bundle extras) {
                // No page count is set, and passing true reports the layout as changed, so the
                // framework asks onWrite for the content again.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(jobName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                                WriteResultCallback callback) {
                try (InputStream in = activity.getContentResolver().openInputStream(fileUri);
                     OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    // Copies in 8192-byte chunks until read returns -1 at end of stream; both
                    // streams close when the try block ends.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    // The requested pages are not consulted; the whole file is written, so all
                    // pages are reported.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    // Any failure, including a Uri the resolver cannot open, ends the job through
                    // onWriteFailed with the exception message, which may be null.
                    callback.onWriteFailed(e.getMessage());
                }
            }
        }, null);
    }
}
