/*
 * Runs HGDownloadSDK on a Robolectric device prepared by setUpDevice. It covers initialisation
 * with its remote-config fetch, single-file and zip downloads served by GameUpdateService, the
 * argument checks of download, and the Unity wrapper's removal of unlisted files.
 * HGDownloadUpdateTest reuses setUpDevice and waitForState. The SDK is one instance for the whole
 * JVM, so every test calls init and then polls getSDKState for 100 rather than assuming a fresh
 * start. Each download is followed through waitForState until it reaches 105.
 */
package com.quadavio.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGRemoteConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.GameUpdateService;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HGDownloadSDKTest {

    /**
     * The device the SDKs run on: the stand-in servers up, Wi-Fi (Robolectric's default network is
     * mobile data), no Google Play services (the event log's advertising id), and the download
     * service bound: Robolectric binds nothing by itself, so it gets the service's own binder, as
     * the system would give it.
     */
    public static void setUpDevice(Application app) {
        StubServer.start();
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        HGDownloadService service = Robolectric.buildService(HGDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, HGDownloadService.class),
                new ComponentName(app, HGDownloadService.class), service.onBind(null));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network is connected Wi-Fi; the capabilities below add the Wi-Fi transport
        // and the validated flag to the same network, so checks through either API see Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Runs the main looper and reads the task state every 100 ms, stopping at 105, 106, any value
     * of 200 or more, any negative value, or after 300 rounds (about 30 s). It returns the last
     * state read, so a timeout shows as whatever state the task was in.
     */
    public static int waitForState(HGDownloadSDK sdk, long id) throws InterruptedException {
        int state = 0;
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            state = sdk.getTaskState(id);
            if (state == 105 || state == 106 || state >= 200 || state < 0) break;
            Thread.sleep(100);
        }
        return state;
    }

    @Test
    public void initFetchesRemoteConfigAndDownloadsAFileInTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
        File root = new File(app.getFilesDir(), "dl");
        root.mkdirs();
        HGDownloadSDK sdk = HGDownloadSDK.getInstance();
        // The SDK is a singleton for the JVM: the first init in it (here or by GameUpdateSdk) wins.
        sdk.init(app, new HGDownloadConfig(root.getPath()));
        // A second init is refused with -301.
        assertEquals(-301, sdk.init(app, new HGDownloadConfig(root.getPath())));
        // Waits up to 100 × 50 ms, 5 s in all, for SDK state 100.
        for (int i = 0; i < 100 && sdk.getSDKState() != 100; i++) Thread.sleep(50);
        assertEquals(100, sdk.getSDKState());
        HGRemoteConfig.getInstance().getUseAssets();
        assertTrue(GameUpdateService.configRequests.get() > 0);

        byte[] data = new byte[300_000];
        // The seed is fixed, so the 300 000 bytes are the same in every run; the downloaded copy
        // is compared with them byte for byte.
        new Random(1).nextBytes(data);
        File src = File.createTempFile("game", ".bin");
        Files.write(src.toPath(), data);
        String url = GameUpdateService.serve(src);
        File out = new File(app.getFilesDir(), "out");
        List<HGDownloadBase> files = new ArrayList<>();
        // File name and path are both "game.bin", so the file lands at out/game.bin.
        files.add(new HGDownloadFile(url, data.length, 1, "game.bin", "game.bin"));

        long id = sdk.download(app, "dl1", files, "", out.getPath(), false, false, false);
        // A positive id means the task was accepted; rejections come back as negative codes, as
        // the next test shows.
        assertTrue("task id " + id, id > 0);
        assertEquals(105, waitForState(sdk, id));
        assertArrayEquals(data, Files.readAllBytes(new File(out, "game.bin").toPath()));

        // A zip is unpacked into the target folder (zip4j).
        File zip = File.createTempFile("pack", ".zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("res/a.txt"));
            z.write("first".getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("b.txt"));
            z.write("second".getBytes(StandardCharsets.UTF_8));
        }
        // The zip gets an empty path and download's sixth argument set to true; its entries land
        // under unpacked, res/a.txt without a directory entry and b.txt at the top.
        files.set(0, new HGDownloadFile(GameUpdateService.serve(zip), zip.length(), 2, "pack.zip", ""));
        File unpacked = new File(app.getFilesDir(), "unpacked");
        id = sdk.download(app, "dl2", files, "", unpacked.getPath(), false, true, false);
        assertEquals(105, waitForState(sdk, id));
        assertEquals("first", new String(Files.readAllBytes(new File(unpacked, "res/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("second", new String(Files.readAllBytes(new File(unpacked, "b.txt").toPath()), StandardCharsets.UTF_8));

        // A zip with directory entries, as zip tools write them, is unpacked too.
        File dirZip = File.createTempFile("dirs", ".zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(dirZip))) {
            // "dir/" is an explicit directory entry with no data, written before the file inside
            // it; unpacked is reused, so the earlier files stay beside it.
            z.putNextEntry(new ZipEntry("dir/"));
            z.putNextEntry(new ZipEntry("dir/c.txt"));
            z.write("third".getBytes(StandardCharsets.UTF_8));
        }
        files.set(0, new HGDownloadFile(GameUpdateService.serve(dirZip), dirZip.length(), 3, "dirs.zip", ""));
        id = sdk.download(app, "dl3", files, "", unpacked.getPath(), false, true, false);
        assertEquals(105, waitForState(sdk, id));
        assertEquals("third", new String(Files.readAllBytes(new File(unpacked, "dir/c.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadRefusesBadArgumentsInOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
        HGDownloadSDK sdk = HGDownloadSDK.getInstance();
        File root = new File(app.getFilesDir(), "dl");
        root.mkdirs();
        sdk.init(app, new HGDownloadConfig(root.getPath()));
        String out = new File(app.getFilesDir(), "out").getPath();
        List<HGDownloadBase> files = new ArrayList<>();
        // Each call changes one argument from the one before, so the codes show the order of the
        // checks: the empty task id gives -105 even though the list is empty too, then the empty
        // list gives -103, then the non-ASCII output path gives -107 before the zero size can give
        // -104.
        assertEquals(-105, sdk.download(app, "", files, "", out, false, false, false));
        assertEquals(-103, sdk.download(app, "id", files, "", out, false, false, false));
        files.add(new HGDownloadFile("https://a/x", 0, 1, "x", "x"));
        assertEquals(-107, sdk.download(app, "id", files, "", "\u00e9", false, false, false));
        assertEquals(-104, sdk.download(app, "id", files, "", out, false, false, false)); // size 0
        // From here the size of 5 passes, and the result turns on the empty path and the flags.
        files.set(0, new HGDownloadFile("https://a/x", 5, 1, "x", ""));
        assertEquals(-111, sdk.download(app, "id", files, "", out, false, false, false)); // no path
        assertEquals(-112, sdk.download(app, "id", files, "", out, false, true, true)); // unzip, no target
        files.add(new HGDownloadFile("https://a/x", 5, 2, "y", "y"));
        // Two files with different ids and names but the same URL give -102.
        assertEquals(-102, sdk.download(app, "id", files, "", out, false, true, false)); // same URL twice
    }

    @Test
    public void clearUselessFilesKeepsOnlyTheListedFilesOfEachFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setUpDevice(app);
        HGDownloadSDK sdk = HGDownloadSDK.getInstance();
        File root = new File(app.getFilesDir(), "dl");
        root.mkdirs();
        sdk.init(app, new HGDownloadConfig(root.getPath()));
        for (int i = 0; i < 100 && sdk.getSDKState() != 100; i++) Thread.sleep(50);
        File game = new File(app.getFilesDir(), "game");
        File res = new File(game, "res");
        res.mkdirs();
        File keep = new File(res, "a.bin"), drop = new File(res, "b.bin"), other = new File(game, "c.bin");
        for (File f : new File[] {keep, drop, other}) Files.write(f.toPath(), new byte[] {1});
        HGDownloadSDKForUnity unity = HGDownloadSDKForUnity.getInstance();
        // Each JSON item names a folder under the root and the files to keep in it; a missing path
        // or an empty file name makes the call return -116.
        assertEquals(-116, unity.clearUselessFiles(game.getPath(), "[{\"files\":[\"a.bin\"]}]")); // no path
        assertEquals(-116, unity.clearUselessFiles(game.getPath(), "[{\"path\":\"res\",\"files\":[\"\"]}]"));
        // The leading slash in "/res" is accepted and resolves under game; only res is cleared, so
        // c.bin in game itself survives although it is unlisted.
        assertEquals(0, unity.clearUselessFiles(game.getPath(), "[{\"path\":\"/res\",\"files\":[\"a.bin\"]}]"));
        // Deletion can finish after the call returns, so the test polls up to 100 × 20 ms for
        // b.bin to disappear.
        for (int i = 0; i < 100 && drop.exists(); i++) Thread.sleep(20);
        assertTrue(keep.exists() && !drop.exists() && other.exists());
    }
}
