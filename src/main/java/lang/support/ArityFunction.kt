/*
 * Marks a function type that reports how many parameters it takes.
 */
package lang.support

interface ArityFunction<R> : Function<R> {
    val arity: Int
}
