package compat

import factory.BaseFactory
import app.random.RandomSource
import app.util.random.ThreadLocalRandomProvider

open class VersionGatedFactory : BaseFactory() {
    // An unknown SDK level (not running on Android) counts as new enough.
    private fun isAtLeast(apiLevel: Int): Boolean {
        val sdkVersion = SdkVersion.value
        return sdkVersion == null || sdkVersion >= apiLevel
    }

    override fun nextSeed(): RandomSource {
        return if (isAtLeast(34)) ThreadLocalRandomProvider() else super.nextSeed()
    }

    // Reads Build.VERSION.SDK_INT reflectively, once, so this also loads off Android.
    private object SdkVersion {
        @JvmField
        val value: Int? =
            try {
                Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                    .get(null) as? Int
            } catch (e: Throwable) {
                null
            }?.takeIf { it > 0 }
    }
}
