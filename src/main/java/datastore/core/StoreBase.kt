/*
 * Declares a generic abstract base that cannot be instantiated or subclassed.
 */
package datastore.core

@Suppress("UNUSED")
private abstract class StoreBase<T> private constructor(
) {
}
