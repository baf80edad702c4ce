/*
 * Offers three photo location choices, off, short and full, and stores the choice as bits 8 and 16
 * of the photo details flags in Settings2. A choice is saved at once; the footer and any follow-up
 * then depend on two checks: the gallery setting without the media location permission leads to a
 * permission request, otherwise a non-empty getGphotosAlbumsNow result leads to an info dialog.
 * Tapping the footer repeats that follow-up, and a granted permission result refreshes the footer.
 */
package app.decor

import com.bo.fotoo.R
import com.afollestad.materialdialogs.MaterialDialog
import android.Manifest.permission.ACCESS_MEDIA_LOCATION
import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.alarm.hasFlags
import app.alarm.orFlags
import app.alarm.removeFlags
import analytics.Analytics
import analytics.AnalyticsEvent
import logging.Logger
import app.permission2.PermissionHelper
import app.settings.Settings2
import app.ui.binding.ListWithTextBinding
import ui.dialog.FullScreenDialog
import java.util.Arrays

class DecorPhotoLocationOptionsDialog(private val activity: Activity) :
  FullScreenDialog(activity) {

  private lateinit var binding: ListWithTextBinding
  /**
   * Built with the activity at construction, before onCreate attaches it to the list and sets its
   * selection from storage.
   */
  private val adapter = PhotoLocationAdapter(activity)

  private fun hasMediaLocationPermission(): Boolean {
    // Below Android Q there is no such runtime permission, so the check passes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if (!PermissionHelper.hasPermission(context, ACCESS_MEDIA_LOCATION)) {
        return false
      }
    }

    return true
  }

  private fun isPhotoLocationEnabled(): Boolean {
    return Settings2.getGallery().get() == true
  }

  private fun isPremiumUser(): Boolean {
    return Settings2.getGphotosAlbumsNow()?.isNotEmpty() == true
  }

  private fun onOptionSelected(item: Pair<Int, String>) {
    // Tapping the current choice again does nothing: no save, no analytics event and no permission
    // prompt.
    if (item.first == adapter.selectedId) {
      return
    }

    selectOption(item)
  }

  private fun onCloseClicked(view: View) {
    dismiss()
  }

  private fun onLocationToggleClicked(view: View) {
    // Same branches as selectOption, without saving, so the footer acts as a retry for the current
    // choice.
    if (isPhotoLocationEnabled() && !hasMediaLocationPermission()) {
      requestLocationPermission()
    } else if (isPremiumUser()) {
      showPermissionRationale()
    }
  }

  /**
   * The adapter, the stored flags and the footer are updated before any permission request or info
   * dialog opens. This runs for every choice, including off, which opens neither.
   */
  private fun selectOption(item: Pair<Int, String>) {
    adapter.selectedId = item.first
    saveLocationFlags(item.first)
    updateLocationStatus(item.first)

    if (item.first == 1) {
      return
    }

    // The permission request takes priority. The info dialog shows only with Google Photos in use, and
    // only when the permission is present or the gallery setting is off.
    if (isPhotoLocationEnabled() && !hasMediaLocationPermission()) {
      requestLocationPermission()
    } else if (isPremiumUser()) {
      showPermissionRationale()
    }
  }

  @TargetApi(Build.VERSION_CODES.Q)
  private fun requestLocationPermission() {
    Logger.log("DecorPhotoLocationOptionsDialog", "requesting permission: ${ACCESS_MEDIA_LOCATION}");
    PermissionHelper.requestPermission(activity,
        199, ACCESS_MEDIA_LOCATION,
        R.string.mediaLocationPermissionRationale)
  }

  private fun saveLocationFlags(id: Int) {
    var flags = Settings2.getDecorPhotoDetailsFlags().get()!!
    // At most one of the two bits stays set: id 2 keeps only 16, id 3 keeps only 8, id 1 clears
    // both. Example: 24 (8 and 16) with id 2 becomes 16. Other ids leave the flags as they were
    // but still save them.
    when (id) {
      1 -> {
        flags = flags.removeFlags(8)
        flags = flags.removeFlags(16)
        Logger.log("DecorPhotoLocationOptionsDialog", "disable photo location")
      }
      2 -> {
        flags = flags.removeFlags(8)
        flags = flags.orFlags(16)
        Logger.log("DecorPhotoLocationOptionsDialog", "enable abbrev. photo location")
      }
      3 -> {
        flags = flags.orFlags(8)
        flags = flags.removeFlags(16)
        Logger.log("DecorPhotoLocationOptionsDialog", "enable full photo location")
      }
    }

    Settings2.setDecorPhotoDetailsFlags(flags)
    Logger.log("DecorPhotoLocationOptionsDialog", "update photo details flags: %d", flags);

    // Sent for every saved choice, without saying which one.
    val event = AnalyticsEvent("Decorations")
    event.put("Photo Details", "Location")
    Analytics.track(event)
  }

  private fun showPermissionRationale() {
    val builder = MaterialDialog.Builder(context)
    builder.title(R.string.photoLocationInfoTitle)
        .content(Html.fromHtml(context.getString(R.string.photoLocationInfoMessage)))
        .positiveText(R.string.dialogPositiveButton)
        .show()
  }

  private fun updateLocationStatus(id: Int) {
    // Tests run in the same order as in selectOption, so the footer text matches the follow-up a
    // tap would trigger.
    if (id == 1) {
      binding.footer.visibility = View.GONE
    } else if (isPhotoLocationEnabled() && !hasMediaLocationPermission()) {
      binding.footer.visibility = View.VISIBLE
      binding.footerText.setText(R.string.mediaLocationPermissionMissing)
    } else if (isPremiumUser()) {
      binding.footer.visibility = View.VISIBLE
      binding.footerText.setText(R.string.photoLocationInfoFooter)
    } else {
      binding.footer.visibility = View.GONE
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = ListWithTextBinding.inflate(layoutInflater)
    setContentView(binding.root)

    adapter.setClickListener { item -> onOptionSelected(item) }
    binding.list.apply {
      layoutManager = LinearLayoutManager(context)
      adapter = this@DecorPhotoLocationOptionsDialog.adapter
      isNestedScrollingEnabled = false
    }

    binding.title.setOnClickListener { view -> onCloseClicked(view) }

    val flags = Settings2.getDecorPhotoDetailsFlags().get()!!
    // Bit 8 is tested first, so stored flags with both bits set show as full (3).
    if (flags.hasFlags(8)) {
      adapter.selectedId = 3
    } else if (flags.hasFlags(16)) {
      adapter.selectedId = 2
    } else {
      adapter.selectedId = 1
    }

    updateLocationStatus(adapter.selectedId)
    binding.footer.setOnClickListener { view -> onLocationToggleClicked(view) }
  }

  /**
   * Declared without override, so it runs only when something passes the results here; binding
   * must already be inflated for the footer refresh.
   */
  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    // 199 is the request code used by requestLocationPermission().
    when (requestCode) {
      199 -> {
        val permissionsString = Arrays.toString(permissions)
        val grantResultsString = Arrays.toString(grantResults)
        Logger.log("DecorPhotoLocationOptionsDialog", "requesting permission result: ${permissionsString} ${grantResultsString}");

        val granted = PermissionHelper.onPermissionsResult(activity,
            permissions, grantResults)
        // On denial the footer keeps showing the missing permission text.
        if (granted) {
          updateLocationStatus(adapter.selectedId)
        }
      }
    }
  }
}
