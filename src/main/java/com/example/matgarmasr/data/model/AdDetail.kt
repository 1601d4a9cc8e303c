/*
 * Holds one ad's details, with defaults for all fields but id and title; computed getters pick a
 * contact number and build a price label on each read.
 */
package com.example.matgarmasr.data.model

data class AdDetail(
    val id:            Int,
    val title:         String,
    val description:   String  = "",
    val price:         Double  = 0.0,
    val priceType:     String  = "fixed",
    val currency:      String  = "EGP",
    val city:          String  = "",
    val phone:         String  = "",
    val whatsapp:      Boolean = true,
    val sellerName:    String  = "",
    val sellerPhone:   String  = "",
    val sellerRating:  Double  = 5.0,
    val sellerVerified:Boolean = false,
    val categoryName:  String  = "",
    val categoryId:    Int     = 0,
    val photos:        List<AdPhoto> = emptyList(),
    val createdAt:     String  = "",
    val views:         Int     = 0,
    val isFeatured:    Boolean = false,
    // خصائص الإعلان
    val attrs:         Map<String, String> = emptyMap()
) {
    /**
     * Falls back to sellerPhone when phone is empty or only whitespace.
     */
    val contactPhone: String get() = phone.ifBlank { sellerPhone }

    val formattedPrice: String get() {
        if (priceType == "free") return "مجاناً"
        if (priceType == "exchange") return "تبادل"
        // Whole prices drop their decimals and others keep two: 150.0 gives "150" and 12.5 gives
        // "12.50"; any currency other than USD gets the Arabic label.
        val p = if (price % 1.0 == 0.0) price.toLong().toString() else "%.2f".format(price)
        val curr = if (currency == "USD") "$" else "ج.م"
        return "$p $curr"
    }
}
