/*
 * Stand-in for CameraX's Camera (androidx.camera:camera-core), not the vendor's code: only the
 * members the scan SDK calls. Implemented by the stand-in ProcessCameraProvider.
 */
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
