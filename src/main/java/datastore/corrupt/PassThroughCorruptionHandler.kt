/*
 * Turns corruption into a failure by rethrowing the given exception instead of supplying
 * replacement data.
 */
package datastore.corrupt

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

internal class PassThroughCorruptionHandler<T> : CorruptionHandler<T> {
    override suspend fun handleCorruption(exception: CorruptionException): T = throw exception
}
