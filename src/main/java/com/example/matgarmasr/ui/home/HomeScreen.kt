/*
 * Builds the marketplace home screen as one two-column lazy grid. The grid holds a tappable search
 * card, a row of category chips, a featured strip and then either a spinner, an error view, an
 * empty message or the ad cards. A local loadData coroutine fetches categories, then featured ads,
 * then the first page of ads for the selected slug, one after another, and writes each result into
 * remembered Compose state that recomposition turns into the visible branch. Changing the selected
 * slug restarts the load, and the refresh button and the retry view call loadData directly.
 * Favorites are toggled through the session singleton and then read back from it into local state.
 */
package com.example.matgarmasr.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.matgarmasr.R
import com.example.matgarmasr.data.api.MatgarApiClient
import com.example.matgarmasr.data.model.AdItem
import com.example.matgarmasr.data.model.Category
import com.example.matgarmasr.data.session.SessionManager
import com.example.matgarmasr.theme.MatgarAccent
import com.example.matgarmasr.theme.MatgarBg
import com.example.matgarmasr.theme.MatgarPrimaryDeep
import com.example.matgarmasr.theme.MatgarSurface
import com.example.matgarmasr.theme.MatgarText
import com.example.matgarmasr.theme.MatgarTextMuted
import com.example.matgarmasr.ui.components.AdCard
import com.example.matgarmasr.ui.components.CategoryChip
import com.example.matgarmasr.ui.components.EmptyView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.compose.foundation.lazy.items as rowItems
import androidx.compose.foundation.lazy.grid.items as gridItems

/**
 * Fallback chips shown before the first response arrives. They stay in place when the categories
 * call fails or returns no top-level entries. Each slug is passed unchanged to getAds as the
 * category filter once its chip is tapped.
 */
val DEFAULT_CATEGORIES = listOf(
    Category(1, "سيارات ومركبات", slug = "vehicles"),
    Category(2, "عقارات وشقق", slug = "real-estate"),
    Category(3, "إلكترونيات وأجهزة", slug = "electronics"),
    Category(4, "موبايلات وتابلت", slug = "mobiles"),
    Category(5, "أثاث ومستلزمات منزل", slug = "furniture"),
    Category(6, "موضة وأزياء", slug = "fashion"),
    Category(7, "خدمات وأعمال", slug = "services"),
    Category(8, "وظائف خالية", slug = "jobs"),
    Category(9, "تجارة وصناعة", slug = "business"),
    Category(10, "حيوانات أليفة", slug = "pets")
)

