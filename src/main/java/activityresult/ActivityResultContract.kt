/*
 * Defines a typed contract: build a launch Intent from input, parse the returned code and Intent,
 * or optionally answer without launching.
 */
package activityresult

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<I, O> {

    abstract fun createIntent(context: Context, input: I): Intent

    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    open fun createSynchronousResult(context: Context, input: I): Result<O>? = null

    public class Result<T>(public val value: T)
}
