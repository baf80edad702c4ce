package app.random

import java.util.Random

/**
 * Supplies BaseRandomSource with the Random held in this instance's Storage.
 */
class ThreadLocalRandomSource : BaseRandomSource() {
    private val randomStorage: Storage = Storage()

    override fun random(): Random {
        return randomStorage.get()
    }
}
