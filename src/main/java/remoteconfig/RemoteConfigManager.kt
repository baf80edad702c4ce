/*
 * Keeps the remote config in a state flow that starts at the initial value and can be seeded from
 * a cached JSON file. That seeding happens only when the last fetch is under three days old. The
 * config is refreshed from the network at most once an hour. On success, sync writes the body to
 * the cache file, then saves the fetch time, then parses the file into the flow. Each subscription
 * to observeConfig starts a background sync.
 */
package remoteconfig

import app.alarm.GsonProvider
import logging.Logger
import app.schedule.RemoteConfig
import app.settings.Settings2
import app.storage.AppDirs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.FileReader
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours

object RemoteConfigManager {

    private val syncIntervalMillis = 1.hours.inWholeMilliseconds
    private val cacheMaxAgeMillis = 3.days.inWholeMilliseconds

    /**
     * Zero when never fetched, so elapsed is the whole epoch time: the cache is treated as expired
     * and a download runs.
     */
    private fun lastFetchTime() =
        Settings2.getPrefs().getLong("remote_config_last_fetch_time", 0L)

    private val cacheFile: File
        get() = File(AppDirs.getDir("json"), "remote_config")

    private val configState = MutableStateFlow(RemoteConfig.getInitial())

    private val syncMutex = Mutex()

    /**
     * A read or parse error propagates to sync, where it is logged.
     */
    private fun loadFromFile(file: File) {
        val gson = GsonProvider.get()
        gson.newJsonReader(FileReader(file)).use { reader ->
            configState.value = gson.fromJson(reader, RemoteConfig::class.java)
        }
        Logger.info("RemoteConfigManager", "remote config flow updated")
    }

    // Each new subscriber kicks off a background sync.
    fun observeConfig(): Flow<RemoteConfig> = configState.onSubscription {
        // sync's mutex drops overlapping launches from several subscribers.
        GlobalScope.launch {
            sync()
        }
    }

    suspend fun sync() {
        // tryLock does not suspend, so a second caller returns at once instead of waiting.
        if (!syncMutex.tryLock()) {
            Logger.info("RemoteConfigManager", "sync skipped: already syncing in progress")
            return
        }

        try {
            val lastFetch = lastFetchTime()

            val elapsed = System.currentTimeMillis() - lastFetch

            val cacheFile = cacheFile

            // --- Load from cache ---
            if (configState.value == RemoteConfig.getInitial() &&
                cacheFile.exists()
            ) {
                // Age comes from the saved fetch time, not the file timestamp. For example, an
                // elapsed time of 4 days exceeds 3 days by 86400000 ms, and that figure is what
                // gets logged.
                if (elapsed < cacheMaxAgeMillis) {
                    Logger.info("RemoteConfigManager", "loading from cache: $cacheFile")
                    loadFromFile(cacheFile)
                } else {
                    Logger.warn(
                        "RemoteConfigManager",
                        "cache expired by ${elapsed - cacheMaxAgeMillis} ms"
                    )
                }
            }

            // --- Enforce sync interval ---
            if (elapsed < syncIntervalMillis) {
                // This check runs after the cache step, so a skipped call still seeds the flow.
                // For example, an elapsed time of 1200000 ms is below 3600000 ms, so no download
                // happens.
                Logger.info(
                    "RemoteConfigManager",
                    "sync skipped: too soon (elapsed: $elapsed ms, interval: $syncIntervalMillis ms)"
                )
                return
            }

            // --- Download ---
            Logger.info("RemoteConfigManager", "sync started")
            val param = System.currentTimeMillis()

            val response =
                ConfigService.ConfigServiceHolder.service.fetchRemoteConfig(param)

            // Failure leaves the cache file, the fetch time and the flow unchanged.
            if (!response.isSuccessful || response.body() == null) {
                Logger.error("RemoteConfigManager", "remote config download failed: code=${response.code()}")
                return
            }

            Logger.info("RemoteConfigManager", "remote config download success")

            val body = response.body()!!

            // If writing the file throws, the fetch time is not updated.
            withContext(Dispatchers.IO) {
                body.byteStream().source().buffer().use { source ->
                    cacheFile.sink().buffer().use { sink ->
                        sink.writeAll(source)
                    }
                }

                val saveTime = System.currentTimeMillis()

                Settings2.getPrefs().edit()
                    .putLong("remote_config_last_fetch_time", saveTime)
                    .apply()

                Logger.info(
                    "RemoteConfigManager", "remote config saved to ${cacheFile.canonicalFile}" +
                            " (time=$saveTime)"
                )

                loadFromFile(cacheFile)
            }

        } catch (t: Throwable) {
            // Errors are logged, not rethrown.
            Logger.exception("RemoteConfigManager", t, "failed to fetch remote config")
        } finally {
            // Reached only after tryLock succeeded, because the early return above comes before
            // the try.
            syncMutex.unlock()
            Logger.info("RemoteConfigManager", "sync complete")
        }
    }
}
