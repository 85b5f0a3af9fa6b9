package com.cysatix.android

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (see README): starts the backend stand-in, opens MainActivity under
 * Robolectric pointed at it, prints the texts of the first screen and writes target/start-screen.png.
 * Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        prepareApp()
        println("Backend stand-in: ${Backend.stub.baseURL}")
        val scenario = launchApp()
        compose.waitForNoText("Restoring your session")
        compose.waitForIdle()
        println("First screen:")
        compose.screenTexts().filter { it.isNotBlank() }.forEach { println("  $it") }
        val png = File("target/start-screen.png")
        png.outputStream().use { scenario.screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
