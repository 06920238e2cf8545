/*
 * Stand-in for ML Kit's Barcode (com.google.mlkit:barcode-scanning-common), not the vendor's
 * code: a read value and where it was found. Only the called members.
 */
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

public class Barcode {
    /**
     * ML Kit defines this as 0xFFFF; this stub uses 0.
     */
    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_QR_CODE = 256;

    private final String rawValue;
    private final Rect boundingBox;

    public Barcode(String rawValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    public String getRawValue() {
        return rawValue;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
