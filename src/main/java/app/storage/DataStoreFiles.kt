package app.storage

import android.content.Context
import java.io.File

/**
 * 获取DataStore文件
 */
object DataStoreFiles {

    /**
     * 获取DataStore文件
     * @param fileName 文件名称
     * @return File
     */
    @JvmStatic
    fun Context.datastoreFile(fileName: String): File {
        // Resolved against the application's files dir; "a.pb" gives filesDir/datastore/a.pb.
        return File(applicationContext.filesDir, "datastore/$fileName")
    }
}
