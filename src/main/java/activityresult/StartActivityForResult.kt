/*
 * Launches the caller's Intent unchanged and wraps the returned result code and data Intent in an
 * ActivityResult, with no synchronous shortcut.
 */
package activityresult

import android.content.Context
import android.content.Intent

class StartActivityForResult : ActivityResultContract<Intent, androidx.activity.result.ActivityResult>() {
    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): androidx.activity.result.ActivityResult {
        return androidx.activity.result.ActivityResult(resultCode, intent)
    }

    companion object
}
