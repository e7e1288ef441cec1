// Stand-in for the Flutter engine's loader (not served here): a Flutter build puts the app bundle
// in the APK's assets under flutter_assets.
package io.flutter.embedding.engine.loader

class FlutterLoader {
    fun findAppBundlePath() = "flutter_assets"
}
