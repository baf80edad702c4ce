/*
 * Abstract source of integer seeds. Its companion is itself a RandomSource, and it forwards
 * nextSeed to a platform default that is created once, when the companion is initialized.
 */
package app.random

import java.io.Serializable
import platform.PlatformSupport

abstract class RandomSource {
    abstract fun nextSeed(): Int

    companion object Default : RandomSource(), Serializable {
        private val defaultRandom: RandomSource = PlatformSupport.implementations.defaultRandom()

        @JvmStatic
        fun getInstance(): RandomSource = defaultRandom

        /**
         * Calls on the companion forward to the platform default, so RandomSource.nextSeed() can
         * be used without an instance.
         */
        override fun nextSeed(): Int = getInstance().nextSeed()
    }
}
