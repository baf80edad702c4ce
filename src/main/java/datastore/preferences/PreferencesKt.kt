/*
 * Edits a Preferences DataStore by running transform on a mutable copy of the current data.
 */
package datastore.preferences

import androidx.datastore.core.DataStore

suspend fun DataStore<Preferences>.edit(
    transform: suspend (MutablePreferences) -> Unit
): Preferences =
    updateData { prefs ->
        prefs.toMutablePreferences().apply { transform(this) }
    }
