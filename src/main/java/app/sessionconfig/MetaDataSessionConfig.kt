/*
 * Reads three optional session settings from the application's manifest meta-data once, at
 * construction, and answers each query from that cached bundle. Each getter returns null when its
 * key is absent, so callers can tell an unset value from a stored one.
 */
package app.sessionconfig

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** 从 `AndroidManifest` `<meta-data>` 读取本地会话开关、抽样率与会话重启超时。 */
internal class MetaDataSessionConfig(context: Context) : SessionConfigSource {

    /**
     * With no meta-data declared, an empty bundle stands in, so every containsKey check fails and
     * all three getters return null.
     */
    private val metaData: Bundle =
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData ?: Bundle.EMPTY

    override fun sessionsEnabled(): Boolean? =
        if (metaData.containsKey(FIREBASE_SESSIONS_ENABLED_META)) {
            metaData.getBoolean(FIREBASE_SESSIONS_ENABLED_META)
        } else {
            null
        }

    override fun samplingRate(): Double? =
        if (metaData.containsKey(FIREBASE_SESSIONS_SAMPLING_RATE_META)) {
            metaData.getDouble(FIREBASE_SESSIONS_SAMPLING_RATE_META)
        } else {
            null
        }

    override fun restartTimeout(): Duration? =
        if (metaData.containsKey(FIREBASE_SESSIONS_RESTART_TIMEOUT_META)) {
            // The stored integer is read as a count of seconds; for example, 1800 yields a
            // Duration of 30 minutes.
            metaData.getInt(FIREBASE_SESSIONS_RESTART_TIMEOUT_META).seconds
        } else {
            null
        }

    private companion object {
        const val FIREBASE_SESSIONS_ENABLED_META = "firebase_sessions_enabled"
        const val FIREBASE_SESSIONS_SAMPLING_RATE_META = "firebase_sessions_sampling_rate"
        const val FIREBASE_SESSIONS_RESTART_TIMEOUT_META = "firebase_sessions_sessions_restart_timeout"
    }
}
