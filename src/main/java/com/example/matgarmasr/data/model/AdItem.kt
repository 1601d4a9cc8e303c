/*
 * Holds one ad's card fields and derives from them the price label and cover image URL shown on
 * the card.
 */
package com.example.matgarmasr.data.model

/**
 * Ad card data class.
 */
data class AdItem(
    val id: Int,
    val title: String,
    val description: String = "",
    val price: Double = 0.0,
    val priceType: String = "fixed",
    val currency: String = "EGP",
    val city: String = "",
    val coverPhoto: String? = null,
    val categoryName: String = "",
    val categoryId: Int = 0,
    val createdAt: String = "",
    val isFeatured: Boolean = false
) {
    val formattedPrice: String
        get() {
            // The free and exchange price types return fixed labels, ignoring price and currency.
            if (priceType == "free") return "مجاناً"
            if (priceType == "exchange") return "تبادل"
            // Whole prices drop their decimals: 150.0 gives "150" and 99.5 gives "99.50".
            val priceStr = if (price % 1.0 == 0.0) price.toLong().toString() else "%.2f".format(price)
            // Only "USD" gets "$"; every other currency code gets the same Arabic label.
            val currSym = if (currency == "USD") "$" else "ج.م"
            return "$priceStr $currSym"
        }

    /**
     * A null or blank coverPhoto yields the default logo URL.
     */
    val imageUrl: String
        get() = resolveImageUrl(coverPhoto)
}
