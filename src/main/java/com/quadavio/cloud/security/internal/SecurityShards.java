package com.quadavio.cloud.security.internal;

/**
 * Fixed byte shards used by the security checks. Each call returns a fresh array.
 */
public final class SecurityShards {

    private SecurityShards() {}

    /**
     * Returns the first byte shard.
     */
    public static byte[] getFirstShard() {
        // A new array is built on each call, so a caller that changes its copy never affects later
        // calls.
        return new byte[]{
            (byte)0xbc, (byte)0x61, (byte)0x5d, (byte)0xd2, (byte)0x8c, (byte)0xa0, (byte)0x94, (byte)0xc0
        };
    }

    /**
     * Returns the second byte shard.
     */
    public static byte[] getSecondShard() {
        return new byte[]{
            (byte)0x11, (byte)0x84, (byte)0xc5, (byte)0xd9, (byte)0x2f, (byte)0xc4, (byte)0xbf, (byte)0xfe
        };
    }

}
