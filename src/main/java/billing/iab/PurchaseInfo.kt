package billing.iab

/** A purchase that passed the signature check: its token and its product. */
data class PurchaseInfo(val id: String, val productId: String)
