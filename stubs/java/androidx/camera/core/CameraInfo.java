/*
 * Stand-in for CameraX's CameraInfo (androidx.camera:camera-core), not the vendor's code: only
 * the members the scan SDK calls.
 */
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    boolean hasFlashUnit();

    LiveData<Integer> getTorchState();
}
