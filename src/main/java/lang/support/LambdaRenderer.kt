package lang.support

/**
 * Renders a function object as its function type, e.g. "() -> java.lang.String".
 */
internal object LambdaRenderer {
    fun renderLambdaToString(lambda: ArityFunction<*>): String {
        val type = lambda.javaClass.genericSuperclass.toString()
        val result = type.substringAfter('<', "").substringBeforeLast('>', "")
        return "(" + List(lambda.arity) { "Any?" }.joinToString() + ") -> " + result.ifEmpty { "Any?" }
    }
}
