// Stand-in for HDiffPatch's Java glue (com.github.sisong.HPatch, a JNI library that Maven Central
// does not serve). It is not the vendor's code and does not read HDiffPatch's diff format: it
// applies this stand-in's own plain diff format, written by tests and the stand-in server:
//   "HPSTUB1\n", then ops until the end: 'C' <long offset> <long length> copies bytes of the old
//   file; 'A' <int length> <bytes> adds new bytes (numbers big-endian, as DataOutputStream).
// A directory diff is "HPSTUBD\n", then per new file: <UTF name> <int length> and a file diff of that
// length against the old directory's file of the same name (absent: empty).
// Returns 0 on success, 24 when the output cannot be written, another non-zero code otherwise.
package com.github.sisong;

import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class HPatch {
    public static final int OK = 0;
    public static final int OPEN_ERROR = 1;
    public static final int FORMAT_ERROR = 2;
    public static final int WRITE_ERROR = 24;
    private static final byte[] MAGIC = "HPSTUB1\n".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] DIR_MAGIC = "HPSTUBD\n".getBytes(StandardCharsets.US_ASCII);

    public static int patch(String oldFile, String diffFile, String outNewFile) {
        return patch(oldFile, diffFile, outNewFile, -1);
    }

    /**
     * The whole old file is read into memory in this stub and cacheMemory is ignored, whereas
     * HDiffPatch uses it to size its patch cache.
     */
    public static int patch(String oldFile, String diffFile, String outNewFile, long cacheMemory) {
        byte[] old;
        try (RandomAccessFile in = new RandomAccessFile(oldFile, "r")) {
            old = new byte[(int) in.length()];
            in.readFully(old);
        } catch (IOException e) {
            return OPEN_ERROR;
        }
        return apply(old, diffFile, outNewFile);
    }

    /** The old file is an asset ("jar:...!/assets/name" or a plain asset name). */
    public static int patchAsset(AssetManager assets, String oldAsset, String diffFile, String outNewFile) {
        String name = oldAsset.contains("!/assets/") ? oldAsset.substring(oldAsset.indexOf("!/assets/") + 9) : oldAsset;
        try (InputStream in = assets.open(name)) {
            return apply(in.readAllBytes(), diffFile, outNewFile);
        } catch (IOException e) {
            return OPEN_ERROR;
        }
    }

    public static int patchDir(String oldDir, String diffFile, String outNewDir) {
        try (DataInputStream diff = new DataInputStream(new BufferedInputStream(new FileInputStream(diffFile)))) {
            byte[] magic = new byte[DIR_MAGIC.length];
            diff.readFully(magic);
            if (!Arrays.equals(magic, DIR_MAGIC)) return FORMAT_ERROR;
            while (true) {
                diff.mark(1);
                if (diff.read() == -1) break;
                diff.reset();
                String name = diff.readUTF();
                byte[] fileDiff = new byte[diff.readInt()];
                diff.readFully(fileDiff);
                File oldFile = new File(oldDir, name);
                byte[] old = oldFile.isFile() ? Files.readAllBytes(oldFile.toPath()) : new byte[0];
                int code = apply(old, new DataInputStream(new ByteArrayInputStream(fileDiff)), new File(outNewDir, name).getPath());
                if (code != OK) return code;
            }
            return OK;
        } catch (EOFException e) {
            return FORMAT_ERROR;
        } catch (IOException e) {
            return OPEN_ERROR;
        }
    }

    private static int apply(byte[] old, String diffFile, String outNewFile) {
        try (DataInputStream diff = new DataInputStream(new BufferedInputStream(new FileInputStream(diffFile)))) {
            return apply(old, diff, outNewFile);
        } catch (IOException e) {
            return OPEN_ERROR;
        }
    }

    private static int apply(byte[] old, DataInputStream diff, String outNewFile) {
        byte[] magic = new byte[MAGIC.length];
        try {
            diff.readFully(magic);
        } catch (IOException e) {
            return FORMAT_ERROR;
        }
        if (!Arrays.equals(magic, MAGIC)) return FORMAT_ERROR;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outNewFile))) {
            int op;
            while ((op = diff.read()) != -1) {
                if (op == 'C') {
                    long offset = diff.readLong();
                    long length = diff.readLong();
                    if (offset < 0 || length < 0 || offset + length > old.length) return FORMAT_ERROR;
                    out.write(old, (int) offset, (int) length);
                } else if (op == 'A') {
                    byte[] bytes = new byte[diff.readInt()];
                    diff.readFully(bytes);
                    out.write(bytes);
                } else {
                    return FORMAT_ERROR;
                }
            }
        } catch (EOFException e) {
            return FORMAT_ERROR;
        } catch (IOException e) {
            return WRITE_ERROR;
        }
        return OK;
    }
}
