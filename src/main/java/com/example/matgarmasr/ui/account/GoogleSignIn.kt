// Stand-in for Google sign-in, a sign-in service that this app does not rebuild: it signs nobody
// in and tells the user that the service is unavailable.
package com.example.matgarmasr.ui.account

import android.content.Context
import android.widget.Toast

fun googleSignInUnavailable(context: Context) {
    Toast.makeText(context, "تسجيل الدخول بحساب Google غير متاح حالياً", Toast.LENGTH_LONG).show()
}
