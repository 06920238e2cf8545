/*
 * Stand-in for ML Kit's BarcodeScanning (com.google.mlkit:barcode-scanning), not the vendor's
 * code. ML Kit's reader is native code that does not run here; this client reads the image with
 * zxing: a bitmap's pixels, or the Y (luminance) plane of a camera image. No code found is a
 * success with an empty list, as in ML Kit. Only the called members.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanning {
    private BarcodeScanning() {}

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new ZxingScanner(options.getBarcodeFormats());
    }

    private static final class ZxingScanner implements BarcodeScanner {
        private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        private volatile boolean closed;

        ZxingScanner(int formats) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            // Only a QR-only mask narrows the zxing formats; any other mask lets zxing try every
            // format, whereas ML Kit reads just the formats in the mask.
            if (formats == Barcode.FORMAT_QR_CODE) {
                hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
            }
        }

        @Override
        public Task<List<Barcode>> process(InputImage image) {
            if (closed) return Tasks.forException(new IllegalStateException("scanner closed"));
            try {
                // At most one code is reported per image in this stub, while ML Kit returns every
                // barcode it finds in the image.
                Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source(image))), hints);
                return Tasks.forResult(Collections.singletonList(new Barcode(result.getText(), box(result.getResultPoints()))));
            } catch (ReaderException e) {
                return Tasks.forResult(Collections.emptyList());
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            }
        }

        private static LuminanceSource source(InputImage image) {
            Bitmap bitmap = image.getBitmapInternal();
            if (bitmap != null) {
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                return new RGBLuminanceSource(w, h, pixels);
            }
            Image media = image.getMediaImage();
            Image.Plane y = media.getPlanes()[0];
            ByteBuffer buffer = y.getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            return new PlanarYUVLuminanceSource(data, y.getRowStride(), media.getHeight(), 0, 0,
                    media.getWidth(), media.getHeight(), false);
        }

        private static Rect box(ResultPoint[] points) {
            if (points == null || points.length == 0) return null;
            float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
            for (ResultPoint p : points) {
                l = Math.min(l, p.getX());
                t = Math.min(t, p.getY());
                r = Math.max(r, p.getX());
                b = Math.max(b, p.getY());
            }
            return new Rect((int) l, (int) t, (int) Math.ceil(r), (int) Math.ceil(b));
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
