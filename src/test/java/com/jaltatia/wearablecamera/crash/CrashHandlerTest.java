package com.jaltatia.wearablecamera.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J22: a crash report file on an uncaught exception. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void uncaughtExceptionIsWrittenToACrashFileAndPassedOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        Thread thread = new Thread(() -> {
            throw new IllegalStateException("camera went away");
        }, "worker");
        thread.start();
        thread.join();

        File[] files = new File(Environment.getExternalStorageDirectory(), "TPWearable/crash").listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".crash"));
        String report = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(report, report.contains("STACK_TRACE=java.lang.IllegalStateException: camera went away"));
        assertTrue(report, report.contains("THREAD=worker"));
        assertTrue(report, report.contains("CrashHandlerTest"));
        assertSame(IllegalStateException.class, passedOn[0].getClass());
    }
}
