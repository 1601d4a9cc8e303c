package com.example.matgarmasr.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.matgarmasr.data.api.MatgarApiClient
import com.example.matgarmasr.data.model.UserProfile
import com.example.matgarmasr.data.session.SessionManager
import com.example.matgarmasr.theme.MatgarBg
import com.example.matgarmasr.theme.MatgarPrimary
import com.example.matgarmasr.theme.MatgarSurface
import com.example.matgarmasr.theme.MatgarText
import com.example.matgarmasr.theme.MatgarTextMuted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Signed out: the login form, or the register form. Signed in: the user, the "add new ad" and
 * "favorites" rows and the logout button. A successful login or registration calls onLoginSuccess.
 */
@Composable
fun AccountScreen(
    apiClient: MatgarApiClient,
    onLoginSuccess: () -> Unit,
    onOpenFavorites: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val session = remember { SessionManager.getInstance(context) }
    val scope = rememberCoroutineScope()
    val currentUser = remember { mutableStateOf<UserProfile?>(session.getUser()) }
    var showRegister by remember { mutableStateOf(false) }
    val loginIdentity = remember { mutableStateOf("") }
    val loginPassword = remember { mutableStateOf("") }
    val isLoggingIn = remember { mutableStateOf(false) }
    val regName = remember { mutableStateOf("") }
    val regPhone = remember { mutableStateOf("") }
    val regEmail = remember { mutableStateOf("") }
    val regPassword = remember { mutableStateOf("") }
    val isRegistering = remember { mutableStateOf(false) }
    val buttonColors = ButtonDefaults.buttonColors(containerColor = MatgarPrimary, contentColor = Color.White)

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MatgarBg)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        val user = currentUser.value
        if (user != null) {
            Text(user.name, color = MatgarText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            listOfNotNull(user.email, user.phone).forEach { Text(it, color = MatgarTextMuted) }
            Card(colors = CardDefaults.cardColors(containerColor = MatgarSurface)) {
                ListItem(
                    headlineContent = postAdHeadline,
                    leadingContent = postAdLeadingIcon,
                    trailingContent = postAdTrailingIcon,
                    modifier = Modifier.clickable(onClick = onLoginSuccess)
                )
                Divider(color = Color.LightGray.copy(alpha = 0.3f))
                ListItem(
                    headlineContent = favoritesHeadline,
                    leadingContent = favoritesLeadingIcon,
                    trailingContent = favoritesTrailingIcon,
                    modifier = Modifier.clickable(onClick = onOpenFavorites)
                )
            }
            Button(
                onClick = {
                    session.logout()
                    currentUser.value = null
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFC62828)),
                modifier = Modifier.fillMaxWidth(),
                content = logoutButtonContent
            )
        } else if (showRegister) {
            AccountField(regName, nameFieldLabel)
            AccountField(regPhone, phoneFieldLabel, placeholder = phoneFieldPlaceholder)
            AccountField(regEmail, emailFieldLabel)
            AccountField(regPassword, registerPasswordFieldLabel, isPassword = true)
            Button(
                onClick = {
                    isRegistering.value = true
                    // Main: the Toasts after the request need the main thread.
                    scope.launch(Dispatchers.Main) {
                        accountRegister(
                            apiClient, regName, regPhone, regEmail, regPassword,
                            session, context, currentUser, isRegistering
                        )
                        if (currentUser.value != null) onLoginSuccess()
                    }
                },
                enabled = !isRegistering.value,
                colors = buttonColors,
                modifier = Modifier.fillMaxWidth()
            ) { registerButtonLabel() }
            OutlinedButton(onClick = { googleSignInUnavailable(context) }, modifier = Modifier.fillMaxWidth(), content = googleRegisterButtonContent)
            TextButton(onClick = { showRegister = false }) { Text("لديك حساب بالفعل؟ سجّل الدخول") }
        } else {
            AccountField(loginIdentity, identityFieldLabel)
            AccountField(loginPassword, loginPasswordFieldLabel, isPassword = true)
            Button(
                onClick = {
                    isLoggingIn.value = true
                    // Main: the Toasts after the request need the main thread.
                    scope.launch(Dispatchers.Main) {
                        accountLogin(apiClient, loginIdentity, loginPassword, session, context, currentUser, isLoggingIn)
                        if (currentUser.value != null) onLoginSuccess()
                    }
                },
                enabled = !isLoggingIn.value,
                colors = buttonColors,
                modifier = Modifier.fillMaxWidth()
            ) { loginButtonLabel() }
            OutlinedButton(onClick = { googleSignInUnavailable(context) }, modifier = Modifier.fillMaxWidth(), content = googleLoginButtonContent)
            TextButton(onClick = { showRegister = true }) { Text("ليس لديك حساب؟ أنشئ حساباً جديداً") }
        }
    }
}

@Composable
private fun AccountField(
    state: MutableState<String>,
    label: @Composable () -> Unit,
    placeholder: @Composable (() -> Unit)? = null,
    isPassword: Boolean = false
) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = label,
        placeholder = placeholder,
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth()
    )
}
