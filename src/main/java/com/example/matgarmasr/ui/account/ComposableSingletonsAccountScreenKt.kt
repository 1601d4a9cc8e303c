/*
 * Holds the fixed pieces of an account screen: the labels, icons and button contents used by its
 * menu rows, login and registration buttons, and form fields. Each is a top-level composable
 * lambda that callers pass into a layout's content slot. There is no shared state and no required
 * call order. The lambdas typed with a RowScope receiver can only run where a RowScope is in
 * scope, such as a Row's content.
 */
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
 * Uses the same FontWeight.Medium as favoritesHeadline, so both menu rows render at the same
 * weight.
 */
internal val postAdHeadline: @Composable (() -> Unit) = {
    Text("أضف إعلان جديد", fontWeight = FontWeight.Medium)
}

/**
 * The null contentDescription leaves the icon out of accessibility output, so the headline text
 * alone describes the row.
 */
internal val postAdLeadingIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.AddCircle, null, tint = MatgarGold)
}

/**
 * Built the same way as favoritesTrailingIcon, but kept as a separate val so one row's chevron can
 * change without touching the other.
 */
internal val postAdTrailingIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.ChevronLeft, null, tint = MatgarTextMuted)
}

internal val favoritesHeadline: @Composable (() -> Unit) = {
    Text("الإعلانات المفضلة", fontWeight = FontWeight.Medium)
}

/**
 * The tint is a literal ARGB value rather than a theme constant like MatgarGold, so it will not
 * follow changes to the theme file.
 */
internal val favoritesLeadingIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Favorite, null, tint = Color(0xFFE53935))
}

internal val favoritesTrailingIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.ChevronLeft, null, tint = MatgarTextMuted)
}

/**
 * This repeats the content of postAdHeadline to favoritesTrailingIcon inline rather than using
 * those vals, so a changed label, icon or tint must be edited in both places to stay consistent.
 */
internal val accountMenuRows: @Composable ColumnScope.() -> Unit = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // fillMaxWidth on each ListItem, inside a full-width Column, makes every row
                    // span the whole width of its parent.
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
                    // At 0.3f alpha this is a faint separator, and it sits only between the two
                    // rows, not after the last one.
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
 * The icon and text are hard-coded white, so this content is only legible on a container whose
 * color contrasts with white.
 */
internal val logoutButtonContent: @Composable (RowScope.() -> Unit) = {
                Icon(Icons.Default.ExitToApp, contentDescription = null, tint = Color.White)
                Spacer(Modifier.width(6.dp))
                Text("تسجيل الخروج", color = Color.White, fontWeight = FontWeight.Bold)
}

/**
 * Only the weight is set, so the text color comes from the surrounding content color, unlike
 * logoutButtonContent.
 */
internal val loginButtonLabel: @Composable (() -> Unit) = {
    Text("تسجيل الدخول", fontWeight = FontWeight.Bold)
}

internal val registerButtonLabel: @Composable (() -> Unit) = {
    Text("إنشاء حساب جديد", fontWeight = FontWeight.Bold)
}

/**
 * Wraps its own centered Row inside the caller's RowScope, so the badge and label stay grouped and
 * centered however the outer row arranges its children.
 */
internal val googleLoginButtonContent: @Composable (RowScope.() -> Unit) = {
                Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    // The modifier order is size, then clip, then background, so the fill is drawn
                    // inside the circular clip. Putting background before clip would paint a
                    // square.
                    Box(
                        modifier = Modifier.size(24.dp).clip(CircleShape).background(Color(0xFF4285F4)),
                        contentAlignment = Alignment.Center
                    ) { Text("G", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
                    // The 10.dp gap is wider than the 6.dp spacer in logoutButtonContent.
                    Spacer(modifier = Modifier.width(10.dp))
                    // The color and size are fixed here rather than inherited, so the caller's
                    // content color does not affect this label.
                    Text("متابعة باستخدام حساب Google", color = Color(0xFF333333), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
}

/**
 * One label covers both kinds of identifier; this code does no checking of which kind was entered.
 */
internal val identityFieldLabel: @Composable (() -> Unit) = {
    Text("البريد الإلكتروني أو رقم الهاتف")
}

/**
 * Has no required marker, unlike registerPasswordFieldLabel.
 */
internal val loginPasswordFieldLabel: @Composable (() -> Unit) = {
    Text("كلمة المرور")
}

internal val googleRegisterButtonContent: @Composable (RowScope.() -> Unit) = {
                Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    // Same circular badge as googleLoginButtonContent; the two differ only in the
                    // label text.
                    Box(
                        modifier = Modifier.size(24.dp).clip(CircleShape).background(Color(0xFF4285F4)),
                        contentAlignment = Alignment.Center
                    ) { Text("G", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
                    Spacer(modifier = Modifier.width(10.dp))
                    Text("التسجيل السريع بحساب Google", color = Color(0xFF333333), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
}

/**
 * The trailing "*" marks required fields, as opposed to the "(optional)" label in emailFieldLabel.
 */
internal val nameFieldLabel: @Composable (() -> Unit) = {
    Text("الاسم الكامل *")
}

/**
 * Carries the same required marker as nameFieldLabel.
 */
internal val phoneFieldLabel: @Composable (() -> Unit) = {
    Text("رقم الهاتف *")
}

/**
 * An 11-character pattern that starts with "01". It is only a hint shown while the field is empty
 * and is not enforced here.
 */
internal val phoneFieldPlaceholder: @Composable (() -> Unit) = {
    Text("01xxxxxxxxx")
}

/**
 * The only field label in this file marked optional rather than required.
 */
internal val emailFieldLabel: @Composable (() -> Unit) = {
    Text("البريد الإلكتروني (اختياري)")
}

/**
 * Kept separate from loginPasswordFieldLabel because this one adds the required marker.
 */
internal val registerPasswordFieldLabel: @Composable (() -> Unit) = {
    Text("كلمة المرور *")
}
