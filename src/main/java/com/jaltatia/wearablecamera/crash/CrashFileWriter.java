/*
 * Writes collected crash data to a new text file on external storage. createCrashFile builds a
 * timestamped file under TPWearable/crash, creating the folder when it is absent, and returns null
 * when storage is not mounted or the folder cannot be made. write then emits each entry in the
 * map's insertion order as key, equals sign and value, followed by a separator line.
 */
package com.jaltatia.wearablecamera.crash;

import android.os.Environment;

import com.jaltatia.wearablecamera.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class CrashFileWriter {

    private static final String TAG = CrashFileWriter.class.getSimpleName();

    /**
     * The name follows the pattern yyyy-MM-dd HH-mm-ss plus ".crash", with hyphens in the time
     * part, so two crashes in the same second share one file and the later write replaces the
     * earlier content.
     */
    private static File createCrashFile() {
        File file = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File crashDir = new File(Environment.getExternalStorageDirectory() + "/TPWearable/crash/");
            boolean isDirExists = true;
            if (!crashDir.exists()) {
                isDirExists = crashDir.mkdirs();
            }

            if (isDirExists) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                Date date = new Date();
                file = new File(crashDir, sdf.format(date) + ".crash");
                if (!file.exists()) {
                    try {
                        // A failure here is only printed; the File is still returned and opening
                        // the stream later may create it anyway.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Logger.warn(TAG, "crash folder is not exists");
            }
        } else {
            Logger.warn(TAG, "media mouted state is " + state);
        }
        return file;
    }

    public static void write(CrashData crashData) throws IOException {
        File crashFile = createCrashFile();
        // No file means nothing is written; the method logs and returns without throwing.
        if (crashFile == null) {
            Logger.error(TAG, "file is null");
            return;
        }

        OutputStreamWriter mFileWriter = null;
        try {
            StringBuilder mWriterBuffer = new StringBuilder(200);
            // Text is encoded as ISO-8859-1, one byte per character, so characters outside that
            // charset are not stored as written.
            mFileWriter = new OutputStreamWriter(
                    new FileOutputStream(crashFile), "ISO8859_1");
            Set<Map.Entry<CrashField, String>> entrySet = crashData.entrySet();
            for (Map.Entry<CrashField, String> entry : entrySet) {
                mWriterBuffer.append(entry.getKey().toString())
                        .append('=')
                        .append(entry.getValue())
                        .append("\n==========================================================================\n");
                mFileWriter.write(mWriterBuffer.toString());
                // The buffer is reused across entries and cleared after each write, so every write
                // holds exactly one entry.
                mWriterBuffer.setLength(0);
            }
            mFileWriter.flush();
        } finally {
            if (mFileWriter != null) {
                // Closing in finally releases the stream even when a write throws; the IOException
                // still reaches the caller.
                mFileWriter.close();
            }
        }
    }
}
