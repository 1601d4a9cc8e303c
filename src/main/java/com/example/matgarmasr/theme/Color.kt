package com.example.matgarmasr.theme

import androidx.compose.ui.graphics.Color

// The app's palette. White text reads on MatgarPrimary and MatgarPrimaryDeep; MatgarPrimaryDeep
// reads on MatgarGold; MatgarText and MatgarTextMuted read on MatgarBg and MatgarSurface.
val MatgarPrimary = Color(0xFF1565C0)
val MatgarPrimaryDeep = Color(0xFF0D3B66)
val MatgarGold = Color(0xFFF4B400)
val MatgarAccent = Color(0xFFE65100)
val MatgarBg = Color(0xFFF3F5F8)
val MatgarSurface = Color(0xFFFFFFFF)
val MatgarText = Color(0xFF1F2933)
val MatgarTextMuted = Color(0xFF5F6B7A)
