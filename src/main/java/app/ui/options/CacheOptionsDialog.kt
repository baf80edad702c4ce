/*
 * Edits the photo cache size limit and, on devices with more than one external files directory,
 * the cache directory. Typing is debounced: each text change cancels and re-posts CacheLimitTask
 * one second later on the main looper. That task parses the number, checks it against minimums and
 * passes accepted values to CacheLimitListener.onLimitSet. The directory picker writes the chosen
 * path to Settings2 at once. The reset button only forwards to the listener.
 */
package app.ui.options

import com.bo.fotoo.R
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import analytics.Analytics
import analytics.AnalyticsEvent
import logging.Logger
import app.options.StringOptionAdapter
import app.photo2.PhotoEngine
import app.settings.Settings2
import app.storage.AppDirs
import com.afollestad.materialdialogs.MaterialDialog
import app.ui.binding.FormBinding
import ui.dialog.FullScreenDialog
import ui.dialog.OptionsDialog
import java.io.File

class CacheOptionsDialog(context: Context) : FullScreenDialog(context) {

	/**
	 * Optional; while it is null, typed limits are neither validated nor reported, and reset does
	 * nothing.
	 */
	var listener: CacheLimitListener? = null

	private val handler = Handler(Looper.getMainLooper())
	private val cacheLimitTask = CacheLimitTask()

	private lateinit var binding: FormBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = FormBinding.inflate(layoutInflater)
		setContentView(binding.container)

		val editText = binding.editText
		val cacheSizeMb = PhotoEngine.getInstance().cacheSizeMb
		editText.setText(cacheSizeMb.toString())
		editText.setSelection(editText.length())

		editText.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

			override fun afterTextChanged(s: Editable) {
				// Removing the pending task first means only the last edit within one second is
				// processed; e.g. typing "200" quickly runs the check once, for 200.
				handler.removeCallbacks(cacheLimitTask)
				handler.postDelayed(cacheLimitTask, 1000)
			}
		})

		val externalDirs = context.getExternalFilesDirs(null)
		// A single directory offers no choice, so the row is hidden.
		if (externalDirs == null || externalDirs.size <= 1) {
			binding.cacheDirRow.visibility = View.GONE
		} else {
			val cacheDir = AppDirs.resolve(Settings2.getCacheDir().get())
			binding.cacheDirText.text = cacheDir.absolutePath
			binding.cacheDirRow.visibility = View.VISIBLE
			binding.cacheDirRow.setOnClickListener { view ->
				showCacheDirPicker(externalDirs, view)
			}
		}

		binding.resetButton.setOnClickListener { view ->
			onResetClicked(view)
		}

		binding.titleView.setOnClickListener { view ->
			onCloseClicked(view)
		}
	}

	private fun showCacheDirPicker(externalDirs: Array<File?>, view: View) {
		val cacheDirDialog = OptionsDialog(context, false)

		val adapter = StringOptionAdapter()
		val dir = AppDirs.resolve(Settings2.getCacheDir().get())
		adapter.setSelectedValue(dir.absolutePath)
		// Null entries, for storage that is unavailable, are dropped from the choices.
		adapter.setItems(externalDirs.mapNotNull { it?.absolutePath })
		adapter.setClickListener { item ->
			onCacheDirSelected(adapter, cacheDirDialog, item)
		}

		cacheDirDialog.setAdapter(adapter)
		cacheDirDialog.show()
	}

	private fun onCacheDirSelected(adapter: StringOptionAdapter, cacheDirDialog: OptionsDialog, item: String) {
		Logger.debug(TAG, "selected cache dir: %s", item)
		adapter.setSelectedValue(item)
		Settings2.setCacheDir(item)
		binding.cacheDirText.text = item
		// Dismissal is posted to the main looper, so it runs after this click callback returns.
		handler.post { dismissDialog(cacheDirDialog) }
	}

	private fun dismissDialog(dialog: OptionsDialog) {
		dialog.dismiss()
	}

	private fun onResetClicked(view: View) {
		listener?.onReset()
	}

	private fun onCloseClicked(view: View) {
		dismiss()
	}

	private inner class CacheLimitTask : Runnable {
		override fun run() {
			// Empty or non-numeric text throws NumberFormatException, which is logged and leaves
			// the limit unreported.
			val text = binding.editText.text.toString()
			if (listener != null) {
				try {
					val cacheSize = text.toInt()
					if (validateLimit(cacheSize)) {
						listener!!.onLimitSet(cacheSize)
						Analytics.track(AnalyticsEvent("Cache Limit")
							.put("Size", cacheSize))
					}
				} catch (e: NumberFormatException) {
					Logger.error(TAG, e)
				}
			}
		}

		/**
		 * When the size is below the minimum, this shows a warning dialog, turns the field red,
		 * disables the title and returns false. Otherwise it restores the normal color, re-enables
		 * the title and returns true. The minimum is 500 when the main stream uses Google Photos
		 * and 50 otherwise; e.g. 300 fails with Google Photos but passes without it.
		 */
		private fun validateLimit(size: Int): Boolean {
			if (PhotoEngine.getInstance().mainStream.usesGooglePhotos() && size < MIN_CACHE_LIMIT_GPHOTOS) {
				val gphotosAlbumcount = Settings2.getGphotosAlbumsNow()
				// A null album list counts as zero in the warning message.
				val numAlbums = gphotosAlbumcount?.count() ?: 0
				val message = context.getString(R.string.gphotos_cache_limit_not_recommended, numAlbums, MIN_CACHE_LIMIT_GPHOTOS)

				val htmlMessage = Html.fromHtml(message)
				MaterialDialog.Builder(context)
					.title(R.string.warning)
					.content(htmlMessage)
					.positiveText(R.string.close)
					.show()

				binding.editText.setTextColor(Color.RED)
				binding.titleView.setEnabled(false)
				return false
			} else if (size < MIN_CACHE_LIMIT) {
				MaterialDialog.Builder(context)
					.title(R.string.warning)
					.content(R.string.cache_limit_not_recommended, MIN_CACHE_LIMIT)
					.positiveText(R.string.close)
					.show()

				binding.editText.setTextColor(Color.RED)
				binding.titleView.setEnabled(false)
				return false
			} else {
				binding.editText.setTextColor(ContextCompat.getColor(context, R.color.text_normal))
				binding.titleView.setEnabled(true)
				return true
			}
		}
	}

	interface CacheLimitListener {
		fun onLimitSet(limit: Int)

		fun onReset()
	}

	companion object {
		private const val TAG = "CacheOptionsDialog"

		private const val MIN_CACHE_LIMIT_GPHOTOS = 500
		private const val MIN_CACHE_LIMIT = 50
	}

}
