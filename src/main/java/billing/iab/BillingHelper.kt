/*
 * Wraps a Play Billing client and reports results through the listener inherited from
 * BillingClientBase. Each public request goes through runWhenReady, which runs it at once after a
 * successful setup, or else queues it and starts a connection whose OK setup callback drains the
 * queue. Product details from a successful query are cached and then looked up by id when a
 * purchase starts. A successful history query chains into a query of current purchases, and both
 * that result and purchase updates first acknowledge unacknowledged purchases, then hand only
 * signature-verified ones to the listener. Billing response codes are mapped to this module's own
 * small integers before they reach the listener.
 */
package billing.iab

import android.app.Activity
import android.content.Context
import logging.Logger
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.bo.fotoo.billing.KeyKeeper
import java.io.IOException
import java.util.ArrayDeque

/**
 * Helper class for managing a unified GooglePlay Billing system.
 *
 * BillingHelper provides methods to query merchant items and
 * their prices and make purchase requests.
 */
class BillingHelper(context: Context)
    : BillingClientBase(), PurchasesUpdatedListener {

    /**
     * The helper registers itself as the purchases-updated listener, so the outcome of every
     * billing flow arrives in onPurchasesUpdated.
     */
    private val billingClient = BillingClient
        .newBuilder(context).setListener(this).enablePendingPurchases().build()
    /**
     * True only between a startConnection call and its setup callback or disconnect, so that
     * concurrent requests queue instead of opening a second connection.
     */
    private var setupInProgress = false
    /**
     * Set only by an OK setup and cleared on disconnect; runWhenReady reads it to decide between
     * running now and connecting.
     */
    private var setupFinished = false
    /**
     * Requests waiting for the connection, run in FIFO order on an OK setup and dropped without
     * any listener callback on disconnect or when a new connection starts.
     */
    private val pendingTasks = ArrayDeque<Runnable>()
    /**
     * Replaced wholesale by each OK details result and read in startPurchase, so both sides lock
     * on this list.
     */
    private val productDetailsCache = ArrayList<ProductDetails>()

    /**
     * The id is a purchase token, and the result is only logged, so a failed acknowledgement is
     * not retried here.
     */
    fun acknowledgePurchase(id: String) {
        Logger.debug(TAG, "acknowledging purchase [%s]", id)
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(id)
            .build()
        billingClient.acknowledgePurchase(params) { billingResult ->
            onPurchaseAcknowledged(id, billingResult)
        }
    }

    private fun onPurchaseAcknowledged(id: String, billingResult: BillingResult) {
        Logger.debug(
            TAG, "acknowledge purchase [%s] result: %d (%s)",
            id, billingResult.responseCode, billingResult.debugMessage
        )
    }

    private fun startConnection(runnable: Runnable) {
        // A call during setup only enqueues; the runnable then runs after the pending setup
        // succeeds.
        if (setupInProgress) {
            // offer the given task
            pendingTasks.offer(runnable)
            // finish the current method to wait
            // we will execute the runnable in the `onBillingSetupFinished()` method
            return
        }

        setupInProgress = true
        // Clears tasks left from an earlier setup that ended without OK, since those were never
        // drained; they are dropped without any callback.
        pendingTasks.clear()
        pendingTasks.offer(runnable)

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Logger.debug(
                    TAG, "Setup finished. Response code: %d (%s)",
                    billingResult.responseCode, billingResult.debugMessage
                )

                setupInProgress = false

                // On a non-OK result the queued tasks stay unrun and the listener hears nothing
                // until a later call starts a new connection.
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    setupFinished = true

                    // run the queued tasks until the queue is empty
                    while (true) {
                        // The return leaves onBillingSetupFinished once the queue is empty; tasks
                        // queued during the drain also run here.
                        val task = pendingTasks.poll() ?: return
                        task.run()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                // Resetting both flags makes the next runWhenReady reconnect from scratch.
                setupInProgress = false
                setupFinished = false
                // clear all tasks
                pendingTasks.clear()
            }
        })

    }

    /**
     * Verifies the validation of the given purchase.
     * @param purchase the purchase to evaluate
     * @return true if the purchase can be confirmed.
     */
    private fun isPurchaseValid(purchase: Purchase): Boolean {
        // Only an IOException maps to false; any other exception from the verifier propagates to
        // the caller.
        return try {
            SignatureVerifier.verify(KeyKeeper.getPurchaseBase64PublicKey(), purchase.originalJson, purchase.signature)
        } catch (e: IOException) {
            Logger.error(TAG, e, "Got an exception trying to validate a purchase")
            false
        }
    }

    private fun acknowledgeUnackedPurchases(purchases: List<Purchase>?) {
        // A null list acknowledges nothing.
        if (purchases == null) return

        for (purchase in purchases) {
            // Every unacknowledged purchase is acknowledged here, before and apart from the
            // signature check done in toPurchaseInfoList.
            val ack = purchase.isAcknowledged

            if (!ack) {
                Logger.debug(TAG, "check pending purchase: [%s] - unacknowledged", purchase.purchaseToken)
                acknowledgePurchase(purchase.purchaseToken)
            } else {
                Logger.debug(TAG, "check pending purchase: [%s] - already acknowledged", purchase.purchaseToken)
            }
        }
    }

    /**
     * Purchases whose signature fails are dropped; for example three purchases with one bad
     * signature give two PurchaseInfo entries, each holding the first product id or an empty
     * string if there is none.
     */
    private fun toPurchaseInfoList(purchaseList: List<Purchase>?): List<PurchaseInfo> {
        if (purchaseList == null) return emptyList()
        return ArrayList<PurchaseInfo>().apply {
            for (purchase in purchaseList) {
                // The labeled return yields null for an invalid purchase, and the ?.let below
                // skips it.
                run {
                    if (!isPurchaseValid(purchase)) {
                        return@run null
                    }
                    return@run PurchaseInfo(purchase.purchaseToken, purchase.products.firstOrNull().orEmpty())
                }?.let { add(it) }
            }
        }
    }

    /**
     * convert google play billing response code to our definition
     * @param responseCode code
     * @return our definition
     */
    private fun mapBillingResponse(responseCode: Int): Int {
        // FEATURE_NOT_SUPPORTED and BILLING_UNAVAILABLE both become -1, and any code not listed
        // here becomes 3, the same as ERROR.
        return when (responseCode) {
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> -1
            BillingResponseCode.OK -> 0
            BillingResponseCode.USER_CANCELED -> 1
            BillingResponseCode.BILLING_UNAVAILABLE -> -1
            BillingResponseCode.ITEM_UNAVAILABLE -> 2
            BillingResponseCode.ERROR -> 3
            BillingResponseCode.ITEM_ALREADY_OWNED -> 4
            BillingResponseCode.ITEM_NOT_OWNED -> 5
            else -> 3
        }
    }

    /**
     * An immediate task runs on the caller's thread, while a queued one runs later inside the
     * setup callback.
     */
    private fun runWhenReady(runnable: Runnable) {
        if (setupFinished) {
            runnable.run()
        } else {
            startConnection(runnable)
        }
    }

    private fun startPurchase(product: String, activity: Activity) {
        Logger.debug(TAG, "start purchasing: %s", product)

        // Linear search by product id under the same lock used when the cache is refilled.
        val details: ProductDetails? = synchronized(productDetailsCache) {
            var result: ProductDetails? = null
            for (it in productDetailsCache) {
                if (it.productId == product) {
                    result = it
                    break
                }
            }
            result
        }

        // Reached when no details query has succeeded yet or the last result lacked this id; 2
        // matches the mapping for ITEM_UNAVAILABLE.
        if (details == null) {
            Logger.warn(TAG, "cannot locate sku details for sku: %s", product)
            listener?.onPurchaseFailed(2)
            return
        }

        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams))
            .build()

        // launch purchase process
        val result = billingClient.launchBillingFlow(activity, flowParams)
        Logger.debug(
            TAG,
            "launch purchase result: %d (%s)",
            result.responseCode,
            result.debugMessage
        )

        // Only a failed launch is reported here; the purchase outcome arrives later through
        // onPurchasesUpdated.
        if (result.responseCode != BillingResponseCode.OK) {
            listener?.onPurchaseFailed(mapBillingResponse(result.responseCode))
        }
    }

    private fun startProductDetailsQuery(products: List<String>) {
        Logger.debug(TAG, "start querying product details")

        // Every id is queried as a one-time INAPP product.
        val productList = products.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(ProductType.INAPP)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient.queryProductDetailsAsync(
            params
        ) { billingResult, productDetailsList ->
            onProductDetailsResult(billingResult, productDetailsList)
        }
    }

    private fun onProductDetailsResult(
        response: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        Logger.debug(
            TAG, "query product details result: %d (%s)",
            response.responseCode, response.debugMessage
        )

        if (response.responseCode == BillingResponseCode.OK) {
            val skuList = productDetailsList.map {
                // Without one-time offer details, the price is empty and the micros are -1 (unknown).
                ProductInfo(
                    productId = it.productId,
                    productPrice = it.oneTimePurchaseOfferDetails?.formattedPrice.orEmpty(),
                    productPriceMicros = it.oneTimePurchaseOfferDetails?.priceAmountMicros ?: -1L
                )
            }

            // cache the details
            synchronized(productDetailsCache) {
                // Because the cache is replaced, a purchase for an id missing from the latest
                // result fails at the lookup in startPurchase.
                productDetailsCache.clear()
                productDetailsCache.addAll(productDetailsList)
            }

            listener?.onProductDetailsLoaded(skuList)
        } else {
            // failed
            listener?.onProductDetailsFailed(mapBillingResponse(response.responseCode))
        }
    }

    private fun startPurchaseHistoryQuery() {
        Logger.debug(TAG, "start querying purchase history")

        val params = QueryPurchaseHistoryParams
            .newBuilder()
            .setProductType("inapp")
            .build()

        // Only the history result code is used; the returned records are never read.
        billingClient.queryPurchaseHistoryAsync(params) { queryPurchaseHistoryResult, list ->
            onPurchaseHistoryResult(queryPurchaseHistoryResult, list)
        }
    }

    private fun onPurchaseHistoryResult(
        queryPurchaseHistoryResult: BillingResult,
        list: List<*>?
    ) {
        Logger.debug(
            TAG, "query purchase history response: %d (%s)",
            queryPurchaseHistoryResult.responseCode, queryPurchaseHistoryResult.debugMessage
        )

        // History success gates the purchases query, which supplies the purchases that are
        // acknowledged and reported.
        if (queryPurchaseHistoryResult.responseCode == BillingResponseCode.OK) {
            Logger.debug(TAG, "start querying purchases")

            val params = QueryPurchasesParams
                .newBuilder()
                .setProductType("inapp")
                .build()

            billingClient.queryPurchasesAsync(params) {
                billingResult, list ->
                onPurchasesQueried(billingResult, list)
            }
        } else {
            Logger.debug(TAG, "query purchase history failed")

            listener?.onQueryFailed(mapBillingResponse(queryPurchaseHistoryResult.responseCode))
        }
    }

    private fun onPurchasesQueried(
        queryPurchasesResult: BillingResult,
        purchaseList: List<Purchase>,
    ) {
        Logger.debug(TAG, "query purchases result: %d", queryPurchasesResult.responseCode)

        // Acknowledgements are asynchronous, so the listener can be notified before they complete.
        if (queryPurchasesResult.responseCode == BillingResponseCode.OK) {
            // 1. acknowledge pending purchases
            acknowledgeUnackedPurchases(purchaseList)
            // 2. notify purchases
            listener?.onPurchasesLoaded(toPurchaseInfoList(purchaseList))
        } else {
            Logger.debug(TAG, "query purchases failed")
            // notify error
            listener?.onQueryFailed(mapBillingResponse(queryPurchasesResult.responseCode))
        }
    }

    /**
     * A null list on OK still notifies the listener, with an empty list; any other code, a user
     * cancel (mapped to 1) among them, goes to onPurchaseFailed.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingResponseCode.OK) {
            // 1. acknowledge pending purchases
            acknowledgeUnackedPurchases(purchaseList)
            // 2. notify purchases
            listener?.onPurchasesUpdated(toPurchaseInfoList(purchaseList))
        } else {
            // purchase failed
            // notify error
            listener?.onPurchaseFailed(mapBillingResponse(billingResult.responseCode))
        }
    }

    fun disconnect() {
        // Errors from ending the connection are logged and swallowed; the setup flags are left as
        // they are.
        try {
            billingClient.endConnection()
        } catch (e: Exception) {
            Logger.error(TAG, e, "Got an exception trying to end connection")
        }
    }

    /**
     * Public entry points each wrap their work in runWhenReady, so they may be called before any
     * connection exists.
     */
    fun purchase(activity: Activity, product: String) {
        runWhenReady { startPurchase(product, activity) }
    }

    fun queryProductDetails(products: List<String>) {
        runWhenReady { startProductDetailsQuery(products) }
    }

    fun queryPurchaseHistory() {
        runWhenReady { startPurchaseHistoryQuery() }
    }

    companion object {
        private const val TAG = "IabHelper"
    }
}
