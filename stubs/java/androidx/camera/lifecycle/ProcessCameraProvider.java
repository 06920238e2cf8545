/*
 * Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle), not the
 * vendor's code. The real provider opens the device camera through Camera2, which does not run
 * here. This one binds no device: a frame given to deliverFrame is handed, as a YUV_420_888
 * image whose Y plane holds the frame's luminance, to the analyzer of the bound ImageAnalysis.
 * The camera has a flash unit; the torch state follows enableTorch. Only the called members.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.TorchState;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import com.google.common.util.concurrent.ListenableFuture;
import java.nio.ByteBuffer;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final MutableLiveData<Integer> torchState = new MutableLiveData<>(TorchState.OFF);
    private volatile ImageAnalysis boundAnalysis;

    private final Camera camera = new Camera() {
        @Override
        public CameraControl getCameraControl() {
            // The torch request always succeeds at once here; in CameraX the future fails when the
            // camera is not active or has no flash.
            return on -> {
                torchState.postValue(on ? TorchState.ON : TorchState.OFF);
                ResolvableFuture<Void> done = ResolvableFuture.create();
                done.set(null);
                return done;
            };
        }

        @Override
        public CameraInfo getCameraInfo() {
            return new CameraInfo() {
                @Override
                public boolean hasFlashUnit() {
                    return true;
                }

                @Override
                public LiveData<Integer> getTorchState() {
                    return torchState;
                }
            };
        }
    };

    private ProcessCameraProvider() {}

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(INSTANCE);
        return future;
    }

    /**
     * Owner, selector and preview are ignored in this stub and no lifecycle is followed, whereas
     * CameraX checks the selector against the device cameras and closes the camera when the owner
     * is destroyed.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, Preview preview, ImageAnalysis analysis) {
        boundAnalysis = analysis;
        return camera;
    }

    public void unbindAll() {
        boundAnalysis = null;
        torchState.postValue(TorchState.OFF);
    }

    /** The camera sees a frame: returns false when no analysis is bound or analyzing. */
    public static boolean deliverFrame(Bitmap frame, int rotationDegrees) {
        ImageAnalysis analysis = INSTANCE.boundAnalysis;
        return analysis != null && analysis.offer(new FrameProxy(new LumaImage(frame), rotationDegrees));
    }

    private static final class LumaImage extends Image {
        private final int width;
        private final int height;
        private final ByteBuffer luma;

        LumaImage(Bitmap frame) {
            width = frame.getWidth();
            height = frame.getHeight();
            int[] argb = new int[width * height];
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] y = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                y[i] = (byte) ((299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000);
            }
            luma = ByteBuffer.wrap(y);
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() {}

        @Override
        public Plane[] getPlanes() {
            // A single plane, though a YUV_420_888 image from a device camera has three.
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return width; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return luma.duplicate(); }
            }};
        }
    }

    private static final class FrameProxy implements ImageProxy {
        private final LumaImage image;
        private final int rotationDegrees;
        private Rect cropRect;

        FrameProxy(LumaImage image, int rotationDegrees) {
            this.image = image;
            this.rotationDegrees = rotationDegrees;
            cropRect = new Rect(0, 0, image.getWidth(), image.getHeight());
        }

        @Override public void close() { image.close(); }
        @Override public Rect getCropRect() { return cropRect; }
        @Override public void setCropRect(Rect rect) { cropRect = rect; }
        @Override public int getFormat() { return image.getFormat(); }
        @Override public int getHeight() { return image.getHeight(); }
        @Override public int getWidth() { return image.getWidth(); }
        /**
         * No planes in this stub, unlike CameraX's YUV_420_888 ImageProxy, which has three; the
         * luma is reachable only through getImage().
         */
        @Override public PlaneProxy[] getPlanes() { return new PlaneProxy[0]; }
        @Override public Image getImage() { return image; }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
                @Override public long getTimestamp() { return 0; }
                @Override public int getRotationDegrees() { return rotationDegrees; }
                @Override public void populateExifData(ExifData.Builder builder) {}
            };
        }
    }
}
