/*
 * Two-state switch; only ENABLED lets ForegroundStatus emit true.
 */
package lanbeto

enum class IndexStatus {
    ENABLED,
    DISABLED,
}
