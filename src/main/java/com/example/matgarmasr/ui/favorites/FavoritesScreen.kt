/*
 * Shows the user's saved favorite ads in a two-column grid. Favorite ids come from the session
 * store, and the ads come from one API request for up to 100 ads, filtered to those ids, so only
 * ads returned by that request can appear. The loader and the layout share three Compose state
 * values (loading flag, ads and ids). The loader runs once on first composition and again after
 * every favorite toggle, and the layout picks the spinner, the empty view or the grid from that
 * state.
 */
package com.example.matgarmasr.ui.favorites

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.matgarmasr.data.api.MatgarApiClient
import com.example.matgarmasr.data.model.AdItem
import com.example.matgarmasr.data.session.SessionManager
import com.example.matgarmasr.theme.MatgarBg
import com.example.matgarmasr.theme.MatgarTextMuted
import com.example.matgarmasr.ui.components.AdCard
import com.example.matgarmasr.ui.components.EmptyView
import com.example.matgarmasr.ui.components.LoadingView
import kotlinx.coroutines.launch

@Composable
fun FavoritesScreen(
    apiClient: MatgarApiClient,
    onOpenAdDetail: (Int) -> Unit,
    onBrowseClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // remember keeps the same SessionManager reference across recompositions instead of calling
    // getInstance on every frame.
    val session = remember { SessionManager.getInstance(context) }
    val scope = rememberCoroutineScope()
    var favoriteAds by remember { mutableStateOf<List<AdItem>>(emptyList()) }
    // Starting as true makes the first frame show the spinner rather than briefly flashing the
    // empty view.
    var isLoading by remember { mutableStateOf(true) }
    // Seeded from the session so the first composition already has the saved ids before any load
    // finishes.
    var favoriteIds by remember { mutableStateOf(session.getFavoriteIds()) }

    // Reloads the saved favorite ids and keeps only the matching ads from the server.
    fun loadFavorites() {
        // Each call starts a new coroutine in the composition's scope, and that coroutine is
        // cancelled when the screen leaves composition.
        scope.launch {
            isLoading = true
            // The ids are re-read here so a toggle made just before this call is included in the
            // filter.
            favoriteIds = session.getFavoriteIds()
            // With no saved ids there is nothing to match, so the network call is skipped.
            if (favoriteIds.isEmpty()) {
                favoriteAds = emptyList()
                isLoading = false
                return@launch
            }
            // For example, with saved ids {3, 7} and a response holding ids 1 to 100, the grid
            // shows only ads 3 and 7.
            val result = apiClient.getAds(limit = 100)
            result.onSuccess { remote ->
                favoriteAds = remote.filter { it.id in favoriteIds }
                isLoading = false
            }.onFailure {
                // On failure favoriteAds keeps its previous value, so the old list (or the empty
                // view on first load) stays on screen.
                isLoading = false
            }
        }
    }

    // The Unit key runs this once per entry into composition, not on recomposition.
    LaunchedEffect(Unit) {
        loadFavorites()
    }

    Scaffold(
        topBar = `ComposableSingletons$FavoritesScreenKt`.topBar,
    ) { innerPadding ->
        when {
            // Loading is checked first, so every reload, including one after a toggle, briefly
            // swaps the grid for the spinner.
            isLoading -> LoadingView(modifier = modifier.padding(innerPadding))
            favoriteAds.isEmpty() -> Box(
                modifier = modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .background(MatgarBg),
                contentAlignment = Alignment.Center,
            ) {
                EmptyView(
                    message = "لم تقم بإضافة أي إعلانات إلى المفضلة بعد.",
                    onActionClick = onBrowseClick,
                )
            }
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .background(MatgarBg),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The header spans both columns and shows the current number of favorite ads.
                item(span = { GridItemSpan(2) }) {
                    Text(
                        text = "لديك ${favoriteAds.size} إعلان في المفضلة",
                        color = MatgarTextMuted,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(bottom = 4.dp),
                    )
                }
                // A toggle updates the stored ids and then reloads, so an ad that is removed from
                // favorites drops out of the grid once the reload finishes.
                items(favoriteAds) { ad ->
                    AdCard(
                        ad = ad,
                        isCompact = false,
                        onClick = { onOpenAdDetail(ad.id) },
                        isFavorite = ad.id in favoriteIds,
                        onToggleFavorite = {
                            session.toggleFavorite(ad.id)
                            loadFavorites()
                        },
                    )
                }
            }
        }
    }
}
