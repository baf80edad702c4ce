/*
 * Builds a ViewModel by finding initializers whose class equals the requested one and running them
 * with the given CreationExtras. The one-argument create always throws, so callers must use the
 * extras overload.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private vararg val initializers: ViewModelInitializer<*>) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
    }

    fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: ViewModel? = null
        for (viewModelInitializer in initializers) {
            // Matching uses Class equality, not subtypes. The loop never stops early, so every
            // matching initializer is invoked and the last one wins.
            if (viewModelInitializer.viewModelClass == modelClass) {
                viewModel = viewModelInitializer.initializer.invoke(extras) as? ViewModel
            }
        }
        // Throws when no initializer matches modelClass or the matching one returned something
        // that is not a ViewModel.
        return viewModel as? T ?: throw IllegalArgumentException("No initializer set for given class " + modelClass.name)
    }
}
