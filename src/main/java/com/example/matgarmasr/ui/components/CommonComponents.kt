/*
 * Holds shared Compose pieces for the app's screens: an ad card, a category filter chip, an empty
 * or error message with an optional button, a centred loading spinner, and the retry label that
 * the empty view puts inside its button. The card, chip and empty view hold no state of their own.
 * The caller passes in favourite and selection flags and click callbacks, and reacts to clicks by
 * changing those flags. All colours come from the app theme, except white text and the red filled
 * heart.
 */
package com.example.matgarmasr.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.matgarmasr.data.model.AdItem
import com.example.matgarmasr.data.model.Category
import com.example.matgarmasr.theme.MatgarAccent
import com.example.matgarmasr.theme.MatgarPrimary
import com.example.matgarmasr.theme.MatgarSurface
import com.example.matgarmasr.theme.MatgarText
import com.example.matgarmasr.theme.MatgarTextMuted

/**
 * This is an extension on RowScope, so it can only be called inside row content such as a
 * Button's, where the icon, spacer and text line up side by side.
 */
@Composable
fun RowScope.RetryButtonLabel() {
    // The icon has no content description because the text next to it already names the action.
    Icon(
        Icons.Default.Refresh,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text("إعادة المحاولة", color = Color.White)
}


/** An ad's card: picture, title, price and city, with a heart that saves or unsaves it. */
@Composable
fun AdCard(
    ad: AdItem,
    isCompact: Boolean,
    isFavorite: Boolean,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Compact cards get a fixed 160dp width and full cards fill the parent's width. The clickable
    // modifier is added after the size, so the whole card opens the ad.
    Card(
        modifier = (if (isCompact) modifier.width(160.dp) else modifier.fillMaxWidth())
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MatgarSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The Box stacks the heart button over the top-right corner of the picture instead of
        // placing it below.
        Box {
            // The grey background shows while the picture loads, or when it can't be had.
            AsyncImage(
                model = ad.imageUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (isCompact) 100.dp else 120.dp)
                    .background(MatgarTextMuted.copy(alpha = 0.15f))
            )
            // The heart has its own click handler, separate from the card's onClick, so tapping it
            // toggles the favourite without opening the ad.
            IconButton(onClick = onToggleFavorite, modifier = Modifier.align(Alignment.TopEnd)) {
                // The saved state sets the icon, its tint and its description together: a filled
                // red heart when saved, a muted outline otherwise. The description changes too, so
                // screen readers announce the action the tap will take.
                Icon(
                    imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = if (isFavorite) "إزالة من المفضلة" else "أضف إلى المفضلة",
                    tint = if (isFavorite) Color(0xFFE53935) else MatgarTextMuted
                )
            }
        }
        Column(modifier = Modifier.padding(8.dp)) {
            // Long titles stop at two lines and end with an ellipsis, which keeps card heights
            // close to each other.
            Text(
                text = ad.title,
                color = MatgarText,
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // The price text comes ready-formatted from AdItem; this card does no number
            // formatting.
            Text(text = ad.formattedPrice, color = MatgarPrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            // A blank city, such as "" or "  ", is left out entirely instead of leaving an empty
            // line.
            if (ad.city.isNotBlank()) {
                Text(text = ad.city, color = MatgarTextMuted, fontSize = 12.sp)
            }
        }
    }
}

/** A category's chip; the selected one is filled with the primary colour. */
@Composable
fun CategoryChip(category: Category, isSelected: Boolean, onClick: () -> Unit) {
    // Selection only changes the colours here; onClick must update whatever isSelected is read
    // from for the chip to switch.
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = { Text(category.displayName) },
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MatgarSurface,
            labelColor = MatgarText,
            selectedContainerColor = MatgarPrimary,
            selectedLabelColor = Color.White
        )
    )
}

/**
 * A message with an optional button: retry when [onRetryClick] is given, otherwise a "browse ads"
 * action when [onActionClick] is.
 */
@Composable
fun EmptyView(
    message: String,
    modifier: Modifier = Modifier,
    onRetryClick: (() -> Unit)? = null,
    onActionClick: (() -> Unit)? = null
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(text = message, color = MatgarTextMuted, textAlign = TextAlign.Center)
        // Both possible buttons share one colour set, so retry and browse look the same.
        val colors = ButtonDefaults.buttonColors(containerColor = MatgarPrimary, contentColor = Color.White)
        // If both callbacks are given, only retry is shown. If neither is given, the view is just
        // the message.
        if (onRetryClick != null) {
            Button(onClick = onRetryClick, colors = colors) { RetryButtonLabel() }
        } else if (onActionClick != null) {
            Button(onClick = onActionClick, colors = colors) { Text("تصفح الإعلانات", color = Color.White) }
        }
    }
}

/**
 * Fills all the space it is given and centres an accent-coloured spinner, for use while content
 * loads.
 */
@Composable
fun LoadingView(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = MatgarAccent)
    }
}
