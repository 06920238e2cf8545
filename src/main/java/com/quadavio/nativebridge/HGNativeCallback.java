/*
 * With a single abstract method, it can be implemented by a lambda on the Java side.
 */
package com.quadavio.nativebridge;

/**
 * Result channel from an SDK back to a native (Unity/engine) caller: one JSON string per result.
 */
public interface HGNativeCallback {
    void onResult(String result);
}
