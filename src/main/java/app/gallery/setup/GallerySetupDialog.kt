package app.gallery.setup

import android.content.Context
import android.os.Bundle
import app.settings.Settings2
import com.bo.fotoo.ui.folder.BaseFolderView
import com.bo.fotoo.ui.folder.FolderDialog
import com.bo.fotoo.ui.folder.GalleryAlbumSelectView

/**
 * Sets up the device-gallery source: turns it on and shows its albums to pick from.
 */
class GallerySetupDialog(private val inputContext: Context, fullScreen: Boolean) :
    FolderDialog(inputContext, fullScreen) {
    override fun createContent(): BaseFolderView {
        return GalleryAlbumSelectView(inputContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Settings2.getPrefs().edit().putBoolean("gallery", true).apply()
        contentView?.refresh(true)
    }
}
