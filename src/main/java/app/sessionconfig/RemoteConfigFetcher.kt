/*
 * Declares a suspending fetch that reports its outcome through callbacks: a parsed JSON object or
 * an error message.
 */
package app.sessionconfig

import org.json.JSONObject

/** 拉取远程配置。 */
internal interface RemoteConfigFetcher {
    suspend fun fetch(
        installationHeaders: Map<String, String>,
        onParsed: suspend (JSONObject) -> Unit,
        onError: suspend (String) -> Unit,
    )
}
