/*
 * Gives the name's text after its last dot, or empty without one.
 */
package io

import java.io.File

fun File.extension(): String =
        name.substringAfterLast('.', "")
