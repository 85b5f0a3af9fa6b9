/*
 * Shows a combined log-in and sign-up form whose field values, selected mode and busy flag live
 * only in this composable's remembered state, while confirmation and error messages come from the
 * view model's flows. Pressing the main button launches a coroutine that calls either signIn or
 * signUp with the current fields and holds isWorking true until that call returns or throws.
 * Log-in mode adds a link to resend the verification email, and the footer opens the privacy and
 * terms URLs from the view model's config.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysatix.android.core.SignUpForm
import com.cysatix.android.ui.components.LabeledField
import com.cysatix.android.ui.components.MessageBanner
import com.cysatix.android.ui.components.PremiumCard
import com.cysatix.android.ui.components.PrimaryButton
import com.cysatix.android.ui.components.SecureLabeledField
import com.cysatix.android.ui.theme.BrandedBackground
import com.cysatix.android.ui.theme.LocalThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel
import kotlinx.coroutines.launch

@Composable
fun AuthScreen(appViewModel: AppViewModel) {
    val palette = LocalThemePalette.current
    val uriHandler = LocalUriHandler.current
    // The scope is tied to this composition, so leaving the screen cancels a submit that is still
    // running; the finally block below still clears isWorking in that case.
    val scope = rememberCoroutineScope()
    // Both flows are collected as state, so a new notice or error triggers recomposition; a null
    // value hides that banner.
    val authInfo by appViewModel.authNotice.collectAsState()
    val authError by appViewModel.authError.collectAsState()

    // The tab row uses mode.ordinal as its selected index, so LOG_IN must have ordinal 0 and
    // SIGN_UP ordinal 1 to match the order of the two tabs.
    var mode by remember { mutableStateOf(AuthMode.LOG_IN) }
    // The fields are shared by both modes and are kept when switching tabs; a name typed in
    // sign-up stays in state but is never sent on log-in.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var agreedToTerms by remember { mutableStateOf(false) }
    // This flag disables the main button and turns on its loading indicator, which prevents a
    // second submit while one is in progress.
    var isWorking by remember { mutableStateOf(false) }

    BrandedBackground {
        // verticalScroll comes before padding, so the 24dp inset scrolls with the content instead
        // of staying fixed at the edges.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // This spacer is added on top of the 24dp padding and the 24dp gap from spacedBy, so
            // the heading begins 72dp below the top of the content.
            Spacer(modifier = Modifier.height(24.dp))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    if (mode == AuthMode.LOG_IN) "Welcome back" else "Create your account",
                    color = palette.accent,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text("Rohy AI", color = palette.textPrimary, fontSize = 34.sp, fontWeight = FontWeight.Bold)
                Text(
                    "Native journaling, personality-guided chat, and your synced dashboard in one secure app.",
                    color = palette.textSecondary,
                    fontSize = 15.sp
                )
            }
            PremiumCard(title = "Secure access", subtitle = "Your Rohy AI web account works here too") {
                TabRow(
                    selectedTabIndex = mode.ordinal,
                    containerColor = palette.surfaceSecondary,
                    contentColor = palette.accent
                ) {
                    Tab(selected = mode == AuthMode.LOG_IN, onClick = { mode = AuthMode.LOG_IN }, text = { Text("Log In") })
                    Tab(selected = mode == AuthMode.SIGN_UP, onClick = { mode = AuthMode.SIGN_UP }, text = { Text("Sign Up") })
                }
                Spacer(modifier = Modifier.height(14.dp))
                // The name field is shown only in sign-up mode, and its value is checked only
                // there.
                if (mode == AuthMode.SIGN_UP) {
                    LabeledField("Name", name) { name = it }
                }
                LabeledField(
                    label = "Email",
                    value = email,
                    onValueChange = { email = it },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
                )
                SecureLabeledField("Password", password) { password = it }
                if (mode == AuthMode.SIGN_UP) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Checkbox(
                            checked = agreedToTerms,
                            onCheckedChange = { agreedToTerms = it },
                            colors = CheckboxDefaults.colors(checkedColor = palette.accent)
                        )
                        Text("I agree to the Privacy Policy and Terms.", color = palette.textPrimary, fontSize = 13.sp)
                    }
                }
                authInfo?.let { MessageBanner(it, palette.accent) }
                // The notice and the error are independent, so both banners can appear at once,
                // with the notice first.
                authError?.let { MessageBanner(it, Color.Red) }
                PrimaryButton(
                    text = if (mode == AuthMode.LOG_IN) "Continue" else "Create account",
                    enabled = email.isNotBlank() && password.isNotBlank() && (
                        mode == AuthMode.LOG_IN || (agreedToTerms && name.isNotBlank())
                    ) && !isWorking,
                    isLoading = isWorking,
                    onClick = {
                        scope.launch {
                            // The flag is set inside the coroutine, so it is already true while
                            // signIn or signUp runs.
                            isWorking = true
                            try {
                                if (mode == AuthMode.LOG_IN) {
                                    appViewModel.signIn(email, password)
                                } else {
                                    appViewModel.signUp(
                                        SignUpForm(
                                            name = name,
                                            email = email,
                                            password = password,
                                            agreedToTerms = agreedToTerms
                                        )
                                    )
                                }
                            } finally {
                                // Clearing the flag in finally re-enables the button even if the
                                // call throws; the exception is not caught here and still leaves
                                // the coroutine.
                                isWorking = false
                            }
                        }
                    }
                )
                // The resend link appears only in log-in mode and is clickable only while the
                // email is non-blank; isWorking does not affect it.
                if (mode == AuthMode.LOG_IN) {
                    Text(
                        "Resend verification email",
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .clickable(enabled = email.isNotBlank()) { appViewModel.resendVerification(email) },
                        color = palette.accent,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            // Both footer links pass URLs from appViewModel.config to the platform URI handler,
            // and they are shown in either mode.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "Privacy Policy",
                    modifier = Modifier.clickable { uriHandler.openUri(appViewModel.config.privacyURL) },
                    color = palette.accent,
                    fontSize = 13.sp
                )
                Text(
                    "Terms of Use (EULA)",
                    modifier = Modifier.clickable { uriHandler.openUri(appViewModel.config.termsURL) },
                    color = palette.accent,
                    fontSize = 13.sp
                )
            }
        }
    }
}
