/*
 * Enumerates two cache scopes, Session and None, with no behavior attached.
 */
package app.cache;

public enum CacheScope {
    Session,
    None
}
