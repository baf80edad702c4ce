/*
 * Declares an internal BrowseEntry subtype with no members of its own.
 */
package app.fileentry

internal class DefaultItem() : BrowseEntry()
