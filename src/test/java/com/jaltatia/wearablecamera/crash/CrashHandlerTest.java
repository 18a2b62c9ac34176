/*
 * Throws an uncaught exception from a thread named "worker", waits for that thread to end, then
 * reads the first file under TPWearable/crash on external storage. It checks that the report holds
 * the exception's class and message and the thread's name.
 */
package com.jaltatia.wearablecamera.crash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A crash report file on an uncaught exception, by the handler the application's start installed. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsWrittenToACrashFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("camera went away");
        }, "worker");
        thread.start();
        // Java runs a thread's uncaught-exception handler on that thread before it ends, so once
        // join returns the report has been written.
        thread.join();

        File[] files = new File(Environment.getExternalStorageDirectory(), "TPWearable/crash").listFiles();
        assertNotNull(files);
        // Only the first file is read; ISO-8859-1 decodes any byte sequence, so the search runs on
        // the raw bytes.
        String report = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(report, report.contains("STACK_TRACE=java.lang.IllegalStateException: camera went away"));
        assertTrue(report, report.contains("THREAD=worker"));
    }
}
