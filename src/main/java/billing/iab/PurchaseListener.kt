package billing.iab

/** Results of [BillingHelper]'s calls; codes are BillingHelper's own (0 OK, 1 canceled, ...). */
interface PurchaseListener {
    fun onPurchaseFailed(responseCode: Int)

    fun onPurchasesUpdated(purchases: List<PurchaseInfo>)

    fun onProductDetailsLoaded(products: List<ProductInfo>)

    fun onProductDetailsFailed(errorCode: Int)

    fun onQueryFailed(errorCode: Int)

    fun onPurchasesLoaded(purchases: List<PurchaseInfo>)
}
