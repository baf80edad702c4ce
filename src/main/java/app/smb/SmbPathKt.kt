package app.smb

fun String.parseSmbFile(): SmbFile {
    check(this.startsWith("smb://", ignoreCase = true)) { "invalid smb path: $this" }
    var tempPath = this.substring(6).replace("//","/")
    if (tempPath == "/") {
        tempPath = ""
    } else if (tempPath.endsWith("/")) {
        tempPath = tempPath.substring(0, tempPath.length - 1)
    }

    val tempParts = tempPath.split("/")
    val serverAddress = tempParts.firstOrNull() ?: throw IllegalStateException("invalid smb path: $this")
    val share = tempParts.getOrNull(1) ?: ""
    val localPath = if (tempParts.size > 2) {
        tempParts.subList(2, tempParts.size).joinToString("/")
    } else {
        ""
    }
    val name = tempParts.lastOrNull() ?: ""
    return SmbFile(serverAddress, share, localPath, name, -1)
}

fun String.parseSmbEntry(): SmbNode {
    check(this.startsWith("smb://", ignoreCase = true)) { "invalid smb path: $this" }
    var tempPath = this.substring(6).replace("//","/")
    if (tempPath == "/") {
        tempPath = ""
    } else if (tempPath.endsWith("/")) {
        tempPath = tempPath.substring(0, tempPath.length - 1)
    }

    val tempParts = tempPath.split("/")
    val serverAddress = tempParts.firstOrNull() ?: throw IllegalStateException("invalid smb path: $this")
    val share = tempParts.getOrNull(1) ?: ""
    val localPath = if (tempParts.size > 2) {
        tempParts.subList(2, tempParts.size).joinToString("/")
    } else {
        ""
    }

    val name = tempParts.lastOrNull() ?: ""
    return if (share.isEmpty()) {
        SmbServer(serverAddress)
    } else if (localPath.isEmpty()) {
        SmbShare(serverAddress, share)
    } else {
        SmbDirectory(serverAddress, share, localPath, name)
    }
}

/**
 * Any entry type not handled here throws IllegalStateException.
 */
fun SmbEntry.toSmbPath(): String {
    return if (this is SmbServer) {
        "smb://$serverAddress/"
    } else if (this is SmbShare) {
        "smb://$serverAddress/$share/"
    } else if (this is SmbDirectory) {
        "smb://$serverAddress/$share/$path/"
    } else if (this is SmbFile) {
        "smb://$serverAddress/$share/$localPath"
    } else {
        throw IllegalStateException("unrecognized smb entry")
    }
}
