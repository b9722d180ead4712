/*
 * Stand-in for the native part of pl.droidsonroids.gif (shadow of its package-private GifInfoHandle): the
 * decoder library (libpl_droidsonroids_gif.so, loaded by LibraryLoader/ReLinker in the static initializer) exists
 * only for Android devices and cannot load on a JVM. Here a GIF opens with the size from its header and shows as
 * one still frame: renderFrame fills the bitmap and reports no next frame. The real GifDrawable and GifImageView
 * run unchanged on top of it.
 */
package gifdecoder;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /**
     * Colour a still frame is filled with.
     */
    static final int FRAME_COLOR = Color.LTGRAY;

    private static final Map<Long, int[]> SIZES = new HashMap<>();
    private static long sNextPtr = 1;

    @Implementation
    protected static void __staticInitializer__() {
        // No native library to load.
    }

    /**
     * Opens the GIF at offset of fd (the drawable's resource data): reads the logical screen size from the header.
     */
    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor)
            throws IOException {
        ByteBuffer header = ByteBuffer.allocate(10);
        FileInputStream stream = new FileInputStream(fd);
        stream.getChannel().read(header, offset);
        byte[] bytes = header.array();
        if (header.position() < 10 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
            throw new IOException("not a GIF file");
        }
        int width = (bytes[6] & 0xFF) | ((bytes[7] & 0xFF) << 8);
        int height = (bytes[8] & 0xFF) | ((bytes[9] & 0xFF) << 8);
        synchronized (SIZES) {
            long ptr = sNextPtr++;
            SIZES.put(ptr, new int[]{width, height});
            return ptr;
        }
    }

    @Implementation
    protected static int getWidth(long ptr) {
        return size(ptr)[0];
    }

    @Implementation
    protected static int getHeight(long ptr) {
        return size(ptr)[1];
    }

    @Implementation
    protected static int getNumberOfFrames(long ptr) {
        return 1;
    }

    @Implementation
    protected static boolean isOpaque(long ptr) {
        return true;
    }

    /**
     * Draws the one frame; -1 = no further frame to schedule.
     */
    @Implementation
    protected static long renderFrame(long ptr, Bitmap frameBuffer) {
        frameBuffer.eraseColor(FRAME_COLOR);
        return -1;
    }

    @Implementation
    protected static void free(long ptr) {
        synchronized (SIZES) {
            SIZES.remove(ptr);
        }
    }

    private static int[] size(long ptr) {
        synchronized (SIZES) {
            int[] size = SIZES.get(ptr);
            return size == null ? new int[]{0, 0} : size;
        }
    }
}
