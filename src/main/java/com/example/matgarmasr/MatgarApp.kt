/*
 * Drives the whole app's navigation from one remembered Screen value. That value picks the
 * composable shown in the Scaffold body and whether the bottom bar appears. Every screen gets the
 * same API client plus callbacks that overwrite the value, so moving between screens is a plain
 * assignment with no back stack. A detail screen stores the screen to go back to, which both the
 * system back handler and the detail screen's own back callback restore. A positive initial ad id
 * opens the app straight on that ad's detail screen.
 */
package com.example.matgarmasr

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.matgarmasr.data.api.MatgarApiClient
import com.example.matgarmasr.theme.MatgarGold
import com.example.matgarmasr.theme.MatgarPrimary
import com.example.matgarmasr.theme.MatgarPrimaryDeep
import com.example.matgarmasr.theme.MatgarSurface
import com.example.matgarmasr.theme.MatgarTextMuted
import com.example.matgarmasr.ui.account.AccountScreen
import com.example.matgarmasr.ui.browse.BrowseScreen
import com.example.matgarmasr.ui.detail.AdDetailScreen
import com.example.matgarmasr.ui.favorites.FavoritesScreen
import com.example.matgarmasr.ui.home.HomeScreen
import com.example.matgarmasr.ui.post.PostAdScreen

