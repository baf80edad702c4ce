package app.permission2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContract

/**
 * Opens the app's details settings and reports, through [checkPermissionGranted], whether the
 * permission was granted once the user returns.
 */
class SettingsResultContract(
    private val checkPermissionGranted: (resultCode: Int, intent: Intent?) -> Boolean,
) : ActivityResultContract<Unit, Boolean>() {

    /**
     * Input is ignored. The "package" URI built from context.packageName opens this app's own
     * details page.
     */
    override fun createIntent(
        context: Context,
        input: Unit
    ): Intent {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", context.packageName, null)
        intent.data = uri
        return intent
    }

    /**
     * The settings screen's result code is not interpreted here. The caller's check alone decides
     * the Boolean.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        return checkPermissionGranted(resultCode, intent)
    }
}
