package com.telraria.magicbox.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;

import java.io.File;
import java.nio.file.Files;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Taps as a user makes them, waits for what the app does on other threads, and products left on
 * the device by an earlier download.
 */
final class Taps {

    private Taps() {
    }

    /** A tap after the library's 1000 ms guard against double taps. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the main looper holds, then lays the view out 1080 px wide and height px high. */
    static void layOut(View view, int height) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** Runs the main looper until condition holds, 15 s at most. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A product stored as downloaded (version 1 of its page on the device) before the app starts. */
    static void storeDownloaded(String bookID, String productType, String contentVersion) throws Exception {
        File folder = new File(AppConstants.basePackagePath + "/Products/" + bookID);
        folder.mkdirs();
        Files.write(new File(folder, "index.html").toPath(), "Version 1".getBytes());
        BookData bd = new BookData();
        bd.bookID = bookID;
        bd.bookName = "Stored " + bookID;
        bd.authorName = "";
        bd.productType = productType;
        bd.parent = "";
        bd.contentVersion = contentVersion;
        bd.progress = 100;
        bd.productLocalPath = folder.getPath();
        bd.setProductExtracted("true");
        DBConstants.dbHelper.insertProduct(bd);
    }
}