@Composable
fun MatgarApp(initialAdId: Int? = null, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // remember keeps a single client, built from the current context, across recompositions; every
    // screen below receives this same instance.
    val apiClient = remember { MatgarApiClient(context) }
    // The initial screen is chosen only on first composition, and a later change to initialAdId
    // does not reset it. For example, null or 0 gives Home, while 42 gives Detail(42) with
    // returnTo left at its default.
    var currentScreen by remember {
        mutableStateOf<Screen>(
            if (initialAdId != null && initialAdId > 0) Screen.Detail(initialAdId) else Screen.Home
        )
    }

    // Root-level back handling:
    // - From Detail -> return to that screen's origin
    // - From any other tab root -> go to Home
    // - From Home -> press back twice within 2s to exit
    var lastBackPressTime by remember { mutableLongStateOf(0L) }
    // This handler is registered with no enabled flag, so it takes every back press while
    // MatgarApp is composed. The activity only closes through the finish call below.
    BackHandler {
        when (val s = currentScreen) {
            is Screen.Detail -> {
                // The stored origin is the exact Screen instance that opened the detail, so
                // returning to a Browse screen keeps its category slug.
                currentScreen = s.returnTo
            }
            is Screen.Home -> {
                // lastBackPressTime starts at 0, so the first press always shows the toast. For
                // example, a press at t=10000 stores 10000; a second at 11500 differs by 1500 <
                // 2000 and finishes; one at 12500 differs by 2500, so it stores the new time and
                // toasts again. If the context is not an Activity, the safe cast yields null and
                // nothing closes.
                val now = System.currentTimeMillis()
                if (now - lastBackPressTime < 2000L) {
                    (context as? Activity)?.finish()
                } else {
                    lastBackPressTime = now
                    Toast.makeText(
                        context,
                        context.getString(R.string.exit_confirm),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            else -> {
                // Browse, Post, Favorites and Account all fall back to Home. A Browse screen's
                // category slug is dropped on the way.
                currentScreen = Screen.Home
            }
        }
    }

    // Picks the highlighted tab, and Detail maps to null so no tab looks selected. This when has
    // no else branch, so the compiler forces any new Screen subtype to be mapped here.
    val currentTab: MainTab? = when (currentScreen) {
        is Screen.Home -> MainTab.HOME
        is Screen.Browse -> MainTab.BROWSE
        is Screen.Post -> MainTab.POST
        is Screen.Favorites -> MainTab.FAVORITES
        is Screen.Account -> MainTab.ACCOUNT
        is Screen.Detail -> null
    }

    Scaffold(
        bottomBar = {
            if (currentScreen !is Screen.Detail) {
                // The bar is drawn only off Detail, so the detail view gets the full height and
                // leaves only through back handling.
                NavigationBar(
                    containerColor = MatgarSurface,
                    tonalElevation = 8.dp
                ) {
                    // Items appear in the enum's declaration order, and each tab is compared with
                    // currentTab to set its selected look.
                    MainTab.entries.forEach { tab ->
                        val selected = currentTab == tab
                        if (tab.isAction) {
                            // An action tab is drawn as a gold circle whose label is always bold
                            // primary. The transparent indicator stops the selection pill from
                            // showing behind the circle. A tap always goes to Post.
                            NavigationBarItem(
                                selected = selected,
                                onClick = { currentScreen = Screen.Post },
                                icon = {
                                    Box(
                                        modifier = Modifier
                                            .size(44.dp)
                                            .clip(CircleShape)
                                            .background(MatgarGold),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // The circle's icon is tinted the same no matter whether
                                        // the tab is selected.
                                        Icon(
                                            imageVector = tab.icon,
                                            contentDescription = stringResource(tab.titleRes),
                                            modifier = Modifier.size(26.dp),
                                            tint = MatgarPrimaryDeep
                                        )
                                    }
                                },
                                label = {
                                    Text(
                                        text = stringResource(tab.titleRes),
                                        color = MatgarPrimary,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                },
                                colors = NavigationBarItemDefaults.colors(
                                    indicatorColor = Color.Transparent
                                )
                            )
                        } else {
                            // Normal tabs change icon tint, label color and weight based on
                            // selected. The colors parameter also sets a faint primary indicator
                            // behind the selected item.
                            NavigationBarItem(
                                selected = selected,
                                onClick = {
                                    currentScreen = when (tab) {
                                        // This when has no else branch, so every MainTab value
                                        // needs its own target here.
                                        MainTab.HOME -> Screen.Home
                                        // Browse is built with its default arguments, so a tap on
                                        // the tab does not bring along the category slug that
                                        // Home's onNavigateToBrowse passes.
                                        MainTab.BROWSE -> Screen.Browse()
                                        MainTab.FAVORITES -> Screen.Favorites
                                        MainTab.ACCOUNT -> Screen.Account
                                        MainTab.POST -> Screen.Post
                                    }
                                },
                                icon = {
                                    Icon(
                                        imageVector = tab.icon,
                                        contentDescription = stringResource(tab.titleRes),
                                        tint = if (selected) MatgarPrimary else MatgarTextMuted
                                    )
                                },
                                label = {
                                    Text(
                                        text = stringResource(tab.titleRes),
                                        color = if (selected) MatgarPrimary else MatgarTextMuted,
                                        fontSize = 11.sp,
                                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                                    )
                                },
                                colors = NavigationBarItemDefaults.colors(
                                    selectedIconColor = MatgarPrimary,
                                    indicatorColor = MatgarPrimary.copy(alpha = 0.12f),
                                    unselectedIconColor = MatgarTextMuted
                                )
                            )
                        }
                    }
                }
            }
        }
    ) { innerPadding ->
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // Binding currentScreen to screen smart-casts it once. The lambdas then capture this
            // exact instance, which lets Browse pass itself as returnTo and keep its slug for the
            // trip back.
            when (val screen = currentScreen) {
                is Screen.Home -> HomeScreen(
                    apiClient = apiClient,
                    onOpenAdDetail = { adId -> currentScreen = Screen.Detail(adId, returnTo = Screen.Home) },
                    onNavigateToBrowse = { slug -> currentScreen = Screen.Browse(slug) }
                )
                is Screen.Browse -> BrowseScreen(
                    apiClient = apiClient,
                    initialCategorySlug = screen.categorySlug,
                    onAdClick = { adId -> currentScreen = Screen.Detail(adId, returnTo = screen) }
                )
                is Screen.Post -> PostAdScreen(
                    apiClient = apiClient,
                    onPosted = { adId -> currentScreen = Screen.Detail(adId, returnTo = Screen.Home) }
                )
                is Screen.Favorites -> FavoritesScreen(
                    apiClient = apiClient,
                    onOpenAdDetail = { adId -> currentScreen = Screen.Detail(adId, returnTo = Screen.Favorites) },
                    onBrowseClick = { currentScreen = Screen.Browse() }
                )
                is Screen.Account -> AccountScreen(
                    apiClient = apiClient,
                    onLoginSuccess = { currentScreen = Screen.Post },
                    onOpenFavorites = { currentScreen = Screen.Favorites }
                )
                is Screen.Detail -> AdDetailScreen(
                    adId = screen.adId,
                    apiClient = apiClient,
                    onBack = { currentScreen = screen.returnTo }
                )
            }
        }
    }
}