/**
 * The API client and navigation callbacks come from the caller. All screen state is remembered
 * locally, so it survives recomposition but is reset when the screen leaves and re-enters
 * composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    apiClient: MatgarApiClient,
    onOpenAdDetail: (Int) -> Unit,
    onNavigateToBrowse: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // remember keeps a single getInstance lookup for the lifetime of this composition instead of
    // repeating it on every recomposition.
    val session = remember { SessionManager.getInstance(context) }
    // Jobs launched in this scope are cancelled when the composable leaves composition, so a load
    // cannot write into a screen that is gone.
    val scope = rememberCoroutineScope()
    
    // Seeded with the defaults so the chip row is never empty while the first load runs.
    var categories by remember { mutableStateOf(DEFAULT_CATEGORIES) }
    var featuredAds by remember { mutableStateOf<List<AdItem>>(emptyList()) }
    var recentAds by remember { mutableStateOf<List<AdItem>>(emptyList()) }
    // Empty means no filter. It matches the synthetic all-categories chip, and the value is sent
    // as is to getAds.
    var selectedCategorySlug by remember { mutableStateOf("") }
    // Starts true so the first frame shows the spinner rather than the no-ads text before any
    // request has finished.
    var isLoading by remember { mutableStateOf(true) }
    var isRefreshing by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Read once at first composition. Each toggle handler below reads the set again, because
    // changes inside the session are not otherwise pushed into this state.
    var favoriteIds by remember { mutableStateOf(session.getFavoriteIds()) }
    // Kept in remembered state so the next loadData call, from any trigger, can find and cancel
    // the job that is still running.
    var loadJob by remember { mutableStateOf<Job?>(null) }

    // Only the ads call decides between the error and list branches; failures of the categories or
    // featured calls are ignored. For example, if getCategories fails but getAds succeeds, the
    // default chips stay and the grid shows the ads with no error.
    fun loadData() {
        // Cancelling covers the refresh button and the retry view, which call this directly, as
        // well as the slug-driven calls.
        loadJob?.cancel()
        loadJob = scope.launch {
            isLoading = true
            // Must be cleared here because the success branch below never resets it, so an old
            // error would otherwise outlive a good reload.
            errorMessage = null
            
            // 1. Categories (top-level only)
            val catsResult = apiClient.getCategories()
            if (catsResult.isSuccess) {
                // Keeps entries whose parentId is null or 0. For example, parentIds [null, 0, 3]
                // keep the first two. A null list becomes empty.
                val topCats = catsResult.getOrNull()?.filter { it.parentId == null || it.parentId == 0 } ?: emptyList()
                // An empty filtered result leaves the previous list, the defaults or the last good
                // fetch, rather than blanking the chip row.
                if (topCats.isNotEmpty()) {
                    categories = topCats
                }
            }

            // 2. Featured
            val featuredResult = apiClient.getFeaturedAds(limit = 6)
            if (featuredResult.isSuccess) {
                // On failure featuredAds keeps its old value, so a previously loaded strip stays
                // visible after a failed refresh.
                featuredAds = featuredResult.getOrNull() ?: emptyList()
            }

            // 3. Recent
            val recentResult = apiClient.getAds(page = 1, category = selectedCategorySlug)
            // Only page 1 is requested. Both outcomes clear isLoading, so the spinner stops unless
            // the coroutine is cancelled mid-call. In that case the newer load has already set
            // isLoading to true itself.
            recentResult.onSuccess { items ->
                recentAds = items
                isLoading = false
                isRefreshing = false
            }.onFailure { err ->
                errorMessage = err.message ?: "حدث خطأ في تحميل الإعلانات"
                isLoading = false
                isRefreshing = false
            }
        }
    }

    // Runs on first composition and again on every slug change. This coroutine only starts the
    // load, while the work itself runs in the screen's scope. A load already in progress is
    // cancelled by loadData, so only the newest load writes its results.
    LaunchedEffect(selectedCategorySlug) {
        loadData()
    }

    // innerPadding from the Scaffold is applied to the grid so the first item starts below the top
    // app bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { 
                    Text(
                        text = stringResource(R.string.app_name), 
                        color = Color.White, 
                        fontSize = 18.sp, 
                        fontWeight = FontWeight.Bold
                    ) 
                },
                actions = {
                    IconButton(onClick = { loadData() }) {
                        Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MatgarPrimaryDeep)
            )
        }
    ) { innerPadding ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(MatgarBg),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Search Bar
            item(span = { GridItemSpan(2) }) {
                // The whole card is the tap target and takes no text input. It opens browse with
                // an empty query.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onNavigateToBrowse("") },
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = MatgarSurface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Row(
                        modifier = Modifier.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.Search, contentDescription = null, tint = MatgarTextMuted)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("ابحث عن إعلانات...", color = MatgarTextMuted)
                    }
                }
            }

            // Categories
            item(span = { GridItemSpan(2) }) {
                Column(modifier = Modifier.padding(top = 4.dp)) {
                    Text(
                        text = "الأقسام الرئيسية",
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp,
                        color = MatgarText,
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                    // A horizontal list nested in a full-span grid item. It scrolls sideways on
                    // its own while the grid scrolls vertically.
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Synthetic chip with id 0 that clears the filter. It is shown as selected
                        // whenever no slug is set.
                        item {
                            CategoryChip(
                                category = Category(0, "الكل", slug = ""),
                                isSelected = selectedCategorySlug.isEmpty(),
                                onClick = { selectedCategorySlug = "" }
                            )
                        }
                        // A tap only sets the slug, and the LaunchedEffect keyed on it starts the
                        // reload. Tapping the chip that is already selected leaves the key
                        // unchanged, so nothing reloads.
                        rowItems(categories) { category ->
                            CategoryChip(
                                category = category,
                                isSelected = selectedCategorySlug == category.slug,
                                onClick = { selectedCategorySlug = category.slug }
                            )
                        }
                    }
                }
            }

            // Featured Ads
            if (featuredAds.isNotEmpty() && selectedCategorySlug.isEmpty()) {
                // The featured section appears only when no category is selected and the last
                // successful featured fetch returned at least one ad.
                item(span = { GridItemSpan(2) }) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "المميز",
                        fontWeight = FontWeight.Bold,
                        fontSize = 15.sp,
                        color = MatgarText,
                        modifier = Modifier.padding(bottom = 4.dp)
                    )
                }
                
                // Spans both columns so the horizontal strip uses the full grid width instead of
                // one cell.
                item(span = { GridItemSpan(2) }) {
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Toggling writes to the session and then reads the whole id set back, as
                        // the grid cards do, so a favorite shown in both sections stays in sync.
                        rowItems(featuredAds) { ad ->
                            AdCard(
                                ad = ad,
                                isCompact = true,
                                isFavorite = favoriteIds.contains(ad.id),
                                onClick = { onOpenAdDetail(ad.id) },
                                onToggleFavorite = {
                                    session.toggleFavorite(ad.id)
                                    favoriteIds = session.getFavoriteIds()
                                }
                            )
                        }
                    }
                }
            }

            // Recent Ads Title
            item(span = { GridItemSpan(2) }) {
                // The heading switches between the latest-ads and category-ads text depending on
                // whether a slug is set.
                Text(
                    text = if (selectedCategorySlug.isEmpty()) "أحدث الإعلانات" else "إعلانات القسم",
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp,
                    color = MatgarText,
                    modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)
                )
            }

            // The order of checks matters. Loading wins over an error, and an error wins over an
            // empty list, so the no-ads text appears only after a successful fetch that returned
            // zero items.
            if (isLoading) {
                item(span = { GridItemSpan(2) }) {
                    CircularProgressIndicator(modifier = Modifier.padding(20.dp), color = MatgarAccent)
                }
            } else if (errorMessage != null) {
                item(span = { GridItemSpan(2) }) {
                    // Retry reloads with the current slug. The elvis is there because a delegated
                    // var cannot be smart-cast, even though errorMessage is non-null in this
                    // branch.
                    EmptyView(message = errorMessage ?: "خطأ في الاتصال", onRetryClick = { loadData() })
                }
            } else if (recentAds.isEmpty()) {
                item(span = { GridItemSpan(2) }) {
                    Text(text = "لا يوجد إعلانات حالياً", color = MatgarTextMuted)
                }
            } else {
                // Each ad fills one of the two fixed columns, so the ads flow two per row.
                gridItems(recentAds) { ad ->
                    AdCard(
                        ad = ad,
                        isCompact = false,
                        isFavorite = favoriteIds.contains(ad.id),
                        onClick = { onOpenAdDetail(ad.id) },
                        onToggleFavorite = {
                            session.toggleFavorite(ad.id)
                            favoriteIds = session.getFavoriteIds()
                        }
                    )
                }
            }
        }
    }
}
