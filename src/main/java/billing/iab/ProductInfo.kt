package billing.iab

/**
 * A product from the store. [productPriceMicros] is -1 while the price amount is unknown.
 */
data class ProductInfo(
    val productId: String,
    val productPrice: String,
    val productPriceMicros: Long
) {
    val price: String get() = productPrice
    val amount: Long get() = productPriceMicros
}
