package app.smb

/**
 * An entry that can hold children: a server, a share or a directory.
 */
interface SmbNode : SmbEntry
