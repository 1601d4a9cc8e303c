/*
 * Base class for the UI tests. Each test instance starts a MarketplaceServer on a free port and
 * points the app at it, then launch() starts MainActivity through ActivityScenario, and the empty
 * compose rule attaches to that activity. The main looper is paused, so main-thread work runs only
 * when waitUntil idles it; every wait helper goes through waitUntil, which polls for up to 10 s.
 * launch and pressBack both end by waiting for spinners to vanish, so the next tap lands on a
 * loaded screen. tearDown closes the activity, if one was launched, and then the server.
 */
package com.example.matgarmasr

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast
import stubs.MarketplaceServer

/** Runs MainActivity, as a user starts it, against a fresh stand-in server for each test. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTestBase {
    /**
     * A var, so a test can swap in a server restarted on the same port; tearDown closes whichever
     * server is current.
     */
    var server: MarketplaceServer = MarketplaceServer().start().pointAppHere()

    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun tearDown() {
        // A test that never called launch leaves scenario unset, and reading it would throw.
        if (::scenario.isInitialized) scenario.close()
        server.close()
    }

    fun launch(adId: Int? = null) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        // With a null id the extra is left out, and the app opens on its home screen.
        if (adId != null) intent.putExtra("ad_id", adId)
        scenario = ActivityScenario.launch(intent)
        waitForLoaded()
    }

    /** Closes the activity and starts it again, as a user restarting the app. */
    fun restart() {
        scenario.close()
        launch()
    }

    fun activity(): MainActivity {
        // onActivity hands the activity to the block; the lateinit local keeps it so it can be
        // returned.
        lateinit var activity: MainActivity
        scenario.onActivity { activity = it }
        return activity
    }

    /** Waits for [condition], running the main looper meanwhile as a device's main thread would. */
    fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // In paused looper mode, posted main-thread work runs only when the looper is idled, so
        // without this a condition that waits on the UI could never come true.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    fun waitFor(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        waitUntil { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        // Takes the first match, so a text that appears twice on screen doesn't make the
        // interaction fail.
        return compose.onAllNodes(matcher).onFirst()
    }

    fun waitForText(text: String) = waitFor(hasText(text))

    fun waitForGone(text: String) = waitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Only the latest toast is compared, so a matching toast that a later one replaced doesn't
     * count.
     */
    fun waitForToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Checks once without waiting; tests call it after a waitFor or waitForGone has settled the
     * screen.
     */
    fun exists(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    fun clickDescription(description: String) = waitFor(hasContentDescription(description)).performClick()

    fun pressBack() {
        // Back goes through the dispatcher, as the system back key would, so the app's own back
        // callbacks decide what happens.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        waitForLoaded()
    }

    /**
     * Waits until no loading spinner shows, as a user waits for a screen to load before using it.
     * Under the test rule a screen's request finishes on its own thread, and a tap that lands then can be lost.
     */
    fun waitForLoaded() = waitUntil {
        // Matches every node that reports indeterminate progress, which is how an indeterminate
        // progress indicator describes itself.
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate))
            .fetchSemanticsNodes().isEmpty()
    }
}
