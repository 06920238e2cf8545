/*
 * Tests LocalWholePluginUpdater under Robolectric by writing small jars whose manifest carries a
 * plugin name and version code, then asking the updater to update or roll back an installed plugin
 * to one of them. Each result comes back through a callback. The helper collects it in a blocking
 * queue and waits for it there. The assertions check the result and error codes, the bytes at the
 * install path and the version code written back into the WLCGPluginInfo. That info object is
 * shared by all calls in a test, so each step starts from the version the one before left.
 */
package plugin.update.local

import com.welinkpaas.bridge.WLCGPluginInfo
import com.welinkpaas.gamesdk.R
import com.welinkpaas.gamesdk.entity.WLPluginUpdate
import com.welinkpaas.gamesdk.entity.WLPluginUpdateResult
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.jar.Attributes
import java.util.jar.JarOutputStream
import java.util.jar.Manifest

@RunWith(RobolectricTestRunner::class)
class LocalWholePluginUpdaterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = LinkedBlockingQueue<WLPluginUpdateResult>()
    private val updater = LocalWholePluginUpdater()

    /**
     * Writes a jar with no entries, only a manifest; the name and version code in it are what the
     * refusals in the second test depend on.
     */
    private fun plugin(file: String, name: String, code: Long) = File(app.filesDir, file).also {
        val manifest = Manifest()
        manifest.mainAttributes[Attributes.Name.MANIFEST_VERSION] = "1.0"
        manifest.mainAttributes.putValue("Plugin-Name", name)
        manifest.mainAttributes.putValue("Plugin-Version-Code", code.toString())
        JarOutputStream(it.outputStream(), manifest).close()
    }

    /**
     * The requested code is passed apart from the file, so a test can ask for a version the jar
     * does not carry; rollback sends the same request to the updater's rollback method instead.
     */
    private fun update(info: WLCGPluginInfo, file: File, code: Long, name: String = "engine", rollback: Boolean = false): WLPluginUpdateResult {
        val update = WLPluginUpdate(name, code, file.path)
        if (rollback) updater.rollback(app, info, update) { results.add(it) } else updater.update(app, info, update) { results.add(it) }
        // poll gives null after ten seconds without a result, and the !! turns a silent updater
        // into a test failure.
        return results.poll(10, TimeUnit.SECONDS)!!
    }

    @Test
    fun localUpdateInstallsRollbackRestoresAndANotNewerFileIsRefused() {
        val v1 = plugin("v1.jar", "engine", 1)
        val v2 = plugin("v2.jar", "engine", 2)
        val installed = File(app.filesDir, "installed/engine.jar")
        val info = WLCGPluginInfo("engine", "1.0", 1, 1, installed.path)

        // Installed 1, v2 offered as 2: accepted with 210, fromVersionCode holds the old code as
        // text, the jar is copied byte for byte to the install path and info moves to 2.
        val updated = update(info, v2, 2)
        assertEquals(210, updated.updateResultCode)
        assertEquals("1", updated.fromVersionCode)
        assertArrayEquals(v2.readBytes(), installed.readBytes())
        assertEquals(2, info.pluginVersionCode)

        // Rollback accepts the older v1, restores its bytes and brings info back to 1.
        val rolledBack = update(info, v1, 1, rollback = true)
        assertEquals(210, rolledBack.updateResultCode)
        assertArrayEquals(v1.readBytes(), installed.readBytes())
        assertEquals(1, info.pluginVersionCode)

        // The same v1 as an ordinary update is refused with 220 and -1022, since 1 is not newer
        // than the installed 1; info stays at 1.
        val refused = update(info, v1, 1)
        assertEquals(220, refused.updateResultCode)
        assertEquals(-1022, refused.errorCode)
        assertEquals(app.getString(R.string.wlplugin_plugin_version_not_match2), refused.extraMsg)
        assertEquals(1, info.pluginVersionCode)
    }

    @Test
    fun eachCheckRefusesWithItsCodeAndOffTheMainThreadTheInstallRunsInPlace() {
        val installed = File(app.filesDir, "engine.jar")
        val info = WLCGPluginInfo("engine", "1.0", 1, 1, installed.path)
        val notPlugin = File(app.filesDir, "notes.txt").also { it.writeText("text") }
        // A missing file gives -3002, a file that is no jar -3005, a jar naming another plugin
        // -3004, and a jar whose code 3 differs from the requested 2 gives -1021; none of these
        // changes info.
        assertEquals(-3002, update(info, File(app.filesDir, "missing.jar"), 2).errorCode)
        assertEquals(-3005, update(info, notPlugin, 2).errorCode)
        assertEquals(-3004, update(info, plugin("other.jar", "other", 2), 2).errorCode)
        val v3 = plugin("v3.jar", "engine", 3)
        assertEquals(-1021, update(info, v3, 2).errorCode)
        assertEquals(1, info.pluginVersionCode)

        // Here the callback writes a plain variable on the worker thread; join makes that write
        // visible before the assertions read it, so no queue is needed.
        var result: WLPluginUpdateResult? = null
        val worker = Thread { updater.update(app, info, WLPluginUpdate("engine", 3, v3.path)) { result = it } }
        worker.start()
        worker.join()
        assertEquals(210, result!!.updateResultCode)
        assertEquals(3, info.pluginVersionCode)
    }
}
