// Stand-in for the Rohy backend (Supabase-style auth and tables plus the Rohy API), used by the
// tests and the start command. The language-model answers are plain computed stand-ins.
// This file reads multipart uploads and turns PDF, DOCX, image (via the tesseract CLI) and plain
// text files into text for /api/convert.
package stubs

import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okio.Buffer
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

internal class FilePart(val fileName: String, val contentType: String?, val bytes: ByteArray)

internal object DocumentText {
    private val imageExtensions = setOf("png", "jpg", "jpeg", "gif", "webp", "bmp", "tif", "tiff")

    /** The file part named [field] of a multipart/form-data body, or null when there is none. */
    fun filePart(contentType: String?, body: ByteArray, field: String = "file"): FilePart? {
        val boundary = contentType?.toMediaTypeOrNull()?.parameter("boundary") ?: return null
        MultipartReader(Buffer().write(body), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: return null
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                if (name == field && fileName != null) {
                    return FilePart(fileName, part.headers["Content-Type"], part.body.readByteArray())
                }
            }
        }
    }

    /** The readable text of the file, trimmed; empty when nothing could be read. */
    fun extract(file: FilePart): String {
        val bytes = file.bytes
        val extension = file.fileName.substringAfterLast('.', "").lowercase()
        val docx = if (startsWith(bytes, "PK")) docxXml(bytes) else null
        val text = when {
            startsWith(bytes, "%PDF") -> runCatching { pdfText(bytes) }.getOrDefault("")
            docx != null -> docxText(docx)
            isImage(bytes) || extension in imageExtensions -> ocr(bytes, extension)
            else -> String(bytes, Charsets.UTF_8)
        }
        return text.trim()
    }

    private fun pdfText(bytes: ByteArray): String = Loader.loadPDF(bytes).use { PDFTextStripper().getText(it) }

    private fun docxXml(bytes: ByteArray): String? = runCatching {
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            generateSequence { zip.nextEntry }.firstOrNull { it.name == "word/document.xml" }
                ?.let { String(zip.readBytes(), Charsets.UTF_8) }
        }
    }.getOrNull()

    /** The text of the <w:t> runs; each closed paragraph becomes a line. */
    private fun docxText(xml: String): String {
        val out = StringBuilder()
        Regex("""<w:t(?:\s[^>]*)?>([^<]*)</w:t>|</w:p>|<w:tab/>|<w:br/>""").findAll(xml).forEach { match ->
            when (match.value) {
                "</w:p>", "<w:br/>" -> out.append('\n')
                "<w:tab/>" -> out.append('\t')
                else -> out.append(unescapeXml(match.groupValues[1]))
            }
        }
        return out.toString()
    }

    private fun unescapeXml(text: String): String = text
        .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
        .replace("&amp;", "&")

    private fun isImage(bytes: ByteArray): Boolean =
        startsWith(bytes, "\u0089PNG") || startsWith(bytes, "\u00FF\u00D8\u00FF") || startsWith(bytes, "GIF8") ||
            (startsWith(bytes, "RIFF") && bytes.size >= 12 && String(bytes, 8, 4, Charsets.ISO_8859_1) == "WEBP")

    /** Runs `tesseract <file> stdout` on a temporary copy of the image. */
    private fun ocr(bytes: ByteArray, extension: String): String {
        val image = File.createTempFile("rohy-stub-ocr", if (extension.isEmpty()) ".img" else ".$extension")
        try {
            image.writeBytes(bytes)
            val process = ProcessBuilder("tesseract", image.absolutePath, "stdout")
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()
            val text = process.inputStream.bufferedReader().readText()
            if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly()
            return text
        } finally {
            image.delete()
        }
    }

    private fun startsWith(bytes: ByteArray, magic: String): Boolean =
        bytes.size >= magic.length && magic.indices.all { bytes[it] == magic[it].code.toByte() }
}
