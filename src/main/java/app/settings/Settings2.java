/*
 * Keeps the app's user settings in one private SharedPreferences file and exposes them through
 * static accessors once init has created the single instance. Simple values come back either as
 * reactive Preference wrappers or as direct reads. Lists are stored as colon-separated strings, or
 * comma-separated for transition effects, and structured data such as SMB servers, schedules and
 * active hours is stored as Gson JSON. The folder editors rewrite the selection and exclusion
 * strings together under per-key locks, dropping selections made redundant by a parent folder.
 * init stamps a version number and runs migrateSettings so that older keys and encodings are
 * carried forward before anything else reads them.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.google.gson.JsonSyntaxException;

import app.schedule.ScheduleEntry;
import app.schedule.ScheduleList;
import app.schedule.ScheduleSettings;

import app.alarm.GsonProvider;

import app.music.Song;

import app.photo2.Constants;

import app.prefs.Preference;
import app.prefs.RxSharedPreferences;

import app.smb2.SmbServerConfig;
import app.smb2.SmbServerList;

import rx.functions.Func1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;

import util.PathUtils;
import util.DateFormatter;

import weather.LatLng2;

import logging.Logger;

/**
 * Every static accessor dereferences instance, so init must run before any of them, or they throw
 * NullPointerException.
 */
public class Settings2 {
    /**
     * init stores the application context here, so this static reference does not keep an activity
     * alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static Settings2 instance;

    /**
     * Read only to get the device's 24-hour clock setting, for the date and time flag defaults and
     * for the version 5 migration.
     */
    private final Context   context;
    private final SharedPreferences prefs;
    /**
     * Built over the same SharedPreferences object as prefs, so the reactive wrappers and the
     * direct edit() and get calls share one store.
     */
    private final RxSharedPreferences prefStore;

    private Settings2(Context ctx) {
        context     = ctx;
        // The file name and MODE_PRIVATE decide where all settings live, and renaming the file
        // would make every accessor start from an empty store.
        prefs       = ctx.getSharedPreferences("stprefs", Context.MODE_PRIVATE);
        prefStore   = RxSharedPreferences.create(prefs);
    }

    public static void init(Context context) {
        instance = new Settings2(context.getApplicationContext());

        // An empty file has nothing to migrate, so it is stamped with version 6 directly. apply
        // updates the in-memory map at once, so the getInt below already reads 6 and the migration
        // is skipped.
        if (instance.prefs.getAll().isEmpty()) {
            Logger.debug("FTSettings", "set initial version: %d", 6);
            instance.prefs.edit()
                    .putInt("version", 6)
                    .apply();
        }
        // A file that has entries but no version key reads as 0 and runs every migration step. The
        // version is written only after migrateSettings returns, so all steps from the old version
        // upward run in one pass.
        int version = instance.prefs.getInt("version", 0);
        if (version < 6) {
            migrateSettings(version, 6);
            instance.prefs.edit()
                    .putInt("version", 6)
                    .apply();
        }
    }

    /**
     * Exposes the raw store, so anything written through it must keep the colon-separated or JSON
     * formats the helpers below parse.
     */
    public static SharedPreferences getPrefs() {
        return instance.prefs;
    }

    public static Preference<Boolean> getLan() {
        return instance.prefStore.booleanPreference("lan");
    }

    public static Preference<Boolean> getKeepScreenOn() {
        return instance.prefStore.booleanPreferenceOf("keep_screen_on", true);
    }

    public static Preference<Boolean> getGallery() {
        return instance.prefStore.booleanPreference("gallery");
    }

    /**
     * Subscribers receive null rather than an empty array while the key is unset or empty.
     */
    public static Observable<String[]> getGalleryAlbums() {
        return instance.prefStore.stringPreference("gallery_albums")
                .asObservable()
                .map(Settings2::splitAlbums);
    }

    public static String[] getGalleryAlbumsNow() {
        return splitAlbums(getPrefs().getString("gallery_albums", ""));
    }


    /**
     * Unlike splitDirs, this keeps inner empty pieces, so "a::b" gives ["a", "", "b"]; only an
     * empty or missing string becomes null.
     */
    private static String[] splitAlbums(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return str.split(":");
    }

    /**
     * Each cloud folder key below follows this pattern: an observable over the stored string
     * mapped through splitDirs, plus a Now method that reads once. A default of "" or of null ends
     * up the same, as null.
     */
    public static Observable<String[]> getGdriveDirs() {
        return instance.prefStore.stringPreferenceOf("gdrive_dirs", "")
                .asObservable()
                .map(Settings2::splitDirs);
    }

    public static String[] getGdriveDirsNow() {
        return splitDirs(getPrefs().getString("gdrive_dirs", null));
    }

    public static Observable<String[]> getGdriveDirsExclude() {
        return instance.prefStore.stringPreferenceOf("gdrive_dirs_exclude", "")
                .asObservable()
                .map(Settings2::splitDirs);
    }

    public static String[] getGdriveDirsExcludeNow() {
        return splitDirs(getPrefs().getString("gdrive_dirs_exclude", null));
    }

    public static Observable<String[]> getDropboxDirs() {
        return instance.prefStore.stringPreferenceOf("dropbox_dirs", "")
                .asObservable()
                .map(Settings2::splitDirs);
    }

    public static Observable<LatLng2> getWeatherLocationObservable() {
        return instance.prefStore.stringPreference("weather_location")
                .asObservable()
                .map(Settings2::parseLocation);
    }

    /**
     * Returns null while no location is stored, including after clearWeatherLocation has removed
     * the key.
     */
    public static LatLng2 getWeatherLocation() {
        return parseLocation(instance.prefs.getString("weather_location", null));
    }

