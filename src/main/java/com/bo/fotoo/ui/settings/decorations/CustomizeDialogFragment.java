/*
 * Hosts the decorations dialog, whose time, date, weather, background and animation items read
 * from and write to AppSettings. The fragment builds the inner CustomizeDialog in createDialog and
 * passes on any device location set earlier. It also receives the place-picker result in
 * onActivityResult, saves the coordinates and asks a visible dialog to refresh. The inner dialog
 * opens a sub-dialog for each item and re-reads settings when it closes. The weather label comes
 * from a geocoding task that uses the saved location first and the device location second; a
 * running task gets r() before it is replaced and when the dialog is dismissed.
 */
package com.bo.fotoo.ui.settings.decorations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextItemView;
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import com.bo.fotoo.ui.widgets.dialogs.BaseDialog;
import com.bo.fotoo.ui.widgets.dialogs.BaseDialogFragment;
import com.bo.fotoo.ui.widgets.dialogs.OptionsDialog;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;

import j2.Toasts;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import o1.AppSettings;

import p1.ResultCallback;

import p2.DateFormatter;

import pf.e_2;
import pf.l_2;

import q0.MaterialDialog;

import q2.Analytics;
import q2.AnalyticsEvent;

import r2.SavedLocation;

import o2.IconSpan;

import x2.Logger;

public class CustomizeDialogFragment extends BaseDialogFragment {
    /**
     * REQ_SELECT_CITY is matched in onActivityResult; REQ_PLAY_SERVICES_ERROR is only handed to
     * the Play services error dialog and not checked here.
     */
    private static final int REQ_SELECT_CITY = 4723;
    private static final int REQ_PLAY_SERVICES_ERROR = 4724;

