package com.example.matgarmasr

/** The screens MatgarApp switches between. */
sealed class Screen {
    data object Home : Screen()
    data class Browse(val categorySlug: String = "") : Screen()
    data object Post : Screen()
    data object Favorites : Screen()
    data object Account : Screen()
    /** An ad's detail; Back returns to [returnTo]. */
    data class Detail(val adId: Int, val returnTo: Screen = Home) : Screen()
}
