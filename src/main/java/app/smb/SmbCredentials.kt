/*
 * Bundles the domain, username and password that SmbBrowser listing and reading accept.
 */
package app.smb

class SmbCredentials(
    val domain: String,
    val username: String,
    val password: CharArray
)
