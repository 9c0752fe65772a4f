// Stand-in for Flutter's method channels: handlers are kept by channel name, and send() plays the
// Dart side, handing a call to the handler and its reply to the caller.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)

class BinaryMessenger {
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun send(channel: String, call: MethodCall, reply: (Any?) -> Unit) {
        handlers.getValue(channel).onMethodCall(call, object : MethodChannel.Result {
            override fun success(result: Any?) = reply(result)
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                reply("error $errorCode: $errorMessage")
        })
    }
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }
}
