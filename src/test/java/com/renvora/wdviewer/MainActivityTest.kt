/*
 * Drives the zipFiles and unknown-method paths of the channel through DartSide and checks both the
 * replies and the archives written to a temporary folder. Inputs go as one pipe-separated path
 * string with a yes/no subdirectory flag, and a successful call answers the output path.
 */
package com.renvora.wdviewer

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun zipFiles(inputFiles: String, withSubDir: String): ZipFile {
        val out = File(tmp.root, "out.zip").path
        val reply = DartSide.call("zipFiles", mapOf("inputFiles" to inputFiles, "outPutFile" to out, "withSubDir" to withSubDir))
        assertEquals(out, reply)
        return ZipFile(out)
    }

    @Test
    fun launcherIsMainActivity() {
        assertEquals(MainActivity::class.java.name, DartSide.launchIntent().component!!.className)
    }

    @Test
    fun zipFilesDeflatesTextAndStoresTheRest() {
        val txt = tmp.newFile("a.txt").apply { writeText("hello hello hello") }
        val jpg = tmp.newFile("b.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The doubled and trailing pipes make empty segments, and the test expects them to add no
        // entries, leaving exactly two in input order.
        zipFiles("${txt.path}||${jpg.path}|", "no").use { zip ->
            val entries = zip.entries().toList()
            assertEquals(listOf("a.txt" to ZipEntry.DEFLATED, "b.jpg" to ZipEntry.STORED), entries.map { it.name to it.method })
            assertEquals("hello hello hello", zip.getInputStream(entries[0]).reader().readText())
            assertArrayEquals(byteArrayOf(1, 2, 3), zip.getInputStream(entries[1]).readBytes())
        }
    }

    @Test
    fun withSubDirNamesEntriesByTheirPathUnderWdviewer() {
        val sub = tmp.newFolder("wdviewer", "sub")
        val txt = File(sub, "a.txt").apply { writeText("a") }
        val png = File(sub, "b.png").apply { writeText("b") }
        // With "yes", each entry is expected to be named by its path below the wdviewer folder, so
        // both carry the sub/ prefix.
        zipFiles("${txt.path}|${png.path}", "yes").use { zip ->
            assertEquals(listOf("sub/a.txt", "sub/b.png"), zip.entries().toList().map { it.name })
        }
    }

    @Test
    fun missingInputAnswersAnError() {
        val out = File(tmp.root, "out.zip").path
        // No withSubDir is sent; the missing input is expected back as an error reply, which the
        // messenger flattens to "error code: message", here zipFailed with the output path.
        assertEquals("error zipFailed: $out", DartSide.call("zipFiles", mapOf("inputFiles" to "none", "outPutFile" to out)))
    }

    @Test
    fun otherMethodAnswersNoMethod() {
        assertEquals("noMethod", DartSide.call("other", null))
    }
}
