// Stand-in for the Flutter engine's FlutterActivity (not served here): creates its engine in
// onCreate, hands it to configureFlutterEngine, keeps it for the Dart side and shows its FlutterView.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
        setContentView(FlutterView(this).apply { attachToFlutterEngine(engine) })
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
