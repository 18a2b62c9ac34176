/*
 * Runs recording commands against the native client on the record looper. Message 1 starts
 * recording to a file path, 3 writes buffered data and reports elapsed time, 2 stops and maps the
 * native result to a RecordResult, and 4 quits the looper. Results go to the client's uiHandler as
 * message 7 with the path in its data, and elapsed milliseconds go as message 8.
 */
package com.jaltatia.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

final class RecordHandler extends Handler {
    final MediaClientJNI jniClient; 
    private String filePath;
    private boolean recording;
    private long startTimestamp;
    private long lastTimestamp;
    /**
     * invalidTime marks that no write has set startTimestamp yet; minRecordMs is the shortest span
     * that is kept.
     */
    private final long invalidTime = -1, minRecordMs = 2000;
    
    public RecordHandler(MediaClientJNI nativeClient, Looper recordLooper) {
        super(recordLooper);
        jniClient = nativeClient;
    }
    
    private void notifyResult(RecordResult recResult) {
        Message msg = jniClient.uiHandler.obtainMessage(7, recResult);
        msg.getData().putString("filePath", filePath);
        jniClient.uiHandler.sendMessage(msg);
    }

    @Override
    public final void handleMessage(Message msg) {
        boolean isStartSucc;
        long timestamp;
        long duration;
        Message elapseMsg;
        
        switch(msg.what) {
        case 1: // START 
            // A second start while recording is ignored.
            if(recording) {
                break;
            }
            recording = true;
            startTimestamp = invalidTime;
            filePath = (String)msg.obj;
            File mediaFile = new File(filePath);
            mediaFile.getParentFile().mkdirs();
            isStartSucc = jniClient.nativeStartRecord(filePath, jniClient.recordAudio);
            MediaPlayerController.logInfo("record start=", Boolean.toString(isStartSucc), " ", filePath, " audio=" + jniClient.recordAudio);
            // A failed start is reported as OUT_OF_MEMORY and clears the client's recording flag.
            if(!isStartSucc) {
                MediaPlayerController.logError("record start fail!!", filePath);
                recording = false;
                jniClient.isRecording.set(false);
                notifyResult(RecordResult.OUT_OF_MEMORY);
            }
            break;
        case 2: // STOP
            if(!recording) {
                break;
            }
            recording = false;
            RecordResult resultType = RecordResult.UNKNOWN;
            // Native codes -7, -1, -3 and 0 map to results, and any other value stays UNKNOWN.
            switch(jniClient.nativeStopRecord()) {
            case -7: // record time is too short
                resultType = RecordResult.TIME_SHORT;
                break;
            case -1: // error
                resultType = RecordResult.DISK_IO;
                break;
            case -3: // disk space is not enough
                resultType = RecordResult.DISK_SPACE;
                break;
            case 0: // success
                resultType = RecordResult.OK;
                // Even a successful stop deletes the file when the span is under 2000: start 1000
                // and last 2500 give 1500, so the result is TIME_SHORT.
                if((lastTimestamp - startTimestamp) < minRecordMs) {
                    resultType = RecordResult.TIME_SHORT;
                    File recordFile = new File(filePath);
                    recordFile.delete();
                    MediaPlayerController.logInfo("record less than " + minRecordMs + "ms, fail and delete file");
                }
                break;
            }
            MediaPlayerController.logInfo("record stop " + resultType + " " + filePath);
            notifyResult(resultType);
            removeMessages(3);
            break;
        case 3:
            // Collapses any queued write ticks into this one.
            removeMessages(3);
            timestamp = jniClient.nativeRecordWriteToFile();
            // 0 means nothing was written, and -1 ends recording through a stop message.
            if(timestamp == 0) {
                break;
            }
            else if(timestamp == -1) {
                jniClient.isRecording.set(false);
                sendEmptyMessage(2);
                removeMessages(3);
                break;
            }
            // The native value is divided by 90 before use, so 180000 becomes 2000.
            timestamp = timestamp / 90L;
            if(startTimestamp == invalidTime) {
                startTimestamp = timestamp;
                // Setting last one below start makes the first write report an elapsed time of 0.
                lastTimestamp = startTimestamp-1;
            }
            // Only a strictly later time is reported, so a repeated timestamp sends nothing.
            if(lastTimestamp < timestamp) {
                duration = timestamp - startTimestamp;
                elapseMsg = jniClient.uiHandler.obtainMessage(8, Long.valueOf(duration));
                jniClient.uiHandler.sendMessage(elapseMsg);
                lastTimestamp = timestamp;
            }
        break;
        case 4:
            getLooper().quit();
            jniClient.recordHandler = null;
            break;
        }
    }

}
