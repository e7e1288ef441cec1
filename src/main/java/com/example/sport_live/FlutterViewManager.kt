/*
 * The companion owns one process-wide Flutter engine that starts detached and runs the
 * "overlayMain" Dart entrypoint. It also owns two method channels: one answers getVideoUrl with
 * the static videoUrl, and the other sends onPipModeChanged to Dart. Each instance builds a
 * draggable overlay window around a FlutterView on that engine, with a restore button in the
 * centre and a close button at the top right. initEngine must run before createAndShowWindow or
 * dismiss, because both use the lateinit engine and pipChannel. Showing resumes the engine and
 * sends isInPipMode=true; dismissing sends false with the restore flag, removes the window and
 * detaches the engine.
 */
package com.example.sport_live

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel

class FlutterViewManager(private val context: Context) {

    companion object {
        /**
         * Read on every getVideoUrl call, so Dart gets whatever value is set at that moment,
         * including the empty default.
         */
        var videoUrl: String = ""
        private lateinit var flutterEngine: FlutterEngine
        private lateinit var methodChannel: MethodChannel
        private lateinit var pipChannel: MethodChannel

        private const val CHANNEL = "pip_video_channel"
        fun initEngine(context: Context) {
            flutterEngine = FlutterEngine(context)
            Log.d("float", "Starting Flutter engine")
            // The engine stays in the detached lifecycle state until a window is shown.
            flutterEngine.lifecycleChannel.appIsDetached()
            // 注册方法通道
            methodChannel = MethodChannel(
                flutterEngine.dartExecutor.binaryMessenger,
                CHANNEL
            )
            // Every method name other than getVideoUrl is answered with notImplemented.
            methodChannel.setMethodCallHandler { call, result ->
                when (call.method) {
                    "getVideoUrl" -> {
                        Log.d("float", "getVideoUrl called, url: $videoUrl")
                        result.success(videoUrl)
                    }
                    else -> result.notImplemented()
                }
            }
            // No handler is set on this channel; native code only uses it to invoke
            // onPipModeChanged.
            pipChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "pip_channel")

            // 执行 Flutter entrypoint
            flutterEngine.dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "overlayMain")
            )
            // The Dart entrypoint is already running at this point, although the lifecycle is not
            // resumed.
            Log.d("float", "Flutter engine initialized but not resumed")
        }
        fun checkOverlayPermission(context: Context): Boolean {
            // Below API 23 the overlay permission is granted at install time, so true is returned
            // without asking.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(context)
            } else {
                true
            }
        }

        fun requestOverlayPermission(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The settings screen for this package opens only when the permission is not yet
                // granted; nothing else happens otherwise.
                if (!Settings.canDrawOverlays(context)) {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:${context.packageName}")
                    )
                    // NEW_TASK lets this start from a non-Activity context such as the
                    // Application.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }
        }
    }

    private val windowManager: WindowManager by lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    private lateinit var flutterView: FlutterView
    /**
     * Non-null after the first show and kept after dismiss, so the next createAndShowWindow
     * re-adds this same view.
     */
    private var rootView: View? = null
    /**
     * Assigned only in createAndShowWindow, before addView; the drag handler and the reuse path
     * both read it.
     */
    private lateinit var params: WindowManager.LayoutParams

    // 拖动逻辑相关变量
    private var initialX = 0
    private var initialY = 0
    private var initialTouchX = 0f
    private var initialTouchY = 0f
    /**
     * At density 2.0 this is 448 by 252 px; toInt truncates any fractional pixel.
     */
    private val windowWidth = dpToPx(224)
    private val windowHeight = dpToPx(126)

    
    private fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    fun createAndShowWindow() {
        Log.d("float", "createAndShowWindow")
        // The engine is resumed before both the reuse path and the build path.
        flutterEngine.lifecycleChannel.appIsResumed()
        Log.d("float", "Flutter engine resumed")
        // The existing view is re-added with the previous params, so the last dragged position is
        // kept.
        if (rootView != null) {
            try {
                // 尝试重新添加视图
                windowManager.addView(rootView!!, params)
                // 发送模式改变通知和刷新标记
                pipChannel.invokeMethod("onPipModeChanged", mapOf(
                    "isInPipMode" to true,
                    "isRestore" to true
                ))
                return
            } catch (e: Exception) {
                // 如果添加失败，重置引用
                Log.e("float", "Error adding existing view: ${e.message}")
                // After this, control falls through and a new view and new params are built.
                rootView = null
            }
        }

        // 创建新视图
        val root = ListenFrame(context) { event ->
            when (event.action) {
                // The press records the window offset and the raw screen touch point that each
                // move is measured from.
                MotionEvent.ACTION_DOWN -> {
                    initialX = params.x
                    initialY = params.y
                    initialTouchX = event.rawX
                    initialTouchY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    // With BOTTOM|END gravity, x and y are offsets from the right and bottom
                    // edges. Moving left from rawX 500 to 460 with initialX 0 gives x = 40, so the
                    // window shifts 40 px left.
                    params.x = initialX + (initialTouchX - event.rawX).toInt()
                    params.y = initialY + (initialTouchY - event.rawY).toInt()
                    windowManager.updateViewLayout(rootView, params)
                }
            }
        }.apply {
            // The root is sized to the same pixel size as the window params.
            layoutParams = FrameLayout.LayoutParams(
                windowWidth,
                windowHeight
            )
        }

        // 创建Flutter视图
        flutterView = FlutterView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // The shared engine renders the overlayMain UI in this view.
            attachToFlutterEngine(flutterEngine)
        }

        // 添加控制按钮
        val resumeView = ImageView(context).apply {
            setImageResource(R.drawable.svg_dialog_restore)
            setOnClickListener {
                // The window is removed once, after the launch intent and finishPip. A null
                // process list counts as not in the foreground.
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val runningAppProcesses = activityManager.runningAppProcesses
                val packageName = context.packageName
                // 应用不在前台时重新拉起主界面
                val isInForeground = runningAppProcesses?.firstOrNull { it.processName == packageName }
                    ?.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                if (!isInForeground) {
                    val intent = context.packageManager.getLaunchIntentForPackage(packageName)
                    if (intent != null) {
                        // REORDER_TO_FRONT brings an existing task activity forward instead of
                        // stacking a new one.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        context.startActivity(intent)
                    }
                }
                EventBus.post("finishPip", "true")
                // The restore notice is sent before removeView, so Dart gets isRestore=true even
                // if removal throws.
                dismiss(true)
            }
        }
        val closeView = ImageView(context).apply {
            setImageResource(R.drawable.svg_dialog_close)
            setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4))
            // Close reports "false" to the EventBus listener and dismisses without the restore
            // flag.
            setOnClickListener {
                EventBus.post("finishPip", "false")
                dismiss(false)
            }
        }

        // The order of addView sets the z-order: the Flutter view is at the back and both buttons
        // draw on top.
        root.addView(flutterView)
        root.addView(resumeView, FrameLayout.LayoutParams(
            dpToPx(20),
            dpToPx(20),
            Gravity.CENTER
        ))
        root.addView(closeView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.RIGHT
        ))

        // 设置WindowManager参数
        params = WindowManager.LayoutParams().apply {
            // TYPE_APPLICATION_OVERLAY exists from API 26; before that overlays use TYPE_PHONE.
            type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                @Suppress("DEPRECATION")
                WindowManager.LayoutParams.TYPE_PHONE
            }
            // FLAG_NOT_TOUCH_MODAL lets touches outside the window go to the windows behind it.
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            format = PixelFormat.TRANSLUCENT
            width = windowWidth
            height = windowHeight
            gravity = Gravity.BOTTOM or Gravity.END
            // The window starts 100 dp above the bottom, and x defaults to 0 against the right
            // edge.
            y = dpToPx(100)
        }
        // rootView is set before addView, so updateViewLayout in the drag handler refers to the
        // added view.
        rootView = root
        windowManager.addView(rootView, params)
        // 发送模式改变通知和刷新标记
        pipChannel.invokeMethod("onPipModeChanged", mapOf(
            "isInPipMode" to true,
            "isRestore" to true
        ))
    }

    /**
     * If any step throws, it is logged and the later steps are skipped; for example, a failed
     * removeView leaves the engine resumed.
     */
    fun dismiss(isRestore: Boolean = false) {
        try {
            // 发送模式改变通知和恢复标记
            pipChannel.invokeMethod("onPipModeChanged", mapOf(
                "isInPipMode" to false,
                "isRestore" to isRestore
            ))
            rootView?.let { windowManager.removeView(it) }
            // 在窗口关闭后，通知 Flutter 引擎已分离
            flutterEngine.lifecycleChannel.appIsDetached()
            Log.d("float", "Flutter engine detached after window dismissed")
        } catch (e: Exception) {
            Log.e("float", "Error in dismiss: ${e.message}")
        }
    }
}
