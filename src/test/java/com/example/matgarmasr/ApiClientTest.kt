/*
 * Calls MatgarApiClient directly against a MarketplaceServer, so each result can be checked
 * against the server's four seeded ads, whose ids run from oldest 1 to newest 4. Failures arrive
 * as failed Results that carry the server's error text, or a fixed message when the reply is not
 * JSON.
 */
package com.example.matgarmasr

import com.example.matgarmasr.data.api.MatgarApiClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.MarketplaceServer

/** MatgarApiClient's calls and error paths against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own fresh server.
     */
    private val server = MarketplaceServer().start().pointAppHere()
    private val client = MatgarApiClient()

    @After
    fun stop() = server.close()

    @Test
    fun adsAreSearchedFilteredAndPagedNewestFirst() = runBlocking {
        fun ids(result: Result<List<com.example.matgarmasr.data.model.AdItem>>) = result.getOrThrow().map { it.id }
        assertEquals(listOf(4, 3, 2, 1), ids(client.getAds()))
        // Only ad 3's description contains this phrase.
        assertEquals(listOf(3), ids(client.getAds(query = "حالة الجديد")))
        // A parent category takes in its subcategories' ads.
        assertEquals(listOf(1), ids(client.getAds(category = "vehicles")))
        // Ads 1 and 2 are the only seeded ads in this city.
        assertEquals(listOf(2, 1), ids(client.getAds(city = "القاهرة")))
        // Page 2 with a limit of 2 drops the first two of the newest-first list 4, 3, 2, 1,
        // leaving 2 and 1.
        assertEquals(listOf(2, 1), ids(client.getAds(page = 2, limit = 2)))
        // Ads 1 and 3 are featured; newest first with a limit of 1 leaves 3.
        assertEquals(listOf(3), ids(client.getFeaturedAds(limit = 1)))
        assertEquals(listOf(1, 2, 3), client.getPackages().getOrThrow().map { it.id })
    }

    @Test
    fun serverErrorsReachTheResult_andABodyThatIsNotJsonFails() = runBlocking {
        // No ad 99 exists, so the server answers 404 with this error.
        assertEquals("الإعلان غير موجود", client.getAdDetail(99).exceptionOrNull()?.message)
        // An empty name fails the server's required-field check with a 422.
        assertEquals("الاسم ورقم الهاتف وكلمة المرور مطلوبة", client.register("", "010", "", "x").exceptionOrNull()?.message)
        // The server's file paths answer plain text.
        System.setProperty("matgar.api.url", server.baseUrl + "/uploads/ads")
        // A new client is built after the property change, and its categories call now reaches an
        // uploads path that answers plain text.
        val notJson = MatgarApiClient().getCategories()
        assertTrue(notJson.isFailure)
        assertEquals("تعذر الاتصال بقاعدة البيانات حالياً، يرجى إعادة المحاولة.", notJson.exceptionOrNull()?.message)
    }
}
