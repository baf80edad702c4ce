/*
 * Builds the lock prompt for type 1, a numeric PIN, or any other type, a text password. The caller
 * passes the title, usually from titleRes, and receives the dialog and raw input only when OK is
 * pressed. hash turns a key into lowercase hex SHA-256.
 */
package app.home.dialogs

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.bo.fotoo.R
import java.security.MessageDigest

/**
 * The PIN (type 1) and password (type 2) prompts of the control-wall lock, and the hash the key is
 * stored and checked under.
 */
object PinDialogs {
    @JvmStatic
    fun titleRes(type: Int): Int = if (type == 1) R.string.enter_pin else R.string.enter_password

    @JvmStatic
    fun createDialog(
        activity: Activity,
        type: Int,
        titleRes: Int,
        callback: (MaterialDialog, CharSequence) -> Unit
    ): MaterialDialog {
        // Both variants mask the characters; only type 1 limits input to digits.
        val inputType = if (type == 1) {
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val input = EditText(activity)
        input.inputType = inputType
        return MaterialDialog.Builder(activity)
            .title(titleRes)
            .customView(input, false)
            .positiveText(R.string.ok)
            .negativeText(R.string.cancel)
            .onPositive { dialog, _ -> callback(dialog, input.text) }
            .show()
    }

    @JvmStatic
    fun hash(key: String): String {
        // Kotlin's toByteArray encodes as UTF-8, so equal strings hash alike; SHA-256 always
        // yields 32 bytes, hence 64 hex characters.
        val digest = MessageDigest.getInstance("SHA-256").digest(key.toByteArray())
        // %02x keeps leading zeros, and negative bytes format as their unsigned value, so -1
        // becomes "ff" and each byte is exactly two characters.
        return digest.joinToString("") { "%02x".format(it) }
    }
}
