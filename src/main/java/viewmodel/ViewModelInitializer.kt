package viewmodel

import androidx.lifecycle.h0_2

/**
 * Pairs a view model class with the lambda ViewModelFactory runs to create it.
 */
class ViewModelInitializer<T : h0_2>(
    val viewModelClass: Class<T>,
    val initializer: (CreationExtras) -> T,
)