    /**
     * Parses the "lat:lng" form written by setWeatherLocation; for example "48.5:-3.25" gives
     * latitude 48.5 and longitude -3.25. A string that does not split into exactly two parts
     * yields null, while a part that is not a number makes Double.parseDouble throw
     * NumberFormatException.
     */
    private static LatLng2 parseLocation(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] items = str.split(":");
        if (items.length != 2) {
            return null;
        }
        double lat = Double.parseDouble(items[0]);
        double lng = Double.parseDouble(items[1]);
        return new LatLng2(lat, lng);
    }

    /**
     * Concatenation uses Double.toString, so a small value such as 1.0E-4 is stored in exponent
     * form, which parseDouble reads back. Neither a minus sign nor a decimal point can clash with
     * the colon separator.
     */
    public static void setWeatherLocation(double lat, double lng) {
        instance.prefs.edit()
                .putString("weather_location", lat + ":" + lng)
                .apply();
    }

    public static void clearWeatherLocation() {
        instance.prefs.edit()
                .remove("weather_location")
                .apply();
    }

    public static void setLastWeatherFetchTime(long time) {
        instance.prefs.edit()
                .putLong("last_weather_fetch_time", time)
                .apply();
    }

    public static String[] getDropboxDirsNow() {
        return splitDirs(getPrefs().getString("dropbox_dirs", null));
    }

    public static Observable<String[]> getDropboxDirsExclude() {
        return instance.prefStore.stringPreferenceOf("dropbox_dirs_exclude", "")
                .asObservable()
                .map(Settings2::splitDirs);
    }

    public static String[] getDropboxExcludeDirsNow() {
        return splitDirs(getPrefs().getString("dropbox_dirs_exclude", null));
    }

    /**
     * The "_v2" key is the one read and written for Google Photos albums. Empty pieces are dropped
     * here, as for folders, even though the add and remove paths use the album helpers.
     */
    public static Observable<String[]> getGphotosAlbums() {
        return instance.prefStore.stringPreferenceOf("gphotos_albums_v2", "")
                .asObservable()
                .map(Settings2::splitDirs);
    }

    public static String[] getGphotosAlbumsNow() {
        return splitDirs(getPrefs().getString("gphotos_albums_v2", ""));
    }

    public static Observable<String[]> getOnedriveDirs() {
        return instance.prefStore.stringPreferenceOf("onedrive_dirs_v2", "")
                .asObservable()
                .map(Settings2::splitDirs);
    }

    public static String[] getOnedriveDirsNow() {
        return splitDirs(getPrefs().getString("onedrive_dirs_v2", null));
    }

    public static Observable<String[]> getOnedriveDirsExclude() {
        return instance.prefStore.stringPreferenceOf("onedrive_dirs_v2_exclude", "")
                .asObservable()
                .map(Settings2::splitDirs);
    }

    public static String[] getOnedriveDirsExcludeNow() {
        return splitDirs(getPrefs().getString("onedrive_dirs_v2_exclude", null));
    }

    /**
     * Splits on colons and drops empty pieces, so ":a::b" gives ["a", "b"]. If nothing is left, as
     * for "::", it returns null, so callers never receive an empty array.
     */
    private static String[] splitDirs(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] list = str.split(":");
        // Filter out empty items
        List<String> result = new ArrayList<>(list.length);
        for (String s : list) {
            if (!TextUtils.isEmpty(s)) {
                result.add(s);
            }
        }
        if (result.isEmpty()) {
            return null;
        }
        return result.toArray(new String[0]);
    }

    /**
     * Albums are matched by exact name only. The folder keys below go through addDirs instead,
     * which also compares parent and child paths and updates the paired exclude key.
     */
    public static void addGalleryAlbums(List<String> albums) {
        addAlbums("gallery_albums", albums);
    }

    public static void removeGalleryAlbums(List<String> albums) {
        removeAlbums("gallery_albums", albums);
    }

    public static void addGdriveDirs(List<String> list) {
        addDirs("gdrive_dirs", "gdrive_dirs_exclude", list);
    }

    public static void removeGdriveDirs(List<String> list) {
        removeDirs("gdrive_dirs", "gdrive_dirs_exclude", list);
    }

    public static void addDropboxDirs(List<String> list) {
        addDirs("dropbox_dirs", "dropbox_dirs_exclude", list);
    }

    public static void removeDropboxDirs(List<String> list) {
        removeDirs("dropbox_dirs", "dropbox_dirs_exclude", list);
    }

    /**
     * Google Photos albums are treated as flat names, so they use the album helpers and have no
     * exclude key.
     */
    public static void addGphotosAlbums(List<String> list) {
        addAlbums("gphotos_albums_v2", list);
    }

    public static void removeGphotosAlbums(List<String> list) {
        removeAlbums("gphotos_albums_v2", list);
    }

    public static void addOnedriveDirs(List<String> list) {
        addDirs("onedrive_dirs_v2", "onedrive_dirs_v2_exclude", list);
    }

    public static void removeOnedriveDirs(List<String> list) {
        removeDirs("onedrive_dirs_v2", "onedrive_dirs_v2_exclude", list);
    }

    /**
     * Whether path is parent itself or lies in it, matched by whole path segments.
     */
    public static boolean isUnder(String path, String parent) {
        // Worked cases: ("/a/b", "/a") is true because the character after the prefix is '/'.
        // ("/ab", "/a") is false because that character is 'b'. ("/a", "/a") is true through the
        // length check. A parent ending in '/', such as "/", accepts any path with that prefix.
        // The length test comes before charAt, so a path of equal length never indexes past its
        // end.
        return path.startsWith(parent) && (parent.endsWith("/")
                || path.length() == parent.length() || path.charAt(parent.length()) == '/');
    }

    /**
     * Merges new names into the stored list, keeping the existing order and appending only names
     * not yet present. Each pass rebuilds the list into temp while skipping empty pieces, so an
     * empty stored value, which splits to [""], leaves no blank entry behind.
     */
    private static void addAlbums(String key, List<String> albums) {
        Logger.debug("FTSettings", "[%s] add albums: %s", key, albums);
        // The wrapper methods pass string literals, which Java interns. Calls through them for the
        // same key therefore lock the same object, and their read-modify-write cycles on that key
        // do not interleave.
        synchronized (key) {
            String prev = instance.prefs.getString(key, "");
            String[] dirs = prev.split(":");
            List<String> newDirs = new ArrayList<>();
            // newDirs is a working copy that is replaced by temp after each new album, so a name
            // added earlier in the same call counts as a duplicate later. For example, adding
            // ["x", "x"] to "a" saves "a:x".
            Collections.addAll(newDirs, dirs);
            List<String> temp = new ArrayList<>(newDirs.size() + albums.size());
            for (String newAlb : albums) {
                boolean needAdd = true;
                for (String alb : newDirs) {
                    if (TextUtils.isEmpty(alb)) {
                        continue;
                    }
                    if (alb.equals(newAlb)) {
                        Logger.debug("FTSettings", "[%s] album already added: %s", key, newAlb);
                        needAdd = false;
                    }
                    temp.add(alb);
                }
                if (needAdd) {
                    temp.add(newAlb);
                }
                newDirs.clear();
                newDirs.addAll(temp);
                temp.clear();
            }
            // With an empty albums argument, newDirs is still the raw split, so the string is
            // written back as it was read, apart from trailing empty pieces that split discards.
            String str = TextUtils.join(":", newDirs);
            Logger.debug("FTSettings", "[%s] save albums: %s", key, str);
            instance.prefs.edit().putString(key, str).apply();
        }
    }

    /**
     * Adds folders to a selection key and then prunes the paired exclude key. For each new path,
     * the current list is copied into temp, skipping empties and dropping existing folders that
     * lie inside the new one, and the code decides whether the new one is needed at all.
     */
    private static void addDirs(String key, String excludeKey, List<String> dirs) {
        Logger.debug("FTSettings", "[%s] add folder: %s", key, dirs);
        synchronized (key) {
            String prev = instance.prefs.getString(key, "");
            String[] existingDirs = prev.split(":");
            List<String> newDirs = new ArrayList<>();
            Collections.addAll(newDirs, existingDirs);
            List<String> temp = new ArrayList<>(newDirs.size() + dirs.size());
            for (String path : dirs) {
                boolean needAdd = true;
                // Example: stored "/a/b:/c" plus "/a" drops "/a/b" as a child and appends "/a",
                // saving "/c:/a". Stored "/a" plus "/a/b/c" keeps "/a" and skips the child, so the
                // list stays the same.
                for (String existingPath : newDirs) {
                    if (TextUtils.isEmpty(existingPath)) {
                        continue;
                    }
                    if (existingPath.equals(path)) {
                        Logger.debug("FTSettings", "[%s] folder already added: %s", key, path);
                        needAdd = false;
                    } else if (isUnder(path, existingPath)) {
                        // Parent folder already selected
                        Logger.debug("FTSettings", "[%s] folder %s already covered by %s", key, path, existingPath);
                        needAdd = false;
                    } else if (isUnder(existingPath, path)) {
                        // Drop obsolete child folder
                        Logger.debug("FTSettings", "[%s] existing folder is obsolete: %s", key, existingPath);
                        continue;
                    }
                    // This is reached for every folder that is kept, including one that equals or
                    // covers the new path, so kept folders stay in their old positions.
                    temp.add(existingPath);
                }
                if (needAdd) {
                    temp.add(path);
                }
                newDirs.clear();
                newDirs.addAll(temp);
                temp.clear();
            }
            String str = TextUtils.join(":", newDirs);
            Logger.debug("FTSettings", "[%s] save dirs: %s", key, str);
            instance.prefs.edit().putString(key, str).apply();
        }

        // The exclude key is locked only after the selection lock is released. An exclusion equal
        // to or inside any requested folder is dropped, even when the selection skipped that
        // folder as already covered. With "/a" selected and "/a/b" excluded, adding "/a/b" leaves
        // the selection as "/a" and clears the exclusion.
        synchronized (excludeKey) {
            String prevExcluded = instance.prefs.getString(excludeKey, "");
            String[] oldExcluded = prevExcluded.split(":");
            List<String> newExcluded = new ArrayList<>();
            for (String path : oldExcluded) {
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                boolean removed = false;
                for (String addedDir : dirs) {
                    if (path.equals(addedDir)) {
                        Logger.debug("FTSettings", "[%s] excluded folder removed: %s", excludeKey, path);
                        removed = true;
                        break;
                    }
                    if (isUnder(path, addedDir)) {
                        Logger.debug("FTSettings", "[%s] excluded child folder removed: %s", excludeKey, path);
                        removed = true;
                        break;
                    }
                }
                if (!removed) {
                    newExcluded.add(path);
                }
            }
            String toSave = TextUtils.join(":", newExcluded);
            Logger.debug("FTSettings", "[%s] save excluded dirs: %s", excludeKey, toSave);
            instance.prefs.edit().putString(excludeKey, toSave).apply();
        }
    }

    /**
     * Drops stored names that exactly match a removed album and discards empty pieces. Unlike
     * removeDirs, it leaves child paths alone and touches no exclude key.
     */
    private static void removeAlbums(String key, List<String> albums) {
        Logger.debug("FTSettings", "[%s] remove album: %s", key, albums);
        synchronized (key) {
            String prev = instance.prefs.getString(key, "");
            String[] dirs = prev.split(":");
            List<String> newDirs = new ArrayList<>();
            for (String dir : dirs) {
                if (TextUtils.isEmpty(dir)) {
                    continue;
                }
                boolean keep = true;
                for (String album : albums) {
                    if (dir.equals(album)) {
                        Logger.debug("FTSettings", "[%s] album removed: %s", key, dir);
                        keep = false;
                        break;
                    }
                }
                if (keep) {
                    newDirs.add(dir);
                }
            }
            String str = TextUtils.join(":", newDirs);
            Logger.debug("FTSettings", "[%s] save albums: %s", key, str);
            instance.prefs.edit().putString(key, str).apply();
        }
    }

    /**
     * Removes folders from a selection key and updates its exclude key. The exclude lock is taken
     * while the selection lock is still held, so both keys change together as one step against
     * other removeDirs calls. addDirs, by contrast, takes the two locks one after the other.
     */
    public static void removeDirs(String key, String excludeKey, List<String> dirs) {
        Logger.debug("FTSettings", "[%s] remove folders: %s", key, dirs);
        synchronized (key) {
            String prev = instance.prefs.getString(key, "");
            String[] existing = prev.split(":");
            List<String> newDirs = new ArrayList<>();
            for (String existingDir : existing) {
                if (TextUtils.isEmpty(existingDir)) {
                    continue;
                }
                boolean keep = true;
                // A selected folder is removed if it equals or lies inside any removed path, so
                // removing "/a" from "/a:/a/b:/c" saves "/c".
                for (String dir : dirs) {
                    if (existingDir.equals(dir)) {
                        Logger.debug("FTSettings", "[%s] folder removed: %s", key, existingDir);
                        keep = false;
                        break;
                    }
                    if (isUnder(existingDir, dir)) {
                        Logger.debug("FTSettings", "[%s] child folder removed: %s", key, existingDir);
                        keep = false;
                        break;
                    }
                }
                if (keep) {
                    newDirs.add(existingDir);
                }
            }
            String str = TextUtils.join(":", newDirs);
            Logger.debug("FTSettings", "[%s] save dirs: %s", key, str);
            instance.prefs.edit().putString(key, str).apply();

            synchronized (excludeKey) {
                String prevExcluded = instance.prefs.getString(excludeKey, "");
                String[] oldExcluded = prevExcluded.split(":");
                // A LinkedHashSet keeps the stored order and stops the loop below from adding a
                // folder that is already excluded a second time.
                Set<String> newExcluded = new LinkedHashSet<>();
                for (String excluded : oldExcluded) {
                    if (TextUtils.isEmpty(excluded)) {
                        continue;
                    }
                    boolean removed = false;
                    for (String dir : dirs) {
                        // Exclusions equal to or inside a removed folder are dropped. If that
                        // folder still lies inside a selected parent, the next loop excludes the
                        // folder itself, which covers them.
                        if (isUnder(excluded, dir)) {
                            Logger.debug("FTSettings", "[%s] excluded child folder removed: %s", excludeKey, excluded);
                            removed = true;
                            break;
                        }
                    }
                    if (!removed) {
                        newExcluded.add(excluded);
                    }
                }
                // A removed folder whose parent is still selected becomes excluded
                for (String addedDir : dirs) {
                    // Example: with "/a" selected, removing "/a/b" keeps "/a", since it is not
                    // inside "/a/b", and adds "/a/b" to the exclusions so only that subtree is
                    // hidden. A removed folder with no selected parent adds nothing.
                    for (String dir : newDirs) {
                        if (TextUtils.equals(addedDir, dir)) {
                            continue;
                        }
                        if (isUnder(addedDir, dir)) {
                            Logger.debug("FTSettings", "[%s] excluded folder added: %s (parent %s is selected)", excludeKey, addedDir, dir);
                            newExcluded.add(addedDir);
                            break;
                        }
                    }
                }
                String toSave = TextUtils.join(":", newExcluded);
                Logger.debug("FTSettings", "[%s] save excluded dirs: %s", excludeKey, toSave);
                instance.prefs.edit().putString(excludeKey, toSave).apply();
            }
        }
    }

    public static Preference<Integer> getPhotoOrder() {
        return instance.prefStore.intPreferenceOf("photo_order", 1);
    }

    public static Preference<Boolean> getPhotoOrderAutoResume() {
        return instance.prefStore.booleanPreferenceOf("photo_order_auto_resume", true);
    }

    public static Preference<Boolean> getDecorDateTime() {
        return instance.prefStore.booleanPreference("decor_date_time");
    }

    /**
     * The default is computed on every call from the current 24-hour setting and passed as the
     * default for the key. Once setDecorDateTimeFlags or the version 5 migration stores a value,
     * that value is read instead.
     */
    public static Preference<Integer> getDecorDateTimeFlags() {
        int defValue;
        if (DateFormat.is24HourFormat(instance.context)) {
            defValue = 3145783;
        } else {
            defValue = 1048631;
        }
        return instance.prefStore.intPreferenceOf("decor_date_time_flags", defValue);
    }

    public static void setDecorDateTimeFlags(int flags) {
        instance.prefs.edit()
                .putInt("decor_date_time_flags", flags)
                .apply();
    }

    public static Preference<Integer> getDecorWeatherUnit() {
        return instance.prefStore.intPreferenceOf("decor_weather_unit", 0);
    }

    public static Preference<Boolean> getDecorDetailsBg() {
        return instance.prefStore.booleanPreferenceOf("decor_details_bg", true);
    }

    public static Preference<Boolean> getDecorDetailsLegendIcons() {
        return instance.prefStore.booleanPreferenceOf("decor_details_legend_icons", true);
    }

    public static Preference<Boolean> getDecorPhotoDetails() {
        return instance.prefStore.booleanPreference("decor_photo_details");
    }

    public static Preference<Boolean> getDecorPhotoDetailsAutoHide() {
        return instance.prefStore.booleanPreference("decor_photo_details_auto_hide");
    }

    public static Preference<Integer> getDecorPhotoDetailsAutoHideDelayUnit() {
        return instance.prefStore.intPreferenceOf("decor_photo_details_auto_hide_delay_unit", 1);
    }

    public static Preference<Integer> getDecorPhotoDetailsAutoHideDelayValue() {
        return instance.prefStore.intPreferenceOf("decor_photo_details_auto_hide_delay_value", 5);
    }

    /**
     * Reads the stored unit and value at call time and converts them with DateFormatter.toMillis,
     * passing the unit first as the other interval helpers do.
     */
    public static long getDecorPhotoDetailsAutoHideDelay() {
        // Never shorter than 3 seconds
        return Math.max(DateFormatter.toMillis(
                getDecorPhotoDetailsAutoHideDelayUnit().get(),
                getDecorPhotoDetailsAutoHideDelayValue().get()
        ), 3000L);
    }

    /**
     * The default sets bits 0 and 1, which is 3. The version 4 migration moves bit 2 of older
     * stored values to bit 6.
     */
    public static Preference<Integer> getDecorPhotoDetailsFlags() {
        return instance.prefStore.intPreferenceOf("decor_photo_details_flags",
                (1 << 0) | (1 << 1)
        );
    }

    public static void setDecorPhotoDetailsFlags(int flags) {
        instance.prefs.edit()
                .putInt("decor_photo_details_flags", flags)
                .apply();
    }

    /**
     * As with the date and time flags, this default follows the 24-hour setting at the moment of
     * the call and applies only to a key with no stored value.
     */
    public static Preference<Integer> getDecorPhotoDetailsTimeTakenFlags() {
        int defValue;
        if (DateFormat.is24HourFormat(instance.context)) {
            defValue = 2097226;
        } else {
            defValue = 74;
        }
        return instance.prefStore.intPreferenceOf("decor_photo_details_time_taken_flags", defValue);
    }

    public static void setDecorPhotoDetailsTimeTakenFlags(int flags) {
        getPrefs().edit()
                .putInt("decor_photo_details_time_taken_flags", flags)
                .apply();
    }

    public static Preference<Integer> getDecorPos() {
        return instance.prefStore.intPreferenceOf("decor_pos", 9);
    }

    public static Preference<Float> getDecorSizeFactor() {
        return instance.prefStore.floatPreferenceOf("decor_size_factor", 0.5F);
    }

    public static int getDisplayIntervalCustomUnit() {
        return instance.prefs.getInt("display_interval_custom_unit", 1);
    }

    public static int getDisplayIntervalCustomValue() {
        return instance.prefs.getInt("display_interval_custom_value", 10);
    }

    /**
     * Returns the stored string unchanged, which is either a number of milliseconds or "custom";
     * only getDisplayInterval interprets it.
     */
    public static String getDisplayIntervalRaw() {
        return instance.prefs.getString("display_interval", String.valueOf(15000L));
    }

    /**
     * switchMap restarts the inner stream whenever the mode string changes, so the custom value
     * and unit are followed live while the mode is "custom", and that subscription is dropped when
     * the mode switches to a fixed interval. distinctUntilChanged suppresses repeats of the same
     * millis, and debounce emits only after one second without changes.
     */
    public static Observable<Long> getDisplayInterval() {
        return instance.prefStore.stringPreferenceOf("display_interval", String.valueOf(15000L))
                .asObservable()
                .switchMap(new Func1<String, Observable<? extends Long>>() {
                    @Override
                    public Observable<? extends Long> call(String s) {
                        if ("custom".equals(s)) {
                            return Observable.combineLatest(
                                    instance.prefStore.intPreferenceOf("display_interval_custom_value", 10).asObservable(),
                                    instance.prefStore.intPreferenceOf("display_interval_custom_unit", 1).asObservable(),
                                    (value, unit) -> customInterval(value, unit)
                            );
                        }
                        Logger.debug("FTSettings", "new display interval: %s", s);
                        return Observable.just(parseInterval(s));
                    }

                    private Long parseInterval(String s) {
                        long interval;
                        try {
                            interval = Long.parseLong(s);
                        } catch (NumberFormatException e) {
                            // Any string other than "custom" that is not a long falls back to the
                            // 15000 ms default instead of failing the stream.
                            interval = 15000L;
                        }
                        return interval;
                    }

                    // combineLatest delivers the value and then the unit, while toMillis takes the
                    // unit first, hence the swapped order. A result below 3000 ms is replaced by
                    // the 15000 ms default rather than raised to 3000 ms as the photo details
                    // delay is.
                    private Long customInterval(Integer value, Integer unit) {
                        long interval = DateFormatter.toMillis(unit, value);
                        Logger.debug("FTSettings", "new display interval: %d (custom)", interval);
                        if (interval < 3000L) {
                            Logger.debug("FTSettings", "custom display interval is too small, fallback to default: %d", 15000L);
                            interval = 15000L;
                        }
                        return interval;
                    }
                })
                .distinctUntilChanged()
                .debounce(1, TimeUnit.SECONDS);
    }

    public static Preference<Boolean> getDecorBg() {
        return instance.prefStore.booleanPreference("decor_bg");
    }

    public static Preference<Integer> getDisplayEffect() {
        return instance.prefStore.intPreferenceOf("display_effect", 1);
    }

    public static Preference<Long> getDisplayEffectAnimationSpeed() {
        return instance.prefStore.longPreferenceOf("display_effect_animation_speed_v2", 15000L);
    }

    public static Preference<Boolean> getDisplayEffectBokehBg() {
        return instance.prefStore.booleanPreferenceOf("display_effect_bokeh_bg", true);
    }

    /**
     * A key that was never set maps to [6], while a stored empty string maps to an empty list, so
     * having cleared every effect stays distinct from never having chosen one.
     */
    public static Observable<List<Integer>> getTransitionEffects() {
        return instance.prefStore.stringPreference("transition_effects")
                .asObservable()
                .map(Settings2::parseTransitionEffects);
    }

    public static Preference<Boolean> getChargingActiveHours() {
        return instance.prefStore.booleanPreferenceOf("charging_active_hours", false);
    }

    /**
     * Falls back to ScheduleSettings.createDefault() when the stored JSON is missing or
     * unreadable, so callers get the default instead of null. getActiveHoursInfo has no such
     * fallback and can return null.
     */
    public static ScheduleSettings getChargingActiveHoursInfo() {
        ScheduleSettings hoursInfo = loadHoursInfo("charging_active_hours_info");
        if (hoursInfo == null) {
            hoursInfo = ScheduleSettings.createDefault();
        }
        return hoursInfo;
    }

    public static void setActiveHoursInfo(ScheduleSettings info) {
        storeHoursInfo("active_hours_info", info);
    }

    public static ScheduleSettings getActiveHoursInfo() {
        return loadHoursInfo("active_hours_info");
    }

    private static void storeHoursInfo(String key, ScheduleSettings info) {
        String str = GsonProvider.get().toJson(info);
        instance.prefs.edit()
                .putString(key, str)
                .apply();
    }

    public static void setChargingActiveHoursInfo(ScheduleSettings info) {
        storeHoursInfo("charging_active_hours_info", info);
    }

    /**
     * An empty or missing string returns null without parsing, and a JsonSyntaxException is logged
     * and also turned into null.
     */
    private static ScheduleSettings loadHoursInfo(String key) {
        String str = instance.prefs.getString(key, null);
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            ScheduleSettings info = GsonProvider.get().fromJson(str, ScheduleSettings.class);
            return info;
        } catch (JsonSyntaxException e) {
            Logger.exception("FTSettings", e);
            return null;
        }
    }

    public static Preference<Integer> getUpdateInterval() {
        return instance.prefStore.intPreferenceOf("update_interval", 1);
    }

    public static int getUpdateIntervalCustomUnit() {
        return instance.prefs.getInt("update_interval_custom_unit", 2);
    }

    public static int getUpdateIntervalCustomValue() {
        return instance.prefs.getInt("update_interval_custom_value", 15);
    }

    /**
     * Emits the custom update delay in millis from the unit and value. combineLatest needs both
     * sources to have emitted, and the one-second debounce folds a unit change and a value change
     * made together into a single emission.
     */
    public static Observable<Long> getUpdateIntervalDelay() {
        return Observable.combineLatest(
                instance.prefStore.intPreferenceOf("update_interval_custom_unit", 2).asObservable(),
                instance.prefStore.intPreferenceOf("update_interval_custom_value", 15).asObservable(),
                DateFormatter::toMillis
        )
                .distinctUntilChanged()
                .debounce(1, TimeUnit.SECONDS);
    }

    public static String getControlWallLockKey() {
        return instance.prefs.getString("control_wall_lock_key", "");
    }

    public static void setControlWallLockKey(String key) {
        instance.prefs.edit()
                .putString("control_wall_lock_key", key)
                .apply();
    }

    public static Preference<Boolean> getControlWallLocked() {
        return instance.prefStore.booleanPreferenceOf("control_wall_locked", false);
    }

    public static void setControlWallLocked(boolean locked) {
        instance.prefs.edit()
                .putBoolean("control_wall_locked", locked)
                .apply();
    }

    public static int getControlWallLockType() {
        return instance.prefs.getInt("control_wall_lock_type", 3);
    }

    public static void setControlWallLockType(int type) {
        instance.prefs.edit()
                .putInt("control_wall_lock_type", type)
                .apply();
    }

    public static Preference<Integer> getDecorDateTimeAnimation() {
        return instance.prefStore.intPreferenceOf("decor_date_time_animation", 0);
    }

    public static Preference<Integer> getDecorDetailsAnimation() {
        return instance.prefStore.intPreferenceOf("decor_details_animation", 0);
    }

    /**
     * The default is 300000 ms; getTimerDelayMillis and timerDelay use this value when the timer
     * type is 1.
     */
    public static Preference<Long> getTimerPreset() {
        return instance.prefStore.longPreferenceOf("timer_preset", 300000L);
    }

    public static Preference<Integer> getTimerCustomValue() {
        return instance.prefStore.intPreferenceOf("timer_custom_value", 5);
    }

    public static Preference<Integer> getTimerCustomUnit() {
        return instance.prefStore.intPreferenceOf("timer_custom_unit", 2);
    }

    public static Preference<Boolean> getBackgroundMusic() {
        return instance.prefStore.booleanPreference("background_music");
    }

    /**
     * Re-emits the playlist whenever either the stored song paths or the mask of deleted built-in
     * tracks changes. buildMusicItems places the built-in tracks that are not hidden ahead of the
     * user's songs.
     */
    public static Observable<List<Song>> getMusicItems() {
        return Observable.combineLatest(
                instance.prefStore.stringPreference("background_music_songs")
                        .asObservable()
                        .map(Settings2::splitList),
                getBackgroundMusicBuiltInDeleted().asObservable(),
                Settings2::buildMusicItems
        );
    }

    public static List<String> getBackgroundMusicSongsNow() {
        String str = instance.prefs.getString("background_music_songs", null);
        return splitList(str);
    }

    /**
     * Like splitDirs, this drops empty pieces, but it returns null only for a missing or empty
     * string. A string made only of colons gives an empty list.
     */
    private static List<String> splitList(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] items = str.split(":");
        List<String> result = new ArrayList<>(items.length);
        for (String item : items) {
            if (!TextUtils.isEmpty(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Appends the path only if it is not already stored and writes nothing for a duplicate. With
     * no stored songs, it starts a one-item list, which creates the key.
     */
    public static void addMusicSong(String song) {
        List<String> songs = getBackgroundMusicSongsNow();
        boolean needSave = true;
        if (songs == null) {
            songs = new ArrayList<>(1);
            songs.add(song);
        } else {
            if (!songs.contains(song)) {
                songs.add(song);
            } else {
                needSave = false;
            }
        }
        if (needSave) {
            String str = TextUtils.join(":", songs);
            instance.prefs.edit()
                    .putString("background_music_songs", str)
                    .apply();
        }
    }

    /**
     * Removes one occurrence. When the list becomes empty, it writes null, which SharedPreferences
     * treats as removing the key, so readers get null rather than an empty string.
     */
    public static void removeMusicSong(String song) {
        List<String> songs = getBackgroundMusicSongsNow();
        if (songs != null && songs.contains(song)) {
            songs.remove(song);
            String str = songs.isEmpty() ? null : TextUtils.join(":", songs);
            instance.prefs.edit()
                    .putString("background_music_songs", str)
                    .apply();
        }
    }

    public static Preference<Integer> getBackgroundMusicPlayMode() {
        return instance.prefStore.intPreferenceOf("background_music_play_mode", 0);
    }

    /**
     * A bit mask of hidden built-in tracks: bit 0 hides Constants.Tracks.ukulele and bit 1 hides
     * Constants.Tracks.happiness, as read by buildMusicItems.
     */
    public static Preference<Integer> getBackgroundMusicBuiltInDeleted() {
        return instance.prefStore.intPreferenceOf("background_music_built_in_deleted", 0);
    }

    /**
     * idx is OR-ed into the mask, so it must be a bit value such as 1 or 2, not a position.
     * Nothing in this class clears a bit, so a hidden track stays hidden.
     */
    public static void addBuiltInDeleted(int idx) {
        int prev = instance.prefs.getInt("background_music_built_in_deleted", 0);
        prev |= idx;
        instance.prefs.edit()
                .putInt("background_music_built_in_deleted", prev)
                .apply();
    }

    /**
     * The whole server list is one JSON document under "smb_svrs". A missing or empty value maps
     * to null, and a parse error is logged and also mapped to null.
     */
    public static Observable<SmbServerList> getSmbServers() {
        return instance.prefStore.stringPreference("smb_svrs")
                .asObservable()
                .map(Settings2::parseSmbServers);
    }

    public static SmbServerList getSmbServersNow() {
        return parseSmbServers(instance.prefs.getString("smb_svrs", ""));
    }

    private static SmbServerList parseSmbServers(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return GsonProvider.get().fromJson(str, SmbServerList.class);
        } catch (JsonSyntaxException e) {
            Logger.error("FTSettings", e, "failed to parse smb servers");
        }
        return null;
    }

    /**
     * Servers are identified by path, and every entry with that path is removed. The list is
     * written back only when something was removed, and an unreadable document is logged and left
     * as it is.
     */
    public static void removeSmbServer(String path) {
        String str = instance.prefs.getString("smb_svrs", "");
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            SmbServerList value = GsonProvider.get().fromJson(str, SmbServerList.class);
            if (value != null) {
                boolean needSave = false;
                for (Iterator<SmbServerConfig> iterator = value.items.iterator(); iterator.hasNext();) {
                    SmbServerConfig item = iterator.next();
                    if (item.path.equals(path)) {
                        Logger.debug("FTSettings", "remove smb server %s", path);
                        iterator.remove();
                        needSave = true;
                    }
                }
                if (needSave) {
                    instance.prefs.edit()
                            .putString("smb_svrs", GsonProvider.get().toJson(value))
                            .apply();
                    Logger.debug("FTSettings", "smb servers updated");
                }
            }
        } catch (JsonSyntaxException e) {
            Logger.error("FTSettings", e, "failed to parse smb servers");
        }
    }

    /**
     * Parses the whole document on each call and returns the first entry whose path matches.
     */
    public static SmbServerConfig getSmbServer(String path) {
        String str = instance.prefs.getString("smb_svrs", "");
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            SmbServerList value = GsonProvider.get().fromJson(str, SmbServerList.class);
            if (value != null) {
                for (SmbServerConfig item :
                        value.items) {
                    if (item.path.equals(path)) {
                        return item;
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            Logger.error("FTSettings", e, "failed to parse smb servers");
        }
        return null;
    }

    /**
     * Updates by path: an existing entry is replaced at its own index so the list order is kept,
     * and otherwise the server is appended. If the stored JSON cannot be parsed, a new list is
     * started, and saving it overwrites the old string.
     */
    public static void saveSmbServer(SmbServerConfig svr) {
        String str = instance.prefs.getString("smb_svrs", "");
        SmbServerList value = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                value = GsonProvider.get().fromJson(str, SmbServerList.class);
            } catch (JsonSyntaxException e) {
                Logger.error("FTSettings", e, "failed to parse smb servers");
            }
        }
        if (value == null) {
            value = new SmbServerList();
            value.items = new ArrayList<>();
        }
        int idx = -1;
        for (int i = 0, size = value.items.size(); i < size; i++) {
            SmbServerConfig item = value.items.get(i);
            if (item.path.equals(svr.path)) {
                idx = i;
                break;
            }
        }
        if (idx == -1) {
            Logger.debug("FTSettings", "smb server created: %s", svr.path);
            value.items.add(svr);
        } else {
            Logger.debug("FTSettings", "smb server updated: %s", svr.path);
            value.items.remove(idx);
            value.items.add(idx, svr);
        }
        String svrStr = GsonProvider.get().toJson(value);
        instance.prefs.edit()
                .putString("smb_svrs", svrStr)
                .apply();
    }

    /**
     * Looks the entry up by the old server's path, so the new server may carry a different path,
     * and it takes the old entry's index. Nothing is written when there is no list or no entry
     * with the old path.
     */
    public static void replaceSmbServer(SmbServerConfig oldServer, SmbServerConfig newServer) {
        String str = instance.prefs.getString("smb_svrs", "");
        SmbServerList value = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                value = GsonProvider.get().fromJson(str, SmbServerList.class);
            } catch (JsonSyntaxException e) {
                Logger.error("FTSettings", e, "failed to parse smb servers");
            }
        }
        if (value == null) {
            Logger.debug("FTSettings", "cannot find smb server to replace");
            return;
        }
        int idx = -1;
        for (int i = 0, size = value.items.size(); i < size; i++) {
            SmbServerConfig item = value.items.get(i);
            if (item.path.equals(oldServer.path)) {
                idx = i;
                break;
            }
        }
        if (idx == -1) {
            Logger.debug("FTSettings", "cannot find smb server to replace");
            return;
        }
        Logger.debug("FTSettings", "smb server replaced\nold: %s\nnew: %s", oldServer, newServer);
        value.items.remove(idx);
        value.items.add(idx, newServer);
        String svrStr = GsonProvider.get().toJson(value);
        instance.prefs.edit()
                .putString("smb_svrs", svrStr)
                .apply();
    }

    /**
     * Built-in tracks come first, then each stored path as a Song named after its file name from
     * PathUtils, with the path passed for both remaining arguments. For example, builtIn 1 hides
     * ukulele and keeps happiness.
     */
    private static List buildMusicItems(List<String> songList, Integer builtIn) {
        List<Song> items = new ArrayList<>();
        if ((builtIn & (1 << 0)) != (1 << 0)) {
            items.add(Constants.Tracks.ukulele);
        }
        if ((builtIn & (1 << 1)) != (1 << 1)) {
            items.add(Constants.Tracks.happiness);
        }
        if (songList != null) {
            for (String song : songList) {
                String name = PathUtils.getFileName(song);
                items.add(new Song(name, song, song));
            }
        }
        return items;
    }

    /**
     * A null string, meaning the key was never set, gives an immutable one-item list holding 6.
     * Any other string, including an empty one, is parsed.
     */
    private static List<Integer> parseTransitionEffects(String str) {
        if (str == null) {
            return Collections.singletonList(6);
        } else {
            return parseTransitionList(str);
        }
    }

    /**
     * Splits on commas and logs and skips pieces that are not integers, so "1,x,3" gives [1, 3]
     * and an empty string gives an empty list.
     */
    private static List<Integer> parseTransitionList(String str) {
        List<Integer> effects = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            for (String s : str.split(",")) {
                try {
                    effects.add(Integer.parseInt(s));
                } catch (NumberFormatException e) {
                    Logger.exception("FTSettings", e);
                }
            }
        }
        return effects;
    }

    public static void addTransition(int effect) {
        Logger.debug("FTSettings", "add transition %d", effect);
        // This reads with parseTransitionEffects, so an unset key starts from the default [6].
        List<Integer> list = new ArrayList<>(parseTransitionEffects(instance.prefs.getString("transition_effects", null)));
        // The ArrayList copy above is required because the [6] default is an immutable singleton.
        // A duplicate effect is not added, and the joined list, for example "6,2", is saved.
        if (!list.contains(effect)) {
            list.add(effect);
            // Save
            String str = TextUtils.join(",", list);
            instance.prefs.edit()
                    .putString("transition_effects", str)
                    .apply();
            Logger.debug("FTSettings", "transitions saved: %s", str);
        } else {
            Logger.debug("FTSettings", "transitions unchanged");
        }
    }

    public static void removeTransition(int effect) {
        Logger.debug("FTSettings", "remove transition %d", effect);
        // Unlike addTransition, this parses with parseTransitionList, so an unset key starts from
        // an empty list instead of [6]. The "" then stored reads back as an empty list, not as the
        // default.
        List<Integer> list = parseTransitionList(instance.prefs.getString("transition_effects", null));
        Iterator<Integer> iterator = list.iterator();
        while (iterator.hasNext()) {
            Integer integer = iterator.next();
            // Unboxes each entry for the comparison and removes every occurrence, not just the
            // first.
            if (effect == integer) {
                iterator.remove();
            }
        }
        // Save
        String str = TextUtils.join(",", list);
        instance.prefs.edit()
                .putString("transition_effects", str)
                .apply();
        Logger.debug("FTSettings", "transitions saved: %s", str);
    }

    public static Preference<Integer> getScreenRotation() {
        return instance.prefStore.intPreferenceOf("screen_rotation", 3);
    }

    public static boolean getLaunchOnBoot() {
        return instance.prefs.getBoolean("launch_on_boot", false);
    }

    /**
     * The value is stored as a string and parsed here, and a missing, empty or non-numeric value
     * yields 0.
     */
    public static int getPowerSync() {
        String valueStr = instance.prefs.getString("power_sync", null);
        if (!TextUtils.isEmpty(valueStr)) {
            try {
                return Integer.parseInt(valueStr);
            } catch (NumberFormatException e) {
                Logger.warn("FTSettings", "failed to get power sync settings", e);
            }
        }
        return 0;
    }

    public static boolean getMatchPhotoOrientation() {
        return instance.prefs.getBoolean("match_photo_orientation", false);
    }

    public static void setMatchPhotoOrientation(boolean value) {
        instance.prefs.edit()
                .putBoolean("match_photo_orientation", value)
                .apply();
    }

    public static Preference<String> getCacheDir() {
        return instance.prefStore.stringPreference("cache_dir");
    }

    public static void setCacheDir(String cacheDir) {
        instance.prefs.edit()
                .putString("cache_dir", cacheDir)
                .apply();
    }

    /**
     * cache_limit_v2 holds megabytes, with the default of 500 matching what the version 3
     * migration writes for old level 3 or an unknown level.
     */
    public static Preference<Integer> getCacheLimit() {
        return instance.prefStore.intPreferenceOf("cache_limit_v2", 500);
    }

    public static void setCacheLimit(int limitMB) {
        instance.prefs.edit()
                .putInt("cache_limit_v2", limitMB)
                .apply();
    }

    /**
     * parseSchedules has no catch, so malformed JSON reaches subscribers as an error from map
     * rather than as a null item.
     */
    public static Observable<ScheduleList> getSchedules() {
        return instance.prefStore.stringPreference("schedules_v2")
                .asObservable()
                .map(Settings2::parseSchedules);
    }

    private static ScheduleList parseSchedules(String str) {
        return GsonProvider.get().fromJson(str, ScheduleList.class);
    }

    /**
     * Entries are matched by id, and an entry whose id is null never matches. A parse error is
     * logged and yields null.
     */
    public static ScheduleEntry getSchedule(String id) {
        String str = instance.prefs.getString("schedules_v2", "");
        if (!TextUtils.isEmpty(str)) {
            try {
                ScheduleList value = GsonProvider.get().fromJson(str, ScheduleList.class);
                if (value != null) {
                    if (value.items != null) {
                        for (int i = 0, size = value.items.size(); i < size; i++) {
                            ScheduleEntry entry = value.items.get(i);
                            if (entry.id != null && entry.id.equals(id)) {
                                return entry;
                            }
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                Logger.error("FTSettings", e, "failed to parse schedule entries");
            }
        }
        return null;
    }

    /**
     * Replaces an entry with the same id in place, or appends it. An entry whose id is null is
     * always appended, because equals never matches it. A missing, unreadable or item-less
     * document is replaced by a new list holding just this entry.
     */
    public static void saveSchedule(ScheduleEntry entry) {
        String str = instance.prefs.getString("schedules_v2", "");
        ScheduleList value = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                value = GsonProvider.get().fromJson(str, ScheduleList.class);
            } catch (JsonSyntaxException e) {
                Logger.error("FTSettings", e, "failed to parse schedule entries");
            }
        }
        if (value != null) {
            if (value.items != null) {
                int idx = -1;
                for (int i = 0, size = value.items.size(); i < size; i++) {
                    ScheduleEntry item = value.items.get(i);
                    if (item.id != null && item.id.equals(entry.id)) {
                        idx = i;
                        break;
                    }
                }
                if (idx != -1) {
                    value.items.remove(idx);
                    value.items.add(idx, entry);
                } else {
                    value.items.add(entry);
                }
            } else {
                value.items = new ArrayList<>();
                value.items.add(entry);
            }
        } else {
            value = new ScheduleList();
            value.items = new ArrayList<>();
            value.items.add(entry);
        }
        String schStr = GsonProvider.get().toJson(value);
        Logger.debug("FTSettings", "saved schedule: %s", schStr);
        instance.prefs.edit()
                .putString("schedules_v2", schStr)
                .apply();
    }

    /**
     * Writes only when the matching entry's enabled state actually changes. Enabling stamps
     * enableTime with the current wall-clock millis, while disabling keeps the earlier stamp.
     */
    public static void setScheduleEnabled(ScheduleEntry entry, boolean enabled) {
        String str = instance.prefs.getString("schedules_v2", "");
        if (!TextUtils.isEmpty(str)) {
            try {
                ScheduleList value = GsonProvider.get().fromJson(str, ScheduleList.class);
                if (value != null) {
                    if (value.items != null) {
                        for (int i = 0, size = value.items.size(); i < size; i++) {
                            ScheduleEntry item = value.items.get(i);
                            if (item.id != null && item.id.equals(entry.id) && item.enabled != enabled) {
                                item.enabled = enabled;
                                if (enabled) {
                                    // Update "enable time"
                                    item.enableTime = System.currentTimeMillis();
                                }
                                String schStr = GsonProvider.get().toJson(value);
                                instance.prefs.edit()
                                        .putString("schedules_v2", schStr)
                                        .apply();
                                break;
                            }
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                Logger.error("FTSettings", e, "failed to parse schedule entries");
            }
        }
    }

    /**
     * Removes the first entry with a matching id and stops there, so the loop never steps past the
     * list after it shrinks.
     */
    public static void removeSchedule(ScheduleEntry entry) {
        String str = instance.prefs.getString("schedules_v2", "");
        if (!TextUtils.isEmpty(str)) {
            try {
                ScheduleList value = GsonProvider.get().fromJson(str, ScheduleList.class);
                if (value != null) {
                    if (value.items != null) {
                        for (int i = 0, size = value.items.size(); i < size; i++) {
                            ScheduleEntry item = value.items.get(i);
                            if (item.id != null && item.id.equals(entry.id)) {
                                value.items.remove(i);
                                String schStr = GsonProvider.get().toJson(value);
                                instance.prefs.edit()
                                        .putString("schedules_v2", schStr)
                                        .apply();
                                break;
                            }
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                Logger.error("FTSettings", e, "failed to parse schedule entries");
            }
        }
    }

    /**
     * The timer type comes from getTimer: 1 uses the preset, 2 converts the custom unit and value,
     * and 0, the default, or any other value gives a delay of 0.
     */
    public static long getTimerDelayMillis() {
        int unit = getTimer().get();
        long delay = 0;
        if (unit == 1) {
            delay = getTimerPreset().get();
        } else if (unit == 2) {
            delay = DateFormatter.toMillis(
                    getTimerCustomUnit().get(),
                    getTimerCustomValue().get()
            );
        }
        return delay;
    }

    /**
     * Recomputes the custom delay whenever either the unit or the value changes.
     */
    private static Observable<Long> customTimerDelay() {
        return Observable.combineLatest(
                getTimerCustomUnit().asObservable(),
                getTimerCustomValue().asObservable(),
                DateFormatter::toMillis
        );
    }

    /**
     * switchMap follows whichever source matches the current timer type and drops the previous
     * one, and the 100 ms debounce reduces a burst of changes to its last value.
     */
    public static Observable<Long> getTimerDelayObservable() {
        return getTimer().asObservable()
                .switchMap(Settings2::timerDelay)
                .distinctUntilChanged()
                .debounce(100, TimeUnit.MILLISECONDS);
    }

    private static Observable timerDelay(Integer type) {
        if (type == 1) {
            return getTimerPreset().asObservable();
        } else if (type == 2) {
            return customTimerDelay();
        } else {
            return Observable.just(0L);
        }
    }

    public static Preference<Integer> getTimer() {
        return instance.prefStore.intPreferenceOf("timer", 0);
    }

    /**
     * A step runs when the stored version is below its number, in ascending order, so starting
     * from version 3 runs steps 4, 5 and 6. Later steps read values written by earlier ones, which
     * works because apply updates memory immediately; newVersion is only logged.
     */
    private static void migrateSettings(int oldVersion, int newVersion) {
        Logger.debug("FTSettings", "migrating settings: old=%d, new=%d", oldVersion, newVersion);
        if (oldVersion < 2) {
            int oldDuration = instance.prefs.getInt("display_effect_animation_speed", 0);
            long newDuration;
            // Old codes are mapped to millis, for example -1 becomes 30000. Any other value,
            // including a missing key read as 0, gets the 15000 ms default, and the old key is
            // left in place.
            switch (oldDuration) {
                case -4:
                    newDuration = 6 * 1000;
                    break;
                case -3:
                    newDuration = 60 * 1000;
                    break;
                case -2:
                    newDuration = 10 * 1000;
                    break;
                case -1:
                    newDuration = 30 * 1000;
                    break;
                default:
                    newDuration = 15000L;
                    break;
            }
            Logger.debug("FTSettings", "migrating display effect duration: %d", newDuration);
            instance.prefs.edit()
                    .putLong("display_effect_animation_speed_v2", newDuration)
                    .apply();
        }
        if (oldVersion < 3) {
            int prevLimit = instance.prefs.getInt("cache_limit", 3);
            int limitMB;
            // Old level codes become megabytes: 1 gives 50, 2 gives 200, 4 gives 1000, and 3 or
            // anything else gives 500.
            switch (prevLimit) {
                case 1:
                    limitMB = 50;
                    break;
                case 2:
                    limitMB = 200;
                    break;
                case 4:
                    limitMB = 1000;
                    break;
                case 3:
                default:
                    limitMB = 500;
                    break;
            }
            Logger.debug("FTSettings", "migrating cache limit: %d", limitMB);
            instance.prefs.edit()
                    .putInt("cache_limit_v2", limitMB)
                    .apply();
        }
        if (oldVersion < 4) {
            // Reads through the Preference, so a missing key yields the default 3; that has no bit
            // 2, so nothing is written in that case.
            int flags = getDecorPhotoDetailsFlags().get();
            if ((flags & (1 << 2)) == (1 << 2)) {
                // Move flag bit 2 to bit 6
                flags &= ~(1 << 2);
                flags |= (1 << 6);
                Logger.debug("FTSettings", "migrating photo details flags: %d", flags);
                instance.prefs.edit()
                        .putInt("decor_photo_details_flags", flags)
                        .apply();
            }
        }
        if (oldVersion < 5) {
            // Builds date and time flags from two older format codes. For example, time code 2
            // with date code 1 on a 12-hour device gives bits 0, 1, 3, 20 and 22.
            int defValue = getPrefs().getInt("decor_time_format", 0);
            int dateTimeFlags = 0;
            if (defValue == 1 || defValue == 2) {
                dateTimeFlags = (1 << 20); // Enable time
                if (DateFormat.is24HourFormat(instance.context)) {
                    dateTimeFlags |= (1 << 21);
                }
                if (defValue == 2) {
                    dateTimeFlags |= (1 << 22);
                }
            }
            defValue = getPrefs().getInt("decor_date_format", 0);
            if (defValue == 1) {
                dateTimeFlags |= (1 << 0) | (1 << 1) | (1 << 3);
            } else if (defValue == 2) {
                dateTimeFlags |= (1 << 0) | (1 << 1) | (1 << 2) | (1 << 3);
            }
            // Nothing is written when both old codes were 0, so the key keeps its
            // 24-hour-dependent default.
            if (dateTimeFlags > 0) {
                getPrefs().edit()
                        .putInt("decor_date_time_flags", dateTimeFlags)
                        .apply();
                Logger.debug("FTSettings", "migrating decor date time: time_enabled=%s, date_enabled=%s, flags=%d",
                        (dateTimeFlags & (1 << 20)) == (1 << 20),
                        (dateTimeFlags & (1 << 0)) == (1 << 0),
                        dateTimeFlags);
            }
            // Bits 5 and 6 are read after the version 4 step may have moved bit 2 into bit 6, so a
            // value migrated from before version 4 is also converted here.
            int detailsFlags = getPrefs().getInt("decor_photo_details_flags", 0);
            boolean dateOnPhotoDetails = (detailsFlags & (1 << 5)) == (1 << 5);
            boolean timeOnPhotoDetails = (detailsFlags & (1 << 6)) == (1 << 6);
            if (dateOnPhotoDetails || timeOnPhotoDetails) {
                int flags;
                if (timeOnPhotoDetails) {
                    // Enable time
                    flags = (1 << 20);
                    if (DateFormat.is24HourFormat(instance.context)) {
                        // Use 24 hour time format
                        flags |= (1 << 21);
                    }
                } else {
                    flags = 0;
                }
                // Every migrated time-taken value gets bits 0, 1, 3 and 6, and bits 20 and 21
                // appear only when the old time bit was set.
                flags |= (1 << 0) | (1 << 1) | (1 << 3) | (1 << 6);

                // Clear bits 2, 5 and 6 of the photo details flags
                int newDetailsFlags = detailsFlags & ~0x64;

                getPrefs().edit()
                        .putInt("decor_photo_details_time_taken_flags", flags)
                        .putInt("decor_photo_details_flags", newDetailsFlags)
                        .apply();

                Logger.debug("FTSettings", "migrating decor time taken: time_enabled=%s, date_enabled=%s, flags=%d",
                        ((flags & (1 << 20)) == (1 << 20)),
                        true,
                        flags);
            }
        }
        // Both Google Drive keys get the same rewrite: the first '/' becomes "/root/", so
        // "/Photos/Trips" becomes "/root/Photos/Trips", and paths already under "/root/" are kept.
        // Passing through splitDirs also drops empty pieces from the saved string.
        if (oldVersion < 6) {
            String[] dirs = splitDirs(getPrefs().getString("gdrive_dirs", null));
            if (dirs != null && dirs.length > 0) {
                List<String> list = new ArrayList<>(dirs.length);
                for (String dir : dirs) {
                    String newDir;
                    if (dir.startsWith("/root/")) {
                        // Already begin with "/root/"
                        newDir = dir;
                    } else {
                        newDir = dir.replaceFirst("/", "/root/");
                    }
                    Logger.debug("FTSettings", "migrating google drive selected folder: %s -> %s", dir, newDir);
                    list.add(newDir);
                }
                String value = TextUtils.join(":", list);
                getPrefs().edit()
                        .putString("gdrive_dirs", value)
                        .apply();
            }
            String[] excludedDirs = splitDirs(getPrefs().getString("gdrive_dirs_exclude", null));
            if (excludedDirs != null && excludedDirs.length > 0) {
                List<String> list = new ArrayList<>(excludedDirs.length);
                for (String dir : excludedDirs) {
                    String newDir;
                    if (dir.startsWith("/root/")) {
                        // Already begin with "/root/"
                        newDir = dir;
                    } else {
                        newDir = dir.replaceFirst("/", "/root/");
                    }
                    Logger.debug("FTSettings", "migrating google drive excluded folder: %s -> %s", dir, newDir);
                    list.add(newDir);
                }
                String value = TextUtils.join(":", list);
                getPrefs().edit()
                        .putString("gdrive_dirs_exclude", value)
                        .apply();
            }
        }
    }

    // Settings screens: content filter and video playback

    public static Preference<Integer> getMediaTypeFilterPreference() {
        return instance.prefStore.intPreferenceOf("media_type_filter", 0);
    }

    public static void setMediaTypeFilter(int mediaType) {
        instance.prefs.edit().putInt("media_type_filter", mediaType).apply();
    }

    public static Preference<Integer> volumeModePref() {
        return instance.prefStore.intPreferenceOf("video_volume_mode", 0);
    }

    public static void setVolumeMode(int mode) {
        instance.prefs.edit().putInt("video_volume_mode", mode).apply();
    }

    /**
     * The default is 0.5, and setCustomVolume stores the float exactly as given; the volume mode
     * is kept under a separate key.
     */
    public static Preference<Float> customVolumePref() {
        return instance.prefStore.floatPreferenceOf("video_custom_volume", 0.5f);
    }

    public static void setCustomVolume(float volume) {
        instance.prefs.edit().putFloat("video_custom_volume", volume).apply();
    }
}
