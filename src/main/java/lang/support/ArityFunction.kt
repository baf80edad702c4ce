package lang.support

/**
 * A function object that reports its parameter count through arity.
 */
interface ArityFunction<R> : cf.c_2<R> {
    val arity: Int
}
