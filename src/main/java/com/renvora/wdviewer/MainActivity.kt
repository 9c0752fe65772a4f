/*
 * Exposes a zip operation to Flutter over a method channel that configureFlutterEngine registers.
 * A "zipFiles" call carries a map with the output path, a '|'-separated input list and a
 * "yes"/other subdirectory flag. The handler splits the list, runs zip on the IO dispatcher from a
 * Main-dispatcher coroutine, and replies with the output path or a "zipFailed" error. zip writes
 * one entry per input, deflating .txt files and storing the rest with a precomputed size and CRC.
 */
package com.renvora.wdviewer

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class MainActivity: FlutterActivity() {

    private val channelName = "wdViewerChannel"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        flutterEngine.dartExecutor.binaryMessenger.let {
            MethodChannel(it, channelName).setMethodCallHandler { call, result ->
                handleMethodCall(this, call, result)
            }
        }

    }

    /**
     * Streams the file in 8 KB chunks through CRC32, because STORED entries need their checksum
     * set before putNextEntry.
     */
    @Throws(IOException::class)
    private fun computeCrc(file: File): Long {
        val crc = CRC32()
        file.inputStream().use { fin ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = fin.read(buffer)
                if (n == -1) {
                    break
                }
                crc.update(buffer, 0, n)
            }
        }
        return crc.value
    }

    /**
     * Writes the entries in input order and returns false after printing the stack trace if
     * anything in the try block throws.
     */
    private suspend fun zip(inputFiles :List<String>, outputFile : String, withSubDir : Boolean): Boolean {
        var inputFileName = ""
        var fos: FileOutputStream? = null
        var fis: FileInputStream? = null

        val buff = ByteArray(1024)
        try {
            fos = FileOutputStream(outputFile)
            val zipOut = ZipOutputStream(fos)
            for (filePath in inputFiles) {
                println(File(filePath).absolutePath)
                println(File(filePath).path)
                println(File(filePath).parent)
                inputFileName = if(withSubDir) {
                    // Keeps the text after the last case-insensitive "/wdviewer/" match, so
                    // "/sdcard/WDViewer/logs/a.txt" becomes "logs/a.txt", while a path without
                    // that segment stays whole.
                    File(filePath).path.split("/wdviewer/",ignoreCase = true).last()
                }
                else
                    File(filePath).name
                val ze = ZipEntry(inputFileName)
                // Text files are deflated; everything else is stored uncompressed
                if(File(filePath).extension == "txt") {
                    zipOut.setMethod(ZipOutputStream.DEFLATED)
                    zipOut.setLevel(Deflater.BEST_COMPRESSION)
                }
                else {
                    zipOut.setMethod(ZipOutputStream.STORED)
                    zipOut.setLevel(Deflater.NO_COMPRESSION)
                    // STORED entries must declare their size, compressed size and CRC up front,
                    // and without compression both sizes equal the file length.
                    ze.size = File(filePath).length()
                    ze.compressedSize = File(filePath).length()
                    ze.crc = computeCrc(File(filePath))
                }

                withContext(Dispatchers.IO) {
                    zipOut.putNextEntry(ze)
                }
                fis = FileInputStream(filePath)
                var length: Int
                while( true) {
                    length = fis.read(buff)
                    // read returns -1 at end of stream, and a zero count also ends the copy.
                    if(length <= 0)
                        break
                    zipOut.write(buff, 0, length)
                }
                fis.close()
            }
            zipOut.closeEntry()
            zipOut.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        } finally {
            fis?.close()
            fos?.close()
        }
        return true
    }

    private fun handleMethodCall(self: MainActivity, call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "zipFiles") {
            @Suppress("UNCHECKED_CAST")
            val args = call.arguments as Map<String, String>
            // Calling toString on a missing key yields the text "null", so absent arguments are
            // not rejected here.
            val outPut = args["outPutFile"].toString()
            val inputs = args["inputFiles"].toString()
            val subDir = args["withSubDir"].toString()

            val listData = splitInputFiles(inputs)

            CoroutineScope(Dispatchers.Main).launch {
                val zipped = withContext(Dispatchers.IO) {
                    // Only the exact text "yes" turns on subdirectory entry names.
                    if(subDir == "yes") {
                        self.zip(listData, outPut, true)
                    }
                    else
                        self.zip(listData, outPut, false)
                }

                // zip catches its own exceptions and tells whether the archive was written.
                if (zipped) result.success(outPut) else result.error("zipFailed", outPut, null)

            }
        } else {
            // Unknown methods still succeed and return the string "noMethod" instead of
            // notImplemented.
            result.success("noMethod")
        }
    }
}

/**
 * Trims surrounding whitespace, splits on '|' and drops empty pieces, so " a|b|| " gives [a, b].
 */
private fun splitInputFiles(inputFiles: String): List<String> =
    inputFiles.trim().split('|').filter(NonEmptyFilter)
