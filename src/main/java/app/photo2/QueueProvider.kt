/*
 * Creates the unbounded blocking deque in which LanbeTo holds photo descriptors.
 */
package app.photo2

import java.util.concurrent.LinkedBlockingDeque

internal object QueueProvider {
    fun create() = LinkedBlockingDeque<PhotoDescriptor>()
}
