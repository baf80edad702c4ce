package billing.iab

/**
 * class used by [BillingHelper]
 */
@Suppress("UNUSED")
abstract class BillingClientBase {

    /**
     * Exposed as a plain Java field. While it is null, every callback is dropped.
     */
    @JvmField
    var listener: PurchaseListener? = null
}
