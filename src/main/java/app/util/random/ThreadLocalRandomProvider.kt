/*
 * Supplies the calling thread's own ThreadLocalRandom instance whenever a RandomProvider is asked
 * for a Random.
 */
package app.util.random

import app.random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomProvider() {
    override fun getRandom(): Random { return ThreadLocalRandom.current() }
}
