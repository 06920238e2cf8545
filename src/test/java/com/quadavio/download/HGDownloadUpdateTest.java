/*
 * Exercises HGDownloadSDK's patching paths. downloadFolder applies a folder diff in place,
 * updateV5 patches from a separate base folder, and update patches changed files, downloads new
 * ones and leaves matching ones. Files are written under the app's files folder, served from temp
 * folders by GameUpdateService, and described in JSON manifests whose md5 and size are read from
 * the files themselves. Patches use the byte layout written by patchFile. Each test waits through
 * HGDownloadSDKTest.waitForState for state 105 before reading the results.
 */
package com.quadavio.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadFolders;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.GameUpdateService;

@RunWith(RobolectricTestRunner.class)
public class HGDownloadUpdateTest {

    /**
     * Creates any missing parent folders, writes the text as UTF-8 and returns the file so calls
     * can be chained.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * The md5 and size come from the served file itself, so they match what the SDK downloads.
     */
    private static JSONObject entry(File remote, int fileId) throws Exception {
        return new JSONObject().put("name", remote.getName()).put("md5", GameUpdateService.md5(remote))
                .put("size", remote.length()).put("fileId", fileId).put("diffType", 0);
    }

    /**
     * The SDK is shared across the JVM, and init's return value is ignored, so a refusal because
     * it already ran does no harm; either way the helper waits up to 5 s for state 100.
     */
    private static HGDownloadSDK sdk(Application app) throws Exception {
        HGDownloadSDKTest.setUpDevice(app);
        File dl = new File(app.getFilesDir(), "dl");
        dl.mkdirs();
        HGDownloadSDK sdk = HGDownloadSDK.getInstance();
        sdk.init(app, new HGDownloadConfig(dl.getPath()));
        for (int i = 0; i < 100 && sdk.getSDKState() != 100; i++) Thread.sleep(50);
        return sdk;
    }

    /** The HPatch stand-in's diff from "hello old world" to "hello new world!!". */
    public static File patchFile(File file) throws Exception {
        // After the header, each 'C' record holds two longs and each 'A' record an int length plus
        // that many bytes. Read as copy-from-old and append, they give "hello " (6 bytes from
        // offset 0), then "new", then " world" (6 bytes from offset 9), then "!!", which is the
        // result the tests assert.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write("HPSTUB1\n".getBytes(StandardCharsets.US_ASCII));
            out.write('C'); out.writeLong(0); out.writeLong(6);
            out.write('A'); out.writeInt(3); out.write("new".getBytes(StandardCharsets.US_ASCII));
            out.write('C'); out.writeLong(9); out.writeLong(6);
            out.write('A'); out.writeInt(2); out.write("!!".getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadFolderPatchesTheFolderInPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HGDownloadSDK sdk = sdk(app);
        File game = new File(app.getFilesDir(), "gamef");
        write(new File(game, "res/a.txt"), "hello old world");
        File fileDiff = patchFile(File.createTempFile("file", ".patch"));
        File dirDiff = File.createTempFile("res", ".dirpatch");
        // The folder diff has its own header, then for each file a writeUTF name, an int length
        // and that many bytes of a single-file patch.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(dirDiff))) {
            out.write("HPSTUBD\n".getBytes(StandardCharsets.US_ASCII));
            out.writeUTF("a.txt");
            out.writeInt((int) fileDiff.length());
            out.write(Files.readAllBytes(fileDiff.toPath()));
            // This patch holds only an add record: 'A', the int 3 in the big-endian form writeInt
            // uses, then "new", so n.txt, which had no old version, becomes "new".
            byte[] added = "HPSTUB1\nA\0\0\0\3new".getBytes(StandardCharsets.US_ASCII);
            out.writeUTF("n.txt");
            out.writeInt(added.length);
            out.write(added);
        }
        List<HGDownloadBase> folders = new ArrayList<>();
        // The diff applies to the res folder under game, patching a.txt and creating n.txt.
        folders.add(new HGDownloadFolders(GameUpdateService.serve(dirDiff), dirDiff.length(), 1, "res"));
        long id = sdk.downloadFolder(app, "fold", game.getPath(), folders, false);
        assertTrue("task id " + id, id > 0);
        assertEquals(105, HGDownloadSDKTest.waitForState(sdk, id));
        assertEquals("hello new world!!", read(new File(game, "res/a.txt")));
        assertEquals("new", read(new File(game, "res/n.txt")));
    }

