// Stand-in for the Flutter engine (not served here): no Dart runs. Every engine created is kept
// in `created`, so the Dart side of a run or a test can reach it, the app's private ones included.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.systemchannels.LifecycleChannel

class FlutterEngine(val context: Context) {
    val dartExecutor = DartExecutor()
    val lifecycleChannel = LifecycleChannel()

    init {
        created.add(this)
    }

    companion object {
        val created = mutableListOf<FlutterEngine>()
    }
}
