package com.example.matgarmasr.ui.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.matgarmasr.data.api.MatgarApiClient
import com.example.matgarmasr.data.model.AdItem
import com.example.matgarmasr.data.model.Category
import com.example.matgarmasr.data.session.SessionManager
import com.example.matgarmasr.theme.MatgarBg
import com.example.matgarmasr.theme.MatgarTextMuted
import com.example.matgarmasr.ui.components.AdCard
import com.example.matgarmasr.ui.components.CategoryChip
import com.example.matgarmasr.ui.components.EmptyView
import com.example.matgarmasr.ui.components.LoadingView

/** Searches the ads by text and category; a result opens its detail through [onAdClick]. */
@Composable
fun BrowseScreen(
    apiClient: MatgarApiClient,
    initialCategorySlug: String,
    onAdClick: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val session = remember { SessionManager.getInstance(context) }
    var query by remember { mutableStateOf("") }
    var categorySlug by remember { mutableStateOf(initialCategorySlug) }
    var categories by remember { mutableStateOf<List<Category>>(emptyList()) }
    var ads by remember { mutableStateOf<List<AdItem>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var favoriteIds by remember { mutableStateOf(session.getFavoriteIds()) }
    // Retry bumps this, which runs the search effect again with the same query and category.
    var attempt by remember { mutableIntStateOf(0) }

    LaunchedEffect(Unit) {
        apiClient.getCategories().onSuccess { categories = it }
    }
    // A new query or category cancels the search in flight, so only the latest one's result shows.
    LaunchedEffect(query, categorySlug, attempt) {
        isLoading = true
        errorMessage = null
        apiClient.getAds(query = query.trim(), category = categorySlug)
            .onSuccess { ads = it }
            .onFailure { errorMessage = it.message ?: "خطأ في الاتصال" }
        isLoading = false
    }

    Column(modifier = modifier.fillMaxSize().background(MatgarBg)) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            placeholder = { Text("ابحث عن إعلانات...") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(12.dp)
        )
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            contentPadding = PaddingValues(horizontal = 12.dp)
        ) {
            item {
                CategoryChip(Category(0, "الكل"), isSelected = categorySlug.isEmpty(), onClick = { categorySlug = "" })
            }
            items(categories) { category ->
                CategoryChip(category, isSelected = categorySlug == category.slug, onClick = { categorySlug = category.slug })
            }
        }
        when {
            isLoading -> LoadingView()
            errorMessage != null -> EmptyView(message = errorMessage ?: "", onRetryClick = { attempt++ })
            ads.isEmpty() -> Text("لا توجد نتائج", color = MatgarTextMuted, modifier = Modifier.padding(24.dp))
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                items(ads) { ad ->
                    AdCard(
                        ad = ad,
                        isCompact = false,
                        isFavorite = ad.id in favoriteIds,
                        onClick = { onAdClick(ad.id) },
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
