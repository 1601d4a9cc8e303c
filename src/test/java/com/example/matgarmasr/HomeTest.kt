package com.example.matgarmasr

import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTestBase() {

    @Test
    fun homeShowsServerCategoriesFeaturedAndRecentAds_andChipFilters() {
        launch()
        waitForText("لابتوب ديل للتبادل")
        // The server's top-level categories replace the defaults; its subcategory is left out.
        waitForText("موبايلات")
        assertFalse(exists("حيوانات أليفة"))
        assertFalse(exists("سيارات مستعملة"))
        assertTrue(exists("المميز"))

        waitForText("عقارات").performClick()
        waitForGone("لابتوب ديل للتبادل")
        waitForText("شقة للإيجار في المعادي")
        assertFalse(exists("آيفون 13 برو"))
    }
}
