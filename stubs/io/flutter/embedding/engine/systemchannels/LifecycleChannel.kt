// Stand-in for the Flutter engine's lifecycle channel (not served here): records the last state
// the app reported.
package io.flutter.embedding.engine.systemchannels

class LifecycleChannel {
    var state = "AppLifecycleState.detached"
        private set

    fun appIsResumed() {
        state = "AppLifecycleState.resumed"
    }

    fun appIsDetached() {
        state = "AppLifecycleState.detached"
    }
}
