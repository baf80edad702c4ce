package lang.support

/**
 * Gives access to the Java class behind this reference.
 */
interface ClassProvider : uf.c_2 {
    val jClass: Class<*>
}
