/*
 * Stand-in for CameraX's ImageAnalysis (androidx.camera:camera-core), not the vendor's code. The
 * real use case takes its frames from the device camera, which does not run here; this one hands
 * its analyzer the frames the stand-in ProcessCameraProvider gives it. Only the called members.
 */
package androidx.camera.core;

import android.util.Size;
import java.util.concurrent.Executor;

public final class ImageAnalysis {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis() {}

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public synchronized void clearAnalyzer() {
        executor = null;
        analyzer = null;
    }

    /** Hands a frame to the analyzer on its executor; a frame with no analyzer is closed. */
    public boolean offer(ImageProxy image) {
        Executor e;
        Analyzer a;
        synchronized (this) {
            e = executor;
            a = analyzer;
        }
        if (a == null) {
            image.close();
            return false;
        }
        e.execute(() -> a.analyze(image));
        return true;
    }

    public static final class Builder {
        /**
         * These setters ignore their argument in this stub and build() always gives the same plain
         * use case, unlike CameraX, where resolution, format and backpressure shape the frames.
         */
        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Builder setOutputImageFormat(int format) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
