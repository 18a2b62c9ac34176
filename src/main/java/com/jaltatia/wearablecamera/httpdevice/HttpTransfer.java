/*
 * Moves media between the app and the camera over plain HTTP, on port 9999 at the device IP.
 * openStream issues a GET to /download/<uri> and returns the response body. resolveUri builds the
 * /playback/...-screen preview URL. processRecord PUTs a local file to /upload/<path> through
 * UploadEntity, which reports percent progress and honours cancellation. Both requests use
 * 15-second timeouts and send Connection: Close. One lazily created single-thread executor backs
 * both getDownloadExecutor and getExecutor, so all queued work runs one task at a time.
 */
package com.jaltatia.wearablecamera.httpdevice;

import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.TaskListener;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.download.BaseImageLoader;
import com.jaltatia.wearablecamera.core.download.DownloadCache;
import com.jaltatia.wearablecamera.core.download.DownloadRecord;
import com.jaltatia.wearablecamera.device.download.ImageDownloadManager;
import com.jaltatia.wearablecamera.device.download.ImageDownloadService;
import com.jaltatia.wearablecamera.device.download.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class HttpTransfer extends DownloadManager {
    /**
     * Created on first use by either getter and then shared by both.
     */
    ExecutorService executor;

    public HttpTransfer(DeviceContext context) {
        super(context);
    }

    private ExecutorService createExecutor() {
        return Executors.newSingleThreadExecutor(new DataThreadFactory(this));
    }

    @Override
    public final InputStream openStream(String uri, DownloadRecord fileInfo) {
        String url = String.format(Locale.US, "http://%1$s:%2$d/download/%3$s",
                deviceContext.getDeviceBean().ip, 9999,
                uri);
        final HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);

        // Values are in milliseconds, so 15 * 1000 is 15 seconds, both to connect and to wait for
        // data on the socket.
        HttpParams  temp = new BasicHttpParams();
        int timeoutConnection = 15* 1000;
        HttpConnectionParams.setConnectionTimeout(temp, timeoutConnection);
        int timeoutSocket = 15 * 1000;
        HttpConnectionParams.setSoTimeout(temp, timeoutSocket);
        httpGet.setParams(temp);

        httpGet.addHeader("Connection", "Close");
        httpGet.addHeader("Content-type", "application/json");
        httpGet.addHeader("charset", "UTF-8");
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int code = httpResponse.getStatusLine().getStatusCode();
            if(code == HttpStatus.SC_OK ||
                    code == HttpStatus.SC_PARTIAL_CONTENT) {
                fileInfo.startTime = 0;
                // endTime takes the Content-Length in bytes, which is negative when the server
                // sends none.
                fileInfo.endTime = httpResponse.getEntity().getContentLength();
                return httpResponse.getEntity().getContent();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public final String resolveUri(MediaInfo info) {
        String suffix = info.uri;
        // For a named collection whose string form is X and a uri of 1.mp4, the URL ends in
        // /playback/X/1.mp4-screen. Unnamed collections use the uri alone.
        if (info.collection.isNamed()) {
            suffix = info.collection.toString() + "/" + info.uri;
        }

        return String.format(Locale.US, "http://%1$s:%2$d/playback/%3$s-screen",
                deviceContext.getDeviceBean().ip, 9999,
                suffix);
    }

    @Override
    public final String resolvePath(File data, String uri) {
        // Only the last name component of the file is returned, and the uri argument does not
        // affect the result.
        return data.getName();
    }

    @Override
    protected final boolean processRecord(DownloadRecord fileInfo, TaskListener progressHandler) {
        String url;
        try {
            // The multi-argument URI constructor percent-encodes illegal path characters, and
            // toASCIIString encodes non-ASCII ones. A path of my clip.mp4 becomes
            // /upload/my%20clip.mp4.
            url = new URI("http", null, deviceContext.getDeviceBean().ip, 9999,
                    "/upload/" + fileInfo.path, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A malformed address ends the task as cancelled instead of throwing.
            progressHandler.onCancel();
            return false;
        }
        HttpClient httpClient = new DefaultHttpClient();
        HttpPut httpPut = new HttpPut(url);

        HttpParams  temp = new BasicHttpParams();
        int timeoutConnection = 15* 1000;
        HttpConnectionParams.setConnectionTimeout(temp, timeoutConnection);
        int timeoutSocket = 15 * 1000;
        HttpConnectionParams.setSoTimeout(temp, timeoutSocket);
        httpPut.setParams(temp);

        httpPut.addHeader("Connection", "Close");
        httpPut.addHeader("Content-type", "application/octet-stream");
        httpPut.addHeader("charset", "UTF-8");
        try {
            // fileInfo.url is the local file path. Its length becomes the content length that
            // UploadProgressReporter divides by to get percent.
            File file = new File(fileInfo.url);
            UploadEntity reqEntity = new UploadEntity(HttpTransfer.this, new FileInputStream(file), file.length(), progressHandler);

            httpPut.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httpPut);
            int status = response.getStatusLine().getStatusCode();
            // Only 200 counts as success. Any other status falls through to onCancel.
            if (status == HttpStatus.SC_OK) {
                progressHandler.onFinish();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // abort runs on every path, including success, to release the request's connection.
            httpPut.abort();
        }
        // Reached after a missing file, an I/O error (including the cancellation thrown by
        // CountingOutputStream) or a non-200 reply. The listener then gets onCancel instead of
        // onFinish.
        progressHandler.onCancel();
        return false;
    }

    @Override
    protected final BaseImageLoader createMediaDb() {
        return new ImageDownloader(this);
    }

    @Override
    protected final DownloadCache createDownloadCache() {
        return new ImageDownloadService(this);
    }

    @Override
    protected final com.jaltatia.wearablecamera.core.download.DownloadManager createDownloadScheduler() {
        return new ImageDownloadManager(this);
    }

    @Override
    public final Executor getDownloadExecutor() {
        // Both getters test and fill the same field, so whichever runs first creates the executor
        // that the other then returns.
        if (null == executor) {
            executor = createExecutor();
        }

        return executor;
    }

    @Override
    public final Executor getExecutor() {
        if (null == executor) {
            executor = createExecutor();
        }

        return executor;
    }
}
