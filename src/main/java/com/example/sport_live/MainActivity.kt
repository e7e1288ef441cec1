/*
 * Connects the Flutter side to native code once the engine is configured. It registers the
 * conversion plugin and a pip_channel handler whose enterPip stores the video URL, then either
 * shows the floating window when overlay permission is granted or offers a dialog that leads to
 * the permission setting. Every EventBus message is forwarded back to Dart on that same channel.
 */
package com.example.sport_live

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    // One manager for the activity, so a closed window is shown again by the same one.
    private val flutterViewManager by lazy { FlutterViewManager(applicationContext) }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        ByteDanceConvertPlugin.registerWith(flutterEngine, applicationContext, this)

        val pipChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "pip_channel")
        pipChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "enterPip" -> {
                    // The URL is stored before the permission check, so it is already set for
                    // whichever window shows it; a call without url stores an empty string.
                    FlutterViewManager.videoUrl = call.argument<String>("url") ?: ""
                    if (FlutterViewManager.checkOverlayPermission(this)) {
                        flutterViewManager.createAndShowWindow()
                        result.success(true)
                    } else {
                        Tips(this)
                            .content("小窗播放需要开启悬浮窗权限，是否前往设置？")
                            .right("去开启") { FlutterViewManager.requestOverlayPermission(this) }
                            .show()
                        // Dart gets false even if the user goes on to grant permission, so
                        // enterPip has to be called again to show the window.
                        result.success(false)
                    }
                }
                else -> result.notImplemented()
            }
        }
        // The window's close and restore buttons post finishPip, which Dart gets on this channel.
        EventBus.listener = { key, value -> pipChannel.invokeMethod(key, value) }
    }
}
