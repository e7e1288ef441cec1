// Stand-in for the Flutter engine's messenger (not served here). No Dart runs: the Dart side (a run
// or a test) sends a call to a channel by name with callFromDart and reads the reply, and reads
// the calls that native code sent to Dart in sentToDart. Like the standard codec, it refuses
// values that it could not encode.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    val sentToDart = mutableListOf<Pair<String, MethodCall>>()

    fun sendToDart(channel: String, call: MethodCall) {
        require(encodable(call.arguments)) { "Unsupported value: ${call.arguments}" }
        sentToDart.add(channel to call)
    }

    /** The reply is null when no handler is registered under that name. */
    fun callFromDart(channel: String, method: String, arguments: Any? = null): Reply? {
        val handler = handlers[channel] ?: return null
        return Reply().also { handler.onMethodCall(MethodCall(method, arguments), it) }
    }

    private fun encodable(value: Any?): Boolean = when (value) {
        null, is Boolean, is Number, is String, is ByteArray, is IntArray, is LongArray, is DoubleArray -> true
        is List<*> -> value.all(::encodable)
        is Map<*, *> -> value.all { encodable(it.key) && encodable(it.value) }
        else -> false
    }

    /** What Dart gets back: "success", "error" or "notImplemented", with its values. */
    class Reply : MethodChannel.Result {
        var kind: String? = null
        var value: Any? = null
        var errorCode: String? = null
        var errorDetails: Any? = null

        override fun success(result: Any?) {
            kind = "success"
            value = result
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            kind = "error"
            this.errorCode = errorCode
            value = errorMessage
            this.errorDetails = errorDetails
        }

        override fun notImplemented() {
            kind = "notImplemented"
        }
    }
}
