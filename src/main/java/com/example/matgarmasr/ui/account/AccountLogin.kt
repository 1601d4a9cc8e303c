/*
 * Signs a user in from a login form's state: it sends the identity and password to the API client.
 * On success it stores the user and token in the session and sets the current user. On failure it
 * shows the error. Either way it clears the logging-in flag, which it never sets to true itself.
 */
package com.example.matgarmasr.ui.account

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.matgarmasr.data.api.MatgarApiClient
import com.example.matgarmasr.data.model.UserProfile
import com.example.matgarmasr.data.session.SessionManager

suspend fun accountLogin(
    client: MatgarApiClient,
    loginIdentity: MutableState<String>,
    loginPassword: MutableState<String>,
    session: SessionManager,
    context: Context,
    currentUser: MutableState<UserProfile?>,
    isLoggingIn: MutableState<Boolean>
) {
        // Only the identity is trimmed; the password is sent as typed, so spaces at its ends
        // count.
        val loginResult = client.login(
            identity = loginIdentity.value.trim(),
            pass = loginPassword.value
        )
        // The failure toast shows the error's own message and falls back to a fixed text when that
        // message is null.
        loginResult.fold(
            onSuccess = { (user, token) ->
                session.saveUser(user, token)
                currentUser.value = user
                isLoggingIn.value = false
                Toast.makeText(
                    context,
                    "مرحباً ${user.name}!",
                    Toast.LENGTH_SHORT
                ).show()
            },
            onFailure = {
                isLoggingIn.value = false
                Toast.makeText(
                    context,
                    it.message ?: "بيانات الدخول غير صحيحة",
                    Toast.LENGTH_LONG
                ).show()
            }
        )
    
}
