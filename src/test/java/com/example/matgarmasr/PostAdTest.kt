/*
 * UI tests of the post-ad form: a signed-in user fills it in, picks two photos and posts it, and
 * an empty title is refused. The session is saved straight into SessionManager before launch, so
 * the app starts signed in. Picking photos is faked by taking the GET_CONTENT request Robolectric
 * recorded and handing back a result. The posted ad is then read back through the client, and its
 * photos are fetched from the server and compared byte for byte.
 */
package com.example.matgarmasr

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.matgarmasr.data.api.MatgarApiClient
import com.example.matgarmasr.data.session.SessionManager
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A screen tall enough for the whole form, so that no field has to be scrolled to.
@Config(qualifiers = "w411dp-h1800dp")
class PostAdTest : AppTestBase() {

    private fun openPost() {
        launch()
        waitForText("أضف إعلان").performClick()
        // The category chip appearing shows the form has loaded.
        waitForText("موبايلات")
    }

    private fun type(label: String, text: String) = waitForText(label).performTextInput(text)

    @Test
    fun signedInUserPostsAnAdWithTwoPhotos_itOpensAndLeadsHomesRecentAds() {
        val client = MatgarApiClient()
        // Stores the user and token from register, as the app itself would after signing in.
        val (user, token) = runBlocking { client.register("هالة", "01000000001", "", "secret1") }.getOrThrow()
        SessionManager.getInstance(ApplicationProvider.getApplicationContext()).saveUser(user, token)
        openPost()
        type("عنوان الإعلان *", "سامسونج جالاكسي S23")
        waitForText("موبايلات").performClick()
        type("السعر", "18500")
        type("المدينة", "المنصورة")
        type("رقم الهاتف", "01022223333")
        type("الوصف", "بحالة ممتازة")

        waitForText("اختر الصور").performClick()
        // Two small files in the cache dir whose first bytes differ, 1 and 2, so photos stored in
        // the wrong order would fail the byte comparison.
        val photos = (1..2).map { i -> File(activity().cacheDir, "photo$i.jpg").apply { writeBytes(byteArrayOf(i.toByte(), 7, 7)) } }
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            // The ClipData carries both URIs, as a picker does for a multiple selection.
            val clip = ClipData.newRawUri(null, Uri.fromFile(photos[0])).apply { addItem(ClipData.Item(Uri.fromFile(photos[1]))) }
            // Delivers an OK result to the activity, as if the picker had returned.
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        }
        waitForText("2 صور مختارة")
        waitForText("نشر الإعلان").performClick()

        // The last text is the signed-in account's name, which ends up as the seller's name on the
        // posted ad.
        listOf("سامسونج جالاكسي S23", "18500 ج.م", "المنصورة • موبايلات", "بحالة ممتازة", "هالة").forEach { waitForText(it) }
        // With four seeded ads, the server gives the new ad id 5, one more than the highest id.
        val posted = runBlocking { client.getAdDetail(5) }.getOrThrow()
        val http = OkHttpClient()
        posted.photos.forEachIndexed { i, photo ->
            val body = http.newCall(Request.Builder().url(photo.fullUrl).build()).execute().use { it.body!!.bytes() }
            assertArrayEquals(photos[i].readBytes(), body)
        }
        assertEquals(2, posted.photos.size)

        pressBack()
        waitForText("سامسونج جالاكسي S23")
        val newAd = compose.onNode(hasText("سامسونج جالاكسي S23")).fetchSemanticsNode().boundsInRoot
        val laptop = compose.onNode(hasText("لابتوب ديل للتبادل")).fetchSemanticsNode().boundsInRoot
        // Newest first puts the new ad ahead of ad 4, the newest seeded ad: either higher on
        // screen, or level with it and further left.
        assertTrue(newAd.top < laptop.top || (newAd.top == laptop.top && newAd.left < laptop.left))
    }

    @Test
    fun anEmptyTitleShowsTheServersErrorAndPostsNothing() {
        openPost()
        // Posting with every field empty gets the server's 422 title error, shown as a toast.
        waitForText("نشر الإعلان").performClick()
        waitForToast("عنوان الإعلان مطلوب")
        assertTrue(exists("نشر الإعلان"))
        // Still only the four seeded ads, so nothing was stored.
        assertEquals(4, runBlocking { MatgarApiClient().getAds() }.getOrThrow().size)
    }
}
