package com.quadavio.cloud.security.internal;

/**
 * Native bridge for the security checks implemented in native code.
 *
 * <p>The native library {@code hgcloudsecurity} is loaded at class-initialization
 * time. Callers should check {@link #isLoaded()} before invoking the native methods.
 */
public final class SecurityNative {

    /**
     * Set once in the static block and never changed, so isLoaded() is fixed for the life of the
     * class.
     */
    private static final boolean LOADED;

    static {
        boolean ok = false;
        try {
            // Any Throwable here leaves LOADED false instead of failing class initialization.
            // Calling a native method while unloaded throws UnsatisfiedLinkError.
            System.loadLibrary("hgcloudsecurity");
            ok = true;
        } catch (Throwable t) {
            ok = false;
        }
        LOADED = ok;
    }

    private SecurityNative() {}

    /** @return {@code true} if the native library was loaded successfully. */
    public static boolean isLoaded() {
        return LOADED;
    }

    public static native int nativeProbe(byte[] s1, byte[] s2, byte[] s3, String packageName, boolean isDebug);

    public static native int nativeProbeRuntime(String packageName, boolean isDebug);
}
