/*
 * Connects a billing helper to the app's premium state. The presenter asks the helper for product
 * details, purchase history and purchases, and the helper answers through the PurchaseListener
 * overrides. Those callbacks cache products, write the "disable_ads" preference, track analytics
 * events and pass results to every registered PremiumListener. A subscription made at construction
 * re-scans purchases whenever the feature gate's premium status stream reports true. The last
 * dialog shown is kept, so later price loads, configuration changes and purchase results can reach
 * it.
 */
package premium

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import app.activity.BaseFollower
import app.alarm.AppLifeCycleMonitor
import app.alarm.ToastUtils
import analytics.Analytics
import analytics.AnalyticsEvent
import com.bo.fotoo.R
import logging.Logger
import rx.Subscription
import app.settings.FeatureGate
import app.subscriber.LoggingSubscriber
import app.ui.options.GoPremiumDialog
import billing.iab.BillingHelper
import billing.iab.ProductInfo
import billing.iab.PurchaseInfo
import billing.iab.PurchaseListener
import java.util.concurrent.CopyOnWriteArrayList

class PremiumPresenter(context: Context) : BaseFollower(context), PurchaseListener {
    /**
     * The presenter registers itself as the helper's listener at construction, so billing results
     * come back through the overrides below. onDestroy clears this link again.
     */
    private val billingClient = BillingHelper(context).also { it.listener = this }
    /**
     * Copy-on-write lets the callbacks iterate the listeners while addListener inserts one. There
     * is no remove method, so listeners stay for the presenter's lifetime.
     */
    private val listeners: CopyOnWriteArrayList<PremiumListener> = CopyOnWriteArrayList()

    private var dialog: GoPremiumDialog? = null
    private var premiumProduct: ProductInfo? = null
    private var premiumRefProduct: ProductInfo? = null
    /**
     * Set only when the user taps upgrade in a dialog, then read by handlePurchaseResult to tag
     * the "Premium Purchase" event.
     */
    private var purchaseSource: String? = null

    /**
     * PremiumStatusCallback gets the presenter and its logTag, and only true emissions lead to
     * queryPurchases.
     */
    init {
        // Re-scan purchases whenever the subscription store reports premium.
        trackSubscription {
            val subscribeStatus: Subscription =
                FeatureGate.premiumStatus()
                    .subscribe(PremiumStatusCallback(this, logTag))
            subscribeStatus
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is cleared before disconnecting, so anything the helper reports afterwards
        // is not routed to this presenter.
        billingClient.listener = null
        billingClient.disconnect()
    }

    override val logTag: String get() = "IapPresenter"

    fun startPurchase() {
        val context = context
        // Launching the purchase flow needs an Activity. Any other context is reported as result
        // -1, which showPurchaseResult labels "Not Supported".
        if (context is Activity) {
            billingClient.purchase(context, "premium.remove.ads")
        } else {
            handlePurchaseResult(-1)
        }
    }

    fun queryProductDetails() {
        billingClient.queryProductDetails(
            listOf("premium.remove.ads", "premium.remove.ads.ref"),
        )
    }

    fun queryPurchases() {
        billingClient.queryPurchaseHistory()
    }

    fun addListener(listener: PremiumListener) {
        listeners.add(listener)
    }

    /**
     * A dialog that is still showing is dismissed first, so the dialog field tracks one dialog at
     * a time. Prices are set only if products are already loaded; otherwise onProductDetailsLoaded
     * fills them in later. Each call tracks a "Premium View" event.
     */
    fun showGoPremiumDialog(viewFrom: String, force: Boolean) {
        val dialog = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        Logger.log(logTag, "show go premium dialog: from=%s fullscreen=%s", viewFrom, force)
        val goPremiumDialog = GoPremiumDialog(context, force)
        if (premiumProduct != null) {
            goPremiumDialog.setPrices(premiumProduct, premiumRefProduct)
        }
        goPremiumDialog.setListener(
            object : GoPremiumDialog.ActionListener {
                override fun onUpgrade(dialog: Dialog) {
                    Logger.log(logTag, "making purchase attempt: from=%s", viewFrom)
                    val analyticsEvent = AnalyticsEvent("Premium Purchase Attempt")
                    AppLifeCycleMonitor.getInstance().checkpoint()
                    analyticsEvent.put("Session Time", FeatureGate.sessionTime().toDouble())
                    analyticsEvent.put("From", viewFrom)
                    Analytics.track(analyticsEvent)
                    purchaseSource = viewFrom
                    startPurchase()
                }

                override fun onClose(dialog: Dialog) {
                    dialog.dismiss()
                }
            },
        )
        goPremiumDialog.show()
        this.dialog = goPremiumDialog
        val analyticsEvent = AnalyticsEvent("Premium View")
        AppLifeCycleMonitor.getInstance().checkpoint()
        analyticsEvent.put("Session Time", FeatureGate.sessionTime().toDouble())
        analyticsEvent.put("From", viewFrom)
        Analytics.track(analyticsEvent)
    }

    /**
     * Maps response codes to analytics labels. A code not listed, such as 6, still tracks the
     * event, but with no "Result" field.
     */
    private fun showPurchaseResult(result: Int) {
        val analyticsEvent = AnalyticsEvent("Premium Purchase Result")
        when (result) {
            3 -> analyticsEvent.put("Result", "Error")
            1 -> analyticsEvent.put("Result", "User Canceled")
            2 -> analyticsEvent.put("Result", "Item Unavailable")
            4 -> analyticsEvent.put("Result", "Item Already Owned")
            5 -> analyticsEvent.put("Result", "Item Not Owned")
            0 -> analyticsEvent.put("Result", "OK")
            -1 -> analyticsEvent.put("Result", "Not Supported")
        }
        Analytics.track(analyticsEvent)
    }

    /**
     * "disable_ads" is written on every scan, so a list without the premium product sets it back
     * to false. An empty list gives false and returns null.
     */
    private fun checkPremiumPurchase(purchases: List<PurchaseInfo>): PurchaseInfo? {
        val premium = purchases.find { it.productId == "premium.remove.ads" }
        Logger.log(logTag, "query inventory success: premium? %s", premium != null)
        FeatureGate.preferences()
            .edit()
            .putBoolean("disable_ads", premium != null)
            .apply()
        return premium
    }

    /**
     * Codes 0 (OK) and 4 (already owned) both count as owned: the dialog is dismissed if it is
     * showing, and the toast appears either way. The "Premium Purchase" event fires only for 0,
     * and only while the dialog was still showing. Listeners are notified for every code.
     */
    private fun handlePurchaseResult(responseCode: Int) {
        showPurchaseResult(responseCode)
        if (responseCode == 0 || responseCode == 4) {
            val dialog = dialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
                if (responseCode == 0) {
                    val analyticsEvent = AnalyticsEvent("Premium Purchase")
                    AppLifeCycleMonitor.getInstance().checkpoint()
                    analyticsEvent.put("Session Time", FeatureGate.sessionTime().toDouble())
                    analyticsEvent.put("From", purchaseSource!!)
                    Analytics.track(analyticsEvent)
                }
            }
            ToastUtils.showResource(context, R.string.premiumPurchased)
        }
        for (listener in listeners) {
            // An already owned item is reported to listeners as a successful purchase.
            val responseToListener =
                if (responseCode == 4) 0 else responseCode
            listener.onPurchaseResult(responseToListener)
        }
    }

