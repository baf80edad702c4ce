/*
 * Rethrows every corruption exception, so corrupt data fails the read rather than being replaced.
 */
package datastore.corrupt

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

internal class ThrowingCorruptionHandler<T> : CorruptionHandler<T> {
    override suspend fun handleCorruption(exception: CorruptionException): T {
        throw exception
    }
}
