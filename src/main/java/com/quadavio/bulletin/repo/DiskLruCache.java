/*
 * Replays the journal into an insertion-ordered map from key to value lengths, drops entries whose
 * files are gone, and rewrites the journal as one CLEAN line per entry before appending to it.
 * Reads open one stream per value index, and get also moves the key to the end of the map and
 * appends a READ line. Edits write "key.i.tmp" files, which completeEdit renames into place and
 * records with a CLEAN line. It then evicts from the front of the map until size fits maxSize.
 * After open, every access to the map and the journal holds the cache's lock, and appended lines
 * may stay buffered until flush or close.
 */
package com.quadavio.bulletin.repo;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A size-bounded disk cache: each entry is valueCount files named "key.index" in one directory.
 * A journal in the same directory keeps the entries and their use order (least recent first)
 * across restarts; a journal from another appVersion or valueCount empties the cache.
 * getIgnoreLru reads an entry without counting it as a use.
 */
public final class DiskLruCache implements Closeable {
    private static final String JOURNAL = "journal";
    /**
     * readJournal compares the whole header line of MAGIC, appVersion and valueCount, so changing
     * this string makes every existing journal unreadable and empties the cache on the next open.
     */
    private static final String MAGIC = "bulletin.DiskLruCache";

    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    /**
     * The map keeps insertion order, not access order (last argument false). touch keeps the use
     * order by removing and re-putting a key, so the first key is the least recently used and
     * trimToSize evicts it first.
     */
    private final LinkedHashMap<String, long[]> entries = new LinkedHashMap<>(0, 0.75f, false);
    /**
     * Keys with an open Editor: edit adds a key and completeEdit removes it, so at most one Editor
     * per key is open at a time.
     */
    private final Set<String> editing = new HashSet<>();
    private long size;
    private Writer journal;

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * The two calls must run in this order, because rebuildJournal writes exactly what readJournal
     * left in entries. A long history of READ and REMOVE lines collapses to one CLEAN line per
     * surviving entry.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        cache.readJournal();
        cache.rebuildJournal();
        return cache;
    }

    private void readJournal() {
        File file = new File(directory, JOURNAL);
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // For version 3 with two values the header must read "bulletin.DiskLruCache 3 2". A
            // mismatch is thrown here and handled by the catch below.
            if (!(MAGIC + " " + appVersion + " " + valueCount).equals(reader.readLine())) {
                throw new IOException("journal of another version");
            }
            String line;
            while ((line = reader.readLine()) != null) {
                // A line with an unknown verb or the wrong number of parts matches no branch and
                // is skipped rather than failing the replay.
                String[] parts = line.split(" ");
                if (parts.length == 2 && "REMOVE".equals(parts[0])) {
                    entries.remove(parts[1]);
                } else if (parts.length == 2 && "READ".equals(parts[0])) {
                    touch(parts[1]);
                } else if (parts.length == 2 + valueCount && "CLEAN".equals(parts[0])) {
                    // With valueCount 2, "CLEAN k 3 5" has 4 parts and yields lengths {3, 5}. A
                    // non-numeric length throws and falls into the catch.
                    long[] lengths = new long[valueCount];
                    for (int i = 0; i < valueCount; i++) lengths[i] = Long.parseLong(parts[2 + i]);
                    // Removing before putting moves a key that is already present to the end of
                    // the insertion-ordered map.
                    entries.remove(parts[1]);
                    entries.put(parts[1], lengths);
                }
            }
        } catch (Exception e) {
            // Any failure, including a header mismatch or a bad number, drops every entry and
            // deletes every file listed directly in the directory.
            entries.clear();
            deleteContents(directory);
        }
        // entries whose files are gone are dropped
        for (Iterator<Map.Entry<String, long[]>> it = entries.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, long[]> entry = it.next();
            // hasFiles needs every index from 0 to valueCount - 1. One missing value drops the
            // whole entry from the map.
            if (!hasFiles(entry.getKey())) {
                it.remove();
            }
        }
    }

    /**
     * The new journal is written to "journal.tmp" and is renamed onto the journal name only after
     * its writer has closed.
     */
    private synchronized void rebuildJournal() throws IOException {
        if (journal != null) {
            journal.close();
        }
        directory.mkdirs();
        File tmp = new File(directory, JOURNAL + ".tmp");
        try (Writer writer = new FileWriter(tmp)) {
            writer.write(MAGIC + " " + appVersion + " " + valueCount + "\n");
            for (Map.Entry<String, long[]> entry : entries.entrySet()) {
                writer.write(cleanLine(entry.getKey(), entry.getValue()));
            }
        }
        if (!tmp.renameTo(new File(directory, JOURNAL))) {
            throw new IOException("cannot write the journal in " + directory);
        }
        // Append mode puts later READ, REMOVE and CLEAN lines after the lines just written.
        journal = new FileWriter(new File(directory, JOURNAL), true);
        size = 0;
        for (long[] lengths : entries.values()) size += sum(lengths);
    }

    public File getDirectory() {
        return directory;
    }

    /** Reads an entry and marks it as the most recently used. */
    public synchronized Snapshot get(String key) throws IOException {
        Snapshot snapshot = getIgnoreLru(key);
        if (snapshot != null) {
            touch(key);
            // The READ line lets readJournal restore this use order after a restart. A miss writes
            // nothing.
            journal.write("READ " + key + "\n");
        }
        return snapshot;
    }

    /** Reads an entry without changing its place in the use order. */
    public synchronized Snapshot getIgnoreLru(String key) throws IOException {
        if (!entries.containsKey(key)) {
            return null;
        }
        List<InputStream> streams = new ArrayList<>();
        try {
            // Streams open in index order, so getInputStream(i) returns value i. If any file fails
            // to open, the streams already opened are closed and null is returned, while the entry
            // stays in entries.
            for (int i = 0; i < valueCount; i++) streams.add(new FileInputStream(cleanFile(key, i)));
        } catch (IOException e) {
            for (InputStream in : streams) in.close();
            return null;
        }
        return new Snapshot(streams);
    }

    /** Null while another edit of the same key is open. */
    public synchronized Editor edit(String key) {
        // Set.add returns false for a key already present, which refuses a second concurrent edit.
        // Each Editor must end with commit or abort, or its key stays locked.
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(key);
    }

    public synchronized boolean remove(String key) throws IOException {
        long[] lengths = entries.remove(key);
        if (lengths == null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) cleanFile(key, i).delete();
        size -= sum(lengths);
        journal.write("REMOVE " + key + "\n");
        return true;
    }

    public synchronized void flush() throws IOException {
        trimToSize();
        journal.flush();
    }

    public synchronized long size() {
        return size;
    }

    @Override
    public synchronized void close() throws IOException {
        journal.close();
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        // The key is released before any check, so even the IllegalStateException below leaves it
        // free for a new edit.
        editing.remove(editor.key);
        if (!success) {
            for (int i = 0; i < valueCount; i++) dirtyFile(editor.key, i).delete();
            return;
        }
        for (int i = 0; i < valueCount; i++) {
            // Every index must have been opened through newOutputStream before commit, or commit
            // throws and nothing is published.
            if (!dirtyFile(editor.key, i).exists()) {
                throw new IllegalStateException("value " + i + " of " + editor.key + " was not written");
            }
        }
        long[] lengths = new long[valueCount];
        for (int i = 0; i < valueCount; i++) {
            File clean = cleanFile(editor.key, i);
            clean.delete();
            dirtyFile(editor.key, i).renameTo(clean);
            lengths[i] = clean.length();
        }
        // Removing the old lengths first keeps size exact and moves the key to the end. Example:
        // size 100 with old {10, 20} and new {5, 5} becomes 100 - 30 + 10 = 80.
        long[] old = entries.remove(editor.key);
        if (old != null) size -= sum(old);
        entries.put(editor.key, lengths);
        size += sum(lengths);
        journal.write(cleanLine(editor.key, lengths));
        trimToSize();
    }

    private void trimToSize() throws IOException {
        // Example: with maxSize 100, an older entry A of 60 bytes and an entry B of 50 bytes give
        // size 110. A is removed, size drops to 50 and the loop stops. An entry larger than
        // maxSize on its own is evicted right after its commit.
        while (size > maxSize && !entries.isEmpty()) {
            remove(entries.keySet().iterator().next());
        }
    }

    private void touch(String key) {
        long[] lengths = entries.remove(key);
        if (lengths != null) entries.put(key, lengths);
    }

    private boolean hasFiles(String key) {
        for (int i = 0; i < valueCount; i++) {
            if (!cleanFile(key, i).exists()) return false;
        }
        return true;
    }

    /**
     * Key "k" with lengths {3, 5} gives "CLEAN k 3 5" plus a newline, the form readJournal parses
     * back.
     */
    private String cleanLine(String key, long[] lengths) {
        StringBuilder line = new StringBuilder("CLEAN ").append(key);
        for (long length : lengths) line.append(' ').append(length);
        return line.append('\n').toString();
    }

    private File cleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File dirtyFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    private static long sum(long[] lengths) {
        long total = 0;
        for (long length : lengths) total += length;
        return total;
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
    }

    /** The values of one entry, as streams, in index order. */
    public static final class Snapshot implements Closeable {
        /**
         * The Snapshot owns these streams, and the caller must close it to release every file
         * handle.
         */
        private final List<InputStream> streams;

        private Snapshot(List<InputStream> streams) {
            this.streams = streams;
        }

        public InputStream getInputStream(int index) {
            return streams.get(index);
        }

        @Override
        public void close() throws IOException {
            for (InputStream in : streams) in.close();
        }
    }

    /** Writes the values of one entry; commit publishes them, abort drops them. */
    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            directory.mkdirs();
            return new FileOutputStream(dirtyFile(key, index));
        }

        /**
         * A second commit finds no dirty files, because the first one renamed them away, so it
         * throws.
         */
        public void commit() throws IOException {
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }
}