    /**
     * For code 4, the purchase history is re-queried, so onPurchasesLoaded can later set
     * "disable_ads" and call onPremiumChanged. Meanwhile, listeners already get result 0 through
     * handlePurchaseResult.
     */
    override fun onPurchaseFailed(responseCode: Int) {
        if (responseCode == 4) {
            Logger.log(
                logTag,
                "item already owned, fire request to re-scan the inventory",
            )
            queryPurchases()
        }
        handlePurchaseResult(responseCode)
    }

    override fun onPurchasesUpdated(purchases: List<PurchaseInfo>) {
        Logger.log(logTag, "purchase success")
        // A purchase that the signature check refused is no success.
        handlePurchaseResult(if (checkPremiumPurchase(purchases) != null) 0 else 3)
        // Every purchase in the update is acknowledged, not just the premium one, and only after
        // the result has been handled.
        for (purchaseInfo in purchases) {
            val purchaseToken = purchaseInfo.id
            billingClient.acknowledgePurchase(purchaseToken)
        }
    }

    override fun onProductDetailsLoaded(products: List<ProductInfo>) {
        // Either product may be missing from the list, which leaves its field null. The dialog
        // then gets a null price, and listeners get null for the premium product.
        premiumProduct = products.find { it.productId == "premium.remove.ads" }
        premiumRefProduct = products.find { it.productId == "premium.remove.ads.ref" }
        val dialog = dialog
        if (dialog != null) {
            dialog.setPrices(premiumProduct, premiumRefProduct)
        }
        for (listener in listeners) {
            listener.onProductsLoaded(premiumProduct)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val dialog = dialog
        if (dialog != null) {
            dialog.onConfigurationChanged(newConfig)
        }
    }

    /**
     * Failures to load product details reach listeners through the same onBillingError path as
     * query failures.
     */
    override fun onProductDetailsFailed(errorCode: Int) = onQueryFailed(errorCode)

    override fun onQueryFailed(errorCode: Int) {
        for (listener in listeners) {
            listener.onBillingError(errorCode)
        }
    }

    /**
     * Unlike onPurchasesUpdated, this path never calls handlePurchaseResult, so history scans show
     * no toast and track no purchase-result event.
     */
    override fun onPurchasesLoaded(purchases: List<PurchaseInfo>) {
        val premiumPurchase = checkPremiumPurchase(purchases)
        for (listener in listeners) {
            listener.onPremiumChanged(premiumPurchase)
        }
    }

    interface PremiumListener {
        fun onPurchaseResult(result: Int)

        fun onProductsLoaded(premiumProduct: ProductInfo?)

        fun onPremiumChanged(premiumPurchase: PurchaseInfo?)

        fun onBillingError(responseCode: Int)
    }

    internal class PremiumStatusCallback(
        private val presenter: PremiumPresenter,
        logTag: String
    ) : LoggingSubscriber<Any?>(logTag) {
        override fun onNext(value: Any?) {
            onPremiumCheck(value as Boolean)
        }

        /**
         * Only true triggers a re-scan. A false value leaves the stored "disable_ads" value
         * unchanged.
         */
        fun onPremiumCheck(isPremium: Boolean) {
            if (isPremium) {
                presenter.queryPurchases()
            }
        }
    }
}
