/*
 * Reuses the base class's server and launch, optionally opening the ad named by the ad_id system
 * property, then dumps what the user would see. Native graphics mode makes the decor view really
 * draw, which the screenshot needs.
 */
package com.example.matgarmasr

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasProgressBarRangeInfo
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a user would, against the stand-in server: `mvn -B test -Dtest=LaunchApp`.
 * It waits until the first screen has loaded, prints the texts on screen and writes target/launch.png.
 * (Its name is outside Surefire's test pattern, so the test command doesn't run it.)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp : AppTestBase() {
    @Test
    fun launch() {
        println("stand-in server: ${server.apiUrl}")
        // A missing or non-numeric ad_id gives null, which launches the home screen.
        launch(adId = System.getProperty("ad_id")?.toIntOrNull())
        // Waits on the compose rule directly, allowing 15 s, for any indeterminate progress
        // indicator to be gone.
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
        // The unmerged tree keeps each text node separate instead of folding it into its parent; a
        // node can hold several strings, hence flatMap.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println("screen: $it") }

        val view = activity().window.decorView
        // Sized from the decor view after layout; ARGB_8888 keeps full color and alpha.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing happens inside onActivity, on the activity's thread.
        scenario.onActivity { view.draw(Canvas(bitmap)) }
        val file = File("target/launch.png")
        // PNG is lossless, so the quality argument of 100 has no effect; the path is relative to
        // the working directory.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
