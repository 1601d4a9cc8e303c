/*
 * Builds the favorites screen top bar from two stored composable lambdas. topBarTitle lays out a
 * tinted favourite icon and a bold white title in a row. topBar places that title inside a
 * TopAppBar coloured with the theme's MatgarPrimaryDeep. topBar reads topBarTitle each time it
 * composes, and because both setters are private, the same title lambda is always used.
 */
package com.example.matgarmasr.ui.favorites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.matgarmasr.theme.MatgarPrimaryDeep

object `ComposableSingletons$FavoritesScreenKt` {

	// Title row of the favorites top bar
	internal var topBarTitle: @Composable () -> Unit = {
		Row(
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.CenterVertically
		) {
			// A null contentDescription makes accessibility services treat the icon as decorative,
			// so only the title text is announced.
			Icon(
				imageVector = Icons.Default.Favorite,
				contentDescription = null,
				modifier = Modifier.size(20.dp),
				tint = Color(0xFFE53935)
			)
			// The 8.dp spacer sets the gap between the 20.dp icon and the title. Arrangement.Start
			// packs both at the row's leading edge, which follows the current layout direction.
			Spacer(modifier = Modifier.width(8.dp))
			Text(
				text = "\u0627\u0644\u0625\u0639\u0644\u0627\u0646\u0627\u062a \u0627\u0644\u0645\u0641\u0636\u0644\u0629",
				color = Color.White,
				fontSize = 17.sp,
				fontWeight = FontWeight.Bold
			)
		}
	}
		private set

	// Top bar of the favorites screen
	internal var topBar: @Composable () -> Unit = {
		TopAppBar(
			title = topBarTitle,
			colors = TopAppBarDefaults.topAppBarColors(containerColor = MatgarPrimaryDeep)
		)
	}
		/**
		 * Only the container colour is overridden here; all other app bar colours keep their
		 * TopAppBarDefaults values.
		 */
		private set
}
