/*
 * Starts the package's launcher activity under Robolectric, as Android would, then sends one
 * method call on the wdViewerChannel messenger and returns whatever reaches the reply callback. A
 * reply may come at once or later, so the two locals are polled.
 */
package com.renvora.wdviewer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Launches the app as Android does and plays the Dart side of its channel. */
object DartSide {
    fun launchIntent(): Intent = RuntimeEnvironment.getApplication().packageManager
        .getLaunchIntentForPackage("com.renvora.wdviewer")!!

    fun call(method: String, arguments: Any?): Any? {
        val intent = launchIntent()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get() as FlutterActivity
        var reply: Any? = null
        var replied = false
        activity.flutterEngine.dartExecutor.binaryMessenger.send("wdViewerChannel", MethodCall(method, arguments)) {
            reply = it
            replied = true
        }
        val deadline = System.currentTimeMillis() + 10_000
        while (!replied && System.currentTimeMillis() < deadline) {
            // Running queued main-looper tasks lets a reply posted to the main thread be
            // delivered; if ten seconds pass without one, check throws.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        check(replied) { "no reply" }
        return reply
    }
}
