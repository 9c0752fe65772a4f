package com.renvora.wdviewer

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start, run as the README shows: plays the Dart side once and prints the reply. */
@RunWith(RobolectricTestRunner::class)
class WdViewerStart {
    @Test
    fun start() {
        val arguments = listOf("inputFiles", "outPutFile", "withSubDir")
            .filter { System.getProperty(it) != null }.associateWith { System.getProperty(it) }
        println(DartSide.call("zipFiles", arguments))
    }
}
