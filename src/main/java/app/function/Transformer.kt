/*
 * Declares a conversion from T to V that also receives a Descriptor.
 */
package app.function

import app.descriptor.Descriptor

interface Transformer<T, V> {

    fun apply(t: T, d: Descriptor<*>): V

}
