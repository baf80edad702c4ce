/*
 * Declares how a host routes runtime permission results and launches activities for a result;
 * getActivity may return null.
 */
package app.photo2

import android.app.Activity
import android.content.Intent

interface PermissionActivityHost {
    fun handlePermissionResult(permissions: Array<String>, grantResults: IntArray): Boolean
    fun dispatchPermissionResult(requestCode: Int, permissions: Array<String>, grantResult: Int)
    fun getActivity(): Activity?
    fun startActivityForResult(intent: Intent, requestCode: Int)
}
