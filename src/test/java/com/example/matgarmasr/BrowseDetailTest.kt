/*
 * UI tests of the browse screen, the ad detail and a launch with an ad id, checked against
 * MarketplaceServer's seeded ads. Search and category chips are checked by waiting for one ad to
 * vanish and another to appear. The call, WhatsApp and share buttons are checked through the
 * intents the activity asked to start, which Robolectric records instead of opening another app.
 */
package com.example.matgarmasr

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Browse, the ad detail, and a launch that opens an ad. */
class BrowseDetailTest : AppTestBase() {

    /**
     * Pops the oldest recorded start, so each call has to follow exactly one action that started
     * an activity.
     */
    private fun nextIntent(): Intent = shadowOf(activity()).nextStartedActivity

    @Test
    fun browseSearchesByTextAndCategory_andBackFromAnAdReturnsToBrowse() {
        launch()
        waitForText("ابحث عن إعلانات...").performClick()
        waitForText("شقة للإيجار في المعادي")
        // A word of the flat's description finds it alone.
        compose.onNode(hasSetTextAction()).performTextInput("مفروشة")
        waitForGone("آيفون 13 برو")
        waitForText("شقة للإيجار في المعادي")
        assertFalse(exists("آيفون 13 برو"))
        compose.onNode(hasSetTextAction()).performTextClearance()
        waitForText("موبايلات").performClick()
        waitForGone("شقة للإيجار في المعادي")
        waitForText("آيفون 13 برو")
        assertFalse(exists("شقة للإيجار في المعادي"))
        waitForText("آيفون 13 برو").performClick()
        waitForText("256GB")
        pressBack()
        waitForText("آيفون 13 برو")
        // A text field still showing means back from the detail returned to browse, not to home.
        assertTrue(compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun launchWithAnAdIdShowsItsDetail_callWhatsAppAndShareStartTheirIntents_backGoesHome() {
        launch(adId = 1)
        // These are seeded ad 1's fields; the seed holds 12 views and the server adds one each
        // time it serves the detail, which gives 13.
        listOf(
            "تويوتا كورولا 2018", "450000 ج.م", "القاهرة • سيارات مستعملة", "2026-12-01 10:00:00 • 13 مشاهدة",
            "سيارة بحالة ممتازة، صيانة توكيل", "الكيلومترات", "85000", "أحمد علي", "★ 4.5", "✓ بائع موثق"
        ).forEach { waitForText(it) }

        waitForText("اتصال").performClick()
        nextIntent().let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:01012345678", it.dataString)
        }
        waitForText("واتساب").performClick()
        // The expected link is the ad's phone 01012345678 with its leading 0 replaced by 20.
        assertEquals("https://wa.me/201012345678", nextIntent().dataString)
        clickDescription("مشاركة")
        // The share opens through a chooser, whose EXTRA_INTENT holds the send intent that carries
        // the subject and the text.
        val send = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(activity().getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("تويوتا كورولا 2018\n450000 ج.م", send.getStringExtra(Intent.EXTRA_TEXT))

        pressBack()
        // When the app was launched straight into a detail, back lands on home.
        waitForText("أحدث الإعلانات")
    }

    @Test
    fun adWithoutWhatsAppHasNoButtonAndCallsTheSeller_missingAdShowsTheErrorWithRetry() {
        // Seeded ad 2 has an empty phone and WhatsApp off, so no WhatsApp button shows and the
        // call button dials the seller's phone instead.
        launch(adId = 2)
        waitForText("شقة للإيجار في المعادي")
        assertFalse(exists("واتساب"))
        waitForText("اتصال").performClick()
        assertEquals("tel:01198765432", nextIntent().dataString)

        scenario.close()
        // The server has no ad 99 and answers 404 with this error; a retry asks again and gets the
        // same error.
        launch(adId = 99)
        waitForText("الإعلان غير موجود")
        waitForText("إعادة المحاولة").performClick()
        waitForText("الإعلان غير موجود")
    }
}
