/*
 * Collects class-to-initializer pairs through addInitializer, and build copies them into a new
 * ViewModelFactory. Entries for the same class are all kept in insertion order, and later
 * additions don't reach an already built factory.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class FactoryBuilder {
    private val initializers: ArrayList<ViewModelInitializer<*>> = ArrayList<ViewModelInitializer<*>>()
    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer:
            (CreationExtras) ->
            T,
    ) {
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        return ViewModelFactory(*initializers.toTypedArray())
    }
}
