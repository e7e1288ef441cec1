// Stand-in for the Flutter engine's DartExecutor (not served here): no Dart runs; the entrypoint
// that is executed is recorded.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
    var executedEntrypoint: DartEntrypoint? = null
        private set

    fun executeDartEntrypoint(entrypoint: DartEntrypoint) {
        executedEntrypoint = entrypoint
    }

    data class DartEntrypoint(val pathToBundle: String, val dartEntrypointFunctionName: String)
}
