/*
 * Reads whether the user has accepted the privacy agreement and then starts the shared Flutter
 * engine for the floating window. The check looks first at a private SharedPreferences flag, then
 * at Flutter's GetStorage JSON file. A true value found in that file is copied into the flag. The
 * result is only logged here; initEngine runs whatever it is, and also runs if the check throws.
 */
package com.example.sport_live

import android.content.Context
import android.util.Log
import io.flutter.app.FlutterApplication
import java.io.File

class App : FlutterApplication() {
    override fun onCreate() {
        super.onCreate()
        Log.d("float", "App onCreate")
        // Failures in the privacy check are caught here so that engine initialisation below still
        // runs.
        try {
            // 检查用户是否已同意隐私政策
            val hasAgreedPrivacy = hasUserAgreedPrivacy()
            Log.d(TAG, "用户隐私政策状态：${if (hasAgreedPrivacy) "已同意" else "未同意"}")
            if (hasAgreedPrivacy) {
                // 只有在用户同意隐私政策后才初始化 SDK
                Log.d(TAG, "用户已同意隐私政策，将在MainActivity中初始化SDK")
            } else {
                Log.d(TAG, "用户未同意隐私政策，等待用户同意后初始化SDK")
            }
        } catch (e: Exception) {
            Log.e(TAG, "处理隐私政策状态时发生错误: ${e.message}")
            e.printStackTrace()
        }
        // 预先初始化 Flutter 引擎
        FlutterViewManager.initEngine(this)
        Log.d("float", "After engine init")
    }
    
    /**
     * 检查用户是否已同意隐私政策
     */
    private fun hasUserAgreedPrivacy(): Boolean {
        // 从 SharedPreferences 直接读取
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key reads as false, so a first launch falls through to the GetStorage file.
        val agreedFromPrefs = prefs.getBoolean(KEY_PRIVACY_AGREED, false)
        
        if (agreedFromPrefs) {
            Log.d(TAG, "从 SharedPreferences 读取到用户已同意隐私政策")
            return true
        }
        
        // 如果 SharedPreferences 中没有，尝试从 Flutter 的 GetStorage 文件读取
        try {
            // The file checked is filesDir/get_storage/storage.json.
            val storageDir = File(applicationContext.filesDir, "get_storage")
            if (storageDir.exists()) {
                val storageFile = File(storageDir, "storage.json")
                // This is a plain substring match, so only the exact text
                // "user_agreement_accept":true with no whitespace around the colon counts as
                // agreed.
                if (storageFile.exists() && storageFile.canRead()
                    && storageFile.readText().contains("\"user_agreement_accept\":true")
                ) {
                    Log.d(TAG, "从 Flutter GetStorage 读取到用户已同意隐私政策，同步到 SharedPreferences")
                    // The copy is written asynchronously, and later launches then return from the
                    // SharedPreferences branch above.
                    prefs.edit().putBoolean(KEY_PRIVACY_AGREED, true).apply()
                    return true
                }
            }
        } catch (e: Exception) {
            // Any read error is logged and the method returns false.
            Log.e(TAG, "读取 Flutter GetStorage 失败: ${e.message}")
        }
        
        return false
    }
    
    companion object {
        private const val TAG = "ByteDanceConvert"
        private const val PREFS_NAME = "app_settings"
        private const val KEY_PRIVACY_AGREED = "user_agreement_accept"
    }
}