    /**
     * Main-looper handler used to post the animation options dialog's dismissal so it runs after
     * the current selection callback returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Kept so a location set before the dialog exists can still be forwarded in createDialog.
     */
    private Location location;
    private CustomizeDialog customizeDialog;

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        customizeDialog = new CustomizeDialog(getActivity());
        // Forwarding the location also calls refreshWeather inside the dialog.
        if (location != null) {
            customizeDialog.setLocation(location);
        }
        return customizeDialog;
    }

    /**
     * Works both before and after createDialog: the value is always stored, and it is forwarded
     * only once the dialog exists.
     */
    public void setLocation(Location location) {
        this.location = location;
        if (customizeDialog != null) {
            customizeDialog.setLocation(location);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for the city picker are handled; cancelled results and other
        // request codes fall through.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_SELECT_CITY) {
            Place place = PlaceAutocomplete.getPlace(getActivity(), data);
            Logger.log("CustomizeDialogFragment", "selected place: %s", place);
            if (place != null) {
                LatLng latLng = place.getLatLng();
                if (latLng != null) {
                    // Clears the location time to 0 and stores the picked coordinates, the same
                    // pair of steps as in the current-location branch of onWeatherLocationSelected
                    // except that this one saves rather than clears.
                    AppSettings.setWeatherLocationTime(0L);
                    AppSettings.setWeatherLocation(latLng.latitude, latLng.longitude);
                    // If the dialog is not showing, nothing refreshes now; the saved location is
                    // read the next time refreshWeather runs.
                    if (customizeDialog != null && customizeDialog.isShowing()) {
                        customizeDialog.refreshWeather();
                    }
                }
            }
        }
    }

    /**
     * Inner (non-static) class so it can use the fragment's handler, getActivity and
     * startActivityForResult, letting the place-picker result come back to the fragment.
     */
    class CustomizeDialog extends BaseDialog {
        /**
         * These fields stay null until ButterKnife.bind in onCreate fills them through the binding
         * class.
         */
        @BindView
        FTTextItemView mItemTime;
        @BindView
        FTTextItemView mItemDate;
        @BindView
        FTTextItemView mItemWeather;
        @BindView
        FTTextSwitchItemView mItemBackground;
        @BindView
        FTTextItemView mItemAnimation;

        /**
         * One Date taken at construction serves as the sample for the time and date labels and is
         * passed to their sub-dialogs, so previews show the opening time, not a ticking clock.
         */
        private final Date currentDate = new Date();
        /**
         * Device location, used only when AppSettings holds no saved weather location.
         */
        private Location location;
        /**
         * Latest geocoding task; refreshWeather replaces it and dismiss calls r() on it.
         */
        private l_2 weatherTask;
        /**
         * Kept only while the weather options dialog is open, so showWeatherLocation can push the
         * new label into it.
         */
        private DecorWeatherOptionsDialog weatherOptionsDialog;

        CustomizeDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout must be set before ButterKnife.bind, or the required views would not be
            // found.
            setContentView(R.layout.ft_dialog_decor_customize);
            ButterKnife.bind(this);
            updateTimeItem();
            updateDateItem();
            updateWeatherItem();
            // The listener is attached after the saved value is applied, so restoring the state
            // does not write the preference again or send an analytics event.
            mItemBackground.setChecked(AppSettings.getBackgroundSetting().getValue(), false);
            mItemBackground.setOnSwitchCheckedChangeListener(this::onBackgroundSwitchChanged);
            updateAnimationItem(AppSettings.getAnimationSetting().getValue());
        }

        /**
         * Each new device location triggers a weather label refresh.
         */
        void setLocation(Location location) {
            this.location = location;
            refreshWeather();
        }

        @Override
        public void dismiss() {
            // The task, if any, gets r() before the dialog goes away.
            if (weatherTask != null) {
                weatherTask.r();
            }
            super.dismiss();
        }

        @OnClick
        void onClickTimeItem() {
            // Receives the same currentDate as the label, and when it closes the time item is
            // re-read from settings.
            DecorTimeOptionsDialog dialog = new DecorTimeOptionsDialog(getContext(), currentDate, false);
            dialog.setOnDismissListener(this::onTimeOptionsDismissed);
            dialog.show();
        }

        @OnClick
        void onClickDateItem() {
            DecorDateOptionsDialog dialog = new DecorDateOptionsDialog(getContext(), currentDate, false);
            dialog.setOnDismissListener(this::onDateOptionsDismissed);
            dialog.show();
        }

        @OnClick
        void onClickWeatherItem() {
            // A new dialog on every click, stored so the geocoded label can be pushed into it
            // while it is open.
            weatherOptionsDialog = new DecorWeatherOptionsDialog(getContext());
            weatherOptionsDialog.setCallback(new DecorWeatherOptionsDialog.Callback() {
                @Override
                public void onSettingsChanged() {
                    // Weather setting changes re-run geocoding; a location click opens the
                    // location menu; showing the extra options re-reads the weather setting.
                    refreshWeather();
                }

                @Override
                public void onLocationClick() {
                    showWeatherLocationMenu();
                }

                @Override
                public void onExtraOptionsShown() {
                    updateWeatherItem();
                }
            });
            // Dropping the reference on dismiss stops showWeatherLocation from updating a closed
            // dialog.
            weatherOptionsDialog.setOnDismissListener(this::onWeatherOptionsDismissed);
            weatherOptionsDialog.show();
        }

        @OnClick
        void onClickAnimationSettings() {
            OptionsDialog dialog = new OptionsDialog(getContext(), false);
            AnimationOptions options = new AnimationOptions(getContext());
            // Starts from the saved value so the current choice is marked and re-picking it is
            // detected in onAnimationOptionSelected.
            options.setValue(AppSettings.getAnimationSetting().getValue());
            options.setListener((which) -> onAnimationOptionSelected(options, dialog, which));
            dialog.setOptions(options);
            dialog.show();
        }

        @OnClick
        void onClickDismiss() {
            dismiss();
        }

        private void onWeatherOptionsDismissed(DialogInterface dialog) {
            weatherOptionsDialog = null;
        }

        /**
         * pair.first holds the picked option as an int. A new value updates the label, saves it
         * under "decor_date_time_animation", posts the dismissal and sends an analytics event; the
         * same value only dismisses. Example: saved 1, pick 2 gives the label "floating" and
         * stores 2.
         */
        private void onAnimationOptionSelected(AnimationOptions options, OptionsDialog dialog, Pair pair) {
            int option = (int) pair.first;
            if (option != options.getValue()) {
                options.setValue((int) pair.first);
                updateAnimationItem(option);
                AppSettings.getPrefs().edit().putInt("decor_date_time_animation", option).apply();
                handler.post(dialog::dismiss);
                Analytics.send(new AnalyticsEvent("Decorations").putParam("Date Time Animation", option));
            } else {
                dialog.dismiss();
            }
        }

        // 1 = breath, 2 = floating, anything else = off
        private void updateAnimationItem(int animation) {
            switch (animation) {
                case 1:
                    mItemAnimation.setContent(R.string.breath);
                    break;
                case 2:
                    mItemAnimation.setContent(R.string.floating);
                    break;
                default:
                    mItemAnimation.setContent(R.string.off);
            }
        }

        private void onDateOptionsDismissed(DialogInterface dialog) {
            updateDateItem();
        }

        private void onTimeOptionsDismissed(DialogInterface dialog) {
            updateTimeItem();
        }

        private void updateDateItem() {
            int flags = AppSettings.getDateTimeFlags().getValue();
            // the lowest bit enables the date
            boolean dateOn = (flags & 1) == 1;
            // Example: flags 0x100001 sets both the date bit and the time bit, so both items show
            // formatted text; flags 0 shows off for both.
            if (dateOn) {
                mItemDate.setContent(DateFormatter.formatDate(getContext(), currentDate.getTime(), flags));
            } else {
                mItemDate.setContent(R.string.off);
            }
        }

        private void updateTimeItem() {
            int flags = (int) AppSettings.getDateTimeFlags().getValue();
            // bit 0x100000 enables the time
            boolean timeOn = (flags & 0x100000) == 0x100000;
            // Example: flags 0x000001 leaves bit 0x100000 clear, so the time item shows off while
            // the date item still shows a date.
            if (timeOn) {
                mItemTime.setContent(DateFormatter.formatTime(getContext(), currentDate, flags));
            } else {
                mItemTime.setContent(R.string.off);
            }
        }

        private void updateWeatherItem() {
            int setting = (int) AppSettings.getWeatherSetting().getValue();
            // 0 means off. Any other value leaves the label to refreshWeather, which fills it
            // asynchronously, or leaves it unchanged when no location is known.
            if (setting == 0) {
                mItemWeather.setContent(R.string.off);
            } else {
                refreshWeather();
            }
        }

        private void showWeatherLocationMenu() {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.weather_location)
                    .items(R.array.weather_location_menu)
                    .itemsCallback(this::onWeatherLocationSelected)
                    .show();
        }

        private void onWeatherLocationSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
            // Index 0 clears the saved location so the device location is used again; index 1
            // opens the place picker. These indices must match the order of
            // R.array.weather_location_menu.
            if (which == 0) {
                AppSettings.setWeatherLocationTime(0L);
                AppSettings.clearWeatherLocation();
                refreshWeather();
            } else if (which == 1) {
                launchPlaceAutocomplete();
            }
        }

        private void launchPlaceAutocomplete() {
            try {
                Intent intent = new PlaceAutocomplete.IntentBuilder(2).build(getActivity());
                // Uses the fragment's startActivityForResult, so the pick arrives in the
                // fragment's onActivityResult under REQ_SELECT_CITY.
                startActivityForResult(intent, REQ_SELECT_CITY);
            } catch (GooglePlayServicesRepairableException e) {
                // For a repairable error the dialog is closed first, then Play services' own error
                // dialog is shown; when services are unavailable only a toast appears and the
                // dialog stays open.
                dismiss();
                int errorCode = e.getConnectionStatusCode();
                Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode,
                        REQ_PLAY_SERVICES_ERROR);
                errorDialog.show();
            } catch (GooglePlayServicesNotAvailableException e) {
                Toasts.showToast(getContext(), R.string.error_google_play_services);
            }
        }

        private void refreshWeather() {
            // Before a replacement is started, a previous task for which l() returns false gets
            // r().
            if (weatherTask != null && !weatherTask.l()) {
                weatherTask.r();
            }
            // a location picked by the user wins over the device location
            double latitude;
            double longitude;
            SavedLocation savedLocation = AppSettings.getWeatherLocation();
            if (savedLocation != null) {
                latitude = savedLocation.latitude;
                longitude = savedLocation.longitude;
            } else {
                if (location == null) {
                    // No saved location and no device location means no task is started and the
                    // label keeps whatever it showed before.
                    return;
                }
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            // findLocality runs inside the e_2.L chain, and its city name reaches
            // showWeatherLocation through the ResultCallback tagged with this class's log name.
            weatherTask = e_2.L(() -> findLocality(latitude, longitude))
                    .V(dg.a_2.e())
                    .V(rf.a_2.b())
                    .k0(new ResultCallback<String>("CustomizeDialogFragment") {
                        @Override
                        public void onResult(String s) {
                            showWeatherLocation(s);
                        }
                    });
        }

        /**
         * Asks the Geocoder for at most one address and wraps an IOException in a
         * RuntimeException. It returns null when no address is found, otherwise the first
         * non-empty value among locality, sub-locality, sub-admin area, admin area and country.
         * Example: an address with an empty locality but a sub-locality returns the sub-locality.
         * If all five are empty, the last value read is returned as is.
         */
        private String findLocality(double latitude, double longitude) throws Exception {
            Geocoder geoCoder = new Geocoder(getContext(), Locale.getDefault());
            List<Address> list;
            try {
                list = geoCoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (list == null || list.isEmpty()) {
                return null;
            }
            Address address = list.get(0);
            String city = address.getLocality();
            if (TextUtils.isEmpty(city)) {
                city = address.getSubLocality();
            }
            if (TextUtils.isEmpty(city)) {
                city = address.getSubAdminArea();
            }
            if (TextUtils.isEmpty(city)) {
                city = address.getAdminArea();
            }
            if (TextUtils.isEmpty(city)) {
                city = address.getCountryName();
            }
            return city;
        }

        private void showWeatherLocation(String locationName) {
            IconSpan iconSpan = new IconSpan(getContext(), R.drawable.ic_location_solid);
            // A null name yields a label that is just the icon.
            if (locationName == null) {
                locationName = "";
            }
            // The leading space is the character the IconSpan covers over range 0 to 1; for
            // "Paris" the text is " Paris", with the icon drawn over index 0.
            SpannableString s = new SpannableString(" " + locationName);
            s.setSpan(iconSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mItemWeather.setContent(s);
            // The same spanned text is pushed into the weather options dialog only while it is
            // open and showing.
            boolean weatherOptionsShowing = weatherOptionsDialog != null && weatherOptionsDialog.isShowing();
            if (weatherOptionsShowing) {
                weatherOptionsDialog.setLocation(s);
            }
        }

        private void onBackgroundSwitchChanged(CompoundButton buttonView, boolean isChecked) {
            // Saves the switch state under "decor_bg" and logs it as the string "true" or "false".
            AppSettings.getPrefs().edit().putBoolean("decor_bg", isChecked).apply();
            AnalyticsEvent event = new AnalyticsEvent("Decorations");
            event.putParam("Background", String.valueOf(isChecked));
            Analytics.send(event);
        }
    }
}