    @Test
    public void updateV5PatchesFromTheBasePathAndDownloadsTheRest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HGDownloadSDK sdk = sdk(app);
        File base = new File(app.getFilesDir(), "base");
        // The old a.txt exists only in base, whose path is passed as a JSON array; game starts
        // empty.
        File oldA = write(new File(base, "a.txt"), "hello old world");
        File game = new File(app.getFilesDir(), "game5");
        game.mkdirs();
        File cdn = Files.createTempDirectory("cdn5").toFile();
        File newA = write(new File(cdn, "a.txt"), "hello new world!!");
        File newC = write(new File(cdn, "c.txt"), "a new file");
        File patch = patchFile(new File(cdn, "a.txt.patch"));
        JSONArray files = new JSONArray().put(entry(newA, 1)).put(entry(newC, 3));
        // The patch list matches a.txt to base_file a.txt by the base's own md5 and size, and
        // names a.txt.patch with its size.
        JSONObject patches = new JSONObject().put("version", "1.1").put("files", new JSONArray().put(new JSONObject()
                .put("name", "a.txt").put("diffType", 0).put("patch", new JSONArray().put(new JSONObject().put("base_file", "a.txt")
                        .put("base_md5", GameUpdateService.md5(oldA)).put("base_size", oldA.length()).put("patch", "a.txt.patch")
                        .put("patch_size", patch.length())))));
        // One served folder holds both the new files and the patch, and its URL is passed for both
        // URL arguments.
        String url = GameUpdateService.serve(cdn);
        long id = sdk.updateV5(app, "upd5", new JSONArray().put(base.getPath()).toString(), game.getPath(), url, url,
                files.toString(), patches.toString(), false, 2, new ArrayList<>(), 1, false);
        assertTrue("task id " + id, id > 0);
        assertEquals(105, HGDownloadSDKTest.waitForState(sdk, id));
        assertEquals("hello new world!!", read(new File(game, "a.txt")));
        assertEquals("a new file", read(new File(game, "c.txt")));
        // The base file is left as it was; the patched result goes into game.
        assertEquals("hello old world", read(oldA));
    }

    @Test
    public void updatePatchesChangedFilesDownloadsNewOnesAndKeepsTheRest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HGDownloadSDK sdk = sdk(app);
        File game = new File(app.getFilesDir(), "game");
        File oldA = write(new File(game, "a.txt"), "hello old world");
        write(new File(game, "b.txt"), "unchanged");
        File cdn = Files.createTempDirectory("cdn").toFile();
        File newA = write(new File(cdn, "a.txt"), "hello new world!!");
        File newB = write(new File(cdn, "b.txt"), "unchanged");
        File newC = write(new File(cdn, "c.txt"), "a new file");
        patchFile(new File(cdn, "a.txt.patch"));
        // base_md5 and base_size are taken from the game's current a.txt, the file the patch
        // applies to.
        JSONObject patch = new JSONObject().put("base_file", "a.txt").put("base_md5", GameUpdateService.md5(oldA))
                .put("base_size", oldA.length()).put("patch", "a.txt.patch").put("patch_size", new File(cdn, "a.txt.patch").length());
        JSONArray files = new JSONArray().put(entry(newA, 1).put("patch", new JSONArray().put(patch)))
                .put(entry(newB, 2)).put(entry(newC, 3));
        String filesJson = new JSONObject().put("version", "1.1").put("files", files).toString();

        // A manifest with no files is refused with -118 before any task starts.
        assertEquals(-118, sdk.update(app, "upd", game.getPath(), "https://x", "{}", false));
        long id = sdk.update(app, "upd", game.getPath(), GameUpdateService.serve(cdn), filesJson, false);
        assertTrue("task id " + id, id > 0);
        int state = HGDownloadSDKTest.waitForState(sdk, id);
        assertEquals(105, state);
        // The patched a.txt matches the served new a.txt byte for byte, b.txt keeps its text and
        // c.txt, which was absent before, is downloaded.
        assertArrayEquals(Files.readAllBytes(newA.toPath()), Files.readAllBytes(new File(game, "a.txt").toPath()));
        assertEquals("unchanged", read(new File(game, "b.txt")));
        assertEquals("a new file", read(new File(game, "c.txt")));
    }
}
