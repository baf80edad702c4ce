/*
 * Tests RemoteConfigManager.sync against the server started by ConfigServerRule. A sync writes the
 * cache file and the fetch time and emits the sale label. A sync within an hour of the last fetch
 * downloads nothing. A failed download leaves the fetch time at zero, so the next sync tries
 * again.
 */
package remoteconfig

import app.settings.Settings2
import app.storage.AppDirs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RemoteConfigManagerTest {
    /**
     * A getter, so the path is resolved again at each use.
     */
    private val cacheFile get() = File(AppDirs.getDir("json"), "remote_config")

    @Before
    fun startServer() {
        ConfigServerRule.start()
    }

    @Test
    fun syncDownloadsCachesAndEmitsTheSaleLabel() {
        runBlocking { RemoteConfigManager.sync() }

        assertTrue(cacheFile.isFile)
        assertTrue(Settings2.getPrefs().getLong("remote_config_last_fetch_time", 0L) > 0L)
        val label = runBlocking { RemoteConfigManager.observeConfig().first() }.saleLabelConfig!!
        assertTrue(label.enabled)
        assertEquals("SALE -40%", label.labelText)
        assertEquals("#E53935", label.bgColorHex)
    }

    @Test
    fun syncWithinTheHourDoesNotDownload() {
        // Deleted first, so any file found after sync could only come from a download.
        cacheFile.delete()
        Settings2.getPrefs().edit()
            .putLong("remote_config_last_fetch_time", System.currentTimeMillis() - 30 * 60 * 1000L).commit()

        runBlocking { RemoteConfigManager.sync() }

        assertFalse(cacheFile.exists())
    }

    @Test
    fun aFailedDownloadIsRetriedAtTheNextSync() {
        // With the served file removed, the download fails.
        ConfigServerRule.configFile().delete()
        runBlocking { RemoteConfigManager.sync() }
        assertFalse(cacheFile.exists())
        assertEquals(0L, Settings2.getPrefs().getLong("remote_config_last_fetch_time", 0L))

        ConfigServerRule.restoreConfig()
        runBlocking { RemoteConfigManager.sync() }
        assertTrue(cacheFile.isFile)
    }
}
