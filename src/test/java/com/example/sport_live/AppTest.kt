/*
 * Robolectric tests of App startup, covering how the privacy-agreement flag is found and how the
 * overlay engine is prepared. The privacy test runs onCreate again for each storage state and
 * reads what was logged under the ByteDanceConvert tag. The engine test takes the last engine
 * created while the app started.
 */
package com.example.sport_live

import android.content.Context
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val prefs = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
    private val storage = File(app.filesDir, "get_storage/storage.json")

    /**
     * Clearing the log first makes each call return only the lines from this run of onCreate.
     */
    private fun privacyLog(): List<String> {
        ShadowLog.clear()
        app.onCreate()
        return ShadowLog.getLogsForTag("ByteDanceConvert").map { it.msg }
    }

    @Test
    fun privacyFlagIsReadFromPreferencesThenFromFlutterStorage() {
        assertTrue(privacyLog().contains("用户隐私政策状态：未同意"))

        storage.parentFile!!.mkdirs()
        // This file content still reads as not agreed and copies nothing into preferences, while
        // the content written next is accepted.
        storage.writeText("{\"user_agreement_accept\": true}")
        assertTrue(privacyLog().contains("用户隐私政策状态：未同意"))
        assertFalse(prefs.contains("user_agreement_accept"))

        storage.writeText("{\"theme\":1,\"user_agreement_accept\":true}")
        assertTrue(privacyLog().contains("用户隐私政策状态：已同意"))
        assertTrue(prefs.getBoolean("user_agreement_accept", false))

        // With the file deleted the flag still reads as agreed, now from the preference saved by
        // the step above.
        storage.delete()
        val log = privacyLog()
        assertTrue(log.contains("从 SharedPreferences 读取到用户已同意隐私政策"))
        assertTrue(log.contains("用户隐私政策状态：已同意"))
    }

    @Test
    fun overlayEngineStartsDetachedAndAnswersTheVideoUrl() {
        // The last engine created at startup runs overlayMain from the app bundle and stays
        // detached, not resumed, until a window shows it.
        val engine = FlutterEngine.created.last()
        assertEquals("AppLifecycleState.detached", engine.lifecycleChannel.state)
        assertEquals(FlutterInjector.instance().flutterLoader().findAppBundlePath(), engine.dartExecutor.executedEntrypoint!!.pathToBundle)
        assertEquals("overlayMain", engine.dartExecutor.executedEntrypoint!!.dartEntrypointFunctionName)

        FlutterViewManager.videoUrl = "https://example.com/live.m3u8"
        val reply = engine.dartExecutor.binaryMessenger.callFromDart("pip_video_channel", "getVideoUrl")!!
        assertEquals("success", reply.kind)
        assertEquals("https://example.com/live.m3u8", reply.value)
        assertEquals("notImplemented", engine.dartExecutor.binaryMessenger.callFromDart("pip_video_channel", "other")!!.kind)
    }
}
