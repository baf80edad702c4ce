/*
 * Picks the MediaStore external image URI: the VOLUME_EXTERNAL form on API Q and later, and the
 * older constant before that.
 */
package app.alarm

import android.net.Uri
import android.os.Build
import android.provider.MediaStore

object MediaStoreUris {
    fun getImageContentUri(): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
    }
}
