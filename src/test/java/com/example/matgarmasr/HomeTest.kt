/*
 * UI tests of the home screen, the favorites screen and moving between the tabs, against
 * MarketplaceServer. Some tests act on the server in the middle of a run: one stops it and
 * restarts it on the same port, one posts an ad without the app's knowledge, and one holds a reply
 * back in beforeReply to show that a late reply for an earlier chip is ignored. Back presses are
 * checked for where they lead and for the home screen's two-press exit.
 */
package com.example.matgarmasr

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.example.matgarmasr.data.api.MatgarApiClient
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import stubs.MarketplaceServer

/** Home, Favorites and the navigation between the tabs. */
class HomeTest : AppTestBase() {

    private fun tab(label: String) = waitForText(label).performClick()

    /**
     * Only the browse screen shows a text field, so any node with a set-text action marks it.
     */
    private fun isBrowse() = compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun homeShowsServerCategoriesFeaturedAndRecentAds_andChipFilters() {
        launch()
        waitForText("لابتوب ديل للتبادل")
        // The server's top-level categories replace the defaults; its subcategory is left out.
        waitForText("موبايلات")
        // This text is not among the server's categories, so its absence shows the defaults were
        // replaced; the next one is server category 11, whose parent is 1.
        assertFalse(exists("حيوانات أليفة"))
        assertFalse(exists("سيارات مستعملة"))
        assertTrue(exists("المميز"))

        // Only ad 2 is in the real-estate category.
        waitForText("عقارات").performClick()
        waitForGone("لابتوب ديل للتبادل")
        waitForText("شقة للإيجار في المعادي")
        assertFalse(exists("آيفون 13 برو"))

        // A chip's ads that arrive after another chip was chosen do not replace the chosen one's.
        val asked = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The hook runs on the server's request thread before the store lock is taken, so blocking
        // here delays only the electronics reply while other requests are still answered.
        server.beforeReply = {
            if (it.requestURI.query.orEmpty().contains("category=electronics")) {
                asked.countDown()
                release.await(10, TimeUnit.SECONDS)
            }
        }
        waitForText("إلكترونيات").performClick()
        // Waiting for the latch to reach zero makes sure the electronics request is in flight
        // before the other chip is tapped.
        waitUntil { asked.count == 0L }
        waitForText("موبايلات").performClick()
        waitForText("آيفون 13 برو")
        // Lets the held reply for ad 4 through; the sleep gives it time to arrive, and ad 4
        // staying absent shows the app dropped it.
        release.countDown()
        Thread.sleep(1_000)
        waitForText("آيفون 13 برو")
        assertFalse(exists("لابتوب ديل للتبادل"))
    }

    @Test
    fun errorViewRetriesOnceTheServerIsBack_andRefreshReloads() {
        // The port is read before closing, so the new server binds the address the app already
        // points at, and pointAppHere isn't needed again.
        val port = server.port
        server.close()
        launch()
        // With the server down the first load fails and the error view offers a retry.
        waitForText("إعادة المحاولة")
        server = MarketplaceServer(port).start()
        waitForText("إعادة المحاولة").performClick()
        waitForText("لابتوب ديل للتبادل")

        runBlocking {
            // Posted through the client with no token, after home has loaded, so the app can only
            // learn of it by reloading.
            MatgarApiClient().postAd(
                null, "دراجة هوائية", 3, 900.0, "fixed", "طنطا", "01000000000", true, "", "علي",
                imageUris = emptyList(), appContext = ApplicationProvider.getApplicationContext()
            ).getOrThrow()
        }
        // exists checks only once, so this confirms the screen did not update on its own.
        assertFalse(exists("دراجة هوائية"))
        clickDescription("Refresh")
        waitForText("دراجة هوائية")
    }

    @Test
    fun heartSavesAnAd_favoritesListsItAfterARestart_andUnheartingEmptiesIt() {
        launch()
        waitForText("لابتوب ديل للتبادل")
        // The heart is matched inside the node that contains ad 4's title, so no other card's
        // heart is tapped.
        compose.onNode(hasContentDescription("أضف إلى المفضلة") and hasAnyAncestor(hasText("لابتوب ديل للتبادل")))
            .performClick()

        // The favorite has to survive closing and restarting the activity.
        restart()
        tab("المفضلة")
        waitForText("لديك 1 إعلان في المفضلة")
        assertTrue(exists("لابتوب ديل للتبادل"))
        // Detail opened from Favorites goes back to Favorites.
        waitForText("لابتوب ديل للتبادل").performClick()
        waitForText("تفاصيل الإعلان")
        pressBack()
        clickDescription("إزالة من المفضلة")
        waitForText("لم تقم بإضافة أي إعلانات إلى المفضلة بعد.")
        waitForText("تصفح الإعلانات").performClick()
        waitUntil { isBrowse() }
    }

    @Test
    fun tabsOpenTheirScreens_backGoesHome_andHomeExitsOnASecondPressWithinTwoSeconds() {
        launch()
        waitForText("أحدث الإعلانات")
        waitForText("ابحث عن إعلانات...").performClick()
        waitUntil { isBrowse() }
        pressBack()
        waitForText("أحدث الإعلانات")
        // Each pair holds a tab's label and a text that only that tab's screen shows.
        for ((label, shown) in listOf("تصفح" to "الكل", "أضف إعلان" to "نشر الإعلان", "المفضلة" to "الإعلانات المفضلة", "حسابي" to "تسجيل الدخول")) {
            tab(label)
            waitForText(shown)
            pressBack()
            waitForText("أحدث الإعلانات")
        }

        val activity = activity()
        pressBack()
        // The first press on home only shows a warning toast and leaves the activity running.
        assertEquals(activity.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // A press more than 2 s later warns again instead of exiting.
        Thread.sleep(2_100)
        pressBack()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)
        // This press comes within 2 s of the previous warning, so it finishes the activity.
        pressBack()
        assertTrue(activity.isFinishing)
    }
}
