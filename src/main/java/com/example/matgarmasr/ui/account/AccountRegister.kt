/*
 * Creates an account from a registration form's state: it sends the trimmed name, phone and email,
 * and the raw password, to the API client. On success the returned user and token are saved to the
 * session and the user becomes current, so the new account is signed in at once. Either way the
 * registering flag is reset; setting it true is left to the caller.
 */
package com.example.matgarmasr.ui.account

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.matgarmasr.data.api.MatgarApiClient
import com.example.matgarmasr.data.model.UserProfile
import com.example.matgarmasr.data.session.SessionManager

suspend fun accountRegister(
    client: MatgarApiClient,
    regName: MutableState<String>,
    regPhone: MutableState<String>,
    regEmail: MutableState<String>,
    regPassword: MutableState<String>,
    session: SessionManager,
    context: Context,
    currentUser: MutableState<UserProfile?>,
    isRegistering: MutableState<Boolean>
) {
        // The password alone is not trimmed, so spaces at its ends stay part of it.
        val result = client.register(
            name = regName.value.trim(),
            phone = regPhone.value.trim(),
            email = regEmail.value.trim(),
            pass = regPassword.value
        )
        // Success and failure both clear the busy flag. A failure shows the error's message for
        // longer, or a fixed text when the message is null.
        result.fold(
            onSuccess = { (user, token) ->
                session.saveUser(user, token)
                currentUser.value = user
                isRegistering.value = false
                Toast.makeText(
                    context,
                    "تم إنشاء الحساب بنجاح!",
                    Toast.LENGTH_SHORT
                ).show()
            },
            onFailure = {
                isRegistering.value = false
                Toast.makeText(
                    context,
                    it.message ?: "فشل إنشاء الحساب",
                    Toast.LENGTH_LONG
                ).show()
            }
        )
    
}
