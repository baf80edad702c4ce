package androidx.core.content

import android.content.Context

/** core-ktx's typed system-service lookup (core-ktx is not in the build). */
inline fun <reified T : Any> Context.getSystemService(): T? =
    ContextCompat.getSystemService(this, T::class.java)
