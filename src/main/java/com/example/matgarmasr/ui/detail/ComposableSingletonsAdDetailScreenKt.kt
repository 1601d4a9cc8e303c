/*
 * Holds four composable lambdas for the ad detail screen: two white icons and two white
 * icon-plus-label rows used as contact button content. Each lambda is created once and kept in a
 * property of a singleton object, so every read returns the same instance. The setters are
 * private, so code outside the object can read these lambdas but cannot replace them.
 */
package com.example.matgarmasr.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object `ComposableSingletons$AdDetailScreenKt` {

	// Back icon of the detail top bar
	internal var backIcon: @Composable () -> Unit = {
		Icon(
			imageVector = Icons.Default.ArrowBack,
			contentDescription = "\u0631\u062c\u0648\u0639",
			tint = Color.White
		)
	}
		/**
		 * Nothing inside the object reassigns this property, so the private setter leaves the icon
		 * fixed for the life of the process.
		 */
		private set

	// Share icon of the detail top bar
	internal var shareIcon: @Composable () -> Unit = {
		Icon(
			imageVector = Icons.Default.Share,
			contentDescription = "\u0645\u0634\u0627\u0631\u0643\u0629",
			tint = Color.White
		)
	}
		private set

	// Content of the WhatsApp button
	internal var whatsAppButtonContent: @Composable RowScope.() -> Unit = {
		Icon(
			imageVector = Icons.Default.Chat,
			contentDescription = null,
			modifier = Modifier.size(18.dp),
			tint = Color.White
		)
		Spacer(modifier = Modifier.width(6.dp))
		Text(
			text = "\u0648\u0627\u062a\u0633\u0627\u0628",
			color = Color.White,
			fontSize = 14.sp,
			fontWeight = FontWeight.Bold
		)
	}
		/**
		 * The RowScope receiver means this lambda can only be passed to a slot that supplies a
		 * RowScope, such as a button's content. The 6.dp spacer sets the gap between the 18.dp
		 * icon and the bold 14.sp label.
		 */
		private set

	// Content of the call button
	internal var callButtonContent: @Composable RowScope.() -> Unit = {
		Icon(
			imageVector = Icons.Default.Phone,
			contentDescription = null,
			modifier = Modifier.size(18.dp),
			tint = Color.White
		)
		Spacer(modifier = Modifier.width(6.dp))
		Text(
			text = "\u0627\u062a\u0635\u0627\u0644",
			color = Color.White,
			fontSize = 14.sp,
			fontWeight = FontWeight.Bold
		)
	}
		/**
		 * This has the same layout as whatsAppButtonContent and differs only in icon and label, so
		 * any size or spacing change must be made in both to keep the two buttons matching.
		 */
		private set
}
