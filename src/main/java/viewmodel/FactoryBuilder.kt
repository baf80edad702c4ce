package viewmodel

import androidx.lifecycle.h0_2
import androidx.lifecycle.i0_2
import kotlin.reflect.KClass

class FactoryBuilder {
    private val initializers: ArrayList<ViewModelInitializer<*>> = ArrayList<ViewModelInitializer<*>>()
    fun <T : h0_2> addInitializer(
        clazz: KClass<T>,
        initializer:
            (CreationExtras) ->
            T,
    ) {
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

    fun build(): i0_2.b_2 {
        // The array is a snapshot, so later addInitializer calls do not change factories already
        // built.
        return ViewModelFactory(*initializers.toTypedArray())
    }
}
