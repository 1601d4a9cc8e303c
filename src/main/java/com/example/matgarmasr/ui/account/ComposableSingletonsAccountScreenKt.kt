package com.example.matgarmasr.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.matgarmasr.theme.MatgarGold
import com.example.matgarmasr.theme.MatgarTextMuted

/**
 * Each value is a top-level val, so its lambda is created once and the same instance is reused on
 * every recomposition; none of them capture state, so they can be passed to any slot of the
 * matching type.
 */
internal val `lambda-1`: @Composable (() -> Unit) = {
    Text("أضف إعلان جديد", fontWeight = FontWeight.Medium)
}

internal val `lambda-2`: @Composable (() -> Unit) = {
    Icon(Icons.Default.AddCircle, null, tint = MatgarGold)
}

internal val `lambda-3`: @Composable (() -> Unit) = {
    Icon(Icons.Default.ChevronLeft, null, tint = MatgarTextMuted)
}

internal val `lambda-4`: @Composable (() -> Unit) = {
    Text("الإعلانات المفضلة", fontWeight = FontWeight.Medium)
}

/**
 * An opaque fixed colour, so this icon keeps the same tint regardless of the theme colours used
 * beside it.
 */
internal val `lambda-5`: @Composable (() -> Unit) = {
    Icon(Icons.Default.Favorite, null, tint = Color(0xFFE53935))
}

internal val `lambda-6`: @Composable (() -> Unit) = {
    Icon(Icons.Default.ChevronLeft, null, tint = MatgarTextMuted)
}

/**
 * This repeats the content of lambda-1 to lambda-6 inline rather than using those vals, so a
 * changed label, icon or tint must be edited in both places to stay consistent.
 */
internal val `lambda-7`: @Composable ColumnScope.() -> Unit = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The icons pass a null contentDescription, so accessibility services announce
                    // only the headline text of each row.
                    ListItem(
                        headlineContent = {
                            Text("أضف إعلان جديد", fontWeight = FontWeight.Medium)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        leadingContent = {
                            Icon(Icons.Default.AddCircle, null, tint = MatgarGold)
                        },
                        trailingContent = {
                            Icon(Icons.Default.ChevronLeft, null, tint = MatgarTextMuted)
                        }
                    )
                    // LightGray at 30% alpha gives a faint separator between the two rows.
                    Divider(
                        color = Color.LightGray.copy(alpha = 0.3f)
                    )
                    ListItem(
                        headlineContent = {
                            Text("الإعلانات المفضلة", fontWeight = FontWeight.Medium)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        leadingContent = {
                            Icon(Icons.Default.Favorite, null, tint = Color(0xFFE53935))
                        },
                        trailingContent = {
                            Icon(Icons.Default.ChevronLeft, null, tint = MatgarTextMuted)
                        }
                    )
                }
}

/**
 * The RowScope receiver means this can only fill a slot that supplies a RowScope; the 6dp spacer
 * separates the icon from the label.
 */
internal val `lambda-8`: @Composable (RowScope.() -> Unit) = {
                Icon(Icons.Default.ExitToApp, contentDescription = null, tint = Color.White)
                Spacer(Modifier.width(6.dp))
                Text("تسجيل الخروج", color = Color.White, fontWeight = FontWeight.Bold)
}

internal val `lambda-9`: @Composable (() -> Unit) = {
    Text("تسجيل الدخول", fontWeight = FontWeight.Bold)
}

internal val `lambda-10`: @Composable (() -> Unit) = {
    Text("إنشاء حساب جديد", fontWeight = FontWeight.Bold)
}

internal val `lambda-11`: @Composable (RowScope.() -> Unit) = {
                Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    // The clip must come before background so the fill is drawn inside the 24dp
                    // circle; reversed, the background would paint a square.
                    Box(
                        modifier = Modifier.size(24.dp).clip(CircleShape).background(Color(0xFF4285F4)),
                        contentAlignment = Alignment.Center
                    ) { Text("G", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
                    Spacer(modifier = Modifier.width(10.dp))
                    Text("متابعة باستخدام حساب Google", color = Color(0xFF333333), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
}

internal val `lambda-12`: @Composable (() -> Unit) = {
    Text("البريد الإلكتروني أو رقم الهاتف")
}

internal val `lambda-13`: @Composable (() -> Unit) = {
    Text("كلمة المرور")
}

internal val `lambda-14`: @Composable (RowScope.() -> Unit) = {
                Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    // Same circular badge as lambda-11; the two differ only in the label text.
                    Box(
                        modifier = Modifier.size(24.dp).clip(CircleShape).background(Color(0xFF4285F4)),
                        contentAlignment = Alignment.Center
                    ) { Text("G", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
                    Spacer(modifier = Modifier.width(10.dp))
                    Text("التسجيل السريع بحساب Google", color = Color(0xFF333333), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
}

/**
 * The trailing "*" marks required fields, as opposed to the "(optional)" label in lambda-18.
 */
internal val `lambda-15`: @Composable (() -> Unit) = {
    Text("الاسم الكامل *")
}

internal val `lambda-16`: @Composable (() -> Unit) = {
    Text("رقم الهاتف *")
}

internal val `lambda-17`: @Composable (() -> Unit) = {
    Text("01xxxxxxxxx")
}

internal val `lambda-18`: @Composable (() -> Unit) = {
    Text("البريد الإلكتروني (اختياري)")
}

internal val `lambda-19`: @Composable (() -> Unit) = {
    Text("كلمة المرور *")
}
