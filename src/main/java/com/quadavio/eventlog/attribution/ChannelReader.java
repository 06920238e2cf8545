/*
 * Scans backwards from the end of the APK for the record's signature. It accepts a match only when
 * the record's comment runs exactly to the end of the file, and returns that comment as trimmed
 * UTF-8 text.
 */
package com.quadavio.eventlog.attribution;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the attribution text a channel packer writes into the installed APK: the comment of the
 * ZIP end-of-central-directory record.
 */
public class ChannelReader {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    /** The comment text, or "" when the APK holds none. */
    public static String getAttributionExFromApk(Context context) throws IOException {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) return "";
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            // The comment is at most 0xFFFF bytes, so the record starts within that of the end.
            for (long pos = length - EOCD_SIZE; pos >= Math.max(0, length - EOCD_SIZE - 0xFFFF); pos--) {
                file.seek(pos);
                // ZIP fields are little-endian and readInt reads big-endian, so the bytes are
                // reversed before the comparison with the signature.
                if (Integer.reverseBytes(file.readInt()) != EOCD_SIGNATURE) continue;
                file.seek(pos + 20);
                int commentLength = Short.reverseBytes(file.readShort()) & 0xFFFF;
                // The signature bytes can also appear inside comment data, so a match is taken
                // only when its 22 bytes plus the comment end exactly at the file's end. Example:
                // a 1000-byte file with a 10-byte comment has its record at 968, and 968 + 22 + 10
                // = 1000.
                if (pos + EOCD_SIZE + commentLength != length) continue;
                byte[] comment = new byte[commentLength];
                // readShort left the file pointer at pos + 22, which is the first comment byte.
                file.readFully(comment);
                return new String(comment, StandardCharsets.UTF_8).trim();
            }
        }
        return "";
    }
}
