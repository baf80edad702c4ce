package datastore.preferences

import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Construct a DataStore<Preferences>.
 *
 * @param corruptionHandler The corruption handler to be used by the DataStore.
 * @param migrations are the migrations passed to the DataStore
 * @param scope is the scope passed to the DataStore
 * @param produceFile is a function that produces the file this datastore will be backed by; its
 * extension must match the Preferences file extension.
 */
object PreferenceDataStoreFactory {
    /**
     * corruptionHandler may be null. migrations and scope pass straight to DataStoreFactory.
     */
    fun create(
        corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
        migrations: List<DataMigration<Preferences>>,
        scope: CoroutineScope,
        produceFile: () -> File
    ): DataStore<Preferences> {
        // Wrapped in DelegatingDataStore below so every stored result is frozen.
        val delegate = DataStoreFactory.create(
            serializer = PreferencesSerializer,
            corruptionHandler = corruptionHandler,
            migrations = migrations,
            scope = scope
        ) {
            // The check runs whenever DataStore calls this producer, which may be after create
            // returns; a mismatch throws IllegalStateException. File.extension is the text after
            // the last dot, so "a.tar.gz" gives "gz".
            produceFile().apply {
                check(extension == PreferencesSerializer.fileExtension) {
                    "File extension for file: $this does not match required extension for Preferences" +
                            " file: ${PreferencesSerializer.fileExtension}"
                }
            }
        }

        return DelegatingDataStore(delegate)
    }
}
