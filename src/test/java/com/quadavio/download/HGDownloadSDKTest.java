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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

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

    /** Robolectric's default network is mobile data: put the device on Wi-Fi. */
    public static void onWifi(Application app) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Robolectric binds nothing by itself: hand it the service's own binder, as the system would. */
    public static void bindDownloadService(Application app) {
        HGDownloadService service = Robolectric.buildService(HGDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, HGDownloadService.class),
                new ComponentName(app, HGDownloadService.class), service.onBind(null));
    }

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
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        onWifi(app);
        bindDownloadService(app);
        File root = new File(app.getFilesDir(), "dl");
        root.mkdirs();
        HGDownloadSDK sdk = HGDownloadSDK.getInstance();
        // The SDK is a singleton for the JVM: the first init in it (here or by GameUpdateSdk) wins.
        sdk.init(app, new HGDownloadConfig(root.getPath()));
        assertEquals(-301, sdk.init(app, new HGDownloadConfig(root.getPath())));
        for (int i = 0; i < 100 && sdk.getSDKState() != 100; i++) Thread.sleep(50);
        assertEquals(100, sdk.getSDKState());
        HGRemoteConfig.getInstance().getUseAssets();
        assertTrue(GameUpdateService.configRequests.get() > 0);

        byte[] data = new byte[300_000];
        new Random(1).nextBytes(data);
        File src = File.createTempFile("game", ".bin");
        Files.write(src.toPath(), data);
        String url = GameUpdateService.serve(src);
        File out = new File(app.getFilesDir(), "out");
        List<HGDownloadBase> files = new ArrayList<>();
        files.add(new HGDownloadFile(url, data.length, 1, "game.bin", "game.bin"));

        long id = sdk.download(app, "dl1", files, "", out.getPath(), false, false, false);
        assertTrue("task id " + id, id > 0);
        assertEquals(105, waitForState(sdk, id));
        assertArrayEquals(data, Files.readAllBytes(new File(out, "game.bin").toPath()));
    }
}
