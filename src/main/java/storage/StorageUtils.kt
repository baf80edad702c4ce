package storage

import android.content.Context
import android.os.Environment
import java.io.File

object StorageUtils {

    /**
     * The storage volumes the user can browse, as (type, root): type 1 is the built-in storage,
     * 2 a removable card. Volumes that are not mounted are left out.
     */
    @JvmStatic
    fun getStorageRoots(context: Context): List<Pair<Int, File>> {
        val roots = ArrayList<Pair<Int, File>>()
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            roots.add(Pair(1, Environment.getExternalStorageDirectory()))
        }
        // The app's files folder on every volume, the built-in one first; a card's root is the
        // part of the path before "/Android/".
        val dirs = context.getExternalFilesDirs(null)
        for (i in 1 until dirs.size) {
            val dir = dirs[i] ?: continue
            if (Environment.getExternalStorageState(dir) != Environment.MEDIA_MOUNTED) {
                continue
            }
            val path = dir.absolutePath
            val end = path.indexOf("/Android/")
            roots.add(Pair(2, if (end > 0) File(path.substring(0, end)) else dir))
        }
        return roots
    }
}
