/*
 * Covers the Journals tab: listing, search, sort, expand, create, edit, delete and import, with
 * journals seeded through appServices. Entries saved from the screen are read back from the
 * Backend.stub account. Each must be ciphertext that JournalCrypto decrypts with the account id.
 * Imports go through the system picker, which the tests drive with Robolectric shadows of the
 * content resolver and the activity result.
 */
package com.cysatix.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.cysatix.android.core.JournalCrypto
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JournalsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Set by openJournals, or directly by tests that skip it; stored and the decryption checks
     * read it.
     */
    private lateinit var email: String

    /** Signs in a new account with these journals (title to text, oldest first) and opens Journals. */
    private fun openJournals(vararg journals: Pair<String, String>): ActivityScenario<MainActivity> {
        email = newAccount("Ada Lovelace")
        prepareApp(email)
        val service = appServices()
        // An entry titled Report is created with source file and all others with source text; the
        // search test relies on this.
        runBlocking { journals.forEach { (title, text) -> service.createJournal(title, text, if (title == "Report") "file" else "text") } }
        val scenario = compose.launchOnTab("Journals")
        // The entries load after the screen shows: wait for each title, or for the empty list.
        if (journals.isEmpty()) compose.waitForText("No journals yet")
        journals.forEach { (title, _) -> compose.waitForText(title) }
        return scenario
    }

    /**
     * Reads the backend list fresh on each access, so it reflects saves and deletes made through
     * the screen.
     */
    private val stored get() = Backend.stub.account(email)!!.journals

    /**
     * Returns the first of these titles in screen order, and throws if none is shown.
     */
    private fun firstShown(vararg titles: String) = compose.screenTexts().first { it in titles }

    @Test
    fun listSearchesSortsAndExpands() {
        openJournals("Rain" to "Walked by the river in the rain for an hour", "Report" to "Quarterly numbers", "Garden" to "Planted basil and thyme")
        compose.waitForText("Find past journals")
        compose.onNodeWithText("3 of 3 showing").assertExists()
        // Padding and capitals are ignored: only Rain's text contains river.
        compose.type("Search journals", "  RIVER ")
        compose.waitForText("1 of 3 showing")
        compose.onAllNodesWithText("Garden").assertCountEquals(0)
        // Neither Report's title nor its text contains file, so this match shows the search also
        // covers the source.
        compose.onNode(hasSetTextAction()).performTextReplacement("file")
        compose.waitForText("1 of 3 showing")
        compose.onNodeWithText("Report").assertExists()
        compose.onNode(hasSetTextAction()).performTextReplacement("")

        // Garden was created last, so the default order puts it first.
        assertEquals("Garden", firstShown("Rain", "Report", "Garden"))
        // Each sort button names the current order, and a tap moves to the next: newest, oldest,
        // longest, shortest, then back to newest. Rain is the oldest and has the longest text, and
        // Report's two words are the shortest.
        compose.tap("Sort: Newest to oldest")
        assertEquals("Rain", firstShown("Rain", "Report", "Garden"))
        compose.tap("Sort: Oldest to newest")
        assertEquals("Rain", firstShown("Rain", "Report", "Garden"))
        compose.tap("Sort: Longest to shortest")
        assertEquals("Report", firstShown("Rain", "Report", "Garden"))
        compose.tap("Sort: Shortest to longest")
        compose.waitForText("Sort: Newest to oldest")

        compose.onAllNodesWithText("Read full entry")[0].performClick()
        compose.waitForText("Collapse")
        compose.tap("Collapse")
        // Collapsing returns the entry to its preview, so all three show Read full entry again.
        compose.onAllNodesWithText("Read full entry").assertCountEquals(3)
    }

    @Test
    fun whenTheMobileEndpointFailsTheTableIsDecryptedOnTheDevice() {
        email = newAccount("Ada Lovelace")
        prepareApp(email)
        runBlocking { appServices().createJournal("Sealed", "Only this device can read me", "text") }
        // The failure is set after the entry exists but before the tab opens. The text must still
        // appear, decrypted on the device.
        Backend.stub.failures["/api/mobile/journals"] = 500
        compose.launchOnTab("Journals")
        compose.waitForText("Only this device can read me")
    }

    @Test
    fun newJournalIsSavedEncrypted() {
        openJournals()
        compose.tap("New")
        // An empty draft shows 0 words and cannot be saved.
        compose.waitForText("0 words")
        compose.onNodeWithText("Save").assertIsNotEnabled()
        compose.type("Journal title", "First light")
        compose.type("Journal entry", "Sun over the hills")
        // The two title words are not counted; the four come from the entry text alone.
        compose.waitForText("4 words")
        compose.tap("Save")
        compose.waitForNoText("Journal title")
        compose.waitForText("First light")
        val entry = stored.single()
        // The backend holds ciphertext, while its word count is taken from the plain text.
        assertNotEquals("Sun over the hills", entry.content)
        assertEquals(4, entry.wordCount)
        // The account id serves as the user id for decryption.
        assertEquals("Sun over the hills", JournalCrypto.decrypt(entry.content, entry.nonce!!, Backend.stub.account(email)!!.id))
    }

    @Test
    fun editJournalUpdatesItEncrypted() {
        openJournals("Draft" to "Old words")
        compose.tap("Read full entry")
        compose.tap("Edit journal")
        compose.waitForText("Old words")
        // It matches on the Journal entry text as well, because the title field is also editable.
        compose.onNode(hasSetTextAction() and hasText("Journal entry")).performTextReplacement("New words entirely")
        compose.tap("Save")
        compose.waitForNoText("Journal title")
        compose.waitForText("New words entirely")
        val entry = stored.single()
        assertEquals("New words entirely", JournalCrypto.decrypt(entry.content, entry.nonce!!, Backend.stub.account(email)!!.id))
    }

    @Test
    fun deleteAsksFirstAndCancelKeepsTheEntry() {
        openJournals("Doomed" to "Delete me")
        compose.tap("Read full entry")
        compose.tap("Delete journal")
        compose.waitForText("Delete journal entry?")
        // While the dialog is open the title shows twice, in the list and in the dialog.
        compose.onAllNodesWithText("Doomed").assertCountEquals(2)
        compose.tap("Cancel")
        compose.waitForNoText("Delete journal entry?")
        assertEquals(1, stored.size)
        compose.tap("Delete journal")
        compose.tap("Delete")
        compose.waitForText("No journals yet")
        assertTrue(stored.isEmpty())
    }

    /** Picks a file in the import dialog's picker: the result comes back through the activity. */
    private fun import(scenario: ActivityScenario<MainActivity>, choice: String, name: String, bytes: ByteArray) {
        compose.tap("Import")
        compose.tap(choice)
        // waitForIdle lets the tap start the picker before the activity is inspected.
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val uri = Uri.parse("content://journal-files/$name")
            // The shadow resolver serves these bytes for the uri, so the app can read the picked
            // file.
            shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
            val picker = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
            // Delivers RESULT_OK with the uri to the picker's request, as if the user had chosen
            // the file.
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    @Test
    fun importedDocumentBecomesAFileDraft() {
        val scenario = openJournals()
        import(scenario, "Document", "notes.txt", "Packed for the trip to Lisbon".toByteArray())
        compose.waitForText("Packed for the trip to Lisbon")
        compose.waitForText("notes.txt")
        compose.tap("Save")
        // The saved entry is labelled File and stored with source file.
        compose.waitForText("File")
        assertEquals("file", stored.single().source)
    }

    @Test
    fun importedPhotoIsReadByOcr() {
        val scenario = openJournals()
        // A 900 by 200 white image with black anti-aliased text at size 96 gives the recognizer
        // large, high-contrast letters.
        val bitmap = Bitmap.createBitmap(900, 200, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawText("MORNING WALK", 40f, 130f, Paint().apply { color = Color.BLACK; textSize = 96f; isAntiAlias = true })
        }
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        import(scenario, "Photo (OCR)", "page.png", png)
        // Recognition can be slow, so this waits up to 30 seconds and matches the text
        // case-insensitively as a substring.
        compose.waitUntil(30_000) {
            compose.onAllNodes(hasText("MORNING WALK", substring = true, ignoreCase = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
