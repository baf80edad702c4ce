/*
 * Exposes the Java class that backs a Kotlin declaration container.
 */
package lang.support

interface ClassProvider : kotlin.jvm.internal.ClassBasedDeclarationContainer {
    override val jClass: Class<*>
}
