/*
 * Wraps a Preferences DataStore so that each result of updateData is cast to MutablePreferences
 * and frozen inside the delegate's update, before it is stored. Reads pass straight through.
 */
package datastore.preferences

import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.Flow

internal class DelegatingDataStore(
    private val delegate: DataStore<Preferences>
) : DataStore<Preferences> {
    override suspend fun updateData(transform: suspend (Preferences) -> Preferences): Preferences =
        delegate.updateData { prefs ->
            transform(prefs).apply {
                (this as MutablePreferences).freeze()
            }
        }

    override val data: Flow<Preferences> get() = delegate.data
}
