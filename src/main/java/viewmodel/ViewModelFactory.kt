package viewmodel

import androidx.lifecycle.h0_2
import androidx.lifecycle.i0_2
import androidx.lifecycle.j0_2

class ViewModelFactory(private vararg val initializers: ViewModelInitializer<*>) :
    i0_2.b_2 {
    override fun <T : h0_2> create(modelClass: Class<T>): T {
        return j0_2.a(this, modelClass)
    }

    override fun <T : h0_2> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: h0_2? = null
        // There is no break, so when several initializers share a class, the last one wins.
        for (viewModelInitializer in initializers) {
            if (viewModelInitializer.viewModelClass == modelClass) {
                viewModel = viewModelInitializer.initializer.invoke(extras) as? h0_2
            }
        }
        // Throws when no initializer matches modelClass or the matching one returned something
        // that is not an h0_2.
        return viewModel as? T ?: throw IllegalArgumentException("No initializer set for given class " + modelClass.name)
    }
}
