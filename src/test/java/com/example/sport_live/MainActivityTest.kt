/*
 * Robolectric tests of MainActivity's two method channels and the floating window they open. Each
 * test starts a fresh activity. Its engine's messenger plays the app's Dart side, and the last
 * engine running overlayMain plays the window's Dart side. Tests send calls with callFromDart and
 * read what native code sent back in sentToDart. Windows are found through the shadow window
 * manager as ListenFrame views, and SDK calls are checked in the lists that BDConvert and
 * ConvertReportHelper record.
 */
package com.example.sport_live

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.TextView
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.event.ConvertReportHelper
import com.example.sport_live.logger.NativeLogger
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = activity.flutterEngine!!.dartExecutor.binaryMessenger
    /**
     * Matching on the entrypoint name skips the activity's own engine, which has executed no
     * entrypoint.
     */
    private val overlayDart = FlutterEngine.created.last { it.dartExecutor.executedEntrypoint?.dartEntrypointFunctionName == "overlayMain" }
        .dartExecutor.binaryMessenger
    private val windowManager = activity.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val convert = "com.example.sport_live/bytedance_convert"

    /**
     * Gives the arguments of the newest call with that method on that channel; if none was sent,
     * last throws and the test fails.
     */
    private fun BinaryMessenger.last(channel: String, method: String) =
        sentToDart.last { it.first == channel && it.second.method == method }.second.arguments

    /**
     * Only ListenFrame views count, so other views added to the window manager are ignored.
     */
    private fun windows() = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.filterIsInstance<ListenFrame>()

    @Test
    fun startRegistersThePluginAndNativeLogger() {
        // An answer of notImplemented shows the plugin registered a handler on this channel, since
        // callFromDart gives null when no handler is registered.
        assertEquals("notImplemented", dart.callFromDart(convert, "unknown")!!.kind)
        // NativeLogger's own start-up line reaches Dart on the convert channel as onNativeLog, so
        // the logger was ready by the time the activity finished starting.
        assertEquals("NativeLogger初始化完成", (dart.last(convert, "onNativeLog") as Map<*, *>)["message"])
    }

    @Test
    fun convertChannelReportsToTheSdk() {
        val init = dart.callFromDart(convert, "initWithActivity")!!
        assertEquals("success", (init.value as Map<*, *>)["status"])
        assertSame(activity.application, BDConvert.application)
        // initWithActivity must hand the SDK the activity's application, with all four options
        // switched on.
        BDConvert.config!!.run { assertTrue(autoSendLaunchEvent && enableLog && playSessionEnable && enableOAID) }

        assertEquals(true, dart.callFromDart(convert, "onEventRegister", mapOf("type" to "phone", "success" to false))!!.value)
        assertEquals(listOf("register", "phone", false), ConvertReportHelper.events.last())

        dart.callFromDart(convert, "onEventV3", mapOf("eventName" to "play", "eventParams" to mapOf("match" to 7)))
        assertEquals("play", ConvertReportHelper.events.last()[0])
        assertEquals(7, (ConvertReportHelper.events.last()[1] as JSONObject).getInt("match"))

        dart.callFromDart(convert, "onEventPurchase", mapOf("productName" to "vip", "count" to 2, "amount" to 9.99))
        // Missing fields become empty strings, the currency is ¥ and success is true; an amount of
        // 9.99 arrives as the whole number 10.
        assertEquals(listOf("purchase", "vip", "", "", 2, "", "¥", true, 10), ConvertReportHelper.events.last())
        assertEquals(true, dart.callFromDart(convert, "onEventPurchase", mapOf("amount" to 30))!!.value)
        assertEquals(30, ConvertReportHelper.events.last()[8])
        // With no arguments at all, both count and amount default to 1.
        dart.callFromDart(convert, "onEventPurchase")
        assertEquals(listOf("purchase", "", "", "", 1, "", "¥", true, 1), ConvertReportHelper.events.last())

        assertEquals("launch", (dart.callFromDart(convert, "sendLaunchEvent")!!.value as Map<*, *>)["eventType"])
        // sendLaunchEvent reports the activity that was given at registration.
        assertSame(activity, BDConvert.launchEvents.last())
    }

    @Test
    fun convertChannelAnswersItsErrorCodes() {
        // A string amount is refused with EVENT_PURCHASE_ERROR rather than parsed.
        val purchase = dart.callFromDart(convert, "onEventPurchase", mapOf("amount" to "9.99"))!!
        assertEquals("EVENT_PURCHASE_ERROR", purchase.errorCode)

        val engine = FlutterEngine(activity)
        // Registering with a null activity makes both activity-bound methods answer ACTIVITY_NULL
        // instead of reaching the SDK.
        ByteDanceConvertPlugin.registerWith(engine, activity.applicationContext, null)
        val noActivity = engine.dartExecutor.binaryMessenger
        assertEquals("ACTIVITY_NULL", noActivity.callFromDart(convert, "initWithActivity")!!.errorCode)
        assertEquals("ACTIVITY_NULL", noActivity.callFromDart(convert, "sendLaunchEvent")!!.errorCode)
    }

    @Test
    fun nativeLoggerSendsLogsAndData() {
        NativeLogger.sendData("score", mapOf("home" to 2))
        val data = dart.last(convert, "onNativeData") as Map<*, *>
        assertEquals(listOf("score", mapOf("home" to 2)), listOf(data["eventType"], data["data"]))

        NativeLogger.w("slow network")
        val log = dart.last(convert, "onNativeLog") as Map<*, *>
        assertEquals(listOf("WARNING", "slow network"), listOf(log["level"], log["message"]))
        // Without a data argument the map has no data key at all, rather than a null one.
        assertFalse(log.containsKey("data"))

        // A value the codec can't encode is only logged here, never thrown to the caller.
        val sent = dart.sentToDart.size
        NativeLogger.e("bad", Any())
        assertEquals(sent, dart.sentToDart.size)
    }

    @Test
    fun enterPipShowsTheFloatingWindowThatCanBeDraggedClosedAndShownAgain() {
        ShadowSettings.setCanDrawOverlays(true)
        // With permission granted, enterPip answers true at once, and the overlay engine reports
        // the URL just stored.
        assertEquals(true, dart.callFromDart("pip_channel", "enterPip", mapOf("url" to "https://v/1.m3u8"))!!.value)
        assertEquals("https://v/1.m3u8", overlayDart.callFromDart("pip_video_channel", "getVideoUrl")!!.value)
        // Once the window is shown, the overlay side is told it is in pip mode. Its engine is also
        // resumed and attached to the FlutterView at child 0.
        assertEquals(mapOf("isInPipMode" to true, "isRestore" to true), overlayDart.last("pip_channel", "onPipModeChanged"))
        val root = windows().single()
        val flutterView = root.getChildAt(0) as FlutterView
        assertEquals("AppLifecycleState.resumed", flutterView.attachedFlutterEngine!!.lifecycleChannel.state)
        assertSame(overlayDart, flutterView.attachedFlutterEngine!!.dartExecutor.binaryMessenger)

        val params = root.layoutParams as WindowManager.LayoutParams
        val (x, y) = params.x to params.y
        // Moving the pointer by +30 in x and -40 in y moves the window by -30 and +40, so both
        // offsets change opposite to the pointer.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130f, 60f, 0))
        assertEquals(x - 30 to y + 40, params.x to params.y)

        // Child 2 closes the window. It sends finishPip with the string false to the app's Dart
        // side, tells the overlay side it left pip mode without restore, and removes the window.
        root.getChildAt(2).performClick()
        assertEquals("false", dart.last("pip_channel", "finishPip"))
        assertEquals(mapOf("isInPipMode" to false, "isRestore" to false), overlayDart.last("pip_channel", "onPipModeChanged"))
        assertTrue(windows().isEmpty())

        // Showing the window again reuses the same root view and keeps the position it was dragged
        // to.
        dart.callFromDart("pip_channel", "enterPip", mapOf("url" to "https://v/2.m3u8"))
        assertSame(root, windows().single())
        assertEquals(x - 30 to y + 40, params.x to params.y)
    }

    @Test
    fun restoreBringsTheAppBack() {
        ShadowSettings.setCanDrawOverlays(true)
        // Cached importance marks the app's own process as being in the background.
        val background = RunningAppProcessInfo(activity.packageName, 1, null)
            .apply { importance = RunningAppProcessInfo.IMPORTANCE_CACHED }
        // A cached process, then no process list at all (an empty list reads back as null).
        for (processes in listOf(listOf(background), emptyList())) {
            dart.callFromDart("pip_channel", "enterPip", mapOf("url" to "u"))
            shadowOf(activity.getSystemService(ActivityManager::class.java)).setProcesses(processes)
            val (sentToApp, sentToOverlay) = dart.sentToDart.size to overlayDart.sentToDart.size
            // Child 1 is the restore button.
            windows().single().getChildAt(1).performClick()

            // In both cases restore sends exactly one finishPip, with the string true, and one
            // overlay message, then starts MainActivity. The app is therefore brought back whether
            // its process shows as in the background or the list is empty.
            assertEquals(listOf("true"), dart.sentToDart.drop(sentToApp).filter { it.second.method == "finishPip" }.map { it.second.arguments })
            assertEquals(listOf(mapOf("isInPipMode" to false, "isRestore" to true)), overlayDart.sentToDart.drop(sentToOverlay).map { it.second.arguments })
            assertTrue(windows().isEmpty())
            val launch = shadowOf(activity.application).nextStartedActivity
            assertEquals(MainActivity::class.java.name, launch.component!!.className)
        }
    }

    @Test
    fun floatingWindowBeforeApi26UsesThePhoneWindowType() {
        ShadowSettings.setCanDrawOverlays(true)
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is lowered only while enterPip runs and is put back in finally, so later tests
        // see the normal level. The window type is fixed when the window is created.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        try {
            dart.callFromDart("pip_channel", "enterPip", mapOf("url" to "u"))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        @Suppress("DEPRECATION")
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, (windows().single().layoutParams as WindowManager.LayoutParams).type)
    }

    @Test
    fun enterPipWithoutPermissionAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false)
        // Without permission, enterPip answers false, shows no window and opens a Tips dialog
        // instead.
        assertEquals(false, dart.callFromDart("pip_channel", "enterPip", mapOf("url" to "u"))!!.value)
        assertTrue(windows().isEmpty())
        val tips = ShadowDialog.getLatestDialog() as Tips
        assertTrue(tips.isShowing)
        // The dialog's right button opens the system screen for overlay permission.
        tips.findViewById<TextView>(R.id.tv_right).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        // A channel with no handler gets a null reply rather than notImplemented.
        assertNull(dart.callFromDart("no_such_channel", "enterPip"))
    }
}
