package app.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import app.prefs.Preference
import app.prefs.RxSharedPreferences
import rx.Observable
import rx.subjects.BehaviorSubject
import java.util.UUID

/**
 * Premium, trial, quota and account state, kept apart from the user's settings in the "gate"
 * store. Premium is the "disable_ads" flag that PremiumPresenter writes after the store's purchase
 * query; nothing else sets it.
 */
@SuppressLint("StaticFieldLeak")
object FeatureGate {
    /** Free users may skip this many photos in one [SKIP_WINDOW_MILLIS]. */
    private const val FREE_SKIPS = 10
    private const val SKIP_WINDOW_MILLIS = 24 * 60 * 60 * 1000L

    private lateinit var context: Context
    private lateinit var store: RxSharedPreferences
    private val loading = BehaviorSubject.create(false)

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
        store = RxSharedPreferences.create(preferences())
    }

    @JvmStatic
    fun getInstance(): FeatureGate = this

    @JvmStatic
    fun preferences(): SharedPreferences = context.getSharedPreferences("gate", Context.MODE_PRIVATE)

    @JvmStatic
    fun getPreferences(): SharedPreferences = preferences()

    @JvmStatic
    val prefs: SharedPreferences
        get() = preferences()

    // Premium

    @JvmStatic
    fun isPremium(): Boolean = preferences().getBoolean("disable_ads", false)

    @JvmStatic
    fun premiumStatus(): Observable<Boolean> =
        store.booleanPreference("disable_ads").asObservable().distinctUntilChanged()

    /** Premium-only choices (locked transitions) are open. */
    @JvmStatic
    fun isUnlocked(): Boolean = isPremium()

    /** Emits whether premium-only display effects may be chosen. */
    @JvmStatic
    fun observeFlag(): Observable<Boolean> = premiumStatus()

    /** Emits true while the purchase state is being loaded from the store. */
    @JvmStatic
    fun observeLoading(): Observable<Boolean> = loading.asObservable()

    @JvmStatic
    fun isCountDownDisabled(): Boolean = isPremium()

    @JvmStatic
    fun countDownStart(): Preference<Long> = store.longPreferenceOf("count_down_start", 0L)

    /** The face-focused display effect is a premium one. */
    @JvmStatic
    fun isFaceDetectEnabled(): Boolean = isPremium()

    // Free skips: the skip limit applies while the free skips of the current window are used up.

    @JvmStatic
    fun onPhotoSkipped() {
        val now = System.currentTimeMillis()
        val p = preferences()
        val start = p.getLong("skip_window_start", 0L)
        val count = if (now - start >= SKIP_WINDOW_MILLIS) 0 else p.getInt("skip_count", 0)
        p.edit()
            .putLong("skip_window_start", if (count == 0) now else start)
            .putInt("skip_count", count + 1)
            .apply()
    }

    /** True while free skips remain in the current window, so a free user may still skip. */
    @JvmStatic
    fun isTrialExpired(): Boolean {
        val p = preferences()
        val start = p.getLong("skip_window_start", 0L)
        if (System.currentTimeMillis() - start >= SKIP_WINDOW_MILLIS) return true
        return p.getInt("skip_count", 0) < FREE_SKIPS
    }

    // Session time and the debug id

    @JvmStatic
    fun addSessionTime(increment: Long): Long {
        val total = sessionTime() + increment
        preferences().edit().putLong("session_time", total).apply()
        return total
    }

    @JvmStatic
    fun sessionTime(): Long = preferences().getLong("session_time", 0L)

    @JvmStatic
    fun debugId(): String {
        var id = preferences().getString("debug_id", null)
        if (id == null) {
            id = UUID.randomUUID().toString().substring(0, 8)
            preferences().edit().putString("debug_id", id).apply()
        }
        return id
    }

    // Dropbox

    @JvmStatic
    fun dropboxLinked(): Preference<Boolean> = store.booleanPreference("db_linked")

    @JvmStatic
    fun dropboxAccessKey(): Preference<String> = store.stringPreference("db_access_key_v2")

    /** Emits the stored Dropbox access key (null while unlinked). */
    fun observe(): Observable<String> = dropboxAccessKey().asObservable()

    // Google Drive

    @JvmStatic
    fun linkedPreference(): Preference<Boolean> = store.booleanPreference("gdrive_linked")

    @JvmStatic
    fun accountNamePreference(): Preference<String> = store.stringPreference("gdrive_acname")

    fun observeAccountName(): Observable<String> = accountNamePreference().asObservable()

    // Google Photos

    @JvmStatic
    fun getLinkedPref(): Preference<Boolean> = store.booleanPreference("gphotos_linked_v2")

    @JvmStatic
    fun getAccountPref(): Preference<String> = store.stringPreference("gphotos_ac_v2")

    @JvmStatic
    fun quotaExceeded(): Preference<Boolean> = store.booleanPreference("gphotos_api_quota_exhausted")

    @JvmStatic
    fun secondaryQuotaExceeded(): Preference<Boolean> = store.booleanPreference("gphotos_download_quota_exhausted")

    @JvmStatic
    var apiQuotaExhausted: Boolean
        get() = quotaExceeded().get()
        set(value) = preferences().edit().putBoolean("gphotos_api_quota_exhausted", value).apply()

    @JvmStatic
    var downloadQuotaExhausted: Boolean
        get() = secondaryQuotaExceeded().get()
        set(value) = preferences().edit().putBoolean("gphotos_download_quota_exhausted", value).apply()

    @JvmStatic
    var apiQuotaTime: Long
        get() = preferences().getLong("gphotos_api_quota_time", 0L)
        set(value) = preferences().edit().putLong("gphotos_api_quota_time", value).apply()

    @JvmStatic
    var downloadQuotaTime: Long
        get() = preferences().getLong("gphotos_download_quota_time", 0L)
        set(value) = preferences().edit().putLong("gphotos_download_quota_time", value).apply()

    // Google sign-in: how each account signs in (Play services or AppAuth) and its AppAuth state

    @JvmStatic
    fun getAuthMode(pixelId: Int, email: String): Int = preferences().getInt("auth_mode_${pixelId}_$email", 0)

    @JvmStatic
    fun setAuthMode(pixelId: Int, email: String, mode: Int) =
        preferences().edit().putInt("auth_mode_${pixelId}_$email", mode).apply()

    @JvmStatic
    fun getAuthState(pixelId: Int, email: String): String? = preferences().getString("auth_state_${pixelId}_$email", null)

    @JvmStatic
    fun setAuthState(pixelId: Int, email: String, state: String?) =
        preferences().edit().putString("auth_state_${pixelId}_$email", state).apply()

    // OneDrive: one flag, linked and enabled

    @JvmStatic
    fun oneDriveLinked(): Preference<Boolean> = store.booleanPreference("onedrive_linked_v2")

    @JvmStatic
    fun oneDriveEnabled(): Preference<Boolean> = oneDriveLinked()

    @JvmStatic
    fun getEnabled(): Preference<Boolean> = oneDriveLinked()

    /** Client creation is given 10 seconds. */
    @JvmStatic
    fun clientInitTimeout(): Preference<Boolean> = store.booleanPreferenceOf("onedrive_client_init_timeout", true)
}
