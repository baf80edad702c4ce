package settings

/**
 * Whether this device can talk TLS 1.2, as probed once per process.
 */
object Tls12Settings {
    object Status {
        enum class State { UNSET, YES, NO }

        @Volatile
        var state = State.UNSET
    }
}
