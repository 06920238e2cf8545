/*
 * Stores bulletins in a DiskLruCache with one value per entry, writing each Bulletin with Java
 * object serialization and reading it back the same way. If opening the cache fails, mDiskCache
 * stays null, and every method becomes a no-op that returns null or 0. Errors are logged and
 * swallowed rather than thrown, so callers see a failed read as a miss.
 */
package com.quadavio.bulletin.repo;

import com.quadavio.bulletin.bean.Bulletin;
import com.quadavio.webviewcore.log.ULog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BulletinDiskLruCache {
    public static final String TAG = "BulletinDiskLruCache";

    private final DiskLruCache mDiskCache;

    public BulletinDiskLruCache(File cacheDir, int appVersion, long maxSize) {
        mDiskCache = create(cacheDir, appVersion, maxSize);
    }

    private DiskLruCache create(File cacheDir, int appVersion, long maxSize) {
        try {
            // The third argument gives each entry one value, which is why the reads and writes
            // below always use index 0.
            return DiskLruCache.open(cacheDir, appVersion, 1, maxSize);
        } catch (Exception e) {
            ULog.e(e.toString());
            return null;
        }
    }

    /**
     * Returns null when the cache did not open or its directory is absent, so callers must check
     * for null.
     */
    public File[] getDiskCacheFiles() {
        if (mDiskCache == null) {
            return null;
        }
        File dir = mDiskCache.getDirectory();
        if (dir.exists() && dir.isDirectory()) {
            return mDiskCache.getDirectory().listFiles();
        }
        return null;
    }

    /**
     * Takes the text before the first dot, e.g. "abc.0" → "abc". A name with no dot is returned
     * whole.
     */
    public String extractKeyFromFileName(String fileName) {
        return fileName.split("\\.")[0];
    }

    /**
     * The stream is closed in finally even if deserialization throws. A read failure, a missing
     * entry or an unopened cache all yield null.
     */
    public Bulletin get(String key) {
        try {
            if (mDiskCache != null) {
                DiskLruCache.Snapshot snapshot = mDiskCache.get(key);
                if (snapshot != null) {
                    InputStream is = snapshot.getInputStream(0);
                    try {
                        return readFromStream(is);
                    } finally {
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
        return null;
    }

    /**
     * Same read path as get, but the entry is fetched through the cache's getIgnoreLru.
     */
    public Bulletin getIgnoreLru(String key) {
        try {
            if (mDiskCache != null) {
                DiskLruCache.Snapshot snapshot = mDiskCache.getIgnoreLru(key);
                if (snapshot != null) {
                    InputStream is = snapshot.getInputStream(0);
                    try {
                        return readFromStream(is);
                    } finally {
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
        return null;
    }

    /**
     * When no editor is returned, nothing is written. writeToStream logs and swallows its own
     * errors, so the abort branch only sees IOExceptions from newOutputStream or commit. The entry
     * is not flushed here; callers call flush.
     */
    public void put(String key, Bulletin bulletin) {
        ULog.d(TAG, "put():add bulletin to diskLruCach, key:" + key + "," + bulletin.toString());
        try {
            if (mDiskCache != null) {
                DiskLruCache.Editor editor = mDiskCache.edit(key);
                if (editor != null) {
                    try {
                        OutputStream os = editor.newOutputStream(0);
                        writeToStream(os, bulletin);
                        editor.commit();
                    } catch (IOException e) {
                        editor.abort();
                        ULog.e(e.toString());
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
    }

    public void remove(String key) {
        try {
            if (mDiskCache != null) {
                mDiskCache.remove(key);
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
    }

    public void flush() {
        if (mDiskCache != null) {
            try {
                mDiskCache.flush();
            } catch (IOException e) {
                ULog.e(e.toString());
            }
        }
    }

    /**
     * Closing the ObjectOutputStream also closes the editor's stream before commit runs.
     */
    private void writeToStream(OutputStream os, Bulletin bulletin) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(bulletin);
            oos.close();
        } catch (Exception e) {
            ULog.e(e.toString());
        }
    }

    private Bulletin readFromStream(InputStream is) throws Exception {
        try {
            ObjectInputStream ois = new ObjectInputStream(is);
            return (Bulletin) ois.readObject();
        } catch (Exception e) {
            ULog.e(e.toString());
            return null;
        }
    }

    /**
     * Hex-encodes the MD5 digest, so 16 bytes become 32 lowercase hex characters (e.g. byte 0x0a →
     * "0a"). Falls back to the decimal String.hashCode if MD5 is unavailable.
     */
    private String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    public long size() {
        if (mDiskCache == null) {
            return 0;
        }
        return mDiskCache.size();
    }
}
