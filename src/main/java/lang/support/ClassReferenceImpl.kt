/*
 * Wraps a Java class without Kotlin reflection support: equality and hashing follow only the
 * wrapped class, and member lookup throws.
 */
package lang.support

class ClassReferenceImpl(
        private val javaClass: Class<*>,
        private val moduleName: String
) : ClassProvider {

    override val jClass: Class<*>
        get() = javaClass

    override val members: Collection<kotlin.reflect.KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()

    /**
     * moduleName plays no part, so two references to the same class are equal.
     */
    override fun equals(other: Any?) = other is ClassReferenceImpl && jClass == other.jClass

    override fun hashCode() = jClass.hashCode()

    override fun toString() = "$jClass (Kotlin reflection is not available)"

}
