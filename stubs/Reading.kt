// Stand-in for the Rohy backend (Supabase-style auth and tables plus the Rohy API), used by the
// tests and the start command. The language-model answers are plain computed stand-ins.
// This file computes those answers (wellbeing score, insight cards, twin and chat replies) from
// the user's own text with simple word counting.
package stubs

import com.cysatix.android.core.JournalEntry

/** A journal row with its readable text. */
internal class ReadableJournal(val entry: JournalEntry, val text: String)

internal object Reading {
    private val stopWords = setOf(
        "the", "and", "for", "that", "with", "this", "was", "are", "but", "not", "you", "have", "had",
        "has", "were", "from", "they", "them", "then", "than", "what", "when", "where", "which", "who",
        "will", "would", "could", "should", "about", "into", "just", "very", "really", "been", "being",
        "there", "their", "our", "out", "all", "any", "can", "did", "does", "its", "it's", "i'm", "i've",
        "myself", "your", "his", "her", "she", "him", "too", "also", "some", "more", "most", "much",
        "after", "before", "again", "today", "because", "over", "only", "like", "how", "why", "get",
        "got", "one", "still", "felt", "feel", "feeling", "day", "lot", "made", "make", "don't",
    )
    private val positiveWords = setOf(
        "calm", "grateful", "happy", "hopeful", "proud", "rested", "joy", "peaceful", "confident",
        "excited", "relaxed", "love", "loved", "good", "better", "progress", "strong", "energized",
    )
    private val negativeWords = setOf(
        "anxious", "stressed", "tired", "sad", "angry", "worried", "overwhelmed", "lonely", "afraid",
        "exhausted", "frustrated", "hopeless", "bad", "worse", "panic", "guilty", "stuck",
    )

    fun words(text: String): List<String> =
        Regex("[\\p{L}']+").findAll(text.lowercase()).map { it.value.trim('\'') }.filter { it.isNotEmpty() }.toList()

    fun meaningfulWords(text: String): List<String> =
        words(text).filter { it.length >= 3 && it !in stopWords }

    /** The most frequent meaningful words, most frequent first (ties by first appearance). */
    fun topWords(texts: List<String>, count: Int): List<String> =
        byFrequency(texts.flatMap { meaningfulWords(it) }).take(count)

    fun mentalHealth(journals: List<ReadableJournal>, locked: Boolean): Map<String, Any> {
        val all = journals.flatMap { words(it.text) }
        val positives = all.filter { it in positiveWords }
        val negatives = all.filter { it in negativeWords }
        val score = (50 + 5 * (positives.size - negatives.size)).coerceIn(0, 100)
        val tone = when {
            positives.size > negatives.size -> "mostly positive"
            negatives.size > positives.size -> "mostly strained"
            else -> "balanced"
        }
        val protective = byFrequency(positives)
        val pressure = byFrequency(negatives)
        val summary = when {
            journals.isEmpty() -> "No journal entries yet; write one to see your wellbeing summary."
            locked -> "${entries(journals.size)}, $tone tone. Upgrade to read the full summary."
            else -> buildString {
                append("Across ${entries(journals.size)} the tone is $tone: ")
                append("${positives.size} encouraging and ${negatives.size} strained words.")
                if (protective.isNotEmpty()) append(" What helps: ${protective.joinToString(", ")}.")
                if (pressure.isNotEmpty()) append(" What weighs on you: ${pressure.joinToString(", ")}.")
                topWords(journals.map { it.text }, 3).takeIf { it.isNotEmpty() }
                    ?.let { append(" You write most about ${it.joinToString(", ")}.") }
            }
        }
        return mapOf(
            "score" to score,
            "summary" to summary,
            "protective_signals" to protective,
            "pressure_points" to pressure,
            "summary_locked" to locked,
        )
    }

    /** One card for each of the newest journals (they come newest first), at most five. */
    fun insightCards(journals: List<ReadableJournal>): List<Map<String, Any>> =
        journals.take(5).map { journal ->
            val counts = meaningfulWords(journal.text).groupingBy { it }.eachCount()
            val top = counts.maxByOrNull { it.value }
            val title = journal.entry.title?.takeIf { it.isNotBlank() } ?: "your entry"
            val (type, text) = when {
                top == null -> "reflection" to "You wrote \"$title\". What would you add to it today?"
                top.value >= 2 -> "pattern" to
                    "\"${top.key}\" comes up ${top.value} times in \"$title\"; it seems to be on your mind."
                else -> "reflection" to "In \"$title\" you wrote about \"${top.key}\". What did that moment teach you?"
            }
            mapOf(
                "id" to "insight-${journal.entry.id}",
                "insight_text" to text,
                "insight_type" to type,
                "saved" to false,
                "dismissed" to false,
                "created_at" to journal.entry.createdAt,
            )
        }

    fun twinAnswer(journals: List<ReadableJournal>, question: String): String {
        if (journals.isEmpty()) {
            return "I have no journal entries to learn from yet, so I can't answer \"${quote(question)}\" " +
                "the way you would. Write a few entries and ask again."
        }
        val themes = topWords(journals.map { it.text }, 3)
        val asked = meaningfulWords(question).distinct()
        val matching = journals.filter { j -> meaningfulWords(j.text).any { it in asked } }
        val shared = asked.filter { word -> matching.any { word in meaningfulWords(it.text) } }
        return buildString {
            append("Drawing on your ${entries(journals.size)}")
            if (themes.isNotEmpty()) append(", where you write most about ${themes.joinToString(", ")}")
            append(". You asked: \"${quote(question)}\". ")
            if (matching.isEmpty()) {
                append("Your entries don't touch on that directly")
                if (themes.isNotEmpty()) append(", so I'd answer through what you do write about: ${themes.first()}")
                append(".")
            } else {
                val newest = matching.first().entry.title?.takeIf { it.isNotBlank() } ?: "an untitled entry"
                append("${shared.joinToString(", ")} comes up in ${matching.size} of ${journals.size} entries, ")
                append("most recently in \"$newest\". That's where I'd look for your answer.")
            }
        }
    }

    fun chatReply(speaker: String, lastMessage: String, earlierMessages: Int): String {
        // The focus is the most repeated meaningful word, the longest one among equals.
        val focus = meaningfulWords(lastMessage).groupingBy { it }.eachCount().entries
            .maxWithOrNull(compareBy({ it.value }, { it.key.length }))?.key
        return buildString {
            append("$speaker here. You said: \"${quote(lastMessage)}\". ")
            append(
                if (earlierMessages == 0) "This is the start of our conversation. "
                else "I read it together with $earlierMessages earlier ${if (earlierMessages == 1) "message" else "messages"}. ",
            )
            append(focus?.let { "What matters most to you about \"$it\" right now?" } ?: "Tell me more about that.")
        }
    }

    /** Splits text into about [parts] pieces on word boundaries; joined, they give the text back. */
    fun chunks(text: String, parts: Int = 4): List<String> {
        val pieces = Regex("\\S+\\s*").findAll(text).map { it.value }.toList()
        if (pieces.isEmpty()) return listOf(text)
        val size = (pieces.size + parts - 1) / parts
        return pieces.chunked(size).map { it.joinToString("") }
    }

    /** The distinct words, most frequent first (ties by first appearance). */
    private fun byFrequency(words: List<String>): List<String> =
        words.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.map { it.key }

    private fun entries(count: Int) = if (count == 1) "1 journal entry" else "$count journal entries"

    private fun quote(text: String): String {
        val flat = text.trim().replace(Regex("\\s+"), " ")
        return if (flat.length <= 120) flat else flat.take(117) + "..."
    }
}
