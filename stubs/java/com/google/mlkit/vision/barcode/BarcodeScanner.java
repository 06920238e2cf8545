/*
 * Stand-in for ML Kit's BarcodeScanner (com.google.mlkit:barcode-scanning), not the vendor's
 * code. Only the called members; BarcodeScanning.getClient gives the implementation.
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import java.util.List;

public interface BarcodeScanner {
    Task<List<Barcode>> process(InputImage image);

    void close();
}
