package com.jaltatia.h264decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaltatia.wearablecamera.core.download.FileBitmapDecoder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.camera.StandInCamera;

/**
 * Video thumbnails as the image loader decodes them: the raw H.264 file fetched from the stand-in
 * camera goes through FileBitmapDecoder (the app's decoder for video items) to
 * H264SoftwareDecoder.
 */
@RunWith(RobolectricTestRunner.class)
public class H264SoftwareDecoderTest {

    private static final String HOST = "127.0.0.18";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInCamera cam;

    @After
    public void stopCamera() {
        if (cam != null) {
            cam.stop();
        }
    }

    @Test
    public void videoThumbnailDecodesToBitmapOfItsSize() throws Exception {
        cam = StandInCamera.start(StandInCamera.Kind.HTTP, HOST);
        String uri = null;
        for (String u : cam.mediaUris()) {
            if (u.contains("-video-")) {
                uri = u;
            }
        }
        FileBitmapDecoder decoder = new FileBitmapDecoder();
        // A larger file first (the -screen stream, many frames), then the smaller thumbnail while
        // the decoder still holds the larger file's buffers.
        Bitmap screen = decoder.decode(info(uri, fetch(uri + "-screen"), 0, 0));
        assertSize(160, 120, screen);
        File thumb = fetch(uri + "-thumb");
        assertSize(160, 120, decoder.decode(info(uri, thumb, 0, 0)));
        assertSize(80, 60, decoder.decode(info(uri, thumb, 80, 60)));
    }

    private File fetch(String path) throws Exception {
        File file = folder.newFile();
        try (InputStream in = new URL("http://" + HOST + ":9999/download/" + path).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** What the image loader hands its decoder; a target size of 0 means not scaled. */
    private static ImageDecodingInfo info(String uri, File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = width > 0;
        DisplayImageOptions display = new DisplayImageOptions.Builder().decodingOptions(options).build();
        return new ImageDecodingInfo(uri + "-thumb 0", "file://" + file.getPath(), uri + "-thumb 0",
                new ImageSize(width, height), ViewScaleType.FIT_INSIDE, null, display);
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertNotNull(bitmap);
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
