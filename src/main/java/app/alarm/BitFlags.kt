/*
 * Infix bit helpers; hasFlags needs all mask bits, so 6 hasFlags 2 is true but 4 hasFlags 6 is
 * false.
 */
package app.alarm

infix fun Int.orFlags(mask: Int): Int = this or mask

infix fun Int.hasFlags(mask: Int): Boolean = this and mask == mask

infix fun Int.removeFlags(mask: Int): Int = this and mask.inv()
