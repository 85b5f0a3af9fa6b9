package com.cysatix.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cysatix.android.core.AppConfig
import com.cysatix.android.core.AuthSession
import com.cysatix.android.core.SessionStore
import com.cysatix.android.core.dataStore
import com.cysatix.android.data.AuthService
import com.cysatix.android.data.RohyService
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import stubs.RohyBackendStub

/** The backend stand-in from stubs/, started once per test run; AppConfig points at it. */
object Backend {
    val stub: RohyBackendStub by lazy {
        RohyBackendStub().start().also { System.setProperty(AppConfig.BACKEND_URL_SETTING, it.baseURL) }
    }
}

const val PASSWORD = "correct horse 42"

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** A new account on the stand-in; returns its email. */
fun newAccount(name: String = "Ada Lovelace"): String {
    val email = "user-${UUID.randomUUID()}@example.com"
    Backend.stub.register(name, email, PASSWORD)
    return email
}

/**
 * Clears the app's stored preferences (the DataStore outlives one test), then saves a session of
 * this account as AuthService.signIn does, with the tour done unless told otherwise.
 */
fun prepareApp(email: String? = null, tourDone: Boolean = true): AuthSession? = runBlocking {
    Backend.stub.failures.clear()
    appContext.dataStore.edit { it.clear() }
    email ?: return@runBlocking null
    val store = SessionStore(appContext)
    AuthService(AppConfig(), store).signIn(email, PASSWORD).also {
        if (tourDone) store.saveOnboardingCompleted(it.user.id, true)
    }
}

fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

/** Launches the app with a prepared session of an account named Ada and opens one of its tabs. */
fun ComposeTestRule.launchOnTab(tab: String): ActivityScenario<MainActivity> = launchApp().also {
    waitForText("Welcome back, Ada")
    openTab(tab)
}

/** What the activity's window shows now. */
fun ActivityScenario<MainActivity>.screenshot(): Bitmap {
    lateinit var bitmap: Bitmap
    onActivity {
        val view = it.window.decorView
        bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { b -> view.draw(Canvas(b)) }
    }
    return bitmap
}

/** The app's own services, signed in with the stored session. */
fun appServices(): RohyService = AppConfig().let { RohyService(it, AuthService(it, SessionStore(appContext))) }

fun storedSession(): AuthSession? = runBlocking { SessionStore(appContext).sessionFlow.first() }

/** Waits until a node with this text (or containing it, when substring) is on screen. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
}

/** Waits for a condition outside the UI (such as the stand-in's state), letting the app run meanwhile. */
fun ComposeTestRule.waitFor(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    waitUntil(timeoutMillis) {
        waitForIdle()
        condition()
    }
}

fun ComposeTestRule.waitForNoText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isEmpty() }
}

/** Clicks the node with this text, scrolling to it first where it sits in a scrolling layout. */
fun ComposeTestRule.tap(text: String) {
    onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
}

/** Opens one of the bottom bar's tabs. */
fun ComposeTestRule.openTab(title: String) {
    onNode(hasText(title) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
}

fun ComposeTestRule.type(field: String, text: String) {
    onNode(hasSetTextAction() and hasText(field)).performTextInput(text)
}

/** Every text on screen, in layout order. */
fun ComposeTestRule.screenTexts(): List<String> {
    fun walk(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)) +
            node.children.flatMap(::walk)
    return onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::walk)
}
