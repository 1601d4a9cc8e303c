package com.example.matgarmasr.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Declared on RowScope so it can only be placed inside a Row, such as a button's content, laying
 * the icon and text side by side.
 */
@Composable
fun RowScope.RetryButtonLabel() {
    // The icon has a null contentDescription because the label next to it already names the
    // action.
    Icon(
        Icons.Default.Refresh,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text("إعادة المحاولة", color = Color.White)
}
