/*
 * Adapts RequestMultiplePermissions into a contract with no input that reports one PermissionState
 * per requested permission, in the order of permissions. getSynchronousResult skips the system
 * dialog when the list is empty or already fully granted. Otherwise createIntent launches the
 * request, and parseResult classifies each answer, using activity to tell a denial that may be
 * asked again from a final one.
 */
package app.permission2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class MultiplePermissionsContract(
    private val activity: Activity,
    private val permissions: List<String>,
) : ActivityResultContract<Unit, List<MultiplePermissionsContract.PermissionState>>() {

    enum class PermissionState {
        GRANTED,
        REJECTED,
        REJECTED_ALWAYS,
    }

    private val permissionsContract = RequestMultiplePermissions()

    override fun createIntent(
        context: Context,
        input: Unit
    ): Intent {
        return permissionsContract.createIntent(context, permissions.toTypedArray())
    }

    override fun getSynchronousResult(
        context: Context,
        input: Unit
    ): ActivityResultContract.SynchronousResult<List<PermissionState>>? {
        if (permissions.isEmpty()) return ActivityResultContract.SynchronousResult(emptyList())
        if (permissions.all { permission -> ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED }) {
            return ActivityResultContract.SynchronousResult(permissions.map { PermissionState.GRANTED })
        }
        // Returning null makes the launcher fall through to the request built by createIntent.
        return null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<PermissionState> {
        val result = permissionsContract.parseResult(resultCode, intent)
        return permissions.map { permission ->
            when (result[permission]) {
                true -> PermissionState.GRANTED
                // A denial that still calls for a rationale can be asked again, so it maps to
                // REJECTED; without one the system will not show its dialog again, so it maps to
                // REJECTED_ALWAYS.
                false -> {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            permission
                        )
                    ) PermissionState.REJECTED else PermissionState.REJECTED_ALWAYS
                }
                // A permission absent from the map, such as when the library returns an empty map
                // for a cancelled request, counts as REJECTED.
                null -> PermissionState.REJECTED
            }
        }
    }
}
