/*
 * Plain unit tests, with no UI or server, of the models' derived fields and the repository's flow.
 * Each price case runs against both AdItem and AdDetail, so the two formatters must agree.
 */
package com.example.matgarmasr

import com.example.matgarmasr.data.DefaultDataRepository
import com.example.matgarmasr.data.model.AdDetail
import com.example.matgarmasr.data.model.AdItem
import com.example.matgarmasr.data.model.AdPhoto
import com.example.matgarmasr.data.model.BASE_SERVER_URL
import com.example.matgarmasr.data.model.Category
import com.example.matgarmasr.data.model.resolveImageUrl
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The data rules the screens rest on. */
class RulesTest {

    @Test
    fun formattedPriceShowsLabelsWholeAndFractionalPricesAndTheCurrency() {
        // The two formatters, wrapped as functions of the same three arguments so one loop runs
        // every case on both.
        val formats = listOf<(Double, String, String) -> String>(
            { price, type, currency -> AdItem(1, "x", price = price, priceType = type, currency = currency).formattedPrice },
            { price, type, currency -> AdDetail(1, "x", price = price, priceType = type, currency = currency).formattedPrice }
        )
        for (format in formats) {
            // For free and exchange ads the label replaces the price, whatever the amount.
            assertEquals("مجاناً", format(100.0, "free", "EGP"))
            assertEquals("تبادل", format(100.0, "exchange", "EGP"))
            assertEquals("150 ج.م", format(150.0, "fixed", "EGP"))
            // A fractional price keeps two decimals (99.5 gives 99.50), while a whole one drops
            // them (150.0 gives 150).
            assertEquals("99.50 ج.م", format(99.5, "fixed", "EGP"))
            assertEquals("20 $", format(20.0, "fixed", "USD"))
        }
    }

    @Test
    fun imageNamesResolveToFullUrls() {
        val logo = "$BASE_SERVER_URL/uploads/logos/logo.png"
        // Both null and a blank cover photo fall back to the logo under BASE_SERVER_URL.
        assertEquals(logo, resolveImageUrl(null))
        assertEquals(logo, AdItem(1, "x", coverPhoto = " ").imageUrl)
        // An absolute URL is only trimmed; its scheme is recognized even in capitals, and its case
        // is kept.
        assertEquals("HTTPS://cdn.example/a.jpg", resolveImageUrl(" HTTPS://cdn.example/a.jpg "))
        assertEquals("$BASE_SERVER_URL/uploads/x.jpg", resolveImageUrl("/uploads/x.jpg"))
        // A path with or without a leading slash is joined to the server URL, while a bare file
        // name goes under uploads/ads.
        assertEquals("$BASE_SERVER_URL/uploads/ads/y.jpg", resolveImageUrl("uploads/ads/y.jpg"))
        assertEquals("$BASE_SERVER_URL/uploads/ads/a.jpg", AdPhoto("a.jpg").fullUrl)
    }

    @Test
    fun namesAndPhonesFallBack() {
        // A blank Arabic name falls back to nameEn; with neither, the name is empty.
        assertEquals("Cars", Category(1, " ", nameEn = "Cars").displayName)
        assertEquals("", Category(1, "").displayName)
        // A blank ad phone falls back to the seller's phone; a non-blank one wins.
        assertEquals("011", AdDetail(1, "x", phone = " ", sellerPhone = "011").contactPhone)
        assertEquals("010", AdDetail(1, "x", phone = "010", sellerPhone = "011").contactPhone)
    }

    @Test
    fun repositoryEmitsOneWholeList() = runBlocking {
        // toList collects the whole flow, so a single element means the repository emits once with
        // the full list.
        assertEquals(listOf(listOf("Android")), DefaultDataRepository().data.toList())
    }
}
