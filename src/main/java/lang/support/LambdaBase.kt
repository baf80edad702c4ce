/*
 * Base for serializable lambdas that record their arity and build their string form through
 * LambdaRenderer.
 */
package lang.support

import java.io.Serializable

abstract class LambdaBase<R>(override val arity: Int) : ArityFunction<R>, Serializable {

    override fun toString(): String {
        return LambdaRenderer.renderLambdaToString(this)
    }
}
