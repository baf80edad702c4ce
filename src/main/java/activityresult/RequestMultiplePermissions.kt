/*
 * Turns an array of permission names into a permission-request Intent, and the returned extras
 * into a map from name to granted. Before launching, a caller asks createSynchronousResult: a
 * non-null Result is the answer and needs no Intent, while null means the caller must launch
 * buildIntent's Intent and later pass its result code and data to parseResult.
 */
package activityresult

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>() {

    override fun createIntent(context: Context, input: Array<String>): Intent =
        buildIntent(input)

    override fun createSynchronousResult(
        context: Context,
        input: Array<String>
    ): Result<Map<String, @JvmSuppressWildcards Boolean>>? {
        // An empty request is answered at once with an empty map.
        if (input.isEmpty()) {
            return Result(emptyMap())
        }
        // If any permission is not yet granted, the null return below sends the request through
        // the Intent.
        val allGranted = input.all {
            androidx.core.content.ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (allGranted) {
            return Result(input.associateWith { true })
        }
        return null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        if (resultCode != Activity.RESULT_OK) {
            return emptyMap()
        }
        if (intent == null) {
            return emptyMap()
        }
        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        if (grantResults == null || permissions == null) {
            return emptyMap()
        }
        // Each grant code becomes true only for PERMISSION_GRANTED (0), so denied (-1) and any
        // other code become false.
        val result = ArrayList<Boolean>(grantResults.size)
        for (grantResult in grantResults) {
            result.add(grantResult == PackageManager.PERMISSION_GRANTED)
        }
        // Names and results pair by index, and zip stops at the shorter array; names [A, B] with
        // results [0, -1] give {A=true, B=false}, and a repeated name keeps its last result.
        return permissions.filterNotNull().zip(result).toMap()
    }

    companion object {
        fun buildIntent(input: Array<String>): Intent =
            Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }
}
