/*
 * Shows a full-screen decorations panel with rows for animation, date, time and weather location
 * plus a background switch, each filled from Settings2 when the panel is created. The fragment
 * keeps the last device Location and hands it to the panel whether it arrives before or after
 * createDialog. resolveLocation reads stored or device coordinates, geocodes them on an IO thread
 * and writes the place name back on the main thread. A place picked through Places autocomplete
 * returns via onActivityResult, which stores the coordinates and re-resolves the name if the panel
 * is showing.
 */
package app.decor

import com.bo.fotoo.R
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.util.Pair
import android.view.View
import android.widget.CompoundButton
import analytics.Analytics
import analytics.AnalyticsEvent
import app.alarm.ToastUtils
import app.settings.Settings2
import app.subscriber.LoggingSubscriber
import app.ui.binding.TextItemListBinding
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import util.DateFormatter
import logging.Logger
import android.text.style.ImageSpan
import com.afollestad.materialdialogs.MaterialDialog
import ui.dialog.BaseDialogFragment
import ui.dialog.FullScreenDialog
import ui.dialog.OptionsDialog
import java.io.IOException
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Date
import java.util.Locale

class CustomizeDialogFragment : BaseDialogFragment() {

    /**
     * Set by createDialog so setLocation and onActivityResult can reach the current panel; null
     * until the dialog is built.
     */
    private var dialog: DecorationDialog? = null
    /**
     * Kept so a location given before createDialog runs can be applied to the new panel there.
     */
    private var location: Location? = null

