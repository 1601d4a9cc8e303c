package com.example.matgarmasr

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.graphics.vector.ImageVector

/** The bottom bar's tabs, in bar order; the action tab is drawn as the gold button. */
enum class MainTab(@StringRes val titleRes: Int, val icon: ImageVector, val isAction: Boolean = false) {
    HOME(R.string.nav_home, Icons.Default.Home),
    BROWSE(R.string.nav_browse, Icons.Default.Search),
    POST(R.string.nav_post_ad, Icons.Default.Add, isAction = true),
    FAVORITES(R.string.nav_favorites, Icons.Default.Favorite),
    ACCOUNT(R.string.nav_account, Icons.Default.Person)
}
