/*
 * Narrows an SD card file picker to folders and audio or video files. listChildren removes every
 * plain file whose text from the last dot onward matches no entry in AUDIO_EXTENSIONS, ignoring
 * case. toFileInfo gives each remaining file an audio icon, while folders keep the entry built by
 * the parent view.
 */
package app.filedialog

import android.content.Context
import android.util.AttributeSet
import com.bo.fotoo.R
import com.bo.fotoo.ui.file.FileInfo
import com.bo.fotoo.ui.file.sdcard.SdCardFileSelectView
import java.io.File

class AudioFileList : SdCardFileSelectView {

  companion object {
    private val AUDIO_EXTENSIONS =
        arrayOf(
            ".mp3",
            ".wav",
            ".ogg",
            ".m4a",
            ".mp4",
            ".3gp",
            ".flac",
            ".aac",
            ".mkv"
        )
  }

  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
    setEmptyText(R.string.no_audio_files)
  }

  override fun toFileInfo(file: File): FileInfo =
      when {
        file.isDirectory -> super.toFileInfo(file)
        else -> FileInfo(file.name, file.absolutePath, R.drawable.ic_audio, false)
      }

  // Keeps directories and files whose extension is a known audio/video one
  override fun listChildren(parent: File): List<File> {
    val list = super.listChildren(parent).toMutableList()
    val iterator = list.iterator()
    files@ while (iterator.hasNext()) {
      val file = iterator.next()
      if (file.isDirectory) {
        continue
      }
      val name = file.name
      // A name with no dot, such as "README", is removed, while "Song.MP3" yields ".MP3", which
      // matches ".mp3".
      val dot = name.lastIndexOf(".")
      if (dot != -1) {
        val extension = name.substring(dot)
        for (ext in AUDIO_EXTENSIONS) {
          if (extension.equals(ext, true)) {
            // Jumps to the next file so the remove below is skipped for a matching extension.
            continue@files
          }
        }
      }
      iterator.remove()
    }
    return list
  }
}