    /**
     * Bound to the main looper, so posted work runs on the UI thread after the current event
     * finishes; used to defer closing the animation picker.
     */
    private val handler = Handler(Looper.getMainLooper())


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only a successful place-search result that carries data is handled; cancelled searches
        // and other request codes fall through untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == CustomizeDialogFragment.REQUEST_CODE_GET_LOCATION && intent != null) {
            val place = Autocomplete.getPlaceFromIntent(intent)
            Logger.info("CustomizeDialogFragment", "selected place: %s", place)
            val latLng = place.latLng
            if (latLng != null) {
                // Resets the stored fetch time to 0 together with the new coordinates, the same
                // pairing the location menu's reset action uses.
                Settings2.setLastWeatherFetchTime(0L)
                Settings2.setWeatherLocation(latLng.latitude, latLng.longitude)
                // The place name is re-resolved only while the panel is visible; otherwise the
                // stored coordinates are picked up the next time resolveLocation runs.
                if (dialog != null && dialog!!.isShowing) {
                    dialog!!.resolveLocation()
                }
            }
        }
    }

    override fun createDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = DecorationDialog(requireContext())
        // Applies a location that arrived before the dialog existed; without this an early
        // setLocation call would be lost.
        if (location != null) {
            dialog.setLocation(location!!)
        }
        this@CustomizeDialogFragment.dialog = dialog
        return dialog
    }

    /**
     * May run before or after createDialog: the value is always stored, and forwarded to a live
     * panel when one exists, which starts a new lookup.
     */
    fun setLocation(location: Location?) {
        this.location = location
        val dialog = dialog
        dialog?.setLocation(location)
    }


    /**
     * Inner class, so it can use the fragment's handler, activity and startActivityForResult.
     */
    inner class DecorationDialog(context: Context) : FullScreenDialog(context) {
        private lateinit var binding: TextItemListBinding
        /**
         * Fixed at construction; the date and time rows and both pickers work from this same
         * instant.
         */
        private val date: Date = Date()
        /**
         * Device location used by resolveLocation only when no weather location is stored.
         */
        private var lastLocation: Location? = null
        /**
         * The running place-name lookup; replaced on each resolveLocation call and cancelled on
         * dismiss.
         */
        private var disposable: Subscription? = null
        /**
         * The open location dialog, if any, so setPlaceName can mirror the resolved name into it;
         * cleared when that dialog is dismissed.
         */
        private var placeDialog: WeatherUnitDialog? = null

        /**
         * Routes the location dialog's callbacks back to this panel: showing details re-resolves
         * the place, help opens the location menu, and saving a unit refreshes the location row.
         */
        private inner class DialogActionListener(private val dialog: CustomizeDialogFragment.DecorationDialog) :
            WeatherUnitDialog.Listener {
            override fun onDetailsShown() {
                dialog.resolveLocation()
            }

            override fun onHelpClicked() {
                dialog.showMenu()
            }

            override fun onUnitSaved() {
                dialog.updateLocationItem()
            }
        }


        private fun onBackgroundSwitched(buttonView: CompoundButton, isChecked: Boolean) {
            // Stored asynchronously with apply, then reported as a Decorations analytics event
            // carrying the new state as a string.
            Settings2.getPrefs().edit().putBoolean("decor_bg", isChecked).apply()
            val event = AnalyticsEvent("Decorations")
            event.put("Background", isChecked.toString())
            Analytics.track(event)
        }

        private fun showLocationPicker(view: View) {
            val dialog = WeatherUnitDialog(context)
            dialog.setListener(DialogActionListener(this@DecorationDialog))
            dialog.setOnDismissListener { dismissed: DialogInterface? ->
                onPlacePickerDismissed(
                    dismissed
                )
            }
            dialog.show()
            // Recorded after show so setPlaceName can update this dialog while it is open.
            placeDialog = dialog
        }

        private fun onPlacePickerDismissed(dialog: DialogInterface?) {
            // Identity check: the field is cleared only when the dismissed dialog is the tracked
            // one, so an older dialog closing cannot wipe a newer reference.
            if (placeDialog === dialog) {
                placeDialog = null
            }
        }

        private fun showAnimationPicker(fragment: CustomizeDialogFragment, view: View) {
            val dialog = OptionsDialog(
                context,
                false
            )
            val adapter = DecorDateAdapter(dialog.context)
            // Preselects the stored animation key; the non-null assertion throws if the stored
            // value is null.
            adapter.selected = Settings2.getDecorDateTimeAnimation().get()!!
            adapter.setClickListener { pair: Pair<Int, String> ->
                onAnimationSelected(adapter, fragment, dialog, pair)
            }
            dialog.setAdapter(adapter)
            dialog.show()
        }

        private fun onAnimationSelected(
            adapter: DecorDateAdapter,
            fragment: CustomizeDialogFragment,
            dialog: OptionsDialog,
            item: Pair<Int, String>
        ) {

            // A choice that differs from the current one is applied to the adapter, the row label
            // and the preference. Example: stored 2, tap 3, and all three become 3 and an event is
            // sent; tap 2 and the picker only closes.
            val itemFirst: Int? = item.first
            val selected: Int = adapter.selected
            if (itemFirst == null || (itemFirst != selected)) {
                adapter.selected = item.first!!
                updateAnimationItem(item.first!!)
                Settings2.getPrefs().edit().putInt("decor_date_time_animation", item.first!!)
                    .apply()

                // close the dialog on the next pass of the main loop
                fragment.handler.post { dismissPicker(dialog) }

                val event = AnalyticsEvent("Decorations")
                Analytics.track(event.put("Date Time Animation", item.first!!))
            } else {
                // Same option tapped again: nothing changes and the picker closes at once.
                dialog.dismiss()
            }
        }


        private fun dismissPicker(dialog: OptionsDialog) {
            dialog.dismiss()
        }

        private fun onCloseClicked(view: View) {
            dismiss()
        }



        private fun showDatePicker(view: View) {
            val dialog = DecorTimeOptionsDialog(
                context,
                date,
                false
            )
            // Closing this picker refreshes the third row through updateTimeItem, which reads the
            // flags again from settings.
            dialog.setOnDismissListener { dismissed: DialogInterface? ->
                onDatePickerDismissed(
                    dismissed
                )
            }
            dialog.show()
        }

        private fun onDatePickerDismissed(dialog: DialogInterface?) {
            updateTimeItem()
        }

        private fun showTimePicker(view: View) {
            val dialog = DecorDateOptionsDialog(
                context,
                date,
                false
            )
            // Closing this picker refreshes the second row through updateDateItem.
            dialog.setOnDismissListener {
                    dismissed: DialogInterface? ->
                onTimePickerDismissed(
                    dismissed
                )
            }
            dialog.show()
        }

        private fun onTimePickerDismissed(dialog: DialogInterface?) {
            updateDateItem()
        }


        /**
         * Called on an IO thread by resolveLocation. It runs a blocking reverse geocode for one
         * result and takes the first non-empty field among locality, sub-locality, sub-admin area,
         * admin area and country name. Example: locality empty, sub-locality null and sub-admin
         * area set, so the sub-admin area is returned. Returns null when no address comes back or
         * every field is empty.
         */
        private fun lookupPlaceName(
            latitude: Double,
            longitude: Double
        ): String? {
            // lookup local Place name
            val geocoder = Geocoder(context, Locale.getDefault())
            val results: List<Address>?
            try {
                @Suppress("DEPRECATION")
                results = geocoder.getFromLocation(latitude, longitude, 1)
            } catch (e: IOException) {
                // A geocoder IO failure is rethrown unchecked, so the Observable ends with an
                // error and setPlaceName is not called.
                throw RuntimeException(e)
            }
            val address = if (results != null) results.firstOrNull() else null
            var title = address?.locality
            if (title == null || title.isEmpty()) {
                title = address?.subLocality
            }
            if (title == null || title.isEmpty()) {
                title = address?.subAdminArea
            }
            if (title == null || title.isEmpty()) {
                title = address?.adminArea
            }
            if (title == null || title.isEmpty()) {
                if (address != null) {
                    title = address.countryName
                }
            }
            return title
        }

        private fun setPlaceName(placeName: String?) {
            // The leading space is the slot the place icon replaces: the span covers index 0 to 1,
            // and a null name leaves only the icon.
            val spannable = SpannableString(" " + (placeName ?: ""))
            spannable.setSpan(
                ImageSpan(
                    context,
                    R.drawable.ic_place
                ), 0, 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            binding.itemFourth.setContent(spannable)
            // Mirrors the same text into the location dialog while it is showing.
            if (placeDialog != null && placeDialog!!.isShowing) {
                placeDialog!!.setDescription(spannable)
            }
        }

        private fun showMenu() {
            val dialog = this
            // Position 0 clears the stored location and re-resolves, position 1 opens place
            // search, and any other position does nothing.
            MaterialDialog.Builder(context)
                .title(R.string.locationMenuTitle)
                .items(R.array.weather_location_menu)
                .itemsCallback { _, _, position, _ ->
                    when (position) {
                        0 -> {
                            // reset
                            Settings2.setLastWeatherFetchTime(0L)
                            Settings2.clearWeatherLocation()
                            // With the stored location cleared, resolveLocation falls back to
                            // lastLocation, or leaves the row unchanged if that is null too.
                            dialog.resolveLocation()
                        }
                        1 -> dialog.startPlaceSearch()
                    }
                }
                .show()
        }

        private fun startPlaceSearch() {
            // Needs the fragment's host activity; when the fragment is detached the search does
            // nothing.
            val activity = activity ?: return
            try {
                // Only coordinates are requested, the one field onActivityResult reads.
                val fields = listOf(
                    Place.Field.LAT_LNG
                )
                // Start the autocomplete intent.
                val intent = Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fields
                ).build(
                    activity
                )
                // Started from the fragment, so the result comes back to its onActivityResult
                // under this request code.
                startActivityForResult(
                    intent,
                    CustomizeDialogFragment.REQUEST_CODE_GET_LOCATION
                )
            } catch (e: GooglePlayServicesRepairableException) {
                // The panel closes before Play Services' resolution dialog is shown;
                // getErrorDialog can return null, hence the safe call.
                dismiss()
                val status = e.connectionStatusCode
                val dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                    activity,
                    status, CustomizeDialogFragment.REQUEST_CODE_GET_LOCATION_ERROR
                )
                dialog?.show()
            } catch (e: GooglePlayServicesNotAvailableException) {
                // Not repairable: only a toast is shown and the panel stays open.
                ToastUtils.showResource(
                    context,
                    R.string.playServicesUnavailable
                )
            }
        }

        private fun updateAnimationItem(index: Int) {
            // Maps the stored animation key to the first row's label; any key other than 1 or 2
            // shows none.
            when (index) {
                1 -> binding.itemFirst.setContent(R.string.animationFirstLabel)
                2 -> binding.itemFirst.setContent(R.string.animationSecondLabel)
                else -> binding.itemFirst.setContent(R.string.none)
            }
        }


        private fun updateDateItem() {
            // The same stored flags drive both rows and are passed whole to the formatter; here
            // bit 1 enables the date row. Example: flags 0x100001 show both date and time, while
            // 0x100000 shows time only and none here.
            val parts = Settings2.getDecorDateTimeFlags().get()!!
            if ((parts and 1) == 1) {
                binding.itemSecond.setContent(
                    DateFormatter.formatDate(
                        context,
                        date.time,
                        parts
                    )
                )
            } else {
                binding.itemSecond.setContent(R.string.none)
            }
        }


        private fun updateTimeItem() {
            val parts = Settings2.getDecorDateTimeFlags().get()!!
            // The time row is shown only when bit 0x100000 is set, independent of the date bit.
            if ((parts and 0x100000) == 0x100000) {
                binding.itemThird.setContent(DateFormatter.formatTime(context, date, parts))
            } else {
                binding.itemThird.setContent(R.string.none)
            }
        }

        private fun updateLocationItem() {
            // A unit of 0 shows none and skips geocoding; any other unit starts a lookup.
            when (Settings2.getDecorWeatherUnit().get()!!) {
                0 -> binding.itemFourth.setContent(R.string.none)
                else -> resolveLocation()
            }
        }


        /**
         * Cancels any earlier lookup so an older, slower result cannot overwrite a newer name.
         * Coordinates come from the stored weather location first, then the last device location;
         * with neither, the row keeps its current text.
         */
        fun resolveLocation() {
            if (disposable != null && !disposable!!.isUnsubscribed) {
                disposable!!.unsubscribe()
            }
            val latitude: Double
            val longitude: Double

            val latLng = Settings2.getWeatherLocation()
            if (latLng != null) {
                latitude = latLng.latitude
                longitude = latLng.longitude
            } else if (lastLocation != null) {
                latitude = lastLocation!!.latitude
                longitude = lastLocation!!.longitude
            } else {
                return
            }
            // The geocoder blocks, so it runs on an IO thread, and the name is delivered on the
            // main thread, where the views are updated.
            disposable = Observable.fromCallable {
                lookupPlaceName(
                    latitude,
                    longitude
                )
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : LoggingSubscriber<String?>("CustomizeDialogFragment") {
                        override fun onNext(placeName: String?) {
                            setPlaceName(placeName)
                        }
                    }
                )
        }

        /**
         * Each new device location starts a lookup, though a stored weather location still takes
         * precedence.
         */
        fun setLocation(location: Location?) {
            lastLocation = location
            resolveLocation()
        }

        override fun dismiss() {
            // Stops a pending lookup so it cannot write to views after the panel closes.
            if (disposable != null) {
                disposable!!.unsubscribe()
            }
            super.dismiss()
        }

        /**
         * Rows are filled before any listener is attached, so restoring the stored switch state
         * does not trigger onBackgroundSwitched or send an analytics event.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            binding = TextItemListBinding.inflate(layoutInflater)
            val v: View = binding.root
            setContentView(v)

            updateTimeItem()
            updateDateItem()
            updateLocationItem()
            binding.switchItem.setChecked(Settings2.getDecorBg().get()!!, false)
            binding.switchItem.setOnSwitchCheckedChangeListener {
                    buttonView: CompoundButton, isChecked: Boolean ->
                onBackgroundSwitched(
                    buttonView,
                    isChecked
                )
            }
            updateAnimationItem(Settings2.getDecorDateTimeAnimation().get()!!)
            // The third row opens showDatePicker and the second opens showTimePicker; each picker
            // refreshes the row that opened it when dismissed.
            binding.itemThird.setOnClickListener { view: View -> showDatePicker(view) }
            binding.itemSecond.setOnClickListener { view: View -> showTimePicker(view) }
            binding.itemFourth.setOnClickListener { view: View -> showLocationPicker(view) }
            binding.itemFirst.setOnClickListener { view: View ->
                showAnimationPicker(
                    this@CustomizeDialogFragment,
                    view
                )
            }
            // Tapping the title closes the panel through dismiss, which also cancels a pending
            // lookup.
            binding.title.setOnClickListener { clicked: View -> onCloseClicked(clicked) }
        }

    }

    companion object {
        /**
         * Request codes that tie place search and its error dialog to onActivityResult; only the
         * first is handled there.
         */
        private const val REQUEST_CODE_GET_LOCATION = 4723
        private const val REQUEST_CODE_GET_LOCATION_ERROR = 4724
    }
}
